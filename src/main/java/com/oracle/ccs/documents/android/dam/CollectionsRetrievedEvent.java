package com.oracle.ccs.documents.android.dam;

import oracle.webcenter.sync.data.ItemList;

/**
 * Wraps a retrieved ItemList of collections in an event whose only field is final.
 */
public class CollectionsRetrievedEvent
{
	public final ItemList collections;

	public CollectionsRetrievedEvent(ItemList collections)
	{
		this.collections = collections;
	}
}

package com.oracle.ccs.documents.android.dam;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;

/**
 * Carries an item and a list of collections together as one event. Both fields are public and
 * mutable, and the constructor stores the references it is given.
 */
public class CollectionsForItemObtainedEvent
{
	public Item item;
	public List<CollectionFolder>collections;

	public CollectionsForItemObtainedEvent(Item item, List<CollectionFolder>collections)
	{
		this.item = item;
		this.collections = collections;
	}
}

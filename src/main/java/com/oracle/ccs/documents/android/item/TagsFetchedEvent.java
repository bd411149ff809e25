package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.Item;

/**
 * Event that gets posted after user tags are fetched.
 * <p>
 * Posted by TagsFetchTask.
 */
public final class TagsFetchedEvent  {

	public Item item;

	/**
	 * Comma-separated tags as returned by the service. May be null or empty.
	 */
	public String tags;

	public TagsFetchedEvent(Item item, String tags){
		this.item = item;
		this.tags = tags;
	}
}

package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.Item;

/**
 * Event that gets posted after user tags are updated.
 * <p>
 * Posted by TagsModifyTask.
 */
public final class TagsUpdatedEvent  {

	/**
	 * Original item sent in for tag modification, prior to being updated.
	 */
	Item originalItem;

	/**
	 * Item with updated state, after tag modification.
	 */
	Item updatedItem;

	/**
	 * Both items are kept: the original identifies the item that was sent, and the updated one
	 * carries its new state.
	 */
	public TagsUpdatedEvent(Item original, Item updated){
		this.originalItem = original;
		this.updatedItem = updated;
	}
}

package com.oracle.ccs.documents.android;

import oracle.webcenter.sync.data.Item;

/**
 * There are several different ways an Item could have been changed: a new name entered, new description typed,
 * delete, etc.  This listener is used to receive the notification that such a change has occurred, and provide
 * the changed Item.
 */
public interface OnFragmentItemChangedListener
{
    /**
     * Every kind of change comes through this one method; the listener is not told which property
     * changed.
     */
    public void onFragmentItemChanged(Item changedItem);

}

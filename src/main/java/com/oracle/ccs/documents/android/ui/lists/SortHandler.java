package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;
import android.os.Bundle;

/**
 * Holds the current sort as a plain Object. Subclasses decide its real type, how it is persisted
 * and how the user picks it.
 */
public abstract class SortHandler {
    protected Object sort;
    protected Context context;
    
    /**
     * Package-private, so subclasses can only live in this package.
     */
    SortHandler(Context context) {
        this.context = context;
    }
    
    /**
     * Creates and shows a dialog to allow user to select the sort order.
     */
    public abstract void createAndShowSortDialog();
    
    /**
     * Saves the sort in this handler.
     * 
     * @param sort
     */
    public void setSort(Object sort) {
        // Only stores the value. It neither persists nor notifies;
        // SortHandlerDocs.setSort(OrderByParam) adds both.
        this.sort = sort;
    }
    
    /**
     * Set the sort selector integer resource IDs. You should typically call this method before calling createAndShowSortDialog().
     * See SortHandlerDocs for a different implementation specific to sorting Cloud Documents objects.
     * 
     * @param sortFieldsArrayId See R.array.sort_fields for documentation
     * @param sortLabelsArrayId See R.array.sort_labels for documentation
     */
    public abstract void setSortFields(int sortFieldsArrayId, int sortLabelsArrayId);
    
    /**
     * Gets the sort for this handler.
     * 
     * @return  Object as a sort descriptor.
     */
    public abstract Object getSort();
    
    /**
    * Reads the saved sort preference, if any, and uses it as the current sort order.
    * 
    * @return Returns true if the saved sort order was reloaded from sort preference  
    */
    public abstract boolean reloadSortPreference();
    
    /**
    * Saves the current sort order into the given bundle.
    *
    * @param outState Bundle where this information will be saved.
    */
    public abstract void onSaveInstanceState(Bundle outState);
    
    /**
    * Restores the sort order, either from the saved sort preference or from the given bundle.
    * 
    * @param savedInstanceState Bundle where the information was saved.
    */
    public abstract void onRestoreInstanceState(Bundle savedInstanceState);    
}

package com.oracle.ccs.documents.android.ui.lists;

/**
 * Implemented by the parent that handles row actions. Rows ask it about action-mode state and for
 * their action-button listener.
 */
public interface IListRowActionHandler {
    /** Returns whether the action mode is active */
    public boolean actionModeActive();
    
    /**
     * Returns the listener that handles clicks on the row action buttons.
     */
    public IActionButtonClickListener getRowActionButtonsClickListener();

    public boolean showMoreView();
    
    /**
     * This function is used by the parent view to set the row action view click listener that will process
     * row action.
     * @param rowActionViewClickListener
     */
    public void setRowActionsViewClickListener(IActionButtonClickListener rowActionViewClickListener);
}

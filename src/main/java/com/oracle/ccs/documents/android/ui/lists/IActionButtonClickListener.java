package com.oracle.ccs.documents.android.ui.lists;

import android.view.View;

/**
 * Callback for row action buttons, handed to rows through IListRowActionHandler.
 */
public interface IActionButtonClickListener {
    /**
     * Called when the action button is clicked.
     * @param view View that is responsible for the action.
     * @param position Position in the layout represented by the view that initiated this action.
     *        If the list container is not a list based widget, position will be the same as child index.
     */
    public void onActionButtonClicked(View view, int position);
}

package com.oracle.ccs.documents.android.ui;

import android.view.View;

/**
 * Drives a list screen's floating action button; it gets the button's clicks.
 */
public interface IFloatingActionButtonHandler extends View.OnClickListener {

    FloatingActionButton getFAB();

    /** @return whether the button is offered now */
    boolean isFABVisible();

    /** Shows or hides the button (and its actions) per the current state. */
    void updateActionsVisibility();

    /** @return true when the click on the button was handled */
    boolean handleFABonClick(View view);
}

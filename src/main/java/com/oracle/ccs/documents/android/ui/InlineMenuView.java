/*
 * Serves as the MenuView for InlineMenuPresenter, which adds and removes the buttons itself. The
 * view only lays them out as a LinearLayout.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuView;

/**
 * A row that shows a menu's visible items as buttons; {@link InlineMenuPresenter} fills it.
 */
public class InlineMenuView extends LinearLayout implements MenuView {

    public InlineMenuView(Context context) {
        super(context);
    }

    public InlineMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InlineMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing to set up here: the presenter builds the children from the menu.
     */
    @Override
    public void initialize(MenuBuilder menu) {
    }

    @Override
    public int getWindowAnimations() {
        // Zero asks for no window animations for this menu view.
        return 0;
    }
}

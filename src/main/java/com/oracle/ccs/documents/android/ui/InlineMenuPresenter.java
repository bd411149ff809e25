/*
 * Presents a menu inside an InlineMenuView. After initForMenu attaches a menu, each updateMenuView
 * call rebuilds the view's children: one borderless button per visible item, with its title,
 * description and enabled state. A tap calls performItemAction on the menu, so selection goes
 * through the menu's own callbacks. The presenter declines sub-menus, action items and action
 * views by returning false, and keeps no id or saved state.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Shows the visible items of a menu as borderless buttons in an {@link InlineMenuView}; a tap
 * performs the item through the menu, so its callback handles it like an action bar item. The
 * buttons follow the items when their visibility changes.
 */
public final class InlineMenuPresenter implements MenuPresenter {

    private final InlineMenuView view;
    /**
     * Null until initForMenu; while it is null, updateMenuView leaves the view empty.
     */
    private MenuBuilder menu;
    private Callback callback;

    public InlineMenuPresenter(InlineMenuView view) {
        this.view = view;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        updateMenuView(true);
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        return view;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // All buttons are rebuilt on every call, so hidden items drop out and changed titles or
        // enabled states are picked up. The cleared flag therefore makes no difference.
        view.removeAllViews();
        if (menu == null) {
            return;
        }
        for (final MenuItemImpl item : menu.getVisibleItems()) {
            Button button = new Button(view.getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setText(item.getTitle());
            // Falls back to the title when the item has no content description, so screen readers
            // read the title.
            button.setContentDescription(item.getContentDescription() != null ? item.getContentDescription()
                                                                             : item.getTitle());
            button.setEnabled(item.isEnabled());
            // Goes through the menu rather than straight to the item, so the menu's callback
            // decides what the item does.
            button.setOnClickListener(v -> menu.performItemAction(item, 0));
            view.addView(button);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // Returning false tells the menu this presenter did not open the sub-menu.
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Passes the close on to whoever set the callback; nothing happens while none is set.
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean flagActionItems() {
        // False means this presenter placed no items as action items.
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        // Id 0 and a null saved state mean nothing of this presenter is restored after a restart.
        return 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }
}

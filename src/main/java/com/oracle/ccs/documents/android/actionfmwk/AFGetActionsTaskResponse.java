/*
 * Carries the result of an action lookup: the item, whether the actions are meant for menus, and
 * the action list, all as public fields set by the constructor.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import java.util.ArrayList;

import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.Item;

public class AFGetActionsTaskResponse {

    public boolean forMenus = false;
    public Item item;
    public ArrayList<AFAction> actions;

    public AFGetActionsTaskResponse(Item item, boolean forMenus, ArrayList<AFAction> actions) {

        this.item = item;
        this.forMenus = forMenus;
        this.actions = actions;
    }
}

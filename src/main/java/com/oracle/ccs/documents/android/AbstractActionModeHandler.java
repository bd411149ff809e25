package com.oracle.ccs.documents.android;

import android.view.ActionMode;
import android.view.Menu;

import com.oracle.ccs.mobile.android.BaseActivity;

import java.util.List;

/**
 * The contextual action bar of a multi-select list: its menu comes from the given menu resources,
 * and the list's adapter is told when the mode starts and ends.
 */
public abstract class AbstractActionModeHandler implements ActionMode.Callback {

    protected final BaseActivity activity;
    private final int[] menuIds;
    /** The running action mode, or null. */
    protected ActionMode actionMode;

    protected AbstractActionModeHandler(BaseActivity activity, int[] menuIds) {
        this.activity = activity;
        this.menuIds = menuIds;
    }

    /** @return the selected rows' objects */
    protected abstract <T> List<T> getCheckedObjects();

    /** Tells the adapter that the action mode was created (true) or ended (false). */
    protected void notifyAdapter(boolean isActionModeCreated) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        for (int menuId : menuIds) {
            mode.getMenuInflater().inflate(menuId, menu);
        }
        notifyAdapter(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        notifyAdapter(false);
    }

    /** Ends the action mode if it is running. */
    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }
}

/*
 * Drives a contextual action mode over a selectable RecyclerView adapter. A long click starts the
 * mode if needed and toggles that row. Later plain clicks toggle rows only while the mode is
 * active. The title shows the selected count, and the mode ends when that count drops to zero.
 */
package com.oracle.ccs.documents.android;

import android.view.ActionMode;

import com.oracle.ccs.documents.android.ui.lists.AbstractSelectableRecyclerViewAdapter;
import com.oracle.ccs.mobile.android.BaseActivity;

import java.util.List;

/** Responsible for controlling a Action Mode on a {@link AbstractSelectableRecyclerViewAdapter}. */
public abstract class AbstractRecyclerViewActionModeHandler extends AbstractActionModeHandler {
  protected AbstractRecyclerViewActionModeHandler(
      BaseActivity activity, int actionMenuId) {
    // Wraps the single menu id in an array for the shared constructor.
    super(activity, new int[] {actionMenuId});
  }

  protected AbstractRecyclerViewActionModeHandler(
      BaseActivity activity, int[] actionMenuIds) {
    super(activity, actionMenuIds);
  }

  protected abstract AbstractSelectableRecyclerViewAdapter getRecyclerViewAdapter();

  @SuppressWarnings("unchecked")
  @Override
  protected final <T> List<T> getCheckedObjects() {
    // Unchecked cast; callers pick T and must match the adapter's item type.
    return (List<T>) getRecyclerViewAdapter().getCheckedItems();
  }

  @Override
  protected void notifyAdapter(boolean isActionModeCreated) {
    Object adapter = getRecyclerViewAdapter();
    // Only adapters that implement ActionModeListener hear about mode changes; any other adapter
    // is left alone.
    if (adapter instanceof ActionModeListener) {
      ((ActionModeListener) adapter).onActionModeStateChanged(isActionModeCreated);
    }
  }

  @Override
  public void onDestroyActionMode(ActionMode actionMode) {
    // Clears the selection whether the mode was ended here or dismissed from the action mode UI.
    getRecyclerViewAdapter().clearSelection();
    super.onDestroyActionMode(actionMode);
  }

  public boolean isInSelectionMode() {
    return actionMode != null;
  }

  public void onRowClicked(int position) {
    if (actionMode != null) {
      toggleSelection(position);
    }
  }

  public boolean onRowLongClicked(int position) {
    if (actionMode == null) {
      actionMode = activity.startActionMode(this);
    }
    toggleSelection(position);
    return true;
  }

  private void toggleSelection(int position) {
    getRecyclerViewAdapter().toggleSelection(position);
    int size = getRecyclerViewAdapter().getSelectedItemCount();
    // For example, toggling off the last selected row gives 0, so the mode finishes and actionMode
    // is reset and the next long click starts a new mode; with 3 selected rows the title becomes
    // "3".
    if (size == 0) {
      actionMode.finish();
      actionMode = null;
    } else {
      actionMode.setTitle(String.valueOf(size));
      actionMode.invalidate();
    }
  }

}

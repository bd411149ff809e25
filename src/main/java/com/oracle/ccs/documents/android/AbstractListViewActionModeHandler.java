package com.oracle.ccs.documents.android;

import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.android.BaseActivity;

import java.util.List;

/**
 * Action mode for a ListView: a long press turns on multiple choice and checks the row, which starts
 * the mode; the title shows the number of checked rows, and unchecking the last one ends it. The
 * list is set as OnItemLongClickListener and MultiChoiceModeListener.
 */
public abstract class AbstractListViewActionModeHandler extends AbstractActionModeHandler
    implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemLongClickListener {

    protected AbstractListViewActionModeHandler(BaseActivity activity, int menuId) {
        super(activity, new int[] {menuId});
    }

    protected abstract AbsListView getListView();

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AbsListView listView = getListView();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setItemChecked(position, true);
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        int count = getListView().getCheckedItemCount();
        if (count == 0) {
            mode.finish();
        } else {
            mode.setTitle(String.valueOf(count));
            mode.invalidate();
        }
    }

    @Override
    protected <T> List<T> getCheckedObjects() {
        return ListViewUtil.getListViewCheckedItems(getListView());
    }

    /**
     * Single choice again once the list has closed the mode, so the next long press goes through
     * {@link #onItemLongClick} again.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        final AbsListView listView = getListView();
        listView.post(() -> listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE));
    }
}

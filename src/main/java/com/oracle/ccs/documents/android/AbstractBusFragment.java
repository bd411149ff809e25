package com.oracle.ccs.documents.android;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;

import java.util.logging.Logger;

/**
 * A fragment with an event bus scoped to its lifecycle (delivering while resumed) and with the
 * activity's action bar handling: menu items that are {@link ActionButton}s are shown per
 * {@link #isActionVisible(ActionButton)} and dispatched to {@link #onOptionsItemSelected(MenuItem, ActionButton)}.
 */
public abstract class AbstractBusFragment extends Fragment {

    protected static final Logger s_logger = LogUtil.getLogger(AbstractBusFragment.class);

    protected final ScopedBus scopedBus = new ScopedBus();

    @Override
    public void onResume() {
        super.onResume();
        scopedBus.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pauseEvents()) {
            scopedBus.pause();
        }
    }

    /**
     * @return false to keep receiving bus events while paused
     */
    public boolean pauseEvents() {
        return true;
    }

    /**
     * @return the hosting activity's action bar, or null when there is none
     */
    public ActionBar getSupportActionBar() {
        FragmentActivity activity = getActivity();
        return (activity instanceof AppCompatActivity) ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            ActionButton action = ActionButton.findTypeById(item.getItemId());
            if (action != null) {
                boolean visible = isActionVisible(action);
                item.setVisible(visible);
                item.setEnabled(visible);
            }
        }
    }

    /**
     * @return whether the action's menu item is shown; all are by default
     */
    protected boolean isActionVisible(ActionButton action) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionButton action = ActionButton.findTypeById(item.getItemId());
        return onOptionsItemSelected(item, action != null ? action : ActionButton.PLACEHOLDER_NONE);
    }

    /**
     * @return true when the action was handled; by default none is
     */
    public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
        return false;
    }
}

package com.oracle.ccs.documents.android;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A form screen with a Done action in the action bar and a cancel (X) button in place of up. Done
 * calls {@link #onDone()}; cancel, the up button and back call {@link #onCancel()}, which discards the
 * form. Subclasses set their content view and then call {@link #initializeActionBar()}.
 */
public abstract class DoneDiscardActivity extends BaseFragmentActivity {

    private static final int DONE_ITEM_ID = Menu.FIRST;

    /** For posting view changes from callbacks. */
    protected static final Handler m_handler = new Handler(Looper.getMainLooper());

    /** The Done item, once the options menu exists. */
    protected MenuItem doneMenuItem;
    protected boolean doneEnabled = true;

    /** @return the label of the Done action */
    protected abstract int getDoneButtonText();

    /** Called when Done is chosen. */
    public abstract void onDone();

    /** Discards the form: the screen closes with RESULT_CANCELED. */
    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void setDoneButtonEnabled(boolean enabled) {
        doneEnabled = enabled;
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(enabled);
        }
    }

    /** @return whether Done can be chosen now (subclasses may enable the item directly) */
    public boolean isDoneEnabled() {
        return doneMenuItem != null ? doneMenuItem.isEnabled() : doneEnabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        doneMenuItem = menu.add(Menu.NONE, DONE_ITEM_ID, Menu.NONE, getDoneButtonText());
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        doneMenuItem.setEnabled(doneEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == DONE_ITEM_ID) {
            onDone();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onCancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    protected boolean showHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getHomeUpIconDrawableResId() {
        return getCancelIconDrawableResId();
    }

    @Override
    protected int getHomeUpContentDescription() {
        return R.string.screen_reader_navigation_cancel;
    }
}

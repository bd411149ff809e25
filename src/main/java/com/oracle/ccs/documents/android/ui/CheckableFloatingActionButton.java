/*
 * Adds a checked state to the round button. setChecked stores the state and rebuilds the drawable
 * state so selectors can show it, then tells the listener. toggle goes through setChecked, so both
 * paths behave the same way.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * A floating action button that toggles between checked and unchecked, e.g. to open and close a
 * speed dial; the listener hears every change.
 */
public class CheckableFloatingActionButton extends FloatingActionButton implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableFloatingActionButton fab, boolean isChecked);
    }

    /**
     * Merged into the drawable state while checked; onCreateDrawableState asks the parent for one
     * extra slot to hold it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableFloatingActionButton(Context context) {
        super(context);
    }

    public CheckableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener hears only real changes. A
        // listener that calls setChecked with the new value returns at once instead of looping.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot is where state_checked goes; mergeDrawableStates needs that free room in
        // the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}

/*
 * Image view that takes part in the Checkable contract. Its checked state adds
 * android:state_checked to the drawable state, so state-list drawables can change how it looks,
 * and it switches its content description between the checked and unchecked screen-reader strings.
 * Its image, whether from android:src or setImageResource, is loaded through AppCompat's drawable
 * manager so AppCompat tinting applies.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.TintTypedArray;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * When toggled, update its content description.
 */
public final class CheckableImageView extends ImageView implements Checkable {
    
    private static final int[] TINT_ATTRS = new int[] {android.R.attr.src};
    private static final int[] CHECKED_STATE_SET = new int[] { android.R.attr.state_checked };
    
    private boolean checked;
    private AppCompatDrawableManager tintManager = AppCompatDrawableManager.get();

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads android:src through AppCompat's TintTypedArray, so the first image is loaded with
        // tint support.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, TINT_ATTRS, 0, 0);
        setImageDrawable(a.getDrawable(0));
        a.recycle();
        
        // Starts with the unchecked description, which matches the default unchecked state.
        setContentDescription(getContext().getString(R.string.screen_reader_listings_item_unchecked));
    }

    @Override public void setImageResource(int resId) {
        if (tintManager != null) {
            setImageDrawable(tintManager.getDrawable(getContext(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    @Override public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_checked can be merged in without growing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    @Override public void toggle() {
        setChecked(!checked);
    }

    @Override public boolean isChecked() {
        return checked;
    }

    @Override public void setChecked(boolean checked) {
        
        // Returns early when the state is unchanged, which skips a repeated description update and
        // a drawable refresh.
        if (this.checked == checked) {
            return;
        }
        
        this.checked = checked;
        
        int contentDescriptionId = checked ? R.string.screen_reader_listings_item_checked :
            R.string.screen_reader_listings_item_unchecked;
        setContentDescription(getContext().getString(contentDescriptionId));
        
        // Rebuilds the drawable state so that onCreateDrawableState adds or drops state_checked.
        refreshDrawableState();
    }
}

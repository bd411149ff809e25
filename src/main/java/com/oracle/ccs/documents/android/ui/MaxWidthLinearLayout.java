/*
 * Caps the width offered to LinearLayout's measuring at the maxWidth attribute, which is read once
 * at construction. The height spec passes through unchanged.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout no wider than its android:maxWidth (unlimited when not set), so forms stay
 * readable on wide screens.
 */
public class MaxWidthLinearLayout extends LinearLayout {

    private final int maxWidth;

    public MaxWidthLinearLayout(Context context) {
        this(context, null);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.maxWidth}, defStyleAttr, 0);
        // Without the attribute the cap is Integer.MAX_VALUE, so no offered width exceeds it and
        // measuring is unchanged.
        maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: an EXACTLY spec of 1200 with maxWidth 800 becomes EXACTLY 800, and an AT_MOST
        // spec of 1200 becomes AT_MOST 800. Specs of 800 or less pass through as they are.
        if (width > maxWidth) {
            // An UNSPECIFIED spec would ignore the size, so it is turned into AT_MOST to make the
            // cap hold. EXACTLY and AT_MOST keep their mode.
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
                                                           mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

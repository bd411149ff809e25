/*
 * Shrinks the measured size to the largest 16:9 box that fits inside what the parent allows,
 * keeping the width where possible and otherwise the height, with images centered inside without
 * cropping.
 */
package com.oracle.ccs.documents.android.help;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a fixed aspect ratio of 16:9.
 */
public class FixedRatioImageView extends ImageView {

    public FixedRatioImageView(final Context context) {
        this(context, null);
    }

    public FixedRatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeigth = getMeasuredHeight();

        int width = measuredWidth;
        // Height is derived from the width first, using integer division that truncates: a
        // measured 320 by 400 gives 320 by 180.
        int height = (measuredWidth * 9) / 16;
        if (height > measuredHeigth) {
            // If the 16:9 height would overflow, height is kept and width is derived instead: 320
            // by 100 gives 177 by 100, because 1600 / 9 truncates from 177.7.
            height = measuredHeigth;
            width = (measuredHeigth * 16) / 9;
        }

        setMeasuredDimension(width, height);
    }

}

package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round, raised icon button. Its background is a {@link GradientDrawable} oval, whose color the
 * handlers set; it starts with the theme's accent color.
 */
public class FloatingActionButton extends ImageButton {

    private static final float ELEVATION_DP = 6f;
    private static final float PADDING_DP = 8f;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        oval.setColor(a.getColor(0, 0xFF607D8B));
        a.recycle();
        setBackground(oval);

        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(PADDING_DP * density);
        setPadding(padding, padding, padding, padding);
        setElevation(ELEVATION_DP * density);
        setScaleType(ScaleType.CENTER);
    }
}

/*
 * Gives every item of a RecyclerView the same fixed gap on all four sides, converted once from
 * density-independent pixels to pixels when the decoration is built.
 */
package com.oracle.ccs.mobile.android.conversation.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same small gap (2dp) around every item of a grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration
{
    private final int m_iMargin;

    public MarginDecoration(Context context)
    {
        // On a display with density 3, 2dp becomes 6 pixels; rounding keeps the offset an integer.
        m_iMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(m_iMargin, m_iMargin, m_iMargin, m_iMargin);
    }
}

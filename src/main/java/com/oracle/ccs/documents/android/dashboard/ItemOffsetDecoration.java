package com.oracle.ccs.documents.android.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.ItemDecoration} which applies margins around the
 * children of a {@link RecyclerView}.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * Applied to the top and bottom of every child.
     */
    private int mVerticalItemOffset;
    /**
     * Applied to the left and right of every child.
     */
    private int mHorizontalItemOffset;

    /**
     * Constructor that uses the same margin for all children.
     *
     * @param itemOffset The margin in pixels.
     */
    public ItemOffsetDecoration(int itemOffset) {
        mVerticalItemOffset = itemOffset;
        mHorizontalItemOffset = itemOffset;
    }

    /**
     * Constructor that uses a dimen resource ID to get the margin for all children.
     *
     * @param context       The {@link Context}.
     * @param itemOffsetId  The dimen resource id to get the margin.
     */
    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        // The dimen is resolved to whole pixels once, when the decoration is built.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    /**
     * Constructor that allows to configure different margins for horizontal and vertical
     * children.
     *
     * @param verticalItemOffset    The vertical margin in pixels.
     * @param horizontalItemOffset  The horizontal margin in pixels.
     */
    public ItemOffsetDecoration(int verticalItemOffset, int horizontalItemOffset) {
        mVerticalItemOffset = verticalItemOffset;
        mHorizontalItemOffset = horizontalItemOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every side gets the full offset, so neighbouring children are two offsets apart. For
        // example, 8px gives a 16px gap between items and 8px at the list edges. This overwrites
        // whatever the base call put in outRect.
        outRect.set(mHorizontalItemOffset, mVerticalItemOffset, mHorizontalItemOffset, mVerticalItemOffset);
    }
}

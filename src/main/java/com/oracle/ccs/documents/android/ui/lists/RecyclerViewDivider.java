/*
 * Draws the theme's list divider as a strip along the top edge of each visible row after the
 * first, skipping rows tagged as the loading or FAB row. Drawing happens in onDrawOver, so
 * dividers sit on top of the row contents.
 */
package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.StringUtils;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};
    private Drawable mDivider;

    public RecyclerViewDivider(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // The TypedArray goes back to the system pool once the drawable has been read.
        styledAttributes.recycle();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // With two or fewer attached children nothing is drawn, and starting at index 1 leaves the
        // first visible row without a divider.
        if (childCount > 2) {
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);
                Object tagObject = child.getTag();
                if(tagObject != null) {
                    String tagString = tagObject.toString();
                    // no divider above the loading row or the FAB row
                    if(StringUtils.equals(tagString, "list_loading_row") || StringUtils.equals(tagString, "list_fab_row")) continue;
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a child whose top is at 120 px with a top margin of 8 gets a divider
                // from y 112 down to 112 plus the drawable's intrinsic height.
                int top = child.getTop() - params.topMargin;
                int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}

/*
 * A ListView that measures itself tall enough to lay out every row at once, so it never scrolls by
 * itself and can sit inside a scrolling parent.
 */
package com.oracle.ccs.mobile.android.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView  {
	public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs,
                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Measure with the largest possible height so that every row is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(
                 Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        		// Shifting MAX_VALUE right by 2 keeps the size within the bits MeasureSpec leaves
        		// beside its mode; with AT_MOST the list reports its rows' full height.
        		super.onMeasure(widthMeasureSpec, expandSpec);

        // Writing the measured height into the layout params keeps the parent laying out this view
        // at full content height.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }
    
}

/*
 * ListView that caps its own height at a percentage of the display height, minus 50 pixels. The
 * percentage comes from the annotations_reply_popup_height integer resource. onMeasure replaces
 * the incoming height spec with an AT_MOST bound, so the list takes only the height its content
 * needs, up to the cap. For example, on a 2000-pixel-high display with the resource set to 40, the
 * cap is 800 - 50 = 750 pixels.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.oracle.webcenter.cloud.documents.android.R;

public class AnnotationListView extends ListView
{
    public AnnotationListView(Context context)
    {
        super(context);
    }

    public AnnotationListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnnotationListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;

        float heightPercentageValue = getContext().getResources().getInteger(R.integer.annotations_reply_popup_height) / (float) 100;
        int maxHeight = (int) (displayHeight * heightPercentageValue) - 50; // Subtracting 50px to keep the list within the popup.

        // The parent's height spec is discarded entirely, so even an exact height from the parent
        // is replaced by this cap.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

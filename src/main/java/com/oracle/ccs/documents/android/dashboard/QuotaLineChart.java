/*
 * Draws a single bar showing the shares of used, trash and free space, either horizontally or
 * vertically. setValues takes percentages from 0 to 100, stores them as fractions, picks the bar
 * thickness from a dimension resource by orientation and requests a redraw. In horizontal mode
 * onLayout turns the view bounds into a rounded-rectangle path, and onDrawHorizontal clips to it
 * before painting, starting the used segment from the edge that the text direction selects.
 * Vertical mode stacks the segments over a fixed height resource without clipping.
 */
package com.oracle.ccs.documents.android.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.oracle.webcenter.cloud.documents.android.R;

public class QuotaLineChart extends View {
    private Paint usedPaint;
    private Paint freePaint;
    private Paint trashPaint;
    private float freeSpacePercent;
    private float trashSpacePercent;
    private float usedSpacePercent;
    /**
     * Defaults to true so the first layout builds the clip path even before setValues is called.
     */
    boolean horizontal = true;
    private float measuredWidth;
    private float measuredHeight;

    private int cornerRadius;
    private RectF rect = new RectF(0, 0, 0, 0);
    private Path rectPath = new Path();

    /**
     * Read once in init and not re-read afterwards.
     */
    private boolean isLTR = true;

    float graphicThickness;

    public QuotaLineChart(Context context) {
        super(context);
        init();
    }

    public QuotaLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuotaLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if(getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            isLTR = false;
        }
        // Without this a View subclass may skip onDraw when it has no background, leaving the
        // chart blank.
        setWillNotDraw(false);

        freePaint = new Paint();
        freePaint.setColor(getContext().getResources().getColor(R.color.dashboard_quota_free_space_color));
        freePaint.setAntiAlias(true);
        freePaint.setStyle(Paint.Style.FILL);

        usedPaint = new Paint();
        usedPaint.setColor(getContext().getResources().getColor(R.color.dashboard_quota_used_space_color));
        usedPaint.setAntiAlias(true);
        usedPaint.setStyle(Paint.Style.FILL);

        trashPaint = new Paint();
        trashPaint.setColor(getContext().getResources().getColor(R.color.dashboard_quota_trash_space_color));
        trashPaint.setAntiAlias(true);
        trashPaint.setStyle(Paint.Style.FILL);

        cornerRadius = getResources().getDimensionPixelSize(R.dimen.quota_bar_corner_radius);
    }

    public void setValues(float freePercent, float usedPercent, float trashPercent, boolean horizontal) {
        freeSpacePercent = freePercent / 100f;
        usedSpacePercent = usedPercent / 100f;
        trashSpacePercent = trashPercent / 100f;
        this.horizontal = horizontal;
        // The thickness is the bar height when horizontal and the bar width when vertical, in
        // pixels.
        graphicThickness = getContext().getResources().getDimension(horizontal ? R.dimen.quota_tile_line_chart_horizontal_height : R.dimen.quota_tile_line_chart_vertical_width);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The clip path is rebuilt only while horizontal is true; vertical drawing never uses it.
        if(horizontal) {
            measuredWidth = right - left;
            measuredHeight = bottom - top;
            rect.set(0, 0, measuredWidth, measuredHeight);
            rectPath.reset();
            rectPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(horizontal) {
            onDrawHorizontal(canvas);
        } else {
            onDrawVertical(canvas);
        }
    }

    private void onDrawHorizontal(Canvas canvas) {
        // Clipping to the rounded path rounds the corners of every segment drawn below.
        canvas.clipPath(rectPath);

        int width = canvas.getWidth();
        // Example: width 200, used 0.5 and trash 0.1 give 100 and 20 pixels; left-to-right, used
        // covers 0 to 100, trash 100 to 120 and free shows from 120 to 200, while right-to-left
        // mirrors this to used 100 to 200 and trash 80 to 100.
        int usedWidth = Math.round((float) width * usedSpacePercent);
        int trashWidth = Math.round((float) width * trashSpacePercent);
        // first draw free space as background over the full width
        canvas.drawRect(0, 0, width, graphicThickness, freePaint);
        if(isLTR) {
            // then draw used space
            canvas.drawRect(0, 0, usedWidth, graphicThickness, usedPaint);
            // then draw trash usage
            canvas.drawRect( usedWidth, 0, usedWidth + trashWidth, graphicThickness, trashPaint);
        } else {
            // then draw used space
            canvas.drawRect(width - usedWidth, 0, width, graphicThickness, usedPaint);
            // then draw trash usage
            canvas.drawRect( width - usedWidth - trashWidth, 0, width - usedWidth, graphicThickness, trashPaint);
        }
    }

    private void onDrawVertical(Canvas canvas) {
        float height = getContext().getResources().getDimension(R.dimen.quota_tile_line_chart_vertical_height);
        // Example: height 100 with free 0.4, trash 0.1 and used 0.5 stacks free 0 to 40, trash 40
        // to 50 and used 50 to 100; each part is rounded on its own, so their sum can differ
        // slightly from the height.
        int usedHeight = Math.round(height * usedSpacePercent);
        int trashHeight = Math.round(height * trashSpacePercent);
        int freeHeight = Math.round(height * freeSpacePercent);
        // first draw free space
        canvas.drawRect(0, 0, graphicThickness, freeHeight, freePaint);
        // then draw trash space
        canvas.drawRect( 0, freeHeight, graphicThickness, freeHeight + trashHeight, trashPaint);
        // then draw used space
        canvas.drawRect(0, freeHeight + trashHeight, graphicThickness, freeHeight + trashHeight + usedHeight, usedPaint);
    }

    /**
     * Gives a view an outline that is a rounded rectangle covering its full current width and
     * height, with the radius fixed at construction.
     */
    static class ScalingOutlineProvider extends ViewOutlineProvider {

        private int cornerRadius;

        ScalingOutlineProvider(int radius) {
            cornerRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
        }
    }
}

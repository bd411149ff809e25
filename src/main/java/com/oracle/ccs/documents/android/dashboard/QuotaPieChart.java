/*
 * Draws a pie chart of used, trash and free space. setValues takes percentages from 0 to 100,
 * stores them as fractions and requests a redraw. onDraw fills a full circle in the free colour,
 * then paints the used wedge and the trash wedge over it clockwise from the top, so free space is
 * whatever stays uncovered.
 */
package com.oracle.ccs.documents.android.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oracle.webcenter.cloud.documents.android.R;

public class QuotaPieChart extends View{
    private Paint usedPaint;
    private Paint freePaint;
    private Paint trashPaint;
    private float freeSpacePercent;
    private float trashSpacePercent;
    private float usedSpacePercent;
    private RectF rect;

    public QuotaPieChart(Context context) {
        super(context);
        init();
    }

    public QuotaPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuotaPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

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

        rect = new RectF();
    }

    public void setValues(float freePercent, float usedPercent, float trashPercent) {
        freeSpacePercent = freePercent / 100f;
        usedSpacePercent = usedPercent / 100f;
        trashSpacePercent = trashPercent / 100f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int circleDiameter = getWidth();
        // The bounding square uses the view width for both sides, so the diameter is the width
        // whatever the height.
        rect.set(0, 0, 0 + circleDiameter,  circleDiameter);
        canvas.drawArc(rect, -90, 360, true, freePaint);
        // -90 degrees is the top of the circle, and angles grow clockwise.
        int startAngle = -90;
        if(usedSpacePercent != 0) {
            float angle = usedSpacePercent * 360;
            canvas.drawArc(rect, -90, angle, true, usedPaint);
            // Example: used 0.5 and trash 0.1 draw used from -90 to 90 and trash from 90 across 36
            // degrees to 126.
            startAngle = (int) (startAngle + angle);
        }
        if(trashSpacePercent != 0) {
            float angle = trashSpacePercent * 360;
            canvas.drawArc(rect, startAngle, angle, true, trashPaint);
        }
    }

}

package com.oracle.ccs.documents.android.coachmark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * Base for one coach mark: a text view plus an optional bitmap. Subclasses must set textView
 * before measure() or draw() run, and supply positions through getPositioning().
 */
public abstract class AbstractCoachMarkView
{
    protected TextView textView = null;
    protected Bitmap bitmap = null;
    protected final Target target;

    AbstractCoachMarkView (final Target target)
    {
        this.target = target;
    }

    protected void measure (int widthMeasureSpec, int heightMeasureSpec)
    {
        // Use the given dimensions of the parent layout to specify the width and height
        // of the TextView that will host the coach mark text.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Caps the text at the parent size divided by 2.3 in each direction. For example, a width
        // of 1080 gives at most 470 px. AT_MOST still lets the text be smaller.
        textView.measure(View.MeasureSpec.makeMeasureSpec((int)Math.round(width / 2.3), View.MeasureSpec.AT_MOST),
                         View.MeasureSpec.makeMeasureSpec((int)Math.round(height / 2.3), View.MeasureSpec.AT_MOST));

        // The text is laid out at the origin so that draw() can place it with translate().
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
    }

    /**
     * This implementation of the Drawable protocol draws text and an image from resource and,
     * if the target view is {@code ViewTarget} and {@code ViewTarget.getClearTarget() == true}, also clears a
     * portion of the screen around the target view allowing the user to see the target view happily
     * doing its day job while being coached on what it does and what it can be used for.
     * @param canvas an opaque canvas on top of which everything is drawn.
     * @param windowLocation Window location used to adjust the target view to the screen
     *                       (depends on where our main activity started).
     * @param currentOrientation The current orientation of the main activity (needed for positioning).
     */
    public void draw (final Canvas canvas,
                      final int[] windowLocation,
                      final int currentOrientation,
                      final DisplayMetrics metrics)
    {
        // positioning is {textX, textY, imageX, imageY}. Any negative coordinate skips drawing
        // that element entirely, rather than clipping it.
        int[] positioning = getPositioning(canvas, textView, bitmap, target, windowLocation, currentOrientation, metrics);

        // Draw the text
        if(positioning[0] > -1 && positioning[1] > -1)
        {
            canvas.save();
            canvas.translate(positioning[0], positioning[1]);
            textView.draw(canvas);
            canvas.restore();
        }

        // Draw the image if available
        if(bitmap != null && positioning[2] > -1 && positioning[3] > -1)
        {
            canvas.save();
            canvas.drawBitmap (bitmap, positioning[2], positioning[3], new Paint());
            canvas.restore();
        }

        // Clear the target view if specified
        if (target instanceof ViewTarget)
        {
            if (((ViewTarget)target).getClearTarget())
            {
                ViewTarget viewTarget = (ViewTarget) target;
                final Point location = viewTarget.getPoint();

                final Paint eraser = new Paint();
                eraser.setAntiAlias(true);
                // CLEAR turns the covered pixels transparent, cutting a hole through the dimmed
                // background drawn by the container.
                eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                final float pixelDelta = viewTarget.getClearTargetPadding();


                // Only y is shifted from window to container coordinates by windowLocation[1]; x
                // is used as given. The padding grows all four sides. For example, point y 500,
                // window top 60, height 100 and padding 8 give a hole from y 432 to 548.
                canvas.drawRect(location.x - pixelDelta, location.y - windowLocation[1] - pixelDelta, location.x + viewTarget.getWidth() + pixelDelta, location.y - windowLocation[1] + viewTarget.getHeight() + pixelDelta, eraser);
            }
        }
    }

    /**
     * Must return exactly four ints in the order textX, textY, imageX, imageY.
     */
    public abstract int[] getPositioning (final Canvas canvas, final TextView view, final Bitmap bitmap, final Target target, final int[] windowLocations, final int currentOrientation, DisplayMetrics metrics);
}

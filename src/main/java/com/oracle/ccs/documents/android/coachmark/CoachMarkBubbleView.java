package com.oracle.ccs.documents.android.coachmark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Speech-bubble coach mark whose arrow image points at a ViewTarget or out from a screen corner.
 */
public final class CoachMarkBubbleView extends AbstractCoachMarkView
{
    /**
     * These spacing values are raw pixels and are not scaled by density.
     */
    private int IMAGE_SIDE_PADDING = 20;
    private int IMAGE_VERTICAL_ADJUSTMENT = 2;
    private int TEXT_SIDE_MARGIN = 10;

    CoachMarkBubbleView (final LayoutInflater inflater, final Resources resources, final Target target)
    {
        // Inherit all caller-provided arguments.
        super(target);

        // Inflate and set text
        textView = (TextView) inflater.inflate(R.layout.docs_coach_marks_speech_bubble_layout, null);
        textView.setText(target.getCoachMarkText());

        // Load the image resource
        bitmap = BitmapFactory.decodeResource(resources, getTargetDrawable(target));
    }

    /*
     * If <code>CoachMarkContainerView</code> exports its height with abstract measures then it
     * should instead receive the result from <code>AbstractCoachMarkView.draw()</code> through a
     * callback
     */
    @Override
    public int[] getPositioning (final Canvas canvas, final TextView view, final Bitmap bitmap, final Target target, final int[] windowLocation, final int currentOrientation, final DisplayMetrics metrics)
    {
        final int textWidth = view.getMeasuredWidth();
        final int textHeight = view.getMeasuredHeight();
        // Requires a decoded bitmap; every positioning path reads its size.
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        if (target instanceof ViewTarget)
        {
            // Figure out positioning
            // @TODO: Make things relative to orientation: up/down becomes left/right and y becomes x and vice versa
            return getViewTargetPositioning((ViewTarget)target, windowLocation, imageHeight, imageWidth, canvas, textWidth, textHeight);

        }
        else if (target instanceof ScreenCornerTarget)
        {
            return getScreenTargetPositioning((ScreenCornerTarget)target, imageHeight, imageWidth, canvas, textHeight, textWidth);
        }

        // No valid positioning found
        return new int[] { 0, 0, 0, 0 };
    }

    private int[] getViewTargetPositioning (final ViewTarget target,
                                            final int[] windowLocation,
                                            final int imageHeight,
                                            final int imageWidth,
                                            final Canvas canvas,
                                            final int textWidth,
                                            final int textHeight)
    {
        // Figure out positioning
        // @TODO: Make things relative to orientation: up/down becomes left/right and y becomes x and vice versa
        final int pixelDelta = Math.round(target.getClearTarget() ? target.getClearTargetPadding() : 0L); // Note that this is currently only in the vertical position
        final Point location = target.getPoint();
        final int imageY;
        int textX;
        final int textY;
        final int imageX;

        // Vertical positioning
        switch (target.getCoachMarkLocation())
        {
            case TOP_LEFT_OF_VIEW:
            case TOP_RIGHT_OF_VIEW:
            case TOP_MIDDLE_OF_VIEW:
                // Above the view, the arrow's bottom sits pixelDelta above the view top, and the
                // text overlaps the arrow by 2 px so the bubble joins it. For example, y 500,
                // window top 60, image 40, delta 8 and text 100 give imageY 392 and textY 294.
                imageY = location.y - windowLocation[1] - imageHeight - pixelDelta;
                textY = imageY - textHeight + IMAGE_VERTICAL_ADJUSTMENT;
                break;
            default:
                // This will only fall into BOTTOM_LEFT_OF_VIEW, BOTTOM_RIGHT_OF_VIEW and BOTTOM_MIDDLE_OF_VIEW
                imageY = location.y - windowLocation[1] + target.getHeight() + pixelDelta;
                textY = imageY + imageHeight - IMAGE_VERTICAL_ADJUSTMENT;
        }
        switch (target.getCoachMarkLocation())
        {
            case TOP_LEFT_OF_VIEW:
            case BOTTOM_LEFT_OF_VIEW:
                // The text starts 10 px in from the view's left edge and the arrow 20 px in, so
                // the arrow sits inside the bubble.
                textX = location.x + TEXT_SIDE_MARGIN;
                imageX = location.x + IMAGE_SIDE_PADDING;
                break;
            case TOP_RIGHT_OF_VIEW:
            case BOTTOM_RIGHT_OF_VIEW:
                // The text's right edge sits 10 px inside the view's right edge, and the arrow's
                // right edge 20 px inside the text's. For example, x 600, width 400, text 300 and
                // image 40 give textX 690 and imageX 930.
                textX = location.x + target.getWidth() - textWidth - TEXT_SIDE_MARGIN;
                imageX = textX + textWidth - imageWidth - IMAGE_SIDE_PADDING;
                break;
            default:
                // This will only fall into TOP_MIDDLE_OF_VIEW and BOTTOM_MIDDLE_OF_VIEW
                //
                // We know that the change in positioning is caused by the text being longer than the image.
                // We know that the text box is centered horizontally with the view and the image center is the
                // same as the text center. The text length must be the one use to center the image as the
                // image may be begin drawn too far to the left relative to the text. If that happens then we
                // know where to begin drawing the image and, because the text length is greater than the image
                // length, it will end before the text. If this happens we need to apply padding to the image
                // from the left side to prevent it from touching the speech bubble.
                //
                // If the text is not centered it may also be drawn further to the left relative to the image.
                // If this happens we must place it appropriately but we also know that it must begin more
                // than the full image width away from the left border and add 10px to ensure that it does not
                // touch the speech bubble.
                int mainCenterX = (location.x + target.getWidth() / 2);
                textX = mainCenterX - textWidth / 2;
                imageX = mainCenterX - imageWidth / 2;

                // We want to display the full length of the text box so but if it exceeds the display
                // we must adjust.
                if (textX + textWidth > canvas.getWidth())
                {
                    // Shifts the text so its right edge ends 10 px past the arrow's right edge,
                    // keeping the arrow inside the bubble.
                    textX = imageX + imageWidth + IMAGE_SIDE_PADDING - textWidth - TEXT_SIDE_MARGIN;
                }
                else if (textX < 0)
                {
                    // Starts the text 10 px left of the arrow.
                    textX = imageX - IMAGE_SIDE_PADDING + TEXT_SIDE_MARGIN;
                }
        }

        return new int[] { textX, textY, imageX, imageY };
    }

    private int[] getScreenTargetPositioning (final ScreenCornerTarget target, final int imageHeight, final int imageWidth, final Canvas canvas, final int textHeight, final int textWidth)
    {
        final int textX;
        final int textY;
        final int imageX;
        final int imageY;

        // Figure out positioning
        // @TODO: Make things relative to orientation
        final int canvasHeight = canvas.getHeight();
        final int canvasWidth = canvas.getWidth();

        // Figure out the height of the soft-buttons bar and adjust if the view is not full-screen, for example, in split-screen multi-window mode.
        final int softButtonsHeight = getSoftButtonsBarHeight();
        switch (target.getScreenLocation())
        {
            case TOP_LEFT:
                // At the top corners the arrow sits at the vertical offset, and the text starts 2
                // px above the arrow's bottom edge.
                textY = 0 + target.getVerticalOffset() + imageHeight - IMAGE_VERTICAL_ADJUSTMENT;
                textX = 0 + TEXT_SIDE_MARGIN + target.getHorizontalOffset();
                imageY = 0 + target.getVerticalOffset();
                imageX = 0 + IMAGE_SIDE_PADDING + target.getHorizontalOffset();
                break;
            case TOP_RIGHT:
                textY = 0 + target.getVerticalOffset() + imageHeight - IMAGE_VERTICAL_ADJUSTMENT;
                textX = canvasWidth - textWidth - TEXT_SIDE_MARGIN - target.getHorizontalOffset();
                imageY = 0 + target.getVerticalOffset();
                imageX = canvasWidth - imageWidth - IMAGE_SIDE_PADDING - target.getHorizontalOffset();
                break;
            case BOTTOM_LEFT:
                // The arrow's bottom sits the offset plus the bar height above the canvas bottom.
                // For example, canvas 1920, offset 50, no bar, image 40 and text 100 give imageY
                // 1830 and textY 1732.
                imageY = 0 + canvasHeight - target.getVerticalOffset() - softButtonsHeight - imageHeight;
                textY = imageY - textHeight + IMAGE_VERTICAL_ADJUSTMENT;
                textX = 0 + TEXT_SIDE_MARGIN + target.getHorizontalOffset();
                imageX = 0 + IMAGE_SIDE_PADDING + target.getHorizontalOffset();
                break;
            case BOTTOM_RIGHT:
                // In multi-window mode, once the view no longer fills the screen,
                // the vertical position of the coachmark would be off by the height of the soft-buttons bar.
                imageY = 0 + canvasHeight - target.getVerticalOffset() - softButtonsHeight - imageHeight;
                textY = imageY - textHeight + IMAGE_VERTICAL_ADJUSTMENT;
                textX = canvasWidth - textWidth - TEXT_SIDE_MARGIN - target.getHorizontalOffset();
                imageX = canvasWidth - imageWidth - IMAGE_SIDE_PADDING - target.getHorizontalOffset();
                break;
            default:
                // An unlisted location puts everything at the origin.
                textX = imageX = textY = imageY = 0;
        }

        return new int[] { textX, textY, imageX, imageY };
    }

    /**
     * Returns a drawable id. A ViewTarget placed above the view gets a down arrow, and one below
     * gets an up arrow. Corner targets point up from the top and down from the bottom. Unmatched
     * targets get -1.
     */
    private int getTargetDrawable(final Target target)
    {
        if (target instanceof ViewTarget)
        {
            ViewTarget casted = (ViewTarget) target;

            switch (casted.getCoachMarkLocation())
            {
                case TOP_LEFT_OF_VIEW:
                case TOP_RIGHT_OF_VIEW:
                case TOP_MIDDLE_OF_VIEW:
                    return R.drawable.coach_mark_down_arrow;
                default:
                    return R.drawable.coach_mark_up_arrow;
            }
        }
        else if (target instanceof ScreenCornerTarget)
        {
              ScreenCornerTarget casted = (ScreenCornerTarget) target;

              switch (casted.getScreenLocation())
              {
                  case TOP_LEFT:
                  case TOP_RIGHT:
                      return R.drawable.coach_mark_up_arrow;
                  case BOTTOM_LEFT:
                  case BOTTOM_RIGHT:
                      return R.drawable.coach_mark_down_arrow;
              }
        }

        // Failed if still here
        return -1;
    }

    /**
     * Determines the height of the Android soft-button bar (the NavBar).
     *
     * Helps in placing the coachmark in non-default NavBar modes such as multi-window mode.
     */
    private int getSoftButtonsBarHeight() {
        WindowManager windowManager = (WindowManager) ContentApplication.appCtx().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;

        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }
}

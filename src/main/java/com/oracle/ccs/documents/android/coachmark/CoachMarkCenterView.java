/*
 * Places a centred coach mark's text and optional image on the canvas. The constructor inflates
 * the text layout and decodes the bitmap only when the target's image id is not negative.
 * getPositioning, called from the inherited draw, returns text x, text y, image x and image y
 * around an anchor point. Text and image are centred as one block along the axis the target's
 * TextToImagePositioningEnum names, separated by IMAGE_TEXT_PADDING.
 */
package com.oracle.ccs.documents.android.coachmark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public class CoachMarkCenterView extends AbstractCoachMarkView
{
    private int IMAGE_TEXT_PADDING = 20;

    CoachMarkCenterView (final LayoutInflater inflater, final Resources resources, final CenterTarget target)
    {
        // Inherit all caller-provided arguments.
        super(target);

        // Inflate and set text
        textView = (TextView) inflater.inflate(R.layout.docs_coach_marks_custom_text_layout, null);
        textView.setText(target.getCoachMarkText());

        // Load the image resource
        if (target.getImageResourceId() > -1)
        {
            bitmap = BitmapFactory.decodeResource(resources, target.getImageResourceId());
        }
    }

    @Override
    public int[] getPositioning(Canvas canvas, TextView view, Bitmap bitmap, Target target, int[] windowLocation, int currentOrientation, DisplayMetrics metrics)
    {
        final int textX;
        int textY;
        final int imageX;
        final int imageY;

        // The target passed in by draw is the one given to the constructor, which is always a
        // CenterTarget.
        final CenterTarget casted = (CenterTarget) target;
        final CenterTarget.TextToImagePositioningEnum textToImagePositioning = casted.getTextToImagePositioning();
        final int textWidth = view.getMeasuredWidth();
        final int textHeight = view.getMeasuredHeight();
        // bWidth and bHeight form the anchor the text and image block is centred on.
        final int bWidth = canvas.getWidth() / 2;
        final int bHeight;
        // On displays under 730 pixels tall with an adjustment set, the anchor is the canvas
        // height divided by the adjustment: a 700-pixel canvas with 2.5 gives 280 instead of 350.
        if (metrics.heightPixels < 730 && casted.getVerticalAdjustment() > -1L) {
            bHeight = Math.round(canvas.getHeight() / casted.getVerticalAdjustment());
        } else {
            bHeight = canvas.getHeight() / 2;
        }

        switch (textToImagePositioning)
        {
            // TOP puts the text above the image, both centred horizontally on bWidth.
            case TOP:
                textX = bWidth - textWidth / 2;
                imageX = bWidth - bitmap.getWidth() / 2;

                // @TODO: Think a layout out what happens with the y-positioning of the text
                textY = bHeight - (textHeight + IMAGE_TEXT_PADDING + bitmap.getHeight()) / 2;
                // For text 100 tall, padding 20, image 60 and bHeight 400, textY is 310 and imageY
                // 430, so the 180-pixel block spans 310 to 490 around 400.
                imageY = textY + textHeight + IMAGE_TEXT_PADDING;
                break;
            case BOTTOM:
                textX = bWidth - textWidth / 2;
                imageX = bWidth - bitmap.getWidth() / 2;

                // @TODO: Think a layout out what happens with the y-positioning of the text
                imageY = bHeight - (bitmap.getHeight() + IMAGE_TEXT_PADDING + textHeight) / 2;
                // Text starts below the image and the padding.
                textY = imageY + bitmap.getHeight() + IMAGE_TEXT_PADDING;
                break;
            // LEFT puts the text left of the image; the whole row of text, padding and image is
            // centred on bWidth.
            case LEFT:
                textX = bWidth - (textWidth + IMAGE_TEXT_PADDING + bitmap.getWidth()) / 2;

                // @TODO: Think a layout out what happens with the y-positioning of the text
                textY = bHeight - textHeight / 2;
                imageY = bHeight - bitmap.getHeight() / 2;
                imageX = textX + textWidth + IMAGE_TEXT_PADDING;
                break;
            // RIGHT mirrors LEFT, with the image first in the row.
            case RIGHT:
                imageX = bWidth - (bitmap.getWidth() + IMAGE_TEXT_PADDING + textWidth) / 2;

                // @TODO: Think a layout out what happens with the y-positioning of the text
                textX = imageX + bitmap.getWidth() + IMAGE_TEXT_PADDING;
                textY = bHeight - textHeight / 2;
                imageY = bHeight - bitmap.getHeight() / 2;
                break;
            // NO_IMAGE centres only the text; image coordinates stay 0, and draw skips the image
            // when no bitmap was decoded.
            default:
                textX = bWidth - textWidth / 2;
                textY = bHeight - textHeight / 2;
                imageX = 0;
                imageY = 0;

                // Margin 50 turns textY 300 into 350 when marginTop is true, or 250 otherwise.
                if (casted.margin > 0) {
                    if (casted.marginTop) {
                        textY += casted.margin;
                    } else {
                        textY -= casted.margin;
                    }
                }
        }

        return new int[] { textX, textY, imageX, imageY };
    }
}

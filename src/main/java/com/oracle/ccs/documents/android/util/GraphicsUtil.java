/*
 * scaleBitmapWithPadding trims the source to a centered square unless the mode is FILL or null. It
 * then takes a ratio-keeping scale from getScalePreserveRatio and draws the region centered on a
 * new bitmap filled with a background color. overlayFrameOnImage draws a bitmap unscaled beneath a
 * drawable frame, on a canvas the size of the frame's intrinsic dimensions.
 */
package com.oracle.ccs.documents.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class GraphicsUtil {
    public static enum CropAndScaleMode {
        FILL, CENTER_SQUARE, ASPECT_FILL
    };

    /**
     * Returns 1 when the sizes are equal; otherwise it fits using the smaller factor, or for
     * ASPECT_FILL covers using the larger. For example, 200x100 into 100x100 gives factors 0.5 and
     * 1, so the result is 0.5, or 1 for ASPECT_FILL.
     */
    public static float getScalePreserveRatio(final int iw, final int ih, final int mw, final int mh,
            final CropAndScaleMode mode) {
        if (iw == mw && ih == mh) {
            return 1f;
        } else {
            final float wFactor = (float) mw / (float) iw;
            final float hFactor = (float) mh / (float) ih;
            if (mode == CropAndScaleMode.ASPECT_FILL) {
                return Math.max(wFactor, hFactor);
            } else {
                return Math.min(wFactor, hFactor);
            }
        }
    }

    public static Bitmap scaleBitmapWithPadding(final Bitmap source, final int mw, final int mh, final int bgCol,
            final CropAndScaleMode mode) {
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        crop(rect, mode);

        final float scale = getScalePreserveRatio(rect.width(), rect.height(), mw, mh, mode);

        final RectF dst = new RectF();
        dst.right = scale * (float) rect.width();
        dst.bottom = scale * (float) rect.height();

        // Centers the scaled rectangle. With ASPECT_FILL the offsets can go negative and the
        // canvas clips the overflow; otherwise any leftover band shows bgCol.
        dst.offset((mw - dst.right) * .5f, (mh - dst.bottom) * 0.5f);

        final Bitmap ret = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(ret);
        canvas.drawColor(bgCol);
        canvas.drawBitmap(source, rect, dst, null);
        return ret;
    }

    public static Bitmap overlayFrameOnImage(final Bitmap bitmap, final Drawable frame, final int topOffset) {
        final Bitmap resultImage = Bitmap.createBitmap(frame.getIntrinsicWidth(), frame.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(resultImage);
        // The bitmap keeps its own size and topOffset shifts it down; the frame is drawn
        // afterwards, so it stays on top.
        c.drawBitmap(bitmap, 0, topOffset, null);
        frame.setBounds(0, 0, c.getWidth(), c.getHeight());
        frame.draw(c);
        return resultImage;
    }

    private static void crop(final Rect rect, final CropAndScaleMode mode) {
        if (mode == null || mode == CropAndScaleMode.FILL)
            return;
        final int w = rect.width();
        final int h = rect.height();
        final int diff = Math.abs(h - w);
        if (diff == 0)
            return;
        final int delta = diff / 2;
        // An odd difference takes its extra pixel from the bottom or right: 101 wide by 100 high
        // gives delta 0 and extra 1, so right shrinks by 1 to make 100x100.
        final int extra = diff % 2;
        if (h > w) {
            rect.top += delta;
            rect.bottom -= delta + extra;
        } else {
            rect.left += delta;
            rect.right -= delta + extra;
        }
    }
}

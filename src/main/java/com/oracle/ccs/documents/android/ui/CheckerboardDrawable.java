/*
 * Paints a checkerboard over the drawable's bounds. The whole area is filled with the light color
 * first, then dark squares go on every other cell, shifted by one square on odd rows. The square
 * side comes from a dimension resource, and the drawable's alpha applies to both colors.
 */
package com.oracle.ccs.documents.android.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.oracle.ccs.documents.android.ContentApplication;

/**
 * Light gray and white squares, drawn behind previews so transparent areas show as such.
 */
public final class CheckerboardDrawable extends Drawable {

    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFFE0E0E0;

    private final int squareSize;
    private final Paint paint = new Paint();
    private int alpha = 0xFF;

    /**
     * @param squareSizeDimenRes dimension resource of a square's side
     */
    public CheckerboardDrawable(int squareSizeDimenRes) {
        // Clamped to at least one pixel so the drawing loops always advance, even if the resource
        // resolves to zero.
        squareSize = Math.max(1, ContentApplication.appCtx().getResources().getDimensionPixelSize(squareSizeDimenRes));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(LIGHT);
        // setColor also replaces the paint's alpha with the color's own, so the drawable's alpha
        // is applied again after each color change.
        paint.setAlpha(alpha);
        canvas.drawRect(bounds, paint);
        paint.setColor(DARK);
        paint.setAlpha(alpha);
        // Example with side 10 and bounds 0 to 35 wide: row 0 draws squares at left 0 and 20, and
        // row 1 at left 10 and 30. The square at 30 is cut to end at 35 by Math.min.
        for (int top = bounds.top, row = 0; top < bounds.bottom; top += squareSize, row++) {
            for (int left = bounds.left + (row % 2) * squareSize; left < bounds.right; left += 2 * squareSize) {
                canvas.drawRect(left, top, Math.min(left + squareSize, bounds.right), Math.min(top + squareSize, bounds.bottom), paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports opaque only at full alpha; any lower alpha lets what is behind show through.
        return alpha == 0xFF ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}

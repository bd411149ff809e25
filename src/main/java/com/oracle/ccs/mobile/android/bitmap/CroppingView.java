package com.oracle.ccs.mobile.android.bitmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A crop rectangle drawn over a {@link CropImageView}: kept in image coordinates, drawn through
 * the view's image matrix, with the outside darkened. Touching near an edge resizes it, inside it
 * moves it; it never leaves the image and never gets smaller than {@link #MIN_SIZE}.
 */
public class CroppingView {

    static final int GROW_NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 1 << 1;
    static final int GROW_TOP = 1 << 2;
    static final int GROW_BOTTOM = 1 << 3;
    static final int MOVE = 1 << 4;

    /** Smallest side of the crop rectangle, in image pixels. */
    static final float MIN_SIZE = 25f;
    /** How near (in view pixels) a touch must be to an edge to grab it. */
    private static final float HYSTERESIS = 30f;

    private final CropImageView m_view;
    private final Matrix m_matrix = new Matrix();
    private final Paint m_outsidePaint = new Paint();
    private final Paint m_outlinePaint = new Paint();
    private Rect m_imageRect;
    private RectF m_cropRect;
    private boolean m_bFocused;

    public CroppingView(CropImageView view) {
        m_view = view;
        m_outsidePaint.setARGB(125, 50, 50, 50);
        m_outlinePaint.setStyle(Paint.Style.STROKE);
        m_outlinePaint.setStrokeWidth(3f);
        m_outlinePaint.setAntiAlias(true);
    }

    /** Starts with the given crop rectangle within the image rectangle, both in image coordinates. */
    public void setup(Matrix matrix, Rect imageRect, RectF cropRect) {
        m_matrix.set(matrix);
        m_imageRect = new Rect(imageRect);
        m_cropRect = new RectF(cropRect);
    }

    void setMatrix(Matrix matrix) {
        m_matrix.set(matrix);
    }

    public void setFocus(boolean focused) {
        m_bFocused = focused;
    }

    /** The crop rectangle in image pixels. */
    public Rect getCropRect() {
        return new Rect((int) m_cropRect.left, (int) m_cropRect.top, (int) m_cropRect.right, (int) m_cropRect.bottom);
    }

    private RectF getDrawRect() {
        final RectF drawRect = new RectF(m_cropRect);
        m_matrix.mapRect(drawRect);
        return drawRect;
    }

    void draw(Canvas canvas) {
        final RectF drawRect = getDrawRect();
        canvas.save();
        final Path path = new Path();
        path.addRect(drawRect, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, m_view.getWidth(), m_view.getHeight(), m_outsidePaint);
        canvas.restore();
        m_outlinePaint.setColor(m_bFocused ? Color.WHITE : Color.LTGRAY);
        canvas.drawRect(drawRect, m_outlinePaint);
    }

    /** Which edges (or MOVE) a touch at the given view point grabs; GROW_NONE when outside. */
    int getHit(float x, float y) {
        final RectF r = getDrawRect();
        final boolean vertical = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
        final boolean horizontal = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
        int edges = GROW_NONE;
        if (vertical && Math.abs(r.left - x) < HYSTERESIS) {
            edges |= GROW_LEFT;
        }
        if (vertical && Math.abs(r.right - x) < HYSTERESIS) {
            edges |= GROW_RIGHT;
        }
        if (horizontal && Math.abs(r.top - y) < HYSTERESIS) {
            edges |= GROW_TOP;
        }
        if (horizontal && Math.abs(r.bottom - y) < HYSTERESIS) {
            edges |= GROW_BOTTOM;
        }
        if (edges == GROW_NONE && r.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Applies a drag of (dx, dy) view pixels to the grabbed edges, or moves the whole rectangle. */
    void handleMotion(int edges, float dx, float dy) {
        final float[] values = new float[9];
        m_matrix.getValues(values);
        final float scale = values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
        dx /= scale;
        dy /= scale;
        if (edges == MOVE) {
            dx = Math.max(m_imageRect.left - m_cropRect.left, Math.min(dx, m_imageRect.right - m_cropRect.right));
            dy = Math.max(m_imageRect.top - m_cropRect.top, Math.min(dy, m_imageRect.bottom - m_cropRect.bottom));
            m_cropRect.offset(dx, dy);
            return;
        }
        if ((edges & GROW_LEFT) != 0) {
            m_cropRect.left = clamp(m_cropRect.left + dx, m_imageRect.left, m_cropRect.right - MIN_SIZE);
        }
        if ((edges & GROW_RIGHT) != 0) {
            m_cropRect.right = clamp(m_cropRect.right + dx, m_cropRect.left + MIN_SIZE, m_imageRect.right);
        }
        if ((edges & GROW_TOP) != 0) {
            m_cropRect.top = clamp(m_cropRect.top + dy, m_imageRect.top, m_cropRect.bottom - MIN_SIZE);
        }
        if ((edges & GROW_BOTTOM) != 0) {
            m_cropRect.bottom = clamp(m_cropRect.bottom + dy, m_cropRect.top + MIN_SIZE, m_imageRect.bottom);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}

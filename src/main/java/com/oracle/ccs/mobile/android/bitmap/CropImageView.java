/*
 * Setting a bitmap wraps it in a RotateBitmap and fits it; the shown image matrix is always the
 * base (fit) matrix followed by the supplementary one. Each layout refits the bitmap and hands the
 * resulting matrix to every crop rectangle so that it maps onto the screen. Touch events go to the
 * first rectangle hit on the down event, and drawing paints the rectangles over the image.
 */
package com.oracle.ccs.mobile.android.bitmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted into the view, with crop rectangles ({@link CroppingView}) over it that
 * can be moved and resized by touch.
 */
public class CropImageView extends ImageView {

    /**
     * List order matters: a touch goes to the first rectangle in this order that reports a hit.
     */
    final ArrayList<CroppingView> m_highlightViews = new ArrayList<>();

    /** Fits the bitmap into the view. */
    private final Matrix m_baseMatrix = new Matrix();
    /** Moves (and could scale) the fitted bitmap. */
    private final Matrix m_suppMatrix = new Matrix();
    /**
     * One instance reused by getImageViewMatrix; callers get this shared object back, so it
     * changes on the next call.
     */
    private final Matrix m_displayMatrix = new Matrix();
    /**
     * Scratch buffer that getScale reads the supplementary matrix into.
     */
    private final float[] m_matrixValues = new float[9];
    private RotateBitmap m_bitmapDisplayed;

    private CroppingView m_motionHighlight;
    /**
     * Which part was grabbed, as reported by getHit; it is passed unchanged to handleMotion.
     */
    private int m_iMotionEdge;
    private float m_lastX;
    private float m_lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void add(CroppingView highlight) {
        m_highlightViews.add(highlight);
        invalidate();
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotateBitmap(bitmap), resetSupp);
    }

    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
        m_bitmapDisplayed = bitmap;
        super.setImageBitmap(bitmap.getBitmap());
        if (resetSupp) {
            m_suppMatrix.reset();
        }
        // fitBitmap does nothing before the view has a size; onLayout fits again once it has one.
        fitBitmap();
    }

    /** The zoom of the image beyond fitting it into the view (1 when none). */
    public float getScale() {
        m_suppMatrix.getValues(m_matrixValues);
        // Reads only the supplementary matrix, so the fitting scale is left out; after a reset
        // this is 1.
        return m_matrixValues[Matrix.MSCALE_X];
    }

    /** Moves the image so that it is centred on the chosen axes, or at least fills the view on them. */
    public void center(boolean horizontal, boolean vertical) {
        if (m_bitmapDisplayed == null) {
            return;
        }
        final RectF rect = new RectF(0, 0, m_bitmapDisplayed.getWidth(), m_bitmapDisplayed.getHeight());
        getImageViewMatrix().mapRect(rect);
        final float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        final float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        m_suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int viewSize) {
        final float size = end - start;
        if (size < viewSize) {
            // Smaller than the view: centre it; for a 1000 px view and an image spanning 100 to
            // 700 (size 600), dx = (1000 - 600) / 2 - 100 = 100, giving 200 to 800.
            return (viewSize - size) / 2 - start;
        }
        // Larger than the view: close a gap at the start first, otherwise a gap at the end,
        // otherwise leave it where it is.
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitBitmap();
        for (CroppingView highlight : m_highlightViews) {
            // Rectangles get the new matrix after the refit, so their image coordinates map to the
            // current screen position.
            highlight.setMatrix(getImageMatrix());
        }
    }

    private void fitBitmap() {
        if (m_bitmapDisplayed == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        final float width = m_bitmapDisplayed.getWidth();
        final float height = m_bitmapDisplayed.getHeight();
        // Capped at 1, so the bitmap is shrunk to fit but never enlarged; a 2000 x 1000 bitmap in
        // a 1000 x 1000 view scales by 0.5 to 1000 x 500.
        final float scale = Math.min(Math.min(getWidth() / width, getHeight() / height), 1f);
        m_baseMatrix.reset();
        m_baseMatrix.postScale(scale, scale);
        // Centres the scaled bitmap; in the example above the offset is (0, 250).
        m_baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        setImageMatrix(getImageViewMatrix());
    }

    private Matrix getImageViewMatrix() {
        m_displayMatrix.set(m_baseMatrix);
        m_displayMatrix.postConcat(m_suppMatrix);
        return m_displayMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CroppingView highlight : m_highlightViews) {
            highlight.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The inner break leaves only this loop, so the first hit wins and later
                // rectangles are not asked.
                for (CroppingView highlight : m_highlightViews) {
                    final int edge = highlight.getHit(event.getX(), event.getY());
                    if (edge != CroppingView.GROW_NONE) {
                        m_motionHighlight = highlight;
                        m_iMotionEdge = edge;
                        m_lastX = event.getX();
                        m_lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_motionHighlight != null) {
                    // Deltas are measured from the previous event, so the last position is updated
                    // after every move.
                    m_motionHighlight.handleMotion(m_iMotionEdge, event.getX() - m_lastX, event.getY() - m_lastY);
                    m_lastX = event.getX();
                    m_lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Forgetting the rectangle makes later moves do nothing until a new down event
                // hits one.
                m_motionHighlight = null;
                break;
            default:
                break;
        }
        // Always true, even when the down event hits no rectangle, so the view keeps receiving the
        // whole gesture.
        return true;
    }
}

package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.oracle.ccs.documents.android.ui.CheckerboardDrawable;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Custom ImageView for handling touch events for Zoom, Drag, Double Tap Zoom.
 * This ImageView uses the instance Matrix to transform the image to the correct
 * location.
 */
public final class PreviewImageView extends ImageView {

    private enum GestureMode {
        NONE,
        DRAG,
        ZOOM
    }

    /**
     * Interface to observe matrix and preview size changes
     */
    public interface PreviewImageWatcher {
        void onMatrixChange(Matrix matrix);
        void onPreviewSizeChange(float previewWidth, float previewHeight);
    }

    /**
     * Interface to allow participation at the completion of the measure pass
     */
    public interface PreviewImageViewMeasuredWatcher {
        void imageViewMeasurementsKnown();
    }

    // Current Magnification
    private float saveScale = 1f;

    // Max Scale
    public static final float MAX_SCALE = 3f;

    // Min Scale
    private static final float MIN_SCALE = 1f;

    // View Rect
    private final RectF viewRect = new RectF();

    // Consumer of Matrix Changes
    private PreviewImageWatcher matrixChangeListener;

    // Consumer of Measures
    private PreviewImageViewMeasuredWatcher measuredWatcher;

    // Rect used for calculating the image bounds after scaling
    private final RectF bitmapRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    // Store of Current Transformation
    private final Matrix matrix = new Matrix();

    // Current Gesture
    private GestureMode gestureMode = GestureMode.NONE;

    // Stores the Last seen point
    private final PointF lastPoint = new PointF();

    // Stores the Current seen point
    private final PointF currentPoint = new PointF();

    // Used to persist focal point after scaling
    private final PointF focalPoint = new PointF(0.5f, 0.5f);

    // Background Drawable for the image view
    private Drawable checkerboardBackground = new CheckerboardDrawable(R.dimen.checkerboard_square_size_file_preview);

    // Intrinsic image size
    private float bitmapWidth;
    /**
     * Both stay 0 until the first non-null bitmap is set.
     */
    private float bitmapHeight;

    public PreviewImageView(Context context) {
        this(context, null);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The image matrix is applied only in MATRIX scale type. Without it the zoom and pan
        // matrix would be ignored.
        super.setScaleType(ScaleType.MATRIX);
        setupTouch(context);
    }

    /**
     * Sets the checkerboard background on the image view
     *
     * @param transparent boolean indicator of whether the checkerboard should be shown
     */
    public void updateBackground(boolean transparent) {
        // The checkerboard shows through the transparent parts of the image.
        setBackground(transparent ? checkerboardBackground : null);
    }

    /**
     * Configures the image view for touch events
     *
     * @param context context of the view
     */
    private void setupTouch(Context context) {
        super.setClickable(true);
        setOnTouchListener(touchListener);

        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
        gestureDetector = new GestureDetector(context, gestureListener);

        // Set the initial Matrix Transformation
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
    }

    /**
     * Handles input events and configures transformations from input events
     */
    private final OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Both detectors see every event. A pinch in progress overrides the drag mode, so MOVE
            // events stop panning.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            if (scaleDetector.isInProgress()) {
                gestureMode = GestureMode.ZOOM;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastPoint.set(event.getX(), event.getY());
                    gestureMode = GestureMode.DRAG;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // After ACTION_POINTER_UP the mode is NONE, so a finger still down does not
                    // pan until a new ACTION_DOWN resets lastPoint. This avoids a jump from a
                    // stale point.
                    if (gestureMode == GestureMode.DRAG) {
                        currentPoint.set(event.getX(), event.getY());
                        float dx = currentPoint.x - lastPoint.x;
                        float dy = currentPoint.y - lastPoint.y;

                        matrix.postTranslate(dx, dy);
                        correctOverScroll();

                        lastPoint.set(currentPoint);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    gestureMode = GestureMode.NONE;
                    break;
            }

            setImageMatrix(matrix);
            invalidate();

            // Returning false lets the view's own onTouchEvent still handle the event.
            return false;
        }
    };


    /**
     * Scales inputs to determine if it lies within the minimum and maximum scale values
     */
    private final ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            gestureMode = GestureMode.ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each scale event changes the zoom by at most 5%. saveScale is then clamped to
            // [MIN_SCALE, MAX_SCALE] and the factor recomputed so the matrix lands exactly on the
            // limit. Example: 2.9 times 1.05 gives 3.045, clamped to 3 with factor 3 / 2.9, about
            // 1.034.
            float factor = detector.getScaleFactor();
            final float maxChange = 1.05f;
            final float minChange = 0.95f;

            factor = Math.min(Math.max(minChange, factor), maxChange);
            float origScale = saveScale;

            saveScale *= factor;

            if (saveScale > MAX_SCALE) {
                saveScale = MAX_SCALE;
                factor = MAX_SCALE / origScale;
            } else if (saveScale < MIN_SCALE) {
                saveScale = MIN_SCALE;
                factor = MIN_SCALE / origScale;
            }

            doZoom(factor, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    };

    /**
     * Supports double tap gesture
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap toggles between fit-to-view and MAX_SCALE around the tap point.
            if (saveScale > MIN_SCALE) {
                zoomOutMin();
            } else {
                zoomInMax(event.getX(), event.getY());
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get the size of the view
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full size offered by the parent, whatever the image size, replacing what
        // super.onMeasure chose.
        setMeasuredDimension(width, height);

        // Save the view bounds
        viewRect.set(0f, 0f, width, height);

        // Restore Previous Zoom Settings
        restoreZoom();

        // Notify the measure observer if the sizes seems good
        if (measuredWatcher != null && bitmapWidth > 0f && bitmapHeight > 0f && width > 0 && height > 0) {
            // Fired only when both the bitmap and the view have positive sizes, and it can fire
            // again on every measure pass.
            measuredWatcher.imageViewMeasurementsKnown();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap keeps the previous dimensions.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            if (matrixChangeListener != null) {
                matrixChangeListener.onPreviewSizeChange(bitmapWidth, bitmapHeight);
            }
        }
    }

    /** Checks if image is overscrolled and provides correction as needed **/
    private void correctOverScroll() {
        // Per axis, an image no larger than the view is centered, and a larger one is shifted just
        // enough to close any gap at an edge. Example: view 1000 wide, mapped image 1500 wide with
        // left at 100 gives translateX -100.
        float translateX = 0;
        float translateY = 0;

        bitmapRect.set(0f, 0f, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect);

        if (bitmapRect.width() <= viewRect.width()) {
            translateX = viewRect.centerX() - bitmapRect.centerX();
        } else if (bitmapRect.left > viewRect.left) {
            translateX = viewRect.left - bitmapRect.left;
        } else if (bitmapRect.right < viewRect.right) {
            translateX = viewRect.right - bitmapRect.right;
        }

        if (bitmapRect.height() <= viewRect.height()) {
            translateY = viewRect.centerY() - bitmapRect.centerY();
        } else if (bitmapRect.top > viewRect.top) {
            translateY = viewRect.top - bitmapRect.top;
        } else if (bitmapRect.bottom < viewRect.bottom) {
            translateY = viewRect.bottom - bitmapRect.bottom;
        }

        matrix.postTranslate(translateX, translateY);
    }

    /**
     * Check if content can be horizontally scrolled based on the current transformation
     *
     * @param horizontalDirection view scroll direction. Positive values represent scrolling
     *                            right, and negative values represent scrolling left.
     * @return true if there is horizontal space to scroll
     */
    @Override
    public boolean canScrollHorizontally(int horizontalDirection) {
        // True only while the mapped image reaches past the view edge in the asked direction, so
        // scrolling can pass on once that edge is reached.
        bitmapRect.set(0f, 0f, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect);

        return (horizontalDirection > 0 && bitmapRect.right > viewRect.right) ||
              (horizontalDirection < 0 && bitmapRect.left < viewRect.left);
    }

    /**
     * Check if content can be vertically scrolled based on the current transformation
     *
     * @param verticalDirection view scroll direction. Positive values represent scrolling
     *                          down, and negative values represent scrolling up.
     * @return true if there is vertical space to scroll
     */
    @Override
    public boolean canScrollVertically(int verticalDirection) {
        bitmapRect.set(0f, 0f, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect);

        return (verticalDirection > 0 && bitmapRect.bottom > viewRect.bottom) ||
              (verticalDirection < 0 && bitmapRect.top < viewRect.top);
    }

    /**
     * Restore zoom and trans to last settings.
     */
    private void restoreZoom() {
        // Rebuilds the matrix from scratch: fit-to-view scale times saveScale, with the bitmap
        // point at focalPoint (fractions of width and height) placed at the view center. Example:
        // view 1000x2000, bitmap 500x500 and saveScale 1 give min(2, 4) = 2. Needs positive sizes
        // for a finite scale.
        matrix.reset();

        // Fit to screen
        float scale = Math.min(viewRect.width() / bitmapWidth, viewRect.height() / bitmapHeight);

        // adjust scale based on saved scale
        scale *= saveScale;

        // set the scales and center the image
        matrix.setScale(scale, scale, viewRect.centerX(), viewRect.centerY());

        // translate image so that previous focal point is preserved
        matrix.preTranslate(viewRect.centerX() - bitmapWidth * focalPoint.x, viewRect.centerY() - bitmapHeight * focalPoint.y);

        // This can move the image off the focal point to close gaps at the edges.
        correctOverScroll();

        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * Reset zoom to normal.
     */
    public void zoomOutMin() {
        saveScale = MIN_SCALE;
        focalPoint.set(0.5f, 0.5f);  // center
        restoreZoom();
    }

    /**
     * Zoom all the way in
     *
     * @param focalX Focal point of the zoom on the x-axis
     * @param focalY Focal point of the zoom on the y-axis
     */
    public void zoomInMax(float focalX, float focalY) {
        // The factor is relative to the current zoom, so the result is MAX_SCALE from any start.
        // When already at MAX_SCALE the factor is 1.
        float origScale = saveScale;
        saveScale = MAX_SCALE;
        doZoom(MAX_SCALE / origScale, focalX, focalY);
    }

    /**
     * Performs the requested zoom around the designated focal point
     *
     * @param factor amount of zoom to apply
     * @param focalX Focal point of the zoom on the x-axis
     * @param focalY Focal point of the zoom on the y-axis
     */
    private void doZoom(float factor, float focalX, float focalY) {
        // postScale works in view coordinates, so the point under the fingers stays fixed before
        // the edge correction.
        matrix.postScale(factor, factor, focalX, focalY);
        correctOverScroll();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // The listener receives the view's own Matrix instance, which later gestures keep
        // changing. It is called on every touch event.
        super.setImageMatrix(matrix);
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChange(matrix);
        }
    }

    /**
     * Sets the listener for matrix changes
     *
     * @param matrixChangeListener
     */
    public void setMatrixChangeListener(PreviewImageWatcher matrixChangeListener) {
        this.matrixChangeListener = matrixChangeListener;
    }

    /**
     * Sets the listener for measured property changes
     *
     * @param measuredWatcher
     */
    public void setMeasuredWatcher(PreviewImageViewMeasuredWatcher measuredWatcher) {
        this.measuredWatcher = measuredWatcher;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the zoom and, as the focal point, the view center mapped back into the bitmap as
        // fractions. A center at bitmap x 375 of 500 gives fx 0.75. If the matrix cannot be
        // inverted, fx and fy stay 0.5.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.scale = saveScale;

        bitmapRect.set(0f, 0f, bitmapWidth, bitmapHeight);
        matrix.mapRect(bitmapRect);

        Matrix inv = new Matrix();
        if (matrix.invert(inv)) {
            RectF viewCenter = new RectF();
            inv.mapRect(viewCenter, viewRect);
            savedState.fx = viewCenter.centerX() / bitmapWidth;
            savedState.fy = viewCenter.centerY() / bitmapHeight;
        }

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires state produced by onSaveInstanceState. Values are only stored here and
        // take effect at the next measure, through restoreZoom.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        saveScale = savedState.scale;
        focalPoint.set(savedState.fx, savedState.fy);
    }

    protected static final class SavedState extends BaseSavedState {
        float scale = 1f;
        float fx = .5f;
        float fy = .5f;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Must read exactly what writeToParcel writes, in the same order.
         */
        public SavedState(Parcel source) {
            super(source);
            scale = source.readFloat();
            fx = source.readFloat();
            fy = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeFloat(scale);
            destination.writeFloat(fx);
            destination.writeFloat(fy);
        }

        @Override
        public String toString() {
            return "SavedState{" +
                  "scale=" + scale +
                  ", fx=" + fx +
                  ", fy=" + fy + '}';
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new PreviewImageView.SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new PreviewImageView.SavedState[size];
            }
        };
    }
}

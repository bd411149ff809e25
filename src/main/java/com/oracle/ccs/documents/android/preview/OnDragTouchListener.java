/*
 * Makes a view draggable inside its parent. When a drag ends, the view snaps to the nearest anchor
 * point of the parent: the four edge centers, plus the four corners when corners are enabled. On
 * the first press the touch handler measures the view and parent bounds, stores the finger offset
 * so moves keep the view under the finger while clamped inside the parent, and uses a small
 * threshold to tell taps from drags. On release after a drag, it picks the nearest anchor, stores
 * it as the view position, animates the view there and notifies an optional listener. After a
 * configuration change, bounds are measured again after a delay and the view is moved back to its
 * stored position.
 */
package com.oracle.ccs.documents.android.preview;

import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

public class OnDragTouchListener implements View.OnTouchListener {
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private View mView;
    private View mParent;
    /**
     * Offset from the finger's raw screen position to the view's position, taken at press, so each
     * move places the view at the raw coordinate plus this offset.
     */
    private float dX, dY;
    /**
     * Press position in view-local coordinates, compared on each move against the drag threshold.
     */
    private float mDownX;
    private float mDownY;
    /**
     * True from press until movement passes the threshold; while true the view is not moved and a
     * release is passed on as a tap.
     */
    private boolean isClick;
    private final float SCROLL_THRESHOLD = 10;
    private final int ANIMATION_DURATION = 300; //300 ms

    /**
     * Cached at measurement; onDragFinish may swap width and height, and moveView uses them to
     * offset the view from its anchor.
     */
    private int width;
    private int height;
    private float xWhenAttached;
    private float yWhenAttached;
    /**
     * Gap kept between the snapped view and the parent edge, read from a dimension resource.
     */
    private float margin;

    public enum ViewPosition {
        TOP_CENTER, BOTTOM_CENTER, LEFT_CENTER, RIGHT_CENTER, TOP_LEFT_CORNER, TOP_RIGHT_CORNER, BOTTOM_LEFT_CORNER, BOTTOM_RIGHT_CORNER;
    }

    /**
     * Stays false until updateBounds runs; reset and initListener clear it so the next press
     * measures again.
     */
    private boolean isInitialized = false;
    private boolean hasClickAction;
    private boolean supportsCorners;
    /**
     * Anchor that moveView aligns to; each finished drag replaces it with the nearest anchor.
     */
    private ViewPosition viewPosition = ViewPosition.BOTTOM_CENTER; //default position
    /**
     * Anchor points in parent terms, built by updateParentBounds; corner points stay null unless
     * corners are supported, and finalPoint is the anchor last used by moveView.
     */
    public PointF point_topcenter, point_rightcenter, point_bottomcenter, point_leftcenter, point_topLeft, point_topRight, point_bottomLeft, point_bottomRight, finalPoint;
    /**
     * Drag limits: left is 0, right is the parent width, top is the parent's y and bottom is top
     * plus parent height.
     */
    private float maxLeft, maxRight, maxBottom, maxTop;
    private OnDragActionListener mOnDragActionListener;

    /**
     * The view's parent is cast to View, so the view must already be attached; sizes are read on
     * the first press rather than here.
     */
    public OnDragTouchListener(View view, boolean hasClickAction, boolean supportsCorners, ViewPosition viewPosition) {
        this.hasClickAction = hasClickAction;
        this.supportsCorners = supportsCorners;
        this.viewPosition = viewPosition;
        initListener(view, (View) view.getParent());
        margin = view.getContext().getResources().getDimension(R.dimen.file_preview_floating_ui_margin);
    }

    public void setOnDragActionListener(OnDragActionListener onDragActionListener) {
        this.mOnDragActionListener = onDragActionListener;
    }

    /**
     * Rebinds view and parent and clears both flags, so the next press or updateBounds call
     * measures again.
     */
    public void initListener(View view, View parent) {
        mView = view;
        mParent = parent;
        isClick = false;
        isInitialized = false;
    }

    public void reset() {
        isInitialized = false;
    }

    /**
     * Must run before onDragFinish or moveView, since both read the anchor points built here.
     */
    public void updateBounds() {
        updateViewBounds();
        updateParentBounds();
        isInitialized = true;
    }

    private void updateViewBounds() {
        width = mView.getWidth();
        xWhenAttached = mView.getX();
        dX = 0;
        height = mView.getHeight();
        yWhenAttached = mView.getY();
        dY = 0;
    }

    /**
     * Example: parent 1080 wide at y 100 and 1800 tall gives maxRight 1080 and maxBottom 1900; top
     * center (540,100), right center (1080,950), bottom center (540,1900), left center (0,950).
     */
    private void updateParentBounds() {
        maxLeft = 0;
        maxRight = maxLeft + mParent.getWidth();
        maxTop = mParent.getY();
        maxBottom = maxTop + mParent.getHeight();
        s_logger.severe("IN UPDATE PARENT BOUNDS");
        s_logger.severe("maxTop" + String.valueOf(maxTop));
        s_logger.severe("getTop" + String.valueOf(mParent.getTop()));
        s_logger.severe("maxRight" + String.valueOf(maxRight));
        s_logger.severe("maxBottom" + String.valueOf(maxBottom));

        point_topcenter = new PointF(maxRight / 2, maxTop);
        point_rightcenter = new PointF(maxRight, maxBottom / 2);
        point_bottomcenter = new PointF(maxRight / 2, maxBottom);
        point_leftcenter = new PointF(maxLeft, maxBottom / 2);

        if (supportsCorners) {
            point_topLeft = new PointF(maxLeft, maxTop);
            point_topRight = new PointF(maxRight, maxTop);
            point_bottomLeft = new PointF(maxLeft, maxBottom);
            point_bottomRight = new PointF(maxRight, maxBottom);
        }
    }


    /**
     * Returning false hands the event on to the view's own touch handling, so a click listener on
     * the view can still fire; returning true consumes it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                isClick = true;

                if (!isInitialized) {
                    updateBounds();
                }

                // Example: view x 200 and finger raw x 260 give dX -60, so a later raw x of 400
                // places the view at 340.
                dX = view.getX() - motionEvent.getRawX();
                dY = view.getY() - motionEvent.getRawY();
                if (hasClickAction) return false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Uses view-local coordinates; once cleared, the flag stays false until moveView
                // or the next press.
                if (isClick && (Math.abs(mDownX - motionEvent.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - motionEvent.getY()) > SCROLL_THRESHOLD)) {
                    isClick = false;
                    s_logger.severe("ACTION_MOVE :Setting isClick to false");
                }
                if (!isClick) {

                    // Index 0 is left, 1 top, 2 right, 3 bottom; e.g. width 300, maxRight 1080 and
                    // a wanted left of 900 give right 1200, clamped to 1080, so left becomes 780.
                    float[] newPosition = new float[4]; //new position of the view
                    // keep the view in range of parent
                    // left boundary
                    newPosition[0] = motionEvent.getRawX() + dX;
                    if (newPosition[0] < maxLeft) {
                        newPosition[0] = maxLeft;
                    }
                    // right boundary
                    newPosition[2] = newPosition[0] + width;
                    if (newPosition[2] > maxRight) {
                        newPosition[2] = maxRight;
                        newPosition[0] = newPosition[2] - width;
                    }
                    // top boundary
                    newPosition[1] = motionEvent.getRawY() + dY;
                    if (newPosition[1] < maxTop + 0) {
                        newPosition[1] = maxTop + 0;
                    }
                    // bottom boundary
                    newPosition[3] = newPosition[1] + height;
                    if (newPosition[3] > maxBottom) {
                        newPosition[3] = maxBottom;
                        newPosition[1] = newPosition[3] - height;
                    }

                    // move view
                    mView.animate()
                            .x(newPosition[0])
                            .y(newPosition[1])
                            .setDuration(0)
                            .start();
                }
                // Moves are always consumed, whether or not the view was moved.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release or cancel with no drag returns false so the view treats it as a tap;
                // after a drag the view snaps to an anchor.
                if (isClick)
                    return false;

                onDragFinish();

                return true;
            default:
                return true;
        }
        return true;
    }

    /**
     * Top and left centers are measured from the view's top-left, right center from its top-right,
     * bottom center from its bottom-left, and every corner from its top-left. On ties the if chain
     * below picks corners first, then top, right, bottom and left.
     */
    private void onDragFinish() {
        PointF imagePointTopLeft = new PointF(mView.getX(), mView.getY());
        PointF imagePointTopRight = new PointF(mView.getX() + mView.getWidth(), mView.getY());
        PointF imagePointBottomLeft = new PointF(mView.getX(), mView.getY() + mView.getHeight());

        double distTopCenter = getDistance(imagePointTopLeft, point_topcenter);
        double distRightCenter = getDistance(imagePointTopRight, point_rightcenter);
        double distBottomCenter = getDistance(imagePointBottomLeft, point_bottomcenter);
        double distLeftCenter = getDistance(imagePointTopLeft, point_leftcenter);
        double distTopLeftcorner = supportsCorners ? getDistance(imagePointTopLeft, point_topLeft) : 0;
        double distTopRightCorner = supportsCorners ? getDistance(imagePointTopLeft, point_topRight) : 0;
        double distBottomLeftCorner = supportsCorners ? getDistance(imagePointTopLeft, point_bottomLeft) : 0;
        double distBottomRightCorner = supportsCorners ? getDistance(imagePointTopLeft, point_bottomRight) : 0;

        //Determine shortest distance
        double shortest = 0;
        if (supportsCorners)
            shortest = Math.min(Math.min(Math.min(distTopCenter, distRightCenter), Math.min(distBottomCenter, distLeftCenter)),
                    Math.min(Math.min(distTopLeftcorner, distTopRightCorner), Math.min(distBottomLeftCorner, distBottomRightCorner)));
        else
            shortest = Math.min(Math.min(distTopCenter, distRightCenter), Math.min(distBottomCenter, distLeftCenter));


        //if landscape to portrait or portrait to landscape do the necessary swap
        if ((height > width) & ((shortest == distTopCenter) || (shortest == distBottomCenter))) {
            int temp = height;
            height = width;
            width = temp;
        } else if ((width > height) & ((shortest == distRightCenter) || (shortest == distLeftCenter))) {
            int temp = height;
            height = width;
            width = temp;

        }

        if ((supportsCorners) & (shortest == distTopLeftcorner))
            viewPosition = ViewPosition.TOP_LEFT_CORNER;
        else if ((supportsCorners) & (shortest == distTopRightCorner))
            viewPosition = ViewPosition.TOP_RIGHT_CORNER;
        else if ((supportsCorners) & (shortest == distBottomLeftCorner))
            viewPosition = ViewPosition.BOTTOM_LEFT_CORNER;
        else if ((supportsCorners) & (shortest == distBottomRightCorner))
            viewPosition = ViewPosition.BOTTOM_RIGHT_CORNER;
        else if (shortest == distTopCenter)
            viewPosition = ViewPosition.TOP_CENTER;
        else if (shortest == distRightCenter)
            viewPosition = ViewPosition.RIGHT_CENTER;
        else if (shortest == distBottomCenter)
            viewPosition = ViewPosition.BOTTOM_CENTER;
        else if (shortest == distLeftCenter)
            viewPosition = ViewPosition.LEFT_CENTER;

        // Animators run asynchronously, so the listener is called once the snap starts, before it
        // ends.
        moveView();
        if (mOnDragActionListener != null)
            mOnDragActionListener.onDragEnd(mView);
    }


    /**
     * Straight-line distance between the two points.
     */
    private double getDistance(PointF p1, PointF p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }


    /**
     * Example for bottom center at (540,1900) with width 300, height 100 and margin 16: x is 390
     * and y is 1784. Width and height are ints, so halving drops the remainder (301 gives 150).
     */
    public void moveView() {
        float finalxPos = 0;
        float finalyPos = 0;
        switch (viewPosition) {
            case TOP_CENTER:
                //set coordinates to align on top center
                finalxPos = point_topcenter.x - width / 2;
                finalyPos = point_topcenter.y + margin;
                finalPoint = point_topcenter;
                break;
            case BOTTOM_CENTER:
                //set coordinates to align on bottom center
                finalxPos = point_bottomcenter.x - width / 2;
                finalyPos = point_bottomcenter.y - height - margin; // subtract height and margin
                finalPoint = point_bottomcenter;
                break;
            case LEFT_CENTER:
                finalxPos = point_leftcenter.x + margin;
                finalyPos = point_leftcenter.y - height / 2;
                finalPoint = point_leftcenter;
                break;
            case RIGHT_CENTER:
                finalxPos = point_rightcenter.x - width - margin;
                finalyPos = point_rightcenter.y - height / 2;
                finalPoint = point_rightcenter;
                break;
            case TOP_LEFT_CORNER:

                finalxPos = point_topLeft.x + margin;
                finalyPos = point_topLeft.y + margin;
                finalPoint = point_topLeft;
                break;
            case TOP_RIGHT_CORNER:
                //set coordinates to align on top right corner
                finalxPos = point_topRight.x - width - margin;
                finalyPos = point_topRight.y + margin;
                finalPoint = point_topRight;
                break;
            case BOTTOM_LEFT_CORNER:
                finalxPos = point_bottomLeft.x + margin;
                finalyPos = point_bottomLeft.y - height - margin;
                finalPoint = point_bottomLeft;
                break;
            case BOTTOM_RIGHT_CORNER:
                finalxPos = point_bottomRight.x - width - margin;
                finalyPos = point_bottomRight.y - height - margin;
                finalPoint = point_bottomRight;
                break;
        }


        // Separate x and y animators share the same duration and accelerating interpolator and
        // start together, so both axes arrive at once.
        ObjectAnimator animator_y = ObjectAnimator.ofFloat(mView, "y", mView.getY(), finalyPos).setDuration(ANIMATION_DURATION);
        ObjectAnimator animator_x = ObjectAnimator.ofFloat(mView, "x", mView.getX(), finalxPos).setDuration(ANIMATION_DURATION);


        animator_y.setInterpolator(new AccelerateInterpolator());
        animator_x.setInterpolator(new AccelerateInterpolator());
        animator_y.start();
        animator_x.start();
        // Clears the drag state; the next press sets it again.
        dX = 0;
        dY = 0;
        isClick = false;
    }

    /**
     * The Handler is bound to the calling thread's looper, so this must run on a looper thread.
     * After 500 ms it rebinds, measures again and moves the view back to its stored anchor.
     */
    public void onConfigurationChanges() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initListener(mView, mParent);
                updateBounds();
                moveView();
            }
        }, 500);
    }

    /**
     * Called after each finished drag with the dragged view.
     */
    public interface OnDragActionListener {
        void onDragEnd(View v);
    }
}

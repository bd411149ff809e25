package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can page vertically by swapping the touch axes and counteracting the default
 * horizontal slide in a page transformer.
 */
public final class PreviewViewPager extends ViewPager {

    private boolean changePagesByScrollingHorizontally = true;
    private boolean allowSwipeToChangePages = true;

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before use. Vertical mode turns off overscroll, since the default edge effect
     * follows the horizontal paging axis.
     */
    public void init(boolean changePagesByScrollingHorizontally) {
        this.changePagesByScrollingHorizontally = changePagesByScrollingHorizontally;
        if (changePagesByScrollingHorizontally) {
            setPageTransformer(true, new HorizontalPageChangeTransformer());
        } else {
            setPageTransformer(true, new VerticalPageChangeTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Enables or disables swiping to switch pages
     * @param allowSwipeToChangePages
     */
    public void setAllowSwipeToChangePages(boolean allowSwipeToChangePages) {
        this.allowSwipeToChangePages = allowSwipeToChangePages;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A page image that can still scroll in the paging direction takes the gesture first. In
        // vertical mode dx already holds the vertical delta because of swapXY.
        if (v instanceof PreviewImageView) {
            if (changePagesByScrollingHorizontally) {
                return checkV && v.canScrollHorizontally(-dx);
            }
            else {
                return checkV && v.canScrollVertically(-dx);
            }
        }

        return super.canScroll(v, checkV, dx ,x , y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (allowSwipeToChangePages) {
            if (changePagesByScrollingHorizontally) {
                return super.onInterceptTouchEvent(event);
            }
            else {
                boolean intercept = super.onInterceptTouchEvent(swapXY(event));
                // swapXY changes the event in place. For a 1080x1920 view, (0, 480) becomes (270,
                // 0), and swapping again restores (0, 480).
                swapXY(event); // return touch coordinates to original reference frame for any child views
                return intercept;
            }
        }
        // With swiping disabled, nothing is intercepted or consumed, so child views get every
        // touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (allowSwipeToChangePages) {
            if (changePagesByScrollingHorizontally) {
                return super.onTouchEvent(event);
            }
            else {
                return super.onTouchEvent(swapXY(event));
            }
        }
        return false;
    }

    private MotionEvent swapXY(MotionEvent e) {
        float width = getWidth();
        float height = getHeight();

        // Each axis is rescaled to the other's length so the point stays inside the view's bounds.
        float newX = (e.getY() / height) * width;
        float newY = (e.getX() / width) * height;

        e.setLocation(newX, newY);

        return e;
    }

    /**
     * Cancels the slide along x and moves the page along y by position times its height. At 0.5 on
     * a 1000 px page, it sits 500 px down.
     */
    private class VerticalPageChangeTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                // set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * The page being left slides normally. The incoming page fades and shrinks; at 0.5 its alpha
     * is 0.5 and its scale is 0.75 + 0.25 * 0.5 = 0.875.
     */
    private class HorizontalPageChangeTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setVisibility(View.VISIBLE);
                // Alpha, translation and scale are reset here because the same page views keep the
                // values set while they were the incoming page.
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                // hide the fully transparent view
                if (position == 1) {
                    // A page that is fully transparent at position 1 is also made invisible.
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}

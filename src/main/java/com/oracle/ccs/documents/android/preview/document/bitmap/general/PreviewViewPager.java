package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageView;

/**
 * ViewPager used to provide the swipe functionality to move between preview pages.  This class is also used to determine
 * if touch events should be propagated to the PreviewImageView objects.
 *
 */
public final class PreviewViewPager extends ViewPager {
    // Flag used to determine whether to use the view pager as a horizontal or vertical view-pager
    private boolean changePagesByScrollingHorizontally = true;

    // Flag used to determine whether to allow changing pages by swiping
    private boolean allowSwipeToChangePages = true;

    public PreviewViewPager(final Context context) {
        super(context);
    }

    public PreviewViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the view pager to change pages by scrolling either horizontally or vertically.  Vertical paging is
     * done by swapping the X and Y coordinates of touch events.
     *
     * @param pChangePagesByScrollingHorizontally true for horizontal paging, false for vertical paging
     */
    public void init(final boolean pChangePagesByScrollingHorizontally) {
        changePagesByScrollingHorizontally = pChangePagesByScrollingHorizontally;
        if (pChangePagesByScrollingHorizontally) {
            //horizontal
            setPageTransformer(true, new HorizontalPageChangeTransformer());
        } else {
            //vertical
            setPageTransformer(true, new VerticalPageChangeTransformer());
            // Vertical mode shows no over-scroll effect.
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Sets whether we should allow a swipe to change pages or not.
     *
     * @param pAllowSwipeToChangePages whether swiping changes pages
     */
    public void setAllowSwipeToChangePages(final boolean pAllowSwipeToChangePages) {
        // Set whether we're to allow a swipe
        allowSwipeToChangePages = pAllowSwipeToChangePages;
    }

    /**
     * Sets up the vertical page change transformer.
     */
    private class VerticalPageChangeTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(final View view, final float position) {
            // The page's horizontal slide is cancelled and replaced by a vertical one. For
            // example, position 0.5 on a 1000x2000 page gives translationX -500 and translationY
            // 1000.
            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    /**
     * Sets up horizontal page change transformation.
     */
    private class HorizontalPageChangeTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(final View view, final float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setVisibility(VISIBLE);
                view.setAlpha(1);
                // Resets the fade, offset and scale that the (0,1] branch may have left on this
                // view.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                if(position == 1) {
                    // Hide the page once it is fully off-screen.
                    view.setVisibility(INVISIBLE);
                } else {
                    view.setVisibility(VISIBLE);
                }

                // Position 0.5 gives alpha 0.5 and scale 0.75 + 0.25 * 0.5 = 0.875. Position 1
                // gives scale 0.75 and hides the page.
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

    /**
     * This is responsible for determining if touch events should be forwarded to the PreviewImageView's to allow for panning.
     */
    @Override
    protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
        // Returning true lets the image pan instead of the pager changing pages. In vertical mode
        // dx holds the swapped vertical delta, so it is tested with canScrollVertically.
        if (v instanceof PreviewImageView) {
            if (changePagesByScrollingHorizontally) {
                return checkV && v.canScrollHorizontally(-dx);
            } else {
                return checkV && v.canScrollVertically(-dx);
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if(allowSwipeToChangePages) {
            if (changePagesByScrollingHorizontally) {
                return super.onInterceptTouchEvent(event);
            } else {
                boolean intercept = super.onInterceptTouchEvent(swapXY(event));
                // swapXY changes the event in place. A second swap restores the original
                // coordinates, because the two scalings cancel out.
                swapXY(event); // return touch coordinates to their original values before the event is passed on
                return intercept;
            }
        } else {
            // When swiping is disabled the pager never intercepts, so every touch reaches the page
            // views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(allowSwipeToChangePages) {
            if (changePagesByScrollingHorizontally) {
                return super.onTouchEvent(event);
            } else {
                return super.onTouchEvent(swapXY(event));
            }
        } else {
            return false;
        }
    }

    /**
     * Maps the touch position into the opposite axis, scaled to keep it within bounds. On a
     * 1000x2000 view, (200, 1500) becomes (750, 400).
     */
    private MotionEvent swapXY(final MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        float newX = event.getY() / height * width;
        float newY = event.getX() / width * height;
        event.setLocation(newX, newY);
        return event;
    }
}

package com.oracle.ccs.mobile.android.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Animates a view being displayed or hidden to or from the top or bottom of the view.
 *
 */
public class ViewSlideAnimator
{
    private final Animation m_animationDown;
    private final Animation m_animationUp;
    private final ViewGroup m_layout;
    private final SlideType m_slideType;

    /**
     * The various slide types that this animator supports.
     *
     */
    public static enum SlideType
    {
        DOWN_INTO_VIEW,
        UP_INTO_VIEW;
    }

    /**
     * C'tor
     *
     * @param context
     * @param wrappedView  the view to be animated
     * @param slideType
     */
    public ViewSlideAnimator(Context context, ViewGroup wrappedView, SlideType slideType, int duration)
    {
        final int animationDownId;
        final int animationUpId;

        m_layout = wrappedView;
        m_slideType = slideType;

        // A null slideType throws here, because Java switches on enums cannot take null.
        switch (m_slideType)
        {
            case DOWN_INTO_VIEW:
                animationDownId = R.anim.view_slide_down_from_top;
                animationUpId = R.anim.view_slide_up_into_top;
                break;

            case UP_INTO_VIEW:
            // Any unlisted type falls back to the bottom-edge animations.
            default:
                animationDownId = R.anim.view_slide_down_into_bottom;
                animationUpId = R.anim.view_slide_up_from_bottom;
                break;
        }

        m_animationUp = AnimationUtils.loadAnimation(context, animationUpId);
        m_animationDown = AnimationUtils.loadAnimation(context, animationDownId);

        // Overrides any duration set in the animation XML.
        m_animationUp.setDuration(duration);
        m_animationDown.setDuration(duration);
        m_animationUp.setAnimationListener(new AnimationUpListener());
        // Each listener hides the view only when its direction takes the view out of sight.
        m_animationDown.setAnimationListener(new AnimationDownListener());
    }

    /**
     * Animate the view down; for DOWN_INTO_VIEW the view is made visible,
     * otherwise it is hidden once the animation ends.
     */
    public void slideDown()
    {
        // The animation starts first. Sliding in makes the view visible at once. Sliding out only
        // invalidates, and the listener sets GONE when the animation ends.
        m_layout.startAnimation(m_animationDown);
        if (m_slideType == SlideType.DOWN_INTO_VIEW)
            m_layout.setVisibility(View.VISIBLE);
        else
            m_layout.invalidate();
    }

    /**
     * Animate the view up; for UP_INTO_VIEW the view is made visible,
     * otherwise it is hidden once the animation ends.
     */
    public void slideUp()
    {
        // Mirrors slideDown: sliding in from the bottom shows the view at once, while sliding out
        // is hidden by the listener at the end.
        m_layout.startAnimation(m_animationUp);
        if (m_slideType == SlideType.UP_INTO_VIEW)
            m_layout.setVisibility(View.VISIBLE);
        else
            m_layout.invalidate();
    }

    /**
     * For UP_INTO_VIEW, sliding down is the exit, so the view is removed from layout once it
     * finishes.
     */
    private final class AnimationDownListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (m_slideType == SlideType.UP_INTO_VIEW)
                m_layout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            // do nothing
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // do nothing
        }
    }

    /**
     * For DOWN_INTO_VIEW, sliding up is the exit, so the view is removed from layout once it
     * finishes.
     */
    private final class AnimationUpListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (m_slideType == SlideType.DOWN_INTO_VIEW)
                m_layout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            // do nothing
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // do nothing
        }
    }
}

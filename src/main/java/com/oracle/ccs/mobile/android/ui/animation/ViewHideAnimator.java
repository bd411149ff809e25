package com.oracle.ccs.mobile.android.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Class that fades a view out. Can be used to animate a view disappearance as a reaction to an action
 * 
 */
public class ViewHideAnimator implements View.OnClickListener
{
    /**
     * The view that will animate
     */
    protected View m_view = null;

    /**
     * Duration in milliseconds.
     */
    private int m_iAnimationDuration;
    
    /**
     * C'tor.
     */
    public ViewHideAnimator(Context context)
    {
        // Defaults to the platform's long animation time.
        m_iAnimationDuration=context.getResources().getInteger(android.R.integer.config_longAnimTime);
    }
    
    public ViewHideAnimator(Context context, View view)
    {
      this(context);
      m_view = view;
    }
    
    /**
     * Takes an explicit duration, so no Context is needed.
     */
    public ViewHideAnimator(View view, int duration)
    {
      m_view = view;
      m_iAnimationDuration = duration;
    }

    /**
     * Fade the view out, then make it gone
     */
    public void hideView()
    {
        Animation slideAnim = new AlphaAnimation(1.0F, 0.0F);
        slideAnim.setInterpolator(new AccelerateInterpolator());
        slideAnim.setDuration(m_iAnimationDuration);
        slideAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Without fillAfter the fade is undone when it ends, so GONE is what keeps the
                // view hidden. It also frees the view's space.
                m_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // intentionally empty
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
                // intentionally empty
            }
        });
        // m_view must be non-null here; calling hideView before a view is set throws.
        m_view.startAnimation(slideAnim);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
      // Only the first clicked view is bound. Later clicks, even from other views, hide that same
      // view.
      if(m_view == null)
        m_view = v;
      this.hideView();
    } 
}

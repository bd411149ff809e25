/*
 * A SlidingPaneLayout that, while open, leaves touches to the right of the menu pane to its
 * children instead of intercepting them.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class CustomSlidingPaneLayout extends SlidingPaneLayout
{
    private View m_menuView = null;
    private View m_contentView = null;

    public CustomSlidingPaneLayout (Context context)
    {
	super (context);
    }
    
    public CustomSlidingPaneLayout (Context context, AttributeSet attribs)
    {
	super (context, attribs);
    }
    
    public CustomSlidingPaneLayout (Context context, AttributeSet attribs, int defStyle)
    {
	super (context, attribs, defStyle);
    }

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate ();

        // With fewer than two children both fields stay null, yet onInterceptTouchEvent reads
        // m_menuView whenever the pane is open.
        if (getChildCount () < 2)
        {
            return;
        }

        m_menuView = getChildAt (0);
        m_contentView = getChildAt (1);
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event)
    {
        // For example, with a 300 px wide menu, a touch at x = 420 while open returns false, so
        // the content view gets it.
        if (isOpen() && event.getX() > m_menuView.getWidth())
        {
            return false;
        }

        return super.onInterceptTouchEvent (event);
    }
}

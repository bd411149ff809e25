package com.oracle.ccs.mobile.android.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Utility class that is responsible for adding a touch delegate to a <code>View</code>.
 */
 final class TouchDelegateRunnable implements Runnable 
{
    private final View m_parent;
    private final View m_delegate;
    private final int m_iTopPaddingPx;
    private final int m_iBottomPaddingPx;
    private final int m_iLeftPaddingPx;
    private final int m_iRightPaddingPx;
    private final boolean m_bTopMostView;
    
    /**
     * The padding order is top, bottom, left, right, unlike Rect's left, top, right, bottom.
     */
    TouchDelegateRunnable(final View parent, final View delegate, final boolean bTopMostView, 
                                  final int iTopPaddingPx, final int iBottomPaddingPx, 
                                  final int iLeftPaddingPx, final int iRightPaddingPx)
    {
        // Sets the members
        this.m_parent = parent;
        this.m_delegate = delegate;
        this.m_iTopPaddingPx = iTopPaddingPx;
        this.m_iBottomPaddingPx = iBottomPaddingPx;
        this.m_iLeftPaddingPx = iLeftPaddingPx;
        this.m_iRightPaddingPx = iRightPaddingPx;
        this.m_bTopMostView = bTopMostView;
   }
    
    // Overridden Methods
    // ----------------------------------------------------------------------------------------------------------------- 
    
    @Override
    public void run() 
    {
        // Default the touchArea to actual height and width
        final Rect rect = new Rect();
        // The hit rect is in the parent's coordinates. The TouchDelegate set at the end replaces
        // any earlier one on the parent, because a view holds only one. So only one child per
        // parent gets an expanded area.
        m_delegate.getHitRect(rect);
        
        // This is in place because when view is the TOP most view, the rect will follow the actual
        // position of the column in the current row.  When the view is not topmost, it does not
        // follow.         
        if(m_bTopMostView)
        {
            // Shifts the rect by the parent's own top/left offset within its container.
            rect.top += m_parent.getTop();
            rect.left += m_parent.getLeft();
            rect.bottom += m_parent.getTop();
            rect.right += m_parent.getLeft();
        }
        
        // Expands the touch area.
        rect.top -= Math.max(0, m_iTopPaddingPx);
        // Negative padding counts as 0, so the area only ever grows.
        rect.bottom += Math.max(0, m_iBottomPaddingPx);
        rect.left -= Math.max(0, m_iLeftPaddingPx);
        rect.right += Math.max(0, m_iRightPaddingPx);
        
        // Create a new touch delegate
        final TouchDelegate delegate = new TouchDelegate(rect, m_delegate);
        
        // Sets the new touch delegate to the parent
        m_parent.setTouchDelegate(delegate);
    }
}

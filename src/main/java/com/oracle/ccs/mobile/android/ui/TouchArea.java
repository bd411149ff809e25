package com.oracle.ccs.mobile.android.ui;

import android.view.View;

public class TouchArea
{
    public enum ExpansionType
    {
        ;
        
        private final int m_iExpansionPx;
        
        ExpansionType(int iExpansionPx)
        {
            m_iExpansionPx = iExpansionPx;
        }
        
        private int getExpansionPx()
        {
            return m_iExpansionPx;
        }
    }

    
    /**
     * Expands the touch area for the given view in all directions by {@code iSizePx}.<br/>
     * This is useful to enlarge the touch area for small views.
     *
     * @param parent    - The parent view.
     * @param delegate  - The view which's touch area is expanded.
     * @param iSizePx   - The size in px the touch area should be expanded in all directions.
     */
    public static void expand(View parent, View delegate, int iSizePx) 
    {
        // Posted so the hit rect is read after the parent has laid out, since before layout the
        // delegate's bounds are still empty. Negative sizes act as 0.
        parent.post(new TouchDelegateRunnable(parent, delegate, false, iSizePx, iSizePx, iSizePx, iSizePx));
    }
}

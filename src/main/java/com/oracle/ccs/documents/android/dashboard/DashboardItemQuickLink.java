/*
 * Link-style tile with only an icon and a label; the caller picks its Type, and the adapter gives
 * FAVORITE_DOCS and FAVORITE_CONVERSATIONS the quick link view.
 */
package com.oracle.ccs.documents.android.dashboard;

public class DashboardItemQuickLink extends AbstractDashboardItem
{
    private int drawableResId;
    
    DashboardItemQuickLink(int inItemId, int inItemLabelResourceId, int inDrawableResId, Type type)
    {
        super(inItemId, inItemLabelResourceId, type);
        
        this.drawableResId = inDrawableResId;       
    }
    
    public int getDrawableResId()
    {
        return drawableResId;
    }
}

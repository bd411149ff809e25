/*
 * Mentions tile that shows a new or up-to-date message instead of a number; its Type is always
 * MENTIONS and it holds its icon drawable.
 */
package com.oracle.ccs.documents.android.dashboard;

public class DashboardItemMentions extends AbstractDashboardItem
{
    private int drawableResId;
    /**
     * Stays false until setHasNewMentions is called.
     */
    private boolean hasNewMentions;
    
    DashboardItemMentions(int inItemId, int inItemLabelResourceId, int inDrawableResId)
    {
        super(inItemId, inItemLabelResourceId, Type.MENTIONS);
        
        drawableResId = inDrawableResId;
    }
    
    public int getDrawableResId()
    {
        return drawableResId;
    }

    public boolean isNewMentions() {
        return hasNewMentions;
    }

    public void setHasNewMentions(boolean hasNewMentions) {
        this.hasNewMentions = hasNewMentions;
    }    
}

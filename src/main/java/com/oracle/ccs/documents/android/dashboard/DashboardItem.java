/*
 * Count tile that keeps its current count and an earlier count, so the adapter can show how much
 * it grew. It also holds its icon drawable.
 */
package com.oracle.ccs.documents.android.dashboard;

public class DashboardItem extends AbstractDashboardItem
{
    private int count;
    /**
     * Both counts start at 0; a -1 in either one makes the adapter hide the growth arrow.
     */
    private int oldCount;
    private int drawableResId;
    
    DashboardItem(int inItemId, int inItemLabelResourceId, int inDrawableResId, Type type)
    {
        super(inItemId, inItemLabelResourceId,type);
        
        drawableResId = inDrawableResId;
        count = 0;
        oldCount = 0;
    }
    
    public void setCount(int count)
    {
        this.count = count;
    }
    
    public int getCount()
    {
        return count;
    }
    
    public int getDrawableResId()
    {
        return drawableResId;
    }    
    
    public void setOldCount(int count)
    {
        oldCount = count;
    }    
    
    public int getOldCount()
    {
        return oldCount;
    }    
}

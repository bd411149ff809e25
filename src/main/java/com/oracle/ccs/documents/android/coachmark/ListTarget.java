package com.oracle.ccs.documents.android.coachmark;

import android.graphics.Point;
import android.view.View;

/**
 * A Target with a specific location on a child view of the target view.
 */
public abstract class ListTarget extends ViewTarget
{
    final protected int childViewId; //this is the id of the child view on the row
    final protected int rowNumber; //this is the row number to display the coach mark against
    /**
     * Set by initRow so the swap from the list to the row view happens only once.
     */
    protected boolean rowInitialised = false;

    public ListTarget(String coachMarkText, View targetView, int childViewId, int rowNumber, CoachMarkLocationEnum coachMarkLocation)
    {
    	super(coachMarkText, targetView, coachMarkLocation);
        this.rowNumber = rowNumber;
        this.childViewId = childViewId;
    }

    /**
     * Every geometry getter calls this first, so the row view is looked up lazily, when position
     * or size is first asked for.
     */
    abstract void initRow();

    public Point getPoint()
    {
        initRow();
        return super.getPoint();
    }

    public int getWidth()
    {
        initRow();
        return super.getWidth();
    }

    public int getHeight()
    {
        initRow();
        return super.getHeight();
    }
}

/*
 * Anchors a coach mark to a view by reporting the view's position in the window and its size,
 * along with a placement relative to the view and optional clear-target settings. Subclasses may
 * swap targetView before these getters read it; a null view gives position (0,0) and size 0.
 */
package com.oracle.ccs.documents.android.coachmark;

import android.graphics.Point;
import android.view.View;

/**
 * View target represents a target intended to match to the location of a view. 
 */
public class ViewTarget extends Target
{

	/**
     * Represents the location of the coach mark relative to the targeted view.
     */
    public enum CoachMarkLocationEnum
    {
    	TOP_LEFT_OF_VIEW,
    	TOP_RIGHT_OF_VIEW,
    	TOP_MIDDLE_OF_VIEW,
    	BOTTOM_LEFT_OF_VIEW,
    	BOTTOM_RIGHT_OF_VIEW,
    	BOTTOM_MIDDLE_OF_VIEW,
    }

    /**
     * Protected so list subclasses can replace it with a resolved row or child view.
     */
    protected View targetView;
    protected CoachMarkLocationEnum coachMarkLocation;
    private boolean clearTarget;
    private float clearTargetPadding = 0;

    
    public ViewTarget(String coachMarkText, View targetView, CoachMarkLocationEnum coachMarkLocation)
    {
    	super(coachMarkText);
        this.targetView = targetView;
        this.coachMarkLocation = coachMarkLocation;
    }
    
    public CoachMarkLocationEnum getCoachMarkLocation()
    {
    	return coachMarkLocation;
    }
    
    public void setClearTarget(boolean clearTarget)
    {
    	this.clearTarget = clearTarget;
    }
    
    protected boolean getClearTarget()
    {
    	return this.clearTarget;
    }
    
    public void setClearTargetPadding(float clearTargetPadding)
    {
    	this.clearTargetPadding = clearTargetPadding;
    }
    
    protected float getClearTargetPadding()
    {
    	return this.clearTargetPadding;
    }

    public Point getPoint()
    {
        if(this.targetView == null)
        {
            return new Point(0,0);
        }

        int[] location = new int[2];
        // Coordinates are relative to the window, not the screen or the parent; location[0] is x
        // and location[1] is y.
        this.targetView.getLocationInWindow(location);

        int xPos = location[0];
        int yPos = location[1];

        return new Point(xPos, yPos);
    }
    
    public int getWidth()
    {
        return this.targetView != null ? this.targetView.getWidth() : 0;
    }

    public int getHeight()
    {
        return this.targetView != null ? this.targetView.getHeight() : 0;
    }
}

/*
 * Describes a coach mark placed at a screen corner rather than against a view: it holds only the
 * text, the chosen corner and two offsets, and computes no position itself.
 */
package com.oracle.ccs.documents.android.coachmark;

/**
 * The ScreenCornerTarget allow the coach mark to be displayed in the corner of the screen.  
 */
public class ScreenCornerTarget  extends Target
{
    protected ScreenLocationEnum screenLocation;
    private int verticalOffset;
    private int horizontalOffset;

    /**
     * Replaces TOP_LEFT_OF_VIEW, etc with screen corners.
     */
    public enum ScreenLocationEnum
    {
    	TOP_LEFT,
    	TOP_RIGHT,
    	BOTTOM_LEFT,
    	BOTTOM_RIGHT,
    }

    public ScreenCornerTarget(String coachMarkText, ScreenLocationEnum screenCorner)
    {
    	// Both offsets default to 0.
    	this(coachMarkText, screenCorner, 0, 0);
    }

    /**
     * The vertical offset comes before the horizontal one in the argument list.
     */
    public ScreenCornerTarget(String coachMarkText, ScreenLocationEnum screenCorner, int verticalOffset, int horizontalOffset)
    {
        super(coachMarkText);
        this.screenLocation = screenCorner;
        this.verticalOffset = verticalOffset;
        this.horizontalOffset = horizontalOffset;
    }

    public ScreenLocationEnum getScreenLocation()
    {
        return screenLocation;
    }

    public int getVerticalOffset()
    {
    	return verticalOffset;
    }
    
    public int getHorizontalOffset()
    {
    	return horizontalOffset;
    }
}

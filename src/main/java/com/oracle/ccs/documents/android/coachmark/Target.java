/*
 * Holds the coach mark text shared by view-based and screen-corner targets.
 */
package com.oracle.ccs.documents.android.coachmark;

/**
 * Base Target class.  
 */
public abstract class Target
{
	protected String coachMarkText;

    public Target(String coachMarkText)
    {
    	this.coachMarkText = coachMarkText;
    }

    public String getCoachMarkText()
    {
    	return coachMarkText;
    }
}

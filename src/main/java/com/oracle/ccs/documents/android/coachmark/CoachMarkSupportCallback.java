package com.oracle.ccs.documents.android.coachmark;

import android.app.Activity;

/**
 * An interface which contains callback methods for the CoachMarkManager.
 */
public interface CoachMarkSupportCallback
{
	/**
	 * Called once, after the manager's last container closes.
	 */
	public void onCoachMarksDismissed();
	
	/**
	 * Supplies the context and root views that containers attach to.
	 */
	public Activity getCoachMarkActivity();
		
}

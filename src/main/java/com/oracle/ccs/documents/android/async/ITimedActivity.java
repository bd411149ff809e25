package com.oracle.ccs.documents.android.async;

/**
 * The interface provides a timer facility that shall notify 
 * an Activity to update the UI
 * 
 */
public interface ITimedActivity {
	
	
	
	/**
	 * This method shall be called to perform the needed activity
	 * to update the underlining services.
	 * 
	 * @param iTimedActivityId the id of a specific activity to be executed.
	 */
	public void onTimedActivityExecute(int iTimedActivityId);

}

package com.oracle.ccs.mobile.android.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.async.ExitApplicationTask;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subscriber to the logout intent.
 */
public final class LogoutReceiver extends BroadcastReceiver 
{
    /** The logger */
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/**
     * Retrieves the activity intent to filter on.
     * @return New logout intent filter.
     */
    public static IntentFilter getIntentFilter()
    {
        // The action must match the one broadcast on logout.
        return new IntentFilter("osn.intent.action.LOGOUT");
    }	

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		// The exit task runs asynchronously, so the home intent below is started without waiting
		// for it to finish.
		s_logger.log(Level.INFO, "Received the OSN Logout Broadcast...");
		// Exit the application
		new ExitApplicationTask().execute();
		
		// When logging out, return to the Desktop 
		Intent startMain = GeneralIntentGenerator.buildIntentForHomeSimulation();
		context.startActivity(startMain);
	}

}

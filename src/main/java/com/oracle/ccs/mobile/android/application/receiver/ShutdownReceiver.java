package com.oracle.ccs.mobile.android.application.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.service.NetworkTrafficService;
import com.oracle.ccs.mobile.android.service.PresenceService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.client.main.XClientMain;

/**
 * Subscriber when the Android device shuts down.
 */
public final class ShutdownReceiver extends BroadcastReceiver
{
	/** The logger */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/** Services that must be stopped upon shutdown */
    private static final List<Class<? extends Service>> SHUTDOWN_SERVICES;
    
    /** Static block to initialize the services list. */
    static
    {
        // 10 is only the initial capacity; three services are listed.
        SHUTDOWN_SERVICES = new ArrayList<Class<? extends Service>>(10);
        SHUTDOWN_SERVICES.add(NetworkTrafficService.class);
        SHUTDOWN_SERVICES.add(BackChannelService.class);
        SHUTDOWN_SERVICES.add(PresenceService.class);
    }

    /**
     * Retrieves the intent shutdown intent to filter on.
     * @return New shutdown intent filter.
     */
    public static IntentFilter getIntentFilter() 
    {
        // Only ACTION_SHUTDOWN is registered. onReceive still checks the action, so any other
        // delivery is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        return filter;
    }

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
	    String action = intent.getAction();
        if (Intent.ACTION_SHUTDOWN.equals(action))
        {
            s_logger.log(Level.INFO, "[Shutdown] All OSN services are being stopped...");

            // Iterate and stop each service to shutdown.
            for (Class<? extends Service> service : SHUTDOWN_SERVICES)
            {
                // stopService on a service that is not running just returns false. Services are
                // stopped before XClientMain shuts down its static connections and threads.
                context.stopService(new Intent(context, service));
            }


            // Kill static connections and threads.
            XClientMain.shutdown();
        }
	}
}

/*
 * Reacts to the navigation menu refresh broadcast by asking every activity for a full menu redraw.
 * The filter from getIntentFilter decides which intents reach onReceive.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.logging.Level;

public final class NavigationMenuCallback
    extends BaseCallback
{
    public NavigationMenuCallback(Application application)
    {
        super(application);
    }

    /**
     * A new filter is built on each call, matching only the menu refresh action.
     */
    public static IntentFilter getIntentFilter()
    {
        return new IntentFilter("osn.intent.action.NAVIGATION_MENU_REFRESH");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        s_logger.log(Level.FINE, "Received the OSN Navigation Menu Refresh Broadcast...");
        // The base receiver handles the intent first; the redraw request follows.
        super.onReceive(context, intent);

        // Ensure that all the Activities know about the change.
        this.getActivityStackProxy().onNavigationMenuFullRedraw();
    }
}

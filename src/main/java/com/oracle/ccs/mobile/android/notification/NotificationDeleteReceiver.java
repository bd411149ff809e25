/*
 * Handles the broadcast sent when the user dismisses a notification by dropping that notification
 * id's cached payloads from PayloadCache. getIntent and getIntentFilter produce a matching action
 * string and id extra, so a receiver registered with the filter receives intents built by
 * getIntent.
 */
package com.oracle.ccs.mobile.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.oracle.ccs.mobile.android.notification.cache.PayloadCache;

public final class NotificationDeleteReceiver extends BroadcastReceiver
{
    private static final String NOTIFICATION_CLEARED = "osn.intent.action.NOTIFICATION_CLEARED";
    private static final String NOTIFICATION_ID = "osn.intent.notification.id";

    public static IntentFilter getIntentFilter()
    {
        return new IntentFilter(NOTIFICATION_CLEARED);
    }

    public static Intent getIntent(int id)
    {
        final Intent i = new Intent(NOTIFICATION_CLEARED);
        i.putExtra(NOTIFICATION_ID, id);
        return i;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Bundle extras = intent.getExtras();
        if (extras == null)
        {
            // No notification id given so no action can be taken.
            return;
        }
        // getInt returns 0 when the extra is absent, so 0 serves as "no id" and is ignored.
        final int id = extras.getInt(NOTIFICATION_ID);
        if (id == 0)
        {
            // No valid notification id given so no action can be taken.
            return;
        }

        // The id is boxed to Integer before it is passed to remove.
        PayloadCache.instanceOf().remove(Integer.valueOf(id));
    }
}

package com.oracle.ccs.mobile.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.notification.cache.PayloadCache;

/**
 * <p>
 *   Handles the notification when a user has clicked on a displayed
 *   notification.  The {@link BroadcastReceiver} will open up an
 *   action for the user and remove the previously seen notification.
 * </p>
 *
 */
public final class NotificationReceiver extends BroadcastReceiver {
	
	/**
	 * <p>
	 *   Constructs the {@link IntentFilter} required to register an
	 *   instance of this receiver manually.  This is specifically required
	 *   when implementing a {@link BroadcastReceiver} manually within
	 *   an application.
	 * </p>
	 * @return the {@link IntentFilter} to manually add
	 */
	public static IntentFilter getIntentFilter() {
		// Registering manually with this filter requires broadcasts to use exactly this action
		// string.
		return new IntentFilter("osn.intent.action.NOTIFICATION_CLICKED");
	}
	
	/**
	 * <p>
	 * 	Creates an {@link Intent} that is easy to send and track when a user
	 * 	clicks  a notification with the given {@literal unique hash value} and
	 * 	{@link Uri} that is associated with the notification
	 * </p>
	 * @param notificationId for a particular notification
	 * @param objectUri that the notification is handling
	 * @return an {@link Intent} that add the notification ID to the action
	 */
	public static Intent getIntent(int notificationId, Uri objectUri) {
		// add the extras to the intent
		final Intent intent	= new Intent(GlobalContext.getContext(), NotificationReceiver.class);
		intent.setAction(getIntentFilter().getAction(0));
		intent.putExtra("osn.intent.notification.id", notificationId);
		intent.putExtra("osn.intent.notification.uri", objectUri);
		
		return intent;
	}

	@Override
	public void onReceive(Context context, android.content.Intent intent) {
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			// do nothing if no extras exist
			return;
		}
		

		// clear the notification ID if it does exists
		final int id = extras.getInt("osn.intent.notification.id");
		if (id != 0){
			PayloadCache.instanceOf().remove(Integer.valueOf(id));
		}
		
		// get the object uri
		final Uri objectUri = (Uri) extras.getParcelable("osn.intent.notification.uri");
		
		// fire off an intent as the user wanted to view the object
		final Intent onClickIntent = new Intent(Intent.ACTION_VIEW);
		onClickIntent.setData(objectUri);
		// Required because startActivity is called from a receiver's context, not an Activity.
		onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(onClickIntent);
	}
}

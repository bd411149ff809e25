package com.oracle.ccs.mobile.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Used to show a notification for the case where a document fails to
 * download due to the lack of an SD card.
 */
final class FailedDownloadNotification {

    /**
     * Holds no state, so one instance can post any number of notifications.
     */
    FailedDownloadNotification() {}

    /**
     * Posts or replaces notification notificationId. The filename appears in both the ticker and
     * the title.
     */
    void notify(final int notificationId,
        final NotificationManager notificationManager, final String filename) {
        final Context context = GlobalContext.getContext();

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CloudMessaging.getChannelID(CloudMessaging.ChannelType.DOCUMENTS));
        final String tickerText = context.getString(R.string.downloading_no_sdcard_ticker, filename);
        final String titleText = context.getString(R.string.downloading_no_sdcard_title, filename);
        final String messageText = context.getString(R.string.downloading_no_sdcard_text);
        
        // Note: we use a no-op intent, because we want to show the message but don't
        // have any action associated with clicking the notification.
        final PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Alerts every time, even when it replaces an earlier notification under the same id.
        builder.setOnlyAlertOnce(false);
        builder.setWhen(System.currentTimeMillis());
        // Tapping removes the notification, since the intent has no action.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setTicker(tickerText);
        builder.setContentTitle(titleText);
        builder.setContentText(messageText);
        builder.setSmallIcon(R.drawable.notification_warning);
        builder.setContentIntent(contentIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Number 0 means no number is shown on the notification.
        builder.setNumber(0);
        final Notification notification = builder.build();

        // Fire notification.
        notificationManager.notify(notificationId, notification);
    }
}

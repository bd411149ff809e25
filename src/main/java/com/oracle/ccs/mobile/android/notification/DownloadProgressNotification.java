package com.oracle.ccs.mobile.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;

import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.core.progress.XProgressCallback;
import welvatec.core.progress.XProgressManager;

/**
 * Displays progress for a file download.
 */
public class DownloadProgressNotification implements XProgressCallback {

    private final NotificationManager m_manager;
    private int m_iNotificationId;
    private XDocumentInfo m_document;
    private NotificationCompat.Builder m_builder = null;
    private Notification m_notification;
    /**
     * Starts at 1 so the percentage division never divides by zero before start() sets the real
     * length.
     */
    private long m_lTotalBytes = 1;
    private long m_lTotalBytesRead = 0;
    /**
     * Holds the last percentage posted. reportProgress throttles its updates against this value.
     */
    private int m_iLastPercentComplete = 0;

    /**
     * Creates a new ongoing file download indicator
     *
     * @param notificationManager the Android notification manager
     * @param document base information about the document being downloaded
     * @param notificationId the unique token identifying this notification
     */
    DownloadProgressNotification(final int notificationId,
                                        final NotificationManager notificationManager,
                                        final XDocumentInfo document) {
        m_manager = notificationManager;
        m_document = document;
        m_iNotificationId = notificationId;
    }

    /**
     * Opens the notification to allow progress to be tracked
     */
    void start() {
        final Context context = GlobalContext.getContext();
        // start() creates this builder and stop() and reportProgress reuse it, so start() must run
        // before stop().
        m_builder = new NotificationCompat.Builder(context, CloudMessaging.getChannelID(CloudMessaging.ChannelType.DOCUMENTS));

        // If ContentLength is 0, reportProgress divides by 0.0. The int cast then gives 0 before
        // any bytes are read and Integer.MAX_VALUE after.
        m_lTotalBytes = m_document.HeadVersionInfo.ContentLength;
        final String tickerText = context.getString(R.string.downloading_progress_notification_title, m_document.Name);
        final String titleText = context.getString(R.string.downloading_preparing);

        final PendingIntent nullIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntentFlag.get(0));
        final Bitmap progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_logo);

        m_builder.setOngoing(true);
        // The bar stays indeterminate until the first progress update is posted.
        m_builder.setProgress(100, 0, true);
        // Progress re-posts under the same id do not sound or vibrate again.
        m_builder.setOnlyAlertOnce(true);
        m_builder.setWhen(System.currentTimeMillis());
        m_builder.setTicker(tickerText);
        m_builder.setContentTitle(tickerText);
        m_builder.setContentText(titleText);
        m_builder.setLargeIcon(progressBitmap);
        m_builder.setSmallIcon(R.drawable.notification_downloading);
        m_builder.setContentIntent(nullIntent);
        m_builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        m_builder.setNumber(0);
        // A non-null m_notification marks the download as started. reportProgress ignores updates
        // that come before this.
        m_notification = m_builder.build();
        m_manager.notify(m_iNotificationId, m_notification);

        // Register to get updates to XProgressCallback.
        XProgressManager.register(this);
    }

    /**
     * Closes the notification and indicates that the download is completed
     *
     * @param downloadFile file that received the download
     * @param mimeType of the downloaded file
     */
    public void stop(File downloadFile, String mimeType) {
        // De-Register from XProgressCallback.
        XProgressManager.unregister();

        // Turn off progress bar and make this an expandable notification instead.
        final Context context = GlobalContext.getContext();
        // Posting under m_iNotificationId replaces the progress notification with the completion
        // one.
        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String tickerText = context.getString(R.string.downloading_ticker, m_document.Name);
        final String titleText = context.getString(R.string.downloading_notification_title);
        final String subText = context.getString(R.string.downloading_notification_text, m_document.Name);

        final Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_VIEW);
        // A file URI may not leave the app, so the viewer gets a content URI it is granted to read.
        notificationIntent.setDataAndType(FileProvider.getUriForFile(context, GeneralIntentGenerator.FILE_PROVIDER_AUTHORITY, downloadFile), mimeType);
        notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Using the notification id as the request code keeps one PendingIntent per download.
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        final PendingIntent contentIntent =
                PendingIntent.getActivity(context,                                                                      // Context.
                                          m_iNotificationId,                                                            // Request (unique request id).
                                          notificationIntent,                                                           // Intent.
                                          PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));                    // Flags (update current).

        final Bitmap progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_download_complete);

        // A maximum of 0 with indeterminate false removes the progress bar.
        m_builder.setProgress(0, 0, false);
        m_builder.setOngoing(false);
        // Unlike the progress updates, completion alerts the user once with the default sound,
        // vibration and lights.
        m_builder.setOnlyAlertOnce(false);
        m_builder.setAutoCancel(true);
        m_builder.setDefaults(Notification.DEFAULT_ALL);
        m_builder.setTicker(tickerText);
        m_builder.setContentTitle(titleText);
        m_builder.setContentText(subText);
        m_builder.setLargeIcon(progressBitmap);
        m_builder.setSmallIcon(R.drawable.notification_logo);
        m_builder.setContentIntent(contentIntent);

        m_notification = m_builder.build();
        manager.notify(m_iNotificationId, m_notification);
    }

    /**
     * Set the update progress amount
     * @param bytesRead the number additional bytes downloaded
     */
    @Override
    public void reportProgress(final int bytesRead) {
        if (m_notification == null) {
            return;
        }

        m_lTotalBytesRead += bytesRead;
        // The cast truncates. For example, 250 of 1000 bytes gives 25, and 255 of 1000 also gives
        // 25.
        int percentage = (int)(m_lTotalBytesRead / (m_lTotalBytes * 1.0) * 100);
        // For example, with 25 last posted, 28 is skipped and 29 is posted.
        if ((percentage - m_iLastPercentComplete) < 4) { // Only update the notification in steps of at least 4%.
            return;
        }
        m_iLastPercentComplete = percentage;
        m_builder.setProgress(100, percentage, false);
        // Once real progress is shown, the content text changes from the preparing message to the
        // conversation name.
        m_builder.setContentText(m_document.ConversationName);
        m_notification = m_builder.build();
        m_manager.notify(m_iNotificationId, m_notification);
    }
}

/*
 * Shows system notifications for downloads that run without the progress dialog. As a DownloadTask
 * callback, it turns each progress report into an ongoing notification keyed by the task id. On
 * completion it replaces that notification with a result notification under the same id, then
 * unregisters the task from the owning DownloadService, which stops itself once no tasks remain.
 * Progress notifications carry a one-shot PendingIntent that sends the cancel action back to the
 * service. Successful results add open and send actions for the downloaded copy.
 */
package com.oracle.ccs.documents.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;

final class BackgroundDownloadNotifications implements DownloadTask.Callback {

    private static final Logger LOG = LogUtil.getLogger(BackgroundDownloadNotifications.class);

    /**
     * Filled on first use by getNotificationManager; read only through that method.
     */
    private NotificationManager manager;
    private final DownloadService context;

    public BackgroundDownloadNotifications(DownloadService context) {
        this.context = context;
    }

    protected NotificationManager getNotificationManager() {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * The task id is used as the PendingIntent request code, so each running download gets its own
     * cancel intent instead of replacing another task's. FLAG_ONE_SHOT lets that intent fire only
     * once.
     */
    private PendingIntent constructCancelIntent(DownloadTask task) {
        final Intent intent = DownloadService.getCancelDownloadIntent(context, task.getId());
        return PendingIntent.getService(
                context,
                task.getId(),
                intent,
                PendingIntentFlag.get(PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Builds the starting notification with zero byte counts and the current time, so the bar
     * reads 0 of 0 until the first progress report.
     */
    protected Notification constructDownloadNotification(File itemEntry, PendingIntent cancelIntent) {
        return constructNotification(
                itemEntry.getName(),
                System.currentTimeMillis(),
                0,
                0,
                cancelIntent, CloudMessaging.ChannelType.DOCUMENTS);
    }

    public Notification constructNotification(
            String filename,
            long startTime,
            long totalBytes,
            long bytesRead,
            PendingIntent intent,
            CloudMessaging.ChannelType channelType) {

        String title = context.getString(R.string.downloading_title, filename);
        String text = context.getString(R.string.downloading_text,
                FormatUtil.formatBytes(context, bytesRead),
                FormatUtil.formatBytes(context, totalBytes));

        // The progress API takes ints, so both counts are shifted right by the same amount until
        // the total fits. For example, a total of 5,000,000,000 needs shift 2 and becomes
        // 1,250,000,000, and 3,000,000,000 bytes read becomes 750,000,000, which keeps the same
        // ratio. A total of zero or less leaves shift at 0.
        int shift = 0;
        while ((totalBytes >> shift) > Integer.MAX_VALUE) {
            shift++;
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CloudMessaging.getChannelID(channelType));

        // setOngoing keeps the user from swiping the notification away while the download runs.
        // The content intent is the one passed in, which for progress updates is the cancel
        // intent.
        builder.setWhen(startTime)
                .setSmallIcon(R.drawable.notification_download)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress((int) (totalBytes >> shift), (int) (bytesRead >> shift), false)
                .setContentIntent(intent)
                .setOngoing(true);

        return builder.build();
    }

    @Override
    public void onDownloadComplete(DownloadTask task, ResultType result) {

        // The result notification is posted before the task is unregistered, because unregistering
        // the last task calls stopSelf on the service.
        notifyDownloadResult(
                result,
                task.getId(),
                task.getFile(),
                task.getOfflineUri());

        context.unregisterTask(task);
    }

    @Override
    public void onDownloadProgress(DownloadTask task) {
        String name = task.getFile().getName();
        long bytesRead = task.getBytesRead();
        long totalSize = task.getTotalBytes();

        // Each update builds a fresh notification with the task's original start time, so the
        // shown timestamp stays fixed. Posting under the task id replaces the previous progress
        // notification.
        Notification notification = constructNotification(
                name,
                task.getStartTime(),
                totalSize,
                bytesRead,
                constructCancelIntent(task), CloudMessaging.ChannelType.DOCUMENTS);

        getNotificationManager().notify(task.getId(), notification);
    }

    protected void notifyDownloadResult(
            final ResultType result,
            final int notificationId,
            final File file,
            final Uri offlineFile) {

        NotificationManager notificationManager = getNotificationManager();
        // Removes the ongoing progress notification, which was posted under this same id, before
        // the result notification reuses the id.
        notificationManager.cancel(notificationId);

        LOG.log(Level.INFO, new StringBuilder("Download result ")
                .append(result.toString())
                .append("; file ").append(file.getName())
                .append(offlineFile != null ? "; uri " + offlineFile.toString() : "")
                .toString());

        // setAutoCancel dismisses the result notification when the user taps it.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        CloudMessaging.getChannelID(CloudMessaging.ChannelType.DOCUMENTS))
                        .setAutoCancel(true);

        final int title;
        final int text;

        // On success, tapping opens the file detail screen. Two actions are also added that view
        // or send the offline copy, each built with the file's MIME type and this notification id.
        if (ResultType.SUCCESS.equals(result)) {
            builder.setSmallIcon(R.drawable.notification_download);
            builder.setContentIntent(ContentApplication.appCtx().getIntentGenerator()
                    .buildPendingDownloadFileDetailIntent(context, file));

            {
                final PendingIntent openAction = DownloadedFileIntentUtils.buildNotificationActionIntent(
                        context, Intent.ACTION_VIEW, context.getString(R.string.action_open), offlineFile,
                        MimeTypeUtil.getMimeType(file), notificationId);
                final int icon = R.drawable.notifications_action_open_file_with;
                final String actionName = context.getString(R.string.action_open);
                builder.addAction(icon, actionName, openAction);
            }

            {
                final PendingIntent sendAction = DownloadedFileIntentUtils.buildNotificationActionIntent(
                        context, Intent.ACTION_SEND, context.getString(R.string.action_send), offlineFile,
                        MimeTypeUtil.getMimeType(file), notificationId);
                final int icon = R.drawable.notifications_action_share;
                final String actionName = context.getString(R.string.action_send);
                builder.addAction(icon, actionName, sendAction);
            }

            title = R.string.download_finished_title;
            text = R.string.download_finished_text;
        } else {
            builder.setSmallIcon(R.drawable.notification_error_docs);

            // Cancelled and failed downloads differ only in title. The body text comes from
            // DownloadUtil.getErrorMessage for the result, and tapping still opens file detail.
            if (ResultType.CANCELLED.equals(result)) {
                title = R.string.download_canceled_title;
            } else {
                title = R.string.notification_download_fail_title;
            }
            text = DownloadUtil.getErrorMessage(result);

            builder.setContentIntent(ContentApplication.appCtx().getIntentGenerator()
                    .buildPendingDownloadFileDetailIntent(context, file));
        }

        // The ticker uses the title formatted with the file name, while the visible title is the
        // bare file name. BigTextStyle lets a long message expand beyond one line.
        String titleStr = context.getString(title, file.getName());
        String textStr = context.getString(text);

        builder.setTicker(titleStr)
                .setContentTitle(file.getName())
                .setContentText(textStr);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(textStr));
        notificationManager.notify(notificationId, builder.build());
    }
}

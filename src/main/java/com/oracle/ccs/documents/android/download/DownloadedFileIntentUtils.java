package com.oracle.ccs.documents.android.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.application.NotificationActivity;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesContentProvider;
import com.oracle.ccs.documents.android.offline.OfflineFileUtil;
import com.oracle.ccs.documents.android.util.IntentUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.Validate;

public final class DownloadedFileIntentUtils {

    /**
     * Only view and send actions are accepted by isFileActionAllowed.
     */
    private static final String[] allowedFileActions = { Intent.ACTION_VIEW, Intent.ACTION_SEND };

    /**
     * This method is used for Send or Open operation from share sheet/preview/download progress and download status bar dialogs
     * 1. Checks if the item is a broken shortcut (such items are ignored)
     * 2. Checks if there is an activity that can handle this action; shows a warning to the user otherwise
     * 3. Checks whether the file version is already available offline. If so, start the action.
     * 4. Checks in the TempDownloadCache whether the file is already downloaded. If so, starts the action
     * 5. Otherwise, launch the download file progress dialog
     */
    public static void downloadAndProcessSendOrOpen(final Context context, final Item item, final String action,
            final String actionLabel, final RequestContext requestContext) {
        // Fail silently if file is a broken shortcut
        if (item.isBrokenShortcut()) {
            return;
        }
        // Checked after the broken-shortcut test. Folders throw IllegalArgumentException.
        Validate.isTrue(item instanceof File, "Incorrect operation invoked for folder item");
        final File file = (File) item;

        final ResourceId resolvedId = file.getResolvedResourceId();
        final String fileVersion = file.getRevisionId();
        final String mimeType = MimeTypeUtil.getMimeType(item);

        // This temp-cache intent is used for the availability check and also reused for the
        // temp-cache and download paths. The offline path rebuilds it with the offline URI.
        final Uri tempFileUri = OfflineFilesContentProvider.getTempDownloadFileUri(resolvedId, fileVersion);
        final Intent intent = buildFileActionIntent(action, actionLabel, tempFileUri, mimeType);
        // Exit if there is no activity to start the action
        if (!verifyActivityIsAvailable(context, intent, true)) {
            return;
        }

        // Start the action if the file is a sync offline file
        if (OfflineFileUtil.isFileVersionDownloaded(resolvedId, fileVersion)) {
            final Uri offlineFileUri = OfflineFilesContentProvider.getOfflineFileUri(resolvedId);
            final Intent actionIntent = buildFileActionIntent(action, actionLabel, offlineFileUri, mimeType);
            startFileActionActivity(context, actionIntent);

            // Start the action if the file was downloaded temporarily before
        } else if (isTempFileDownloaded(resolvedId, fileVersion)) {
            startFileActionActivity(context, intent);

            // Proceed with the file download
        } else {
            DownloadProgressDialog.downloadFileAndExecuteSendOrOpenAction(context, file, true, intent,
                    requestContext);
        }
    }

    /**
     * Checks whether the file is available in the TempDownloadCache
     */
    public static boolean isTempFileDownloaded(final ResourceId resourceId, final String fileVersion) {
        final TempDownloadCache tempDownloadCache = TempDownloadCache.getInstance();
        // A missing cache counts as not downloaded.
        return tempDownloadCache != null && tempDownloadCache.contains(resourceId, fileVersion);
    }

    public static void startFileActionActivity(final Context context, final Intent intent) {
        // Flags are copied to the chooser so the read grant on the file URI carries through it.
        final Intent chooser = Intent.createChooser(intent, intent.getStringExtra(Intent.EXTRA_TITLE));
        chooser.addFlags(intent.getFlags());

        context.startActivity(chooser);
    }

    public static void verifyAndStartFileActionActivity(final Context context, final String action,
            final String actionLabel, final Uri fileUri, final String mimeType) {
        final Intent actionIntent = buildFileActionIntent(action, actionLabel, fileUri, mimeType);
        if (verifyActivityIsAvailable(context, actionIntent, true)) {
            startFileActionActivity(context, actionIntent);
        }
    }

    public static Intent buildFileActionIntent(final String action, final String actionLabel, final Uri fileUri,
            final String mimeType) {
        final Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // SEND passes the file as EXTRA_STREAM with a type. Every other action passes it as the
        // intent data.
        if (action.equals(Intent.ACTION_SEND)) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType(mimeType);
        } else {
            intent.setDataAndType(fileUri, mimeType);
        }

        intent.putExtra(Intent.EXTRA_TITLE, actionLabel);
        // Let the receiving application read the file URI
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static PendingIntent buildNotificationActionIntent(final Context context, final String action,
            final String actionLabel, final Uri fileUri, final String mimeType, final int notificationId) {
        // Build the file action intent
        final Intent actionIntent = buildFileActionIntent(action, actionLabel, fileUri, mimeType);

        // Build the PendingIntent to be included in status bar notifications
        // The action intent is delivered through NotificationActivity, which starts it.
        final Intent delayIntent = new Intent(context, NotificationActivity.class);
        // Needed because the activity is started from a notification rather than from an activity.
        delayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        delayIntent.putExtra(Intent.EXTRA_INTENT, actionIntent);
        delayIntent.putExtra("oracle.wcc.intent.extra.NOTIFICATION_ID", notificationId);

        // Return the pending intent
        final int requestCode = DocsIntentGenerator.uniqueRequestCode();
        // One-shot, so the notification action can be used only once.
        return PendingIntent.getActivity(context, requestCode, delayIntent,
                PendingIntentFlag.get(PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Shows a dialog when asked, otherwise a toast; it returns false in either case.
     */
    public static boolean verifyActivityIsAvailable(final Context context, final Intent intent,
            final boolean showAlertDialog) {
        if (!IntentUtil.isIntentAvailable(context, intent)) {
            if (showAlertDialog) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.error_dialog_title)
                        .setMessage(R.string.error_no_activity_to_open_file)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
            } else {
                Toast.makeText(context, R.string.error_no_activity_to_open_file, Toast.LENGTH_LONG).show();
            }

            return false;
        }
        return true;
    }

    /**
     * A null action is not allowed.
     */
    public static boolean isFileActionAllowed(final String action) {
        for (final String allowed : allowedFileActions) {
            if (allowed.equals(action)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Builds the ACTION_SEND intent that the feedback screen hands to a mail app. The subject comes
 * from a string resource, the body is the caller's system text, and there is one fixed recipient.
 * When logs are requested, ZipLogFileUtil packs them into one archive, and the archive is attached
 * through ZipLogFileProvider as a content URI. Errors while zipping or attaching never stop the
 * mail: the intent is still returned, just without the attachment.
 */
package com.oracle.ccs.mobile.android.application.logs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.io.IOException;

/**
 * start activity email util.
 */
public class LaunchEmailUtil {

    static Intent getEmailIntent(Activity activity, String systemData, boolean attachLogs) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        String[] emailRecipients = {"feedback@mail.example"};

        File zippedLogs = null;
        if (attachLogs) {
            try {
                // A null result means there were no .log files, so nothing is attached and no
                // toast appears. An IOException is only logged, and the mail is still sent without
                // logs.
                zippedLogs = ZipLogFileUtil.createLogZipFile();
            }
            catch (IOException exception) {
                SendFeedbackActivity.log("IOException generating zip logs:" + exception.getMessage());
            }
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, GlobalContext.getContext().getString(R.string.subject_send_feedback));
        intent.putExtra(Intent.EXTRA_EMAIL, emailRecipients);
        intent.putExtra(Intent.EXTRA_TEXT, systemData);
        if (zippedLogs != null) {
            if (zippedLogs.exists() && zippedLogs.canRead()) {
                try {
                    Uri data = FileProvider.getUriForFile(activity, ZipLogFileProvider.AUTHORITY, zippedLogs);
                    // This flag lets the mail app the user picks read the content URI. Without it
                    // the receiver could not open the attachment.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(data, activity.getContentResolver().getType(data));
                    intent.putExtra(Intent.EXTRA_STREAM, data);
                }
                catch (Exception exception) {
                    Toast.makeText(activity, R.string.send_feedback_log_error, Toast.LENGTH_LONG).show();
                    SendFeedbackActivity.log("Error getting .zip log file:" + exception);
                }
            }
            else {
                Toast.makeText(activity, R.string.send_feedback_log_error, Toast.LENGTH_LONG).show();
                SendFeedbackActivity.log("Error .zip log file: exists=" + zippedLogs.exists() + ":canRead=" + zippedLogs.canRead());
            }
        }
        return intent;
    }
}

/*
 * Started from a notification, it cancels the notification whose id it was given, then starts the
 * nested file action Intent only if its action is allowed and an activity is found for it. It
 * finishes in every case and sets no layout.
 */
package com.oracle.ccs.documents.android.application;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oracle.ccs.documents.android.download.DownloadedFileIntentUtils;
import com.oracle.ccs.documents.android.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cancels the notification it was started from and launches the file action intent it carries.
 */
public final class NotificationActivity extends Activity
{
    private static final Logger LOG = LogUtil.getLogger(NotificationActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // -1 means no id was given, so nothing is cancelled.
        final int notificationId = intent.getIntExtra("oracle.wcc.intent.extra.NOTIFICATION_ID", -1);
        if (notificationId != -1)
        {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }

        // The action Intent travels in Intent.EXTRA_INTENT; a missing or disallowed one is only
        // logged, and no activity is started.
        final Intent fileActionIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (fileActionIntent == null)
        {
            LOG.log(Level.SEVERE, "A file action intent must be passed");
        }
        else if (!DownloadedFileIntentUtils.isFileActionAllowed(fileActionIntent.getAction()))
        {
            LOG.log(Level.WARNING, "This file action is not allowed");
        }
        else
        {
            final boolean verified = DownloadedFileIntentUtils.verifyActivityIsAvailable(this, fileActionIntent, false);
            // When verification fails, nothing is started and nothing is logged here.
            if (verified)
            {
                // NEW_TASK lets the target run in its own task, since this activity finishes at
                // once.
                fileActionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DownloadedFileIntentUtils.startFileActionActivity(this, fileActionIntent);
            }
        }
        // Finishing in every case keeps this activity off the back stack.
        finish();
    }
}

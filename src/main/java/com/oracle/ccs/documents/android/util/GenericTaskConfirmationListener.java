/*
 * Dialog click listener that starts a given AsyncTask when the positive button is pressed and
 * cancels the dialog for any other button.
 */
package com.oracle.ccs.documents.android.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class GenericTaskConfirmationListener implements DialogInterface.OnClickListener {

    private final AsyncTask<Void, ?, ?> task;
    private final Executor executor;

    public GenericTaskConfirmationListener(final AsyncTask<Void, ?, ?> task) {
        // The default executor runs tasks one after another.
        this(task, AsyncTask.SERIAL_EXECUTOR);
    }

    public GenericTaskConfirmationListener(final AsyncTask<Void, ?, ?> task, final Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A null task still lets the positive button dismiss the dialog.
            if (task != null)
                task.executeOnExecutor(executor);
            dialog.dismiss();
        } else {
            // Uses cancel rather than dismiss, so a cancel listener set on the dialog also fires.
            dialog.cancel();
        }
    }
}

/*
 * Logs out of the server in the background while a caller-supplied progress dialog shows a
 * spinner, then dismisses that dialog when the task ends. The callback goes to the base task
 * together with the logout callback id.
 */
package com.oracle.ccs.mobile.android.application.async;

import android.app.ProgressDialog;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;

public final class LogoutProgressTask extends AsyncCallbackTask<Void, Void, Void> {
    private ProgressDialog m_progressDialog;

    public LogoutProgressTask(IAsyncTaskCallback callback, ProgressDialog progressDialog) {
        super(callback, R.id.osn_callback_id_asynctask_logout);
        m_progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String message = GlobalContext.getContext().getString(R.string.logout_application);

        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it before
        // onPostExecute runs.
        m_progressDialog.setIndeterminate(true);
        m_progressDialog.setCancelable(false);
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_progressDialog.setMessage(message);
        m_progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... args) {
        // Skip logout if we aren't currently
        // logged in
        if (!Welvatec.isLoggedIn()) {
            return null;
        }

        try {
            // Logout failures are logged and swallowed; the result is null either way.
            Welvatec.logout();
        } catch (final Exception ex) {
            s_logger.log(Level.SEVERE, "Unable to logout.", ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void args) {
        super.onPostExecute(args);

        m_progressDialog.dismiss();
    }
}

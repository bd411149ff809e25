/*
 * Exits the application: the activity set is cleared in the pre-execute step, then the server
 * logout runs in the background with no result.
 */
package com.oracle.ccs.mobile.android.application.async;

import com.oracle.ccs.mobile.android.ActivitySet;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ExitApplicationTask extends PooledAsyncTask<Void, Void, Void> {
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ActivitySet.clear();
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            // Any exception from logout is only logged as severe, so the task still finishes and
            // returns null.
            Welvatec.logout();
        } catch (final Exception ex) {
            s_logger.log(Level.SEVERE, "[Logout] Unable to successfully logout from server", ex);
        }

        return null;
    }
}

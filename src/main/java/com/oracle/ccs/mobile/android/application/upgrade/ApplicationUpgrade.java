package com.oracle.ccs.mobile.android.application.upgrade;

import android.content.Context;

import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.help.WhatsNewActivity;
import com.oracle.ccs.mobile.android.application.upgrade.scripts.Upgrade40100;
import com.oracle.ccs.mobile.android.application.upgrade.scripts.Upgrade40200;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/**
 * Houses the logic for upgrading the application. Runs the version specific upgrade scripts for every version between
 * the stored version and the current version.
 */
public final class ApplicationUpgrade {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * This is the main entry point for upgrading the application logic.
     *
     * @param application
     *            is the reference to the Application object for this OSN app.
     * @param iStoredVersion
     *            is the version code that was stored in the preferences the last time that this installation was run.
     * @param iCurrentVersion
     *            is the current version code for this installation.
     */
    public static void upgrade(CloudDocumentsApplication application, int iStoredVersion, int iCurrentVersion) {
        s_logger.log(Level.INFO, "[Application] Upgrading from version {0} to version {1}", new Object[] { Integer
                .valueOf(iStoredVersion), Integer.valueOf(iCurrentVersion) });

        // When the stored version is equal to or newer than the current one, nothing runs and the
        // what's new flag is left as it was. A downgrade is handled the same way.
        if (iStoredVersion >= iCurrentVersion) {
            // already on the latest version.
            return;
        }

        // Handle manually overridden upgrade paths.
        for (int iVersion = iStoredVersion + 1; iVersion <= iCurrentVersion; iVersion++) {
            // Scripts run in ascending version order because the loop counts up; the order of the
            // cases does not matter. Each script gets the original stored version as its
            // from-version. Going from 40000 to 40200 runs Upgrade40100 and then Upgrade40200,
            // both with a from-version of 40000.
            switch (iVersion) {
                case 40200:
                    new Upgrade40200().onUpgrade(application, iStoredVersion, iVersion);
                    break;
                case 40100:
                    new Upgrade40100().onUpgrade(application, iStoredVersion, iVersion);
                    break;
            }
        }

        // On a first install the what's new list is not shown; on an upgrade it is shown if there are any items.
        boolean bInstallingFirstTime = (iStoredVersion == 0);
        // A stored version of 0 counts as a first install. The loop above still runs from version
        // 1, so every script also runs on a first install.
        Context baseContext = application.getBaseContext();
        PreferenceKeys.setDisplayWhatsNewList(baseContext, bInstallingFirstTime ? false : WhatsNewActivity
                .areThereWhatsNewItems(baseContext));
    }
}

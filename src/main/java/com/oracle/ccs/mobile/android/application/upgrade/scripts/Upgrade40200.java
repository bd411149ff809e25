package com.oracle.ccs.mobile.android.application.upgrade.scripts;

import com.oracle.ccs.mobile.android.application.upgrade.IUpgradeScript;

import java.util.logging.Level;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/**
 * Resets the tutorial preferences so that the overlays for the guided tutorial are displayed again.
 */
public class Upgrade40200 implements IUpgradeScript {

    /**
     * This runs for any upgrade whose range includes 40200, including a first install from version
     * 0, so the tutorial preferences are reset then as well.
     */
    @Override
    public void onUpgrade(CloudDocumentsApplication application, int iFromVersion, int iToVersion) {
        s_logger.log(Level.INFO, UPGRADE_MSG, new Object[] { Integer.valueOf(iToVersion), "resetting tutorial in order to show the new tutorial overlays" });
        application.resetTutorialPreferences();
    }
}

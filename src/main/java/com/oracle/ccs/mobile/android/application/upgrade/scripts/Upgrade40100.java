package com.oracle.ccs.mobile.android.application.upgrade.scripts;

import com.oracle.ccs.mobile.android.application.upgrade.IUpgradeScript;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;

import java.util.logging.Level;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/**
 * This upgrade applies the logic to cleanup the cached pictures.
 */
public class Upgrade40100 implements IUpgradeScript {

    /**
     * Wipes the cached images so that cached circular avatar images do not persist after the upgrade.
     */
    @Override
    public void onUpgrade(CloudDocumentsApplication application, int iFromVersion, int iToVersion) {
        s_logger.log(Level.INFO, UPGRADE_MSG, new Object[] { Integer.valueOf(iToVersion), "clearing the cache for circular avatar images" });
        // This also runs on a first install, since the stored version is 0 there. It runs for any
        // upgrade whose range includes 40100.
        ApplicationFileSystem.wipeCachedImages();
    }
}

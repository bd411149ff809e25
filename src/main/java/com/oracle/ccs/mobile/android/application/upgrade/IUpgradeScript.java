package com.oracle.ccs.mobile.android.application.upgrade;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/**
 * One version's upgrade step. ApplicationUpgrade calls it once when that version code lies after
 * the stored version and at or before the current one.
 */
public interface IUpgradeScript {

    /**
     * {0} is the target version and {1} is a description of the work.
     */
    public static final String UPGRADE_MSG = "[Application]     {0} Upgrade is {1}";
    public static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Central point where scripted upgrade routines should be installed. This is called from the main entry point:
     * upgrade
     */
    public void onUpgrade(CloudDocumentsApplication application, int iFromVersion, int iToVersion);
}

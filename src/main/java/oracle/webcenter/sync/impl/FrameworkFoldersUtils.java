/*
 * Reads a row's allowed-actions string, preferring dAllowedActionsLong over dAllowedActions, with
 * one overload for IdcDataObjectWrapper and one for the RIDC DataObject.
 */
package oracle.webcenter.sync.impl;

import static oracle.webcenter.sync.impl.FrameworkFoldersFields.dAllowedActions;
import static oracle.webcenter.sync.impl.FrameworkFoldersFields.dAllowedActionsLong;

import oracle.stellent.ridc.model.DataObject;

/**
 * Utility methods for working with FrameworkFolders IDC Service requests/responses.
 */
public final class FrameworkFoldersUtils {

    public static String getAllowedActionsString(final IdcDataObjectWrapper node) {
        String allowedActions = node.getString(dAllowedActionsLong);
        // The fallback happens only on null, so an empty long value is returned as it is, and null
        // is returned when neither key is set.
        if (allowedActions == null) {
            allowedActions = node.getString(dAllowedActions);
        }
        return allowedActions;
    }

    public static String getAllowedActionsString(final DataObject node) {
        String allowedActions;

        allowedActions = node.get(dAllowedActionsLong);
        if (allowedActions == null) {
            allowedActions = node.get(dAllowedActions);
        }

        return allowedActions;
    }
}

package com.oracle.ccs.documents.android.actionfmwk;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.AFApplicationInfo;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides the visible interface to applications working with the Action Framework.
 *
 * This class processes the custom actions that are configured for Oracle Content and Experience
 */
public class AFApplicationManager {

    /**
     * Handles a selected custom action: UI actions open an AFActionActivity, direct actions
     * make the HTTP request based on the action configuration.
     *
     * @return true if the action was found and handled
     */
    public static boolean onActionSelected(final Context context, final String actionId, final Item item, final RequestContext requestContext) {
        // An unknown action ID returns false without starting anything.
        AFAction action = getAction(actionId);
        if (action == null) {
            return false;
        }

        // Only UI and DIRECT types are handled; any other type returns false.
        if (action.getType() == AFAction.AFActionTypeEnum.UI) {
            AFActionActivity.create(context, item, action, requestContext);
            return true;
        }
        else if (action.getType() == AFAction.AFActionTypeEnum.DIRECT) {
            // Returns true as soon as the task is queued; the request's outcome is reported later
            // by toast, not by this return value.
            handleDirectAction(context, action, item, requestContext);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Return the configured AFAction with the given ID.
     *
     * @param actionId The action's ID
     * @return the first matching action, or null if none
     */
    public static AFAction getAction(final String actionId) {
        // A null application list means no action can be found, so the method returns null.
        final List<AFApplicationInfo> afApplications = SyncClientManager.getAFApplications();

        if (afApplications != null) {
            for (final AFApplicationInfo app : afApplications) {
                List<AFAction> actions = app.getActions();
                // Disabled applications are searched here too, unlike AFGetActionsTask. The match
                // is null-safe and exact, and when IDs are duplicated, the first application in
                // list order wins.
                for (final AFAction act : actions) {
                    if (StringUtils.equals(actionId, act.getId())) {
                        return act;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This handles an action where the URL expression and data expression may need
     * to be parsed and then the HTTP url connection made with the appropriate method.
     *
     * The result will be indicated via a toast in the background.
     */
    private static void handleDirectAction(final Context context, final AFAction action, final Item item, final RequestContext requestContext) {
        AFDirectActionTask.executeDirectAction(context, action, item, requestContext);
    }


}

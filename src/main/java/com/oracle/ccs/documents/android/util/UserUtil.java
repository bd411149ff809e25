/*
 * Produces the name shown for a user and replaces it with the localized "you" string when it
 * belongs to the signed-in account, as reported by the sync client's user service.
 */
package com.oracle.ccs.documents.android.util;

import android.content.res.Resources;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

public final class UserUtil
{
    public static String getUserMetadataString(Resources resources, User user) {

        // A null user gives an empty string, and a non-null user always gets the display name
        // rather than the login name.
        if (user == null) {
            return "";
        }

        boolean useNabLoginName = false;
        return (getDisplayUsername(resources, user, useNabLoginName));
    }

    public static String getDisplayUsername(Resources resources, User user, boolean useNabLoginName) {
        String userName = "";

        if (user == null) {
            return userName;
        }

        // Determine if this is the current user.  If so, then include "You".
        //
        boolean thisIsCurrentUser = false;

        // Any exception while asking the client counts as "not the current user", so a name is
        // still returned.
        try
        {
            thisIsCurrentUser = SyncClientManager.getClient().getUserService().isCurrentUser(user);
        }
        catch(Exception e)
        {
            // Treat as not the current user.
        }
        // The order is: the current user gets the "you" string; otherwise the login name is used
        // if requested and non-empty; otherwise getName() is used.
        userName = (thisIsCurrentUser ?
                resources.getString(R.string.file_user_name_you) :
                (useNabLoginName && StringUtil.isNotEmpty(user.getLoginName()) ? user.getLoginName() : user.getName()));

        return (userName);
    }

    public static String getDisplayUsername(Resources resources, String userName) {
        // Determine if this is the current user.  If so, then include "You".
        //
        User currentUser = SyncClientManager.getClient().getUserService().getCurrentUser();

        // Names are compared exactly, including case, and unlike the overload above, exceptions
        // from the client lookup propagate to the caller.
        userName = StringUtils.equals(currentUser.getName(), userName) ? resources.getString(R.string.file_user_name_you) : userName;

        return (userName);
    }
}

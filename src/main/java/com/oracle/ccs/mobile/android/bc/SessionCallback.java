/*
 * On a logout event, removes the logged-out user's entry from the shared location cache keyed by
 * numeric user ID.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import welvatec.client.modules.connect.XConnectModuleClientEvents;
import welvatec.common.modules.user.infos.XUserInfo;

final class SessionCallback
    extends BaseCallback
    implements XConnectModuleClientEvents
{
    SessionCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyUserLoggedOut(XUserInfo user)
    {
        // Verify the parameter
        if(user == null)
        {
            // A null user is ignored, since its ID is needed for the cache key.
            return;
        }

        // Remove the cached location of the logged out user
        s_locationCache.remove(user.ID.toLong());
    }
}

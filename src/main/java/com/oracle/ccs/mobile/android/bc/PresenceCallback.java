/*
 * Receives presence events from the client module and records each user's state in the presence
 * cache, then tells the activity stack proxy that the user's presence changed. Active and idle
 * events carry only an ID, so the cache stores ACTIVE or AWAY and the proxy gets null name and
 * picture fields. Location changes carry a full user record and pass its fields through.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.Presence;
import com.oracle.ccs.mobile.android.people.cache.PresenceCache;

import welvatec.client.modules.presence.XPresenceModuleClientEvents;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

final class PresenceCallback extends BaseCallback implements XPresenceModuleClientEvents
{
    private static final PresenceCache s_presenceCache = PresenceCache.instanceOf();

    PresenceCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyActive(XObjectID userId)
    {
        // A null ID is ignored, so nothing is cached or broadcast.
        if (userId == null) {
            return;
        }
        Presence presence = Presence.ACTIVE;
        long id = userId.toLong();
        s_presenceCache.put(id, presence);
        getActivityStackProxy().onPresenceChanged(userId, null, null, null, false);
    }

    @Override
    public void notifyIdle(XObjectID userId)
    {
        if (userId == null) {
            return;
        }
        Presence presence = Presence.AWAY;
        long id = userId.toLong();
        s_presenceCache.put(id, presence);
        getActivityStackProxy().onPresenceChanged(userId, null, null, null, false);
    }

    @Override
    public void notifyLocationChanged(XUserInfo userInfo)
    {
        s_presenceCache.put(userInfo);
        getActivityStackProxy().onPresenceChanged(userInfo.ID, userInfo.DisplayName,
                userInfo.ScaledPictureID, userInfo.ProfilePictureID, userInfo.IsOutsider);
    }
}

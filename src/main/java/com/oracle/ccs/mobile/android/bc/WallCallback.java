/*
 * Keeps the follower and following caches in step with wall events from the client module, and
 * forwards each change, along with posting-control changes, to the activity stack proxy. Each
 * follow event first refreshes the user's presence from the event's user record. It then adds a
 * built person to the matching cache, or removes the ID from it. Only after that is the proxy
 * notified, with true for an addition and false for a removal, so listeners reading the caches see
 * the new state.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.Presence;
import com.oracle.ccs.mobile.android.people.cache.FollowersCache;
import com.oracle.ccs.mobile.android.people.cache.FollowingCache;

import welvatec.client.modules.wall.XWallModuleClientEvents;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.wall.enums.XWallPostingControlEnum;
import welvatec.common.modules.wall.infos.XWallInfo;

public final class WallCallback extends BaseCallback implements XWallModuleClientEvents
{
    /**
     * Static references obtained once from each cache's instanceOf().
     */
    private static final FollowersCache s_followersCache = FollowersCache.instanceOf();
    private static final FollowingCache s_followingCache = FollowingCache.instanceOf();

    public WallCallback(Application application)
    {
        super(application);
    }

    @Override
    public void wallPostingControlChanged(XWallInfo wallInfo,
            XWallPostingControlEnum wallPostingControl)
    {
        getActivityStackProxy().onWallPostingControlChanged(wallInfo, wallPostingControl);
    }

    @Override
    public void notifyFollowedByUserAdded(XUserInfo userInfo)
    {
        long id = userInfo.ID.toLong();

        s_presenceCache.put(id, Presence.calculatePresence(userInfo));
        s_followersCache.put(id, Person.buildPerson(userInfo));

        getActivityStackProxy().onFollowerChanged(userInfo, true);
    }

    @Override
    public void notifyFollowedByUserRemoved(XUserInfo userInfo)
    {
        long id = userInfo.ID.toLong();

        // Presence is recalculated even on removal, because the event still carries a user record
        // to derive it from.
        s_presenceCache.put(id, Presence.calculatePresence(userInfo));
        s_followersCache.remove(id);

        getActivityStackProxy().onFollowerChanged(userInfo, false);
    }

    @Override
    public void notifyFollowingUserAdded(XUserInfo userInfo)
    {
        long id = userInfo.ID.toLong();

        s_presenceCache.put(id, Presence.calculatePresence(userInfo));
        s_followingCache.put(id, Person.buildPerson(userInfo));

        getActivityStackProxy().onFollowingChanged(userInfo, true);
    }

    @Override
    public void notifyFollowingUserRemoved(XUserInfo userInfo)
    {
        long id = userInfo.ID.toLong();

        s_presenceCache.put(id, Presence.calculatePresence(userInfo));
        s_followingCache.remove(id);

        getActivityStackProxy().onFollowingChanged(userInfo, false);
    }
}

package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.Presence;

import welvatec.client.modules.hashtag.XHashTagModuleClientEvents;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.hashtag.infos.XHashTagEnterExitInfo;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * The hashtag notification callback.
 */
public class HashtagCallback extends BaseCallback implements XHashTagModuleClientEvents
{
    public HashtagCallback(Application application)
    {
        super(application);
    }

    /**
     * Added and removed hashtags are only forwarded to the activity stack; no cache changes here.
     */
    @Override
    public void hashTagAdded(XHashTagInfo hashTagInfo, XChatInfo chatInfo)
    {
        getActivityStackProxy().onHashTagAdded(hashTagInfo, chatInfo);
    }

    @Override
    public void hashTagRemoved(XHashTagInfo hashTagInfo, XChatInfo chatInfo)
    {
        getActivityStackProxy().onHashTagRemoved(hashTagInfo, chatInfo);
    }

    @Override
    public void hashTagUpdated(XHashTagInfo hashTagInfo)
    {
        // hashtag_updated - do nothing
    }

    @Override
    public void hashTagFollowAdded(XHashTagInfo hashTagInfo, XUserInfo userInfo)
    {
        // hashtag_follow_added - do nothing
    }

    @Override
    public void hashTagFollowRemoved(XHashTagInfo hashTagInfo, XUserInfo userInfo)
    {
        // hashtag_follow_removed - do nothing
    }

    /**
     * Entering a hashtag marks the user active in the presence cache. A null event is ignored.
     */
    @Override
    public void hashTagEntered(XHashTagEnterExitInfo hashTagEnterExitInfo)
    {
        // hashtag_enter
        // Theoretically we should be able to assume this event means they're active.
        if (hashTagEnterExitInfo == null) {
            return;
        }
        long userId = hashTagEnterExitInfo.UserID.toLong();
        s_presenceCache.put(userId, Presence.ACTIVE);
    }

    /**
     * An exit records ACTIVE as well, so this handler never moves a user to away.
     */
    @Override
    public void hashTagExited(XHashTagEnterExitInfo hashTagEnterExitInfo)
    {
        // hashtag_exit
        // Theoretically we should be able to assume this event means they're active.
        // We need to set active, as we could get the events out of order.
        if (hashTagEnterExitInfo == null) {
            return;
        }
        long userId = hashTagEnterExitInfo.UserID.toLong();
        s_presenceCache.put(userId, Presence.ACTIVE);
    }
}

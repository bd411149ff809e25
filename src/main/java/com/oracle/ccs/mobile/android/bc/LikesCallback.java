/*
 * Handles like events for taggable items. When the liker is the signed-in user, it keeps
 * LikedCache in step. It then tells activities through onLikeChanged. Only removal also writes to
 * FlagProvider; an added like changes only the cache and the activities.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.ContentResolver;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;

import java.util.logging.Level;

import welvatec.client.modules.like.XLikeModuleClientEvents;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.id.XObjectID;

public final class LikesCallback
    extends BaseCallback
    implements XLikeModuleClientEvents
{
    public LikesCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyLikeAdded(XTagableInfo tagable, XObjectID likerId)
    {
        // Update the cache if this like is on behalf of the current user
        if( Welvatec.getUserId() == likerId.toLong() )
        {
            // The liker's ID is compared with Welvatec.getUserId(), so likes by other users never
            // enter the cache.
            LikedCache.instanceOf().put(tagable.ID, true);
        }

        // Activities are notified for every liker, not just the current user.
        this.getActivityStackProxy().onLikeChanged(tagable, likerId, true);
    }

    @Override
    public void notifyLikeRemoved(XTagableInfo tagable, XObjectID likerId)
    {
        // Update the cache if this like is on behalf of the current user
        if( Welvatec.getUserId() == likerId.toLong() )
        {
            LikedCache.instanceOf().remove(tagable.ID);
        }
        
        try
        {
            ContentResolver resolver = m_context.getContentResolver();
            // The like is identified by conversation ID, item ID and liker ID; false marks it as
            // removed in the stored chat.
            FlagProvider.INSTANCE.updateChatForLike(resolver, tagable.ConversationID.toLong(), tagable.ID.toLong(), likerId.toLong(), false);
        }
        catch(Exception e)
        {
            // The failure is only logged, so the activity notification below still runs.
            s_logger.log(Level.SEVERE, "Unable to update the like count for overview conversation");
        }
        
        // Runs after the cache and database steps, so listeners see the removal already applied.
        this.getActivityStackProxy().onLikeChanged(tagable, likerId, false);
    }
}

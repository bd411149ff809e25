/*
 * Handles group events from the group module by mirroring them into the local group store and then
 * telling the open activities through the activity stack proxy. Each handler that writes to
 * GroupProvider wraps the write in try/catch, so a failed write is logged at SEVERE and the
 * activity notification still runs afterwards. Create and membership-change events are ignored
 * here. Becoming accessible inserts the group and reports CREATED. Deletion and becoming
 * inaccessible both remove the row and report DELETED.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.ImageViewDownloader;

import java.util.List;
import java.util.logging.Level;

import welvatec.client.modules.group.XGroupModuleClientEvents;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;

final class GroupCallback
    extends BaseCallback
    implements XGroupModuleClientEvents
{
    public GroupCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyGroupCreated(XGroupInfo group)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyGroupNameChanged(XGroupInfo group)
    {
        try
        {
            GroupProvider.INSTANCE.update(m_context.getContentResolver(), group);
        }
        catch(Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to update group in database.", e);
        }

        // Runs outside the try block, so activities hear about the rename even when the database
        // update failed.
        this.getActivityStackProxy().onGroupCRUD(IActivityCallback.ActivityChangeType.MODIFIED, group);
    }

    @Override
    public void notifyGroupUpdated(XGroupInfo group)
    {
        try
        {
            GroupProvider.INSTANCE.update(m_context.getContentResolver(), group);
        }
        catch(Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to update group in database.", e);
        }

        // Expire the avatar images for the group.
        ImageViewDownloader.invalidateAllCaches(AvatarImageFacade.getImageKey(group));
        // Both avatar keys from AvatarImageFacade are invalidated, so no cached variant of the old
        // group picture survives the update.
        ImageViewDownloader.invalidateAllCaches(AvatarImageFacade.getExImageKey(group));
        this.getActivityStackProxy().onGroupCRUD(IActivityCallback.ActivityChangeType.MODIFIED, group);
    }

    @Override
    public void notifyGroupMembershipChanged(XGroupInfo group, List<XUserInfo> added, List<XUserInfo> removed)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyGroupDeleted(XGroupInfo group)
    {
        try
        {
            // Rows are removed by the group's numeric ID, taken from the XObjectID through toLong.
            GroupProvider.INSTANCE.deleteGroup(m_context.getContentResolver(), group.ID.toLong());
        }
        catch(Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to remove group from database.", e);
        }

        this.getActivityStackProxy().onGroupCRUD(IActivityCallback.ActivityChangeType.DELETED, group);
    }

    @Override
    public void notifyGroupMembersChanged(XGroupInfo group, List<XMemberInfo> added, List<XMemberInfo> removed)
    {
        // No database write happens here; the added and removed member lists go straight to the
        // activities.
        this.getActivityStackProxy().onGroupMembersChanged(group, added, removed);
    }

    @Override
    public void notifyGroupAccessible(XGroupInfo group)
    {
        try
        {
            // In this class a group row is inserted only here, because notifyGroupCreated does
            // nothing.
            GroupProvider.INSTANCE.insert(m_context.getContentResolver(), group);
        }
        catch(Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to insert group into database.", e);
        }

        this.getActivityStackProxy().onGroupCRUD(IActivityCallback.ActivityChangeType.CREATED, group);
    }

    @Override
    public void notifyGroupInaccessible(XGroupInfo group)
    {
        try
        {
            // Handled the same way as notifyGroupDeleted: the row is removed and activities see a
            // DELETED change.
            GroupProvider.INSTANCE.deleteGroup(m_context.getContentResolver(), group.ID.toLong());
        }
        catch(Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to remove group from database.", e);
        }

        this.getActivityStackProxy().onGroupCRUD(IActivityCallback.ActivityChangeType.DELETED, group);
    }
}

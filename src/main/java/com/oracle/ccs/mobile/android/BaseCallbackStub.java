/*
 * Gives activities an implementation of each IActivityCallback method shown here that does
 * nothing, so a subclass overrides only the events it handles. Every method is empty except
 * isChattingIn, which returns false. Because none of the defaults keep state, an override may call
 * super or skip it with the same effect. The class is abstract and extends BaseFragmentActivity,
 * so concrete screens get both the fragment activity behaviour and these defaults.
 */
package com.oracle.ccs.mobile.android;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.mobile.AssociatedConversationType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.bc.IActivityCallback;

import java.util.List;

import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;
import welvatec.common.modules.wall.enums.XWallPostingControlEnum;
import welvatec.common.modules.wall.infos.XWallInfo;
import welvatec.core.id.XObjectID;

public abstract class BaseCallbackStub extends BaseFragmentActivity implements IActivityCallback
{
	/**
	 * The added and removed member lists are ignored and nothing is stored.
	 */
	@Override
	public void onGroupMembersChanged(final XGroupInfo groupInfo, final List<XMemberInfo> oAddedMembers,
	        final List<XMemberInfo> oRemovedMembers)
	{
	}

	@Override
	public void onGroupCRUD(final com.oracle.ccs.mobile.android.bc.IActivityCallback.ActivityChangeType changeType,
	        final XGroupInfo groupInfo)
	{
	}

	/**
	 * A dashboard update has no effect unless a subclass overrides this.
	 */
	@Override
	public void onDashboardUpdate()
	{
	}

	@Override
	public void onUserProfileChanged(final XUserInfo userInfo, final XUserProfileInfo userProfileInfo)
	{
	}

	@Override
	public void onConversationMembershipChanged(final XConversationInfo conv, final List<XUserInfo> added,
	        final List<XUserInfo> removed)
	{
	}

	@Override
	public void onConversationAccessibilityChanged(final XConversationInfo conv, final XConversationRole value)
	{
	}

	@Override
	public void onConversationDiscoverableChanged(final XConversationInfo conv)
	{
	}

	@Override
	public void onConversationStateChanged(final XConversationInfo conv)
	{
	}

	@Override
	public void onConversationNameChanged(final XConversationInfo conversationInfo)
	{
	}

	/**
	 * Returns false for every conversationId, including zero or negative ids. It is the only
	 * callback here that returns a value.
	 */
	@Override
	public boolean isChattingIn(final long conversationId)
	{
	    return(false);
	}

	@Override
	public void onStarChanged(final XTagableInfo tagableInfo, final ObjectType objectType, final boolean bIsUserAdded)
	{
	}

	@Override
	public void onLikeChanged(final XTagableInfo tagableInfo, final XObjectID id, final boolean bIsUserAdded)
	{
	}

	@Override
	public void onNewMentions()
	{
	}

	/**
	 * Both the new and the previous connection state are dropped. A subclass that reacts to
	 * connection changes gets both values in its override.
	 */
	@Override
	public void onConnectionStatusChanged(final ConnectionState conStatus, final ConnectionState oldStatus)
	{
	}

	@Override
	public void onChatCreated(final XChatInfo chatInfo)
	{
	}

	/**
	 * The read-state callbacks below (all read, some read, one unread, all conversations read) do
	 * nothing by default.
	 */
	@Override
	public void onAllChatsMarkedRead(final XObjectID convId)
	{
	}

	/**
	 * readChatIds is neither read nor kept, so an empty or null list makes no difference here.
	 */
	@Override
	public void onChatsRead(final XObjectID convId, final List<Integer> readChatIds)
	{
	}

	@Override
	public void onChatUnread(final XObjectID convId, final int chatId)
	{
	}

	@Override
	public void onAllConversationsRead()
	{
	}

	@Override
	public void onChatUpdated(final XChatInfo chatInfo)
	{
	}

	@Override
	public void onArtifactCreated(final XArtifactInfo artifact, final ObjectType parentType)
	{
	}

	@Override
	public void onArtifactUpdated(final XArtifactInfo artifact, final ObjectType parentType)
	{
	}

	/**
	 * A move hands over the artifact, its old parent type, the old and new parents and the moving
	 * user. All of these are ignored here.
	 */
	@Override
	public void onArtifactMoved(final XArtifactInfo artifact, final ObjectType oldParentType,
	        final XArtifactInfo oldParent, final XArtifactInfo newParent, final XUserInfo movingUser)
	{
	}

	/**
	 * Property changes for objectId are ignored, whatever the conversation info.
	 */
	@Override
	public void onPropertiesChanged(final XObjectID objectId, final List<XPropertyInfo> properties,
	        final XConversationInfo conversationInfo)
	{
	}

    @Override
    public void onConversationDirectMembersChanged(
        final XConversationInfo conversationInfo,
        final List<XMemberInfo> oAddedMembers,
        final List<XMemberInfo> oRemovedMembers)
    {
    }

    @Override
    public void onConversationMembershipMessageVisibilityChanged(final XConversationInfo conversationInfo, final boolean bShowMembershipMessages)
    {
    }

    @Override
    public void onConversationDeviceUpdated(
        final XConversationInfo conversationInfo,
        final XDeviceInfo deviceInfo,
        final List<XDeviceConversationNotificationSettingInfo> devices)
    {
    }

    /**
     * Presence entering or leaving a conversation has no effect by default.
     */
    @Override
    public void onConversationPresenceChanged(
            XConversationEnterExitInfo conversationPresenceInfo, EnterExitType change)
    {
    }

    /**
     * Receives both conversation ids, the change kind and two conversation infos. The default
     * drops them all.
     */
    @Override
    public void onAssociatedConversationChanged(
            long iBranchConversationId, long iAssociatedConversationId,
            ActivityChangeType eChange, AssociatedConversationType eAssociatedConversationType,
            final XConversationGetInfo originalOrDeltaConversationInfo,
            final XConversationGetInfo branchingConversationInfo)
    {
    }

	@Override
	public void onDocumentRemoved(XDocumentInfo documentInfo)
	{
	}

	@Override
	public void onDocumentVersionAdded(final XDocumentInfo documentInfo, final XVersionInfo versionInfo)
	{
	}

	@Override
	public void onDocumentVersionUpdated(final XDocumentInfo documentInfo, final XVersionInfo versionInfo)
	{
	}
	
	/**
	 * Flag events are ignored unless a subclass overrides this.
	 */
	@Override
	public void onFlagChanged(FlagEvent event)
	{
	}
	
	/**
	 * Full redraws and partial updates of the navigation menu are both no-ops here.
	 */
	@Override
	public void onNavigationMenuFullRedraw()
	{
	}

	@Override
	public void onNavigationMenuUpdate()
	{
	}

	@Override
	public void onFollowerChanged(final XUserInfo user, final boolean added)
	{
	}

	@Override
	public void onFollowingChanged(final XUserInfo user, final boolean added)
	{
	}

	@Override
	public void onHashTagAdded(final XHashTagInfo hashTag, final XChatInfo chat)
	{
	}

	@Override
	public void onHashTagRemoved(final XHashTagInfo hashTag, final XChatInfo chat)
	{
	}

	/**
	 * Presence changes carry user and picture ids and an outsider flag. None of them are used by
	 * default.
	 */
	@Override
	public void onPresenceChanged(final XObjectID userId, final String displayName, final XObjectID scaledPictureId,
			final XObjectID profilePictureId, final boolean isOutsider)
	{
	}

	/**
	 * Changes to a wall's posting control are ignored here.
	 */
	@Override
	public void onWallPostingControlChanged(final XWallInfo wall, final XWallPostingControlEnum postingControl)
	{
	}
}

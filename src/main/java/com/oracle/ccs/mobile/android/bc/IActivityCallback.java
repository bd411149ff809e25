/*
 * Defines the notifications that the callback classes push to activities through
 * getActivityStackProxy. The module callbacks first update caches or content providers, then call
 * one of these methods with the server's info objects. The module callbacks shown call
 * onGroupCRUD, onGroupMembersChanged, onLikeChanged, onStarChanged, onPropertiesChanged,
 * onUserProfileChanged, onConnectionStatusChanged and onNavigationMenuFullRedraw. Every method
 * returns void except isChattingIn, which lets a caller ask instead of notify.
 */
package com.oracle.ccs.mobile.android.bc;

import com.oracle.ccs.mobile.AssociatedConversationType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;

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

public interface IActivityCallback
{
    /**
     * Kind of change passed to onGroupCRUD and onAssociatedConversationChanged. GroupCallback
     * reports CREATED when a group becomes accessible, MODIFIED on a rename or update, and DELETED
     * on deletion or loss of access.
     */
    public static enum ActivityChangeType
    {
        CREATED,
        DELETED,
        MODIFIED;
    }

    /**
     * Tells onConversationPresenceChanged whether the enter/exit info describes an arrival or a
     * departure.
     */
    public static enum EnterExitType
    {
        ENTERED,
        EXITED;
    }
    public void onChatsRead(XObjectID chatConversationID, List<Integer> chatIDs);

    public void onChatCreated(XChatInfo chat);

    public void onChatUnread(XObjectID chatConversationID, int chatID);

    public void onArtifactMoved(
        XArtifactInfo oldArtifact, ObjectType objectType,
        XArtifactInfo parentFolder, XArtifactInfo newParentFolder,
        XUserInfo movingParentFolder);

    public void onChatUpdated(XChatInfo chat);

    public void onArtifactCreated(XArtifactInfo createdArtifact, ObjectType objectType);

    public void onDocumentVersionAdded(XDocumentInfo documentInfo, XVersionInfo version);

    public void onDashboardUpdate();

    public void onNewMentions();

    public void onAllConversationsRead();

    /**
     * The one query in this interface; it answers whether the given conversation ID is the one
     * currently being chatted in.
     */
    public boolean isChattingIn(long conversationID);

    /**
     * NetworkCallback reads both states from CloudDocumentsApplication when its broadcast arrives
     * and passes them in this order: OSN first, then DOCS.
     */
    public void onConnectionStatusChanged(
        ConnectionState osnConnectionState,
        ConnectionState docsConnectionState);

    public void onNavigationMenuUpdate();

    /**
     * NavigationMenuCallback calls this full redraw, not onNavigationMenuUpdate, when the menu
     * refresh broadcast arrives.
     */
    public void onNavigationMenuFullRedraw();

    /**
     * Receives the group after GroupProvider has already been written; the write may have failed
     * and only been logged.
     */
    public void onGroupCRUD(ActivityChangeType changeType, XGroupInfo group);

    public void onAllChatsMarkedRead(XObjectID conversationID);

    /**
     * Unlike onConversationMembershipChanged, which takes user infos, the lists here hold member
     * infos.
     */
    public void onGroupMembersChanged(
        XGroupInfo group,
        List<XMemberInfo> added,
        List<XMemberInfo> removed);

    public void onArtifactUpdated(
        XArtifactInfo artifactInfo,
        ObjectType objectType);

    public void onDocumentRemoved(XDocumentInfo documentInfo);

    public void onDocumentVersionUpdated(
        XDocumentInfo documentInfo,
        XVersionInfo version);

    public void onUserProfileChanged(
        XUserInfo updatedUser,
        XUserProfileInfo profile);

    public void onFlagChanged(FlagEvent event);

    public void onConversationMembershipMessageVisibilityChanged(
        XConversationInfo conversation,
        boolean newState);

    /**
     * isStarred is true for notifyStarAdded and false for notifyStarRemoved. It is called after
     * the star cache and providers are updated.
     */
    public void onStarChanged(
        XTagableInfo starInfo,
        ObjectType objectType,
        boolean isStarred);

    public void onConversationStateChanged(XConversationInfo conversation);

    /**
     * likerID may be any user, not only the current one; isLiked is false when a like is removed.
     */
    public void onLikeChanged(
        XTagableInfo tagInfo,
        XObjectID likerID,
        boolean isLiked);

    public void onConversationNameChanged(XConversationInfo conversation);

    public void onConversationMembershipChanged(
        XConversationInfo conversation,
        List<XUserInfo> added,
        List<XUserInfo> removed);

    public void onConversationDeviceUpdated(
        XConversationInfo conversation,
        XDeviceInfo localDeviceInfo,
        List<XDeviceConversationNotificationSettingInfo> notificationSettings);

    public void onConversationAccessibilityChanged(
        XConversationInfo conversation,
        XConversationRole conversationRole);

    /**
     * PropertiesCallback passes the entity ID from the properties event as conversationID, and the
     * conversation it has just cached as propertyOwner.
     */
    public void onPropertiesChanged(
        XObjectID conversationID,
        List<XPropertyInfo> properties,
        XConversationInfo propertyOwner);

    /**
     * Carries both the old and the new associated conversation, so a listener can compare the two.
     */
    public void onAssociatedConversationChanged(
        long overviewConversationID,
        long associatedObjectID,
        ActivityChangeType changeType,
        AssociatedConversationType associationType,
        XConversationGetInfo oldAssociatedConversation,
        XConversationGetInfo newAssociatedConversation);

    /**
     * The methods from here on omit public, but interface methods are public anyway, so
     * implementations must still declare them public.
     */
    void onConversationPresenceChanged(XConversationEnterExitInfo enterExitInfo, EnterExitType enterOrExit);

    void onConversationDirectMembersChanged(XConversationInfo conversation, List<XMemberInfo> added, List<XMemberInfo> removed);

    void onConversationDiscoverableChanged(XConversationInfo conversation);

    void onFollowerChanged(XUserInfo user, boolean added);

    void onFollowingChanged(XUserInfo user, boolean added);

    void onHashTagAdded(XHashTagInfo hashTag, XChatInfo chat);

    void onHashTagRemoved(XHashTagInfo hashTag, XChatInfo chat);

    /**
     * Passes the user's identity and picture IDs directly, with no info object.
     */
    void onPresenceChanged(XObjectID userId, String displayName, XObjectID scaledPictureId, XObjectID profilePictureId, boolean isOutsider);

    void onWallPostingControlChanged(XWallInfo wall, XWallPostingControlEnum postingControl);
}

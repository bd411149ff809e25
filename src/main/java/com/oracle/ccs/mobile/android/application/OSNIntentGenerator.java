/*
 * Builds the Android Intents that open the app's screens and a few system actions. Most methods
 * create an explicit Intent for one activity class from GlobalContext.getContext() and attach
 * extras under "osn.intent..." string keys. The receiving activity reads those extras back, so a
 * key and its value type must match on both sides. Keys such as "osn.intent.conversation.id"
 * (always a long) are reused across many builders. Many overloads delegate to a sibling and then
 * add more extras to the returned Intent, so the order of calls decides which values end up in the
 * Intent. The class keeps no per-call state; its two static fields are set once when the class
 * loads.
 */
package com.oracle.ccs.mobile.android.application;

import android.content.Intent;
import android.net.Uri;

import com.oracle.ccs.documents.android.application.ChangePasscodeActivity;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.documents.android.users.ConversationAddMembersActivity;
import com.oracle.ccs.mobile.ConversationNotificationType;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.ConversationBridgeActivity;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.conversation.ConversationSettingsActivity;
import com.oracle.ccs.mobile.android.conversation.InsertReferenceActivity;
import com.oracle.ccs.mobile.android.conversation.PostActivity;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.ccs.mobile.android.conversation.likers.LikersActivity;
import com.oracle.ccs.mobile.android.flags.FlagManagementActivity;
import com.oracle.ccs.mobile.android.groups.CreateGroupActivity;
import com.oracle.ccs.mobile.android.groups.GroupDetailsActivity;
import com.oracle.ccs.mobile.android.groups.GroupMemberAddActivity;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.ConversationMemberListActivity;
import com.oracle.ccs.mobile.android.people.EditProfileActivity;
import com.oracle.ccs.mobile.android.people.PersonDetailActivity;
import com.oracle.ccs.mobile.android.service.PresenceService;
import com.oracle.ccs.mobile.android.ui.dialog.SystemMessageDialog;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.id.XObjectID;

/**
 * Final, with a private constructor, so callers can only use the static builders.
 */
public final class OSNIntentGenerator {

    /**
     * Obtained once through ConversationTypeCache.instanceOf() when the class is first loaded.
     */
    private final static ConversationTypeCache s_conversationTypeCache =
            ConversationTypeCache.instanceOf();

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());


    /**
     * Private constructor for helper
     */
    private OSNIntentGenerator() {
        // prevent creation
    }


    /** Tells the presence service that the user entered (or left) the given location. */
    public static Intent buildIntentForPresenceService(UserLocation location, boolean enter) {
        Intent intent = new Intent(GlobalContext.getContext(), PresenceService.class);
        intent.putExtra("osn.intent.presence.location", location);
        intent.putExtra("osn.intent.presence.enter.location", enter);
        return intent;
    }

    public static Intent buildIntentForChangePasscode(ChangePasscodeActivity.Mode mode) {
        Intent intent = new Intent(GlobalContext.getContext(), ChangePasscodeActivity.class);
        // The mode is sent as the text from toString(), not as the enum value, so the receiver has
        // to turn the string back into a mode; changing what toString() returns changes what is
        // sent.
        intent.putExtra("osn.intent.passcode.mode", mode.toString());

        return intent;
    }

    public static Intent buildIntentForAddConversationMembers(long conversationId, long[] memberIds, String conversationName) {
        Intent intent = new Intent(GlobalContext.getContext(), ConversationAddMembersActivity.class);
        intent.putExtra("osn.intent.conversation.id", conversationId);
        intent.putExtra("osn.intent.conversation.name", conversationName);
        // The ids travel as a long[] array extra under the same key that the group member builder
        // uses, so a receiver can read both the same way.
        intent.putExtra("osn.intent.conversation.member.ids", memberIds);

        return intent;
    }

    /**
     * Set Edit mode flag and put extras related to the Chat. At least, conversationId and chatId are needed for accessing
     * the information related to the Chat.
     */
    public static Intent buildIntentForChatEdit(XChatInfo xChat) {
        final Intent intent = new Intent(GlobalContext.getContext(), PostActivity.class);
        // Both ids are XObjectIDs turned into plain longs. The edit flag set below is what
        // separates this Intent from the reply builders, which set the top-level-chat flag
        // instead.
        intent.putExtra("osn.intent.chat.id", xChat.ID.toLong());
        intent.putExtra("osn.intent.conversation.is.post.edit", true);
        // The current text is sent in both plain and HTML form under separate keys, so the editor
        // gets both without fetching the chat again.
        intent.putExtra("osn.intent.chat.edit.text.plain", xChat.PlainText);
        intent.putExtra("osn.intent.chat.edit.text.html", xChat.Text);
        intent.putExtra("osn.intent.conversation.id", xChat.ConversationID.toLong());
        return intent;
    }

    @Deprecated
    public static Intent buildIntentForReplyToPost(long conversationId, long chatId) {
        // Takes raw ids, so unlike the XChatInfo overload it never attaches the link back property
        // info.
        final Intent intent = new Intent(GlobalContext.getContext(), PostActivity.class);

        intent.putExtra("osn.intent.conversation.id", conversationId);
        intent.putExtra("osn.intent.chat.id", chatId);
        intent.putExtra("osn.intent.conversation.is.top.level.chat", false);

        return intent;
    }

    /**
     * Build an Intent for replying to a post. The Intent carries the conversationId and the id of the chat
     * to which the reply is added, plus the property info of the chat's link back context, if any.
     *
     * @param chat the chat to which the reply needs to be added
     * @return returns an {@link Intent}
     */
    public static Intent buildIntentForReplyToPost(XChatInfo chat) {
        final Intent intent = new Intent(GlobalContext.getContext(), PostActivity.class);
        // A reply always targets the thread root. For example, a chat with ID 7 and CommentOnID 3
        // gives a chat.id extra of 3, while a top-level chat with a null CommentOnID gives 7.
        long commentOnId = chat.ID.toLong();
        if (chat.CommentOnID != null) {
            commentOnId = chat.CommentOnID.toLong();
        }
        // The property info extra is added only when the chat has a link back context string;
        // otherwise the key is missing from the Intent.
        String linkbackContext = ChatHelper.getLinkBackContextString(chat);
        if (linkbackContext != null) {
            intent.putExtra(
                    "osn.intent.property.info",
                    ChatHelper.getPropertyInfo(linkbackContext));
        }
        intent.putExtra("osn.intent.conversation.id", chat.ConversationID.toLong());
        intent.putExtra("osn.intent.chat.id", commentOnId);
        intent.putExtra("osn.intent.conversation.is.top.level.chat", false);

        return intent;
    }

    /**
     * Build an Intent for the conversation bridge activity.
     *
     * @param conversationId      The returned intent will be populated with this conversationID.
     * @param primaryExternalKey The returned intent will be populated with this conversationPrimaryExternalKey.
     * @return returns an {@link Intent} with conversationID and the primaryExternalKey associated with it.
     */
    public static Intent buildIntentForConversationBridge(long conversationId,
            String primaryExternalKey) {
        final Intent intent = new Intent(GlobalContext.getContext(), ConversationBridgeActivity.class);

        intent.putExtra("osn.intent.conversation.id", conversationId);
        intent.putExtra("osn.intent.conversation.primaryExternalId",
                primaryExternalKey);
        return intent;
    }

    public static Intent buildIntentForConversationDetail(long conversationId, ObjectType type) {
        // Chain of calls: this overload passes a null name, the three-argument version passes
        // chatId 0L, and that ends in the six-argument version with null link back contexts. So no
        // name, chat id or context extras are set.
        return buildIntentForConversationDetail(conversationId, null, type);
    }

    public static Intent buildIntentForConversationDetail(long conversationId, String name,
                                                          ObjectType type) {
        // A chatId of 0L is not positive, so the six-argument builder leaves out the chat id
        // extra.
        return buildIntentForConversationDetail(conversationId, name, 0L, type);
    }

    public static Intent buildIntentForConversationDetail(long conversationId, String name,
                                                          ObjectType type, int totalCount) {
        // Builds the base Intent first and then adds the total count as an int extra.
        final Intent intent =
                buildIntentForConversationDetail(conversationId, name, type);
        intent.putExtra("osn.intent.conversation.total", totalCount);

        return intent;
    }

    public static Intent buildIntentForConversationDetail(XConversationGetInfo xConversationGetInfo) {
        // ConversationInfo, ReadInfo and ConversationRole are read with no null checks, so all
        // three must be set on the argument.
        final Intent intent =
                buildIntentForConversationDetail(xConversationGetInfo.ConversationInfo);
        intent.putExtra("osn.intent.conversation.total",
                xConversationGetInfo.ReadInfo.NChats);
        intent.putExtra("osn.intent.conversation.new",
                xConversationGetInfo.ReadInfo.NUnread);
        // The role is stored as its getRing() value rather than as the enum, the same form the
        // member list builder uses.
        intent.putExtra("osn.intent.conversation.role", xConversationGetInfo.ConversationRole.getRing());

        return intent;
    }

    public static Intent buildIntentForConversationDetail(XConversationInfo xConversation) {
        final ObjectType conversationType = ObjectType.findTypeById(xConversation.ObjectType);
        final Intent intent =
                new Intent(GlobalContext.getContext(), ConversationFragmentActivity.class);
        // Unlike the id-based overloads, this one sends no name or total; it takes the id, the
        // members-locked flag and the last chat straight from the server object.
        intent.putExtra("osn.intent.conversation.id",
                xConversation.ID.toLong());
        intent.putExtra("osn.intent.conversation.members.locked",
                xConversation.MembersLocked);

        // The chat id extra is set only when the conversation has a last chat; with none, the key
        // is missing.
        if (xConversation.LastChatInfo != null) {
            intent.putExtra("osn.intent.chat.id", xConversation.LastChatInfo.ID.toLong());
        }

        return intent;
    }

    public static Intent buildIntentForConversationDetail(long conversationId,
            String conversationName, long chatId, ObjectType conversationObjectType) {
        // Passes null for both link back contexts, so neither of those extras is added.
        return buildIntentForConversationDetail(conversationId, conversationName, chatId, conversationObjectType, null, null );
    }

    public static Intent buildIntentForConversationDetail(long conversationId,
            String conversationName, long chatId, ObjectType convObjectType,
            AssetLinkBackContext linkBackContext, String siteLinkbackContext) {
        // A null type is replaced with ObjectType.CONVERSATION before the Intent is built.
        if(convObjectType == null) {
            convObjectType = ObjectType.CONVERSATION;
        }
        final XObjectID conversationId_ = XObjectID.valueOf(conversationId);

        final ObjectType conversationObjectType = convObjectType;
        final Intent intent =
                new Intent(GlobalContext.getContext(), ConversationFragmentActivity.class);
        intent.putExtra("osn.intent.conversation.id", conversationId_.toLong());

        // Only positive ids count as a chat; 0 or a negative value leaves the key out, which is
        // how the shorter overloads that pass 0L say that there is no chat.
        if (chatId > 0L) {
            intent.putExtra("osn.intent.chat.id", chatId);
        }

        // A null name is left out rather than stored as null, so the receiver sees a missing key.
        if (conversationName != null) {
            intent.putExtra("osn.intent.conversation.name", conversationName);
        }
        
        
        // Each link back context is optional and is added only when it is not null.
        if(linkBackContext != null){
            intent.putExtra("osn.intent.conversation.assetlinkbackcontext", linkBackContext);
        }
        if(siteLinkbackContext != null){
            intent.putExtra("osn.intent.conversation.sitelinkbackcontext", siteLinkbackContext); 
        }

        return intent;
    }

    public static Intent buildIntentForConversationDetail(XObjectInfo ObjectInfo) {
        // A null argument fails instanceof and falls through to the null check below.
        if (ObjectInfo instanceof XConversationInfo) {
            // just a small optimization -- if we have an XConversation we can get a lot more info
            // in the Intent
            return buildIntentForConversationDetail((XConversationInfo) ObjectInfo);
        }

        // Without an object there is no conversation to open, so no intent is built.
        if (ObjectInfo == null) {
            // Callers have to handle a null return when they pass a null object.
            return null;
        }
        // A non-conversation object opens the conversation it belongs to, using that
        // conversation's id, name and type.
        String conversationName = ObjectInfo.ConversationName;
        final ObjectType conversationObjectType =
                ObjectType.findTypeById(ObjectInfo.ConversationObjectType);

        return buildIntentForConversationDetail(ObjectInfo.ConversationID.toLong(),
                conversationName, conversationObjectType);
    }

    public static Intent buildIntentForConversationSettings(long conversationId,String convoName, ObjectType conversationObjectType, boolean localMembersLocked, boolean remoteMembersLocked,
            ConversationNotificationType localNotificationsOverride) {

        final Intent intent =
                new Intent(GlobalContext.getContext(), ConversationSettingsActivity.class);
        intent.putExtra("osn.intent.conversation.id", conversationId);
        intent.putExtra("osn.intent.conversation.name", convoName);
        intent.putExtra("osn.intent.conversation.type",
                conversationObjectType);
        // The lock flag is true if either side is locked. For example, local false and remote true
        // gives true, and only false with false gives false.
        intent.putExtra("osn.intent.conversation.members.locked",
                localMembersLocked || remoteMembersLocked);
        // The override is put in as given, with no null check.
        intent.putExtra("osn.intent.conversation.notification.override",
                localNotificationsOverride);

        return intent;
    }

    public static Intent buildIntentForFlagManagement(long conversationId, long chatId) {

        final Intent intent = new Intent(GlobalContext.getContext(), FlagManagementActivity.class);
        intent.putExtra("osn.intent.chat.id", chatId);
        intent.putExtra("osn.intent.conversation.id", conversationId);

        return intent;
    }

    public static Intent buildIntentForGroupDetail(long groupId, String groupName,
            long conversationId) {
        final Intent intent =
                new Intent(GlobalContext.getContext(), GroupDetailsActivity.class);
        intent.putExtra("osn.intent.group.id", groupId);
        intent.putExtra("osn.intent.group.name", groupName);
        intent.putExtra("osn.intent.conversation.id", conversationId);
        // This builder always marks the group as top level, never as a subgroup.
        intent.putExtra("osn.intent.group.is.subgroup", false);

        return intent;
    }

    public static Intent buildIntentForGroupDetail(XGroupInfo xGroup) {
        // The group's WallID is passed as the conversation id, so the group screen gets the
        // group's wall conversation.
        return buildIntentForGroupDetail(xGroup.ID.toLong(), xGroup.Name, xGroup.WallID.toLong());
    }

    public static Intent buildIntentForGroupSettings(long groupId) {
        final Intent intent = new Intent(GlobalContext.getContext(), CreateGroupActivity.class);
        intent.putExtra("osn.intent.group.id", groupId);

        return intent;
    }

    public static Intent buildIntentForGroupMemberManagement(long groupId, String groupName, long[] memberIds) {
        final Intent intent = new Intent(GlobalContext.getContext(), GroupMemberAddActivity.class);
        intent.putExtra("osn.intent.group.id", groupId);
        intent.putExtra("osn.intent.group.name", groupName);
        intent.putExtra("osn.intent.conversation.member.ids", memberIds);

        return intent;
    }

    public static Intent buildIntentForLikers(long conversationId, long chatId, boolean likeable) {
        final Intent intent = new Intent(GlobalContext.getContext(), LikersActivity.class);

        intent.putExtra("osn.intent.conversation.id", conversationId);
        intent.putExtra("osn.intent.chat.id", chatId);
        // The likeable flag is passed along unchanged for the likers screen.
        intent.putExtra("osn.intent.chat.likeable", likeable);

        return intent;
    }

    public static Intent buildIntentForMemberList(long conversationId, String conversationName, XConversationRole myMembership) {
        final Intent intent = new Intent(GlobalContext.getContext(), ConversationMemberListActivity.class);

        intent.putExtra("osn.intent.conversation.id", conversationId);
        intent.putExtra("osn.intent.conversation.name", conversationName);
        // The role extra is added only when a membership is known; a null membership leaves the
        // key out.
        if (myMembership != null) {
            intent.putExtra("osn.intent.conversation.role", myMembership.getRing());
        }

        return intent;
    }


    public static Intent buildIntentForMemberList(long conversationId,
                                                  String conversationName,
                                                  XConversationRole myMembership,
                                                  long actingConversationId,
                                                  boolean lockPost,
                                                  boolean lockReply) {
        // Starts from the basic member list Intent and then adds the scoping extras. lockPost is
        // stored under the "scoping.same" key, together with the acting conversation id.
        final Intent intent = buildIntentForMemberList(conversationId, conversationName, myMembership);
        
        intent.putExtra("osn.intent.scoping.same", lockPost);
        intent.putExtra("osn.intent.scoping.conversation.id", actingConversationId);
       
        return intent;
    }

    public static Intent buildIntentForPersonDetail(long personId) {
        final Intent intent = new Intent(GlobalContext.getContext(), PersonDetailActivity.class);
        intent.putExtra("osn.intent.person.id", personId);

        return intent;
    }

    public static Intent buildIntentForPersonDetail(long personId, String personName) {
        final Intent intent = new Intent(GlobalContext.getContext(), PersonDetailActivity.class);
        // The name is added as well as the id, under its own key, so the detail screen has both.
        intent.putExtra("osn.intent.person.id", personId);
        intent.putExtra("osn.intent.person.name", personName);

        return intent;
    }

    public static Intent buildIntentForPersonDetail(Person person) {
        // Uses the person's UserId and DisplayName as the id and name extras.
        return buildIntentForPersonDetail(person.UserId, person.DisplayName);
    }

    public static Intent buildIntentForPersonDetail(Person person, boolean isRecommended) {
        // Adds the recommended flag on top of the id-and-name Intent.
        final Intent intent = buildIntentForPersonDetail(person.UserId, person.DisplayName);
        intent.putExtra("osn.intent.person.recommended", isRecommended);

        return intent;
    }

    public static Intent buildIntentForPhoneDial(String phoneNumber) {
        // The number is appended to "tel:" exactly as given, and the Intent is implicit, with no
        // target class. ACTION_VIEW lets whatever app handles tel URIs decide what happens.
        final Uri phoneCall = Uri.parse("tel:" + phoneNumber);
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, phoneCall);

        return intent;
    }

    public static Intent buildIntentForPhoneDial2(String phoneNumber) {
        final Uri phoneCall = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL opens the dialer with the number filled in and leaves it to the user to
        // place the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL, phoneCall);

        return intent;
    }

    public static Intent buildIntentForEditProfile(long userId) {
        final Intent intent = new Intent(GlobalContext.getContext(), EditProfileActivity.class);
        intent.putExtra("osn.intent.person.id", userId);

        return intent;
    }

    /**
     * Build an {@link Intent} for displaying a dialog message.
     *
     * @param message the message to display
     *
     * @return an {@link Intent} to display a message
     */
    public static Intent buildIntentForSystemMessageDialog(String message) {
        final Intent intent = new Intent(GlobalContext.getContext(), SystemMessageDialog.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that is not
        // an Activity; without it, such a start throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("oracle.intent.extra.system_message.content", message);
        // The icon and button label are sent as resource ids (ints), not as resolved drawables or
        // strings, and the dialog resolves them itself.
        intent.putExtra("oracle.intent.extra.system_message.dialog.icon", R.drawable.product_icon_launcher);
        intent.putExtra("oracle.intent.extra.system_message.button.neutral", R.string.button_ok);

        return intent;
    }
    
    public static Intent buildIntentForInsertReference(long conversationId) {
        final Intent intent = new Intent(GlobalContext.getContext(), InsertReferenceActivity.class);
        // Carries only the conversation id that the reference picker works in.
        intent.putExtra("osn.intent.conversation.id", conversationId);
        return intent;
    }
    
}

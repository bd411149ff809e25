/*
 * Turns a conversation's stored name into the name shown to the user. Only one-on-one and user or
 * group wall conversations are altered. Wall names are wrapped in the wall name format string.
 * One-on-one names become the one-on-one format string around the other participant's display
 * name, or around the author's name for push notifications. Most entry points first resolve the
 * type through ObjectType.findTypeById and check isMutationRequired, and the XObjectInfo overload
 * may fetch the conversation from the server as a last resort.
 */
package com.oracle.ccs.mobile.android.conversation.util;

import android.content.Context;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.wall.infos.XOneOnOneInfo;

public final class ConversationNameMutator {
    private static final Logger s_logger =
        Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Read once at class initialization, so GlobalContext must already hold a context when this
     * class is first used.
     */
    private static final Context s_context = GlobalContext.getContext();

    private ConversationNameMutator() {

    }

    public static String getMutatedName(XObjectInfo object) {
        if (object == null) {
            return null;
        }

        ObjectType objectType =
                ObjectType.findTypeById(object.ConversationObjectType);

        if (!isMutationRequired(objectType)) {
            return object.ConversationName;
        }

        switch (objectType) {
            case WALL_USER:
            case WALL_GROUP:
                return s_context.getString(R.string.conversation_wall_name_alteration,
                        object.ConversationName);
            default:
                // Reached only when the conversation type is ONE_ON_ONE; the object's own type
                // then decides how it is named.
                ObjectType actualObjectType =
                        ObjectType.findTypeById(object.ObjectType);

                if (actualObjectType == null) {
                    return object.ConversationName;
                }

                switch (actualObjectType) {
                    case ONE_ON_ONE:
                        if (object instanceof XOneOnOneInfo) {
                            return getMutatedOneOnOne((XOneOnOneInfo)object);
                        }
                        break;
                    // Wall objects inside a one-on-one conversation break out to the wall format
                    // built from the object's own Name rather than ConversationName.
                    case WALL_USER:
                    case WALL_GROUP:
                        break;
                    default:
                        // Attempt to get the conversation and get the information we need
                        if (Welvatec.isLoggedIn() && !GlobalContext.isCurrentThreadUI()) {
                            // This is a last resort lookup.
                            try {
                                // Attempted only when logged in and off the UI thread, because it
                                // calls the conversation server module and waits for the result;
                                // any exception is logged as a warning and the stored name is
                                // used.
                                XConversationGetInfo conversation =
                                        Welvatec.getAPI().call(XConversationModule.Server.class)
                                                .getConversation(object.ConversationID);

                                // Only a one-on-one info can be renamed from the fetched data; any
                                // other info keeps ConversationName.
                                if (conversation.ConversationInfo instanceof XOneOnOneInfo) {
                                    return getMutatedOneOnOne((XOneOnOneInfo)conversation.ConversationInfo);
                                }
                            } catch (Exception ex) {
                                s_logger.log(Level.WARNING,
                                        "Unable to retrieve the conversation in " +
                                        "order to mutate the name.", ex);
                            }
                        }
                        return object.ConversationName;
                }

                return s_context.getString(R.string.conversation_wall_name_alteration,
                        object.Name);
        }
    }

    public static String getMutatedName(XConversationGetInfo conversation) {
        if ((conversation == null) || (conversation.ConversationInfo == null)) {
            return null;
        }

        ObjectType objectType =
            ObjectType.findTypeById(conversation.ConversationInfo.ConversationObjectType);

        if (!isMutationRequired(objectType)) {
            return conversation.ConversationInfo.ConversationName;
        }

        // The type is checked here too, so conversations that need no change return without
        // entering the longer lookup path.
        return getMutatedName(conversation.ConversationInfo);
    }

    public static String getMutatedName(String name, String conversationType) {
        ObjectType objectType = ObjectType.findTypeById(conversationType);

        // An unknown type ID leaves the name untouched.
        if (objectType == null) {
            return name;
        }

        return getMutatedName(name, objectType);
    }

    public static String getMutatedName(String name, ObjectType objectType) {
        // Only wall types are altered here, so a ONE_ON_ONE name passes through unchanged.
        // objectType must not be null, since switching on a null enum throws NullPointerException.
        switch (objectType) {
            case WALL_GROUP:
            case WALL_USER:
                return s_context.getString(R.string.conversation_wall_name_alteration, name);
            default:
                return name;
        }
    }

    public static String  getMutatedNameForPushConversion(XUserInfo currentUser, XObjectInfo object) {
        if (object == null) {
            return null;
        }

        ObjectType objectType =
                ObjectType.findTypeById(object.ConversationObjectType);

        if (!isMutationRequired(objectType)) {
            return object.ConversationName;
        }

        /**
         * Conditions mutating names for mobile Notifications
         * 1. 1:1, WALL and WALL_GROUP.
         */
        switch (objectType) {
            case WALL_GROUP:
            case WALL_USER:
                return s_context.getString(R.string.conversation_wall_name_alteration,
                        object.ConversationName);
            case ONE_ON_ONE:
                // Notifications name one-on-one conversations after the author as resolved by
                // MemberFacade, not after the other participant.
                String authorName =  MemberFacade.getAuthorDisplayName(object);
                return s_context.getString(R.string.conversation_one_on_one_name_alteration, authorName);
            default:
                break;
        }

        return object.ConversationName;
    }

    public static boolean isMutationRequired(ObjectType objectType) {
        if (objectType == null) {
            return false;
        }

        switch (objectType) {
            case ONE_ON_ONE:
            case WALL_GROUP:
            case WALL_USER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Names the conversation after whichever participant is not the current user: with current
     * user ID 7 and user1 ID 7, user2's name is used; otherwise user1's. If either participant
     * record is missing, a fixed marker string is returned instead of a formatted name.
     */
    private static String getMutatedOneOnOne(XOneOnOneInfo oneOnOne) {
        long currentUserId = Welvatec.getUserId();

        XUserInfo user1 = oneOnOne.OneOnOneUserInfo1;
        XUserInfo user2 = oneOnOne.OneOnOneUserInfo2;

        if ((user1 == null) || (user2 == null)) {
            return "NULL!";
        }

        String displayName = user1.DisplayName;

        if (user1.ID.toLong() == currentUserId) {
            displayName = user2.DisplayName;
        }

        return s_context.getString(R.string.conversation_one_on_one_name_alteration, displayName);
    }
}

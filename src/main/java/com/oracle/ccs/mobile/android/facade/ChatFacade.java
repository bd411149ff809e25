/*
 * Decides which chat a reply should target, and whether a chat counts as read or unread for a
 * caller, based on the chat's ordinal, the caller's conversation role and an XChatsRead tracker.
 */
package com.oracle.ccs.mobile.android.facade;

import com.oracle.ccs.mobile.android.application.Welvatec;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.core.id.XObjectID;
import welvatec.core.utils.XChatsRead;

public class ChatFacade
{

   public static XObjectID getReplyId(XChatInfo CHAT)
   {
      // Annotation chats are always replied to directly. Any other chat that comments on another
      // is replied to through its parent; for example, a comment with CommentOnID 7 yields 7.
      if ((CHAT.Type != null) && (CHAT.Type == XNotificationEvent.USER_ANNOTATION))
      {
         return CHAT.ID;
      }
      return (CHAT.CommentOnID == null) ? CHAT.ID : CHAT.CommentOnID;
   }

   /**
    * Returns false for a chat without a positive ordinal, for a caller ranked below VIEWER (a null
    * role counts as NONE), and when no tracker is given. isChatRead applies the same checks, so
    * both methods can return false for the same chat.
    */
   public static boolean isChatUnread(XChatInfo CHAT, XConversationRole ROLE, XChatsRead IDs)
   {
      if (CHAT.Ordinal <= 0)
      {
         return false;
      }
      XConversationRole effectiveRole = (ROLE != null) ? ROLE : XConversationRole.NONE;
      if (XConversationRole.VIEWER.isGreaterThan(effectiveRole))
      {
         return false;  // The caller can't see unread messages.
      }
      XObjectID authorID = MemberFacade.getAuthorId(CHAT);
      // Results are not used; the author is not taken into account.
      Welvatec.getUserId();
      authorID.toLong();

      return ((IDs != null) && IDs.isUnread(CHAT.Ordinal));
   }

   public static boolean isChatRead(XChatInfo CHAT, XConversationRole ROLE, XChatsRead IDs)
   {
      if (CHAT.Ordinal <= 0)
      {
         return false;
      }
      XConversationRole effectiveRole = (ROLE != null) ? ROLE : XConversationRole.NONE;
      if (XConversationRole.VIEWER.isGreaterThan(effectiveRole))
      {
         return false;  // The caller can't see read messages.
      }
      XObjectID authorID = MemberFacade.getAuthorId(CHAT);
      // Results are not used; the author is not taken into account.
      Welvatec.getUserId();
      authorID.toLong();

      return ((IDs != null) && IDs.isRead(CHAT.Ordinal));
   }
}

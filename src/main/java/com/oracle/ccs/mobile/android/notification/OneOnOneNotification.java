/*
 * Posts the system notification for a one-on-one chat push payload, in either a single-message or
 * a stacked form. Both handlers read the sender, text, image ids and unread count from the
 * payload, pass them with tap and dismiss intents to the inherited getBuilder at high priority,
 * pick an expanded style, attach actions and post the result under the given notification id. The
 * single form opens the specific chat and offers chat actions. The stacked form merges the new
 * payload with earlier ones through combinePayloads, opens the whole conversation and offers
 * conversation actions.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Deque;

import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

final class OneOnOneNotification extends PayloadNotification
{
	/**
	 * Builds the notification for one chat message; the tap intent goes to that chat and the
	 * dismiss intent is tied to the same notificationId.
	 */
	@Override
	void handlePayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo payload)
	{
		String serverHash = payload.HiveHash;
		XObjectID personId = payload.TargetUserID;
		XObjectID conversationId = payload.ConversationID;
		String conversationName = payload.ConversationName;
		XObjectID chatId = payload.ChatID;
		XObjectID parentChatId = payload.ChatCommentOnChatID;
		XNotificationEvent notificationType = payload.ChatType;
		String text = payload.ChatText;
		XObjectID authorId = payload.ChatCreatorID;			
		// The chat label from resources, not the payload's conversation name, is used both in the
		// go-to-chat intent and as the summary text of the notification.
		String conversationDescription = GlobalContext.getContext().getString(R.string.osn_preference_notification_chat);						
		XObjectID scaledImageId = payload.ChatCreatorScaledImageID;
		XObjectID profileImageId = payload.ChatCreatorProfileImageID;
		boolean isOutsider = payload.ChatCreatorIsOutsider;
		String person = payload.ChatCreatorDisplayName;
		// The unread count is a boxed value that may be absent; it falls back to 0, because
		// unboxing null would throw.
		int unreadCount = (payload.ConversationUnreadCount != null) ? payload.ConversationUnreadCount : 0; 
						
		Context context = GlobalContext.getContext();				
		
		NotificationCompat.Builder notificationBuilder = getBuilder(
				context, 
				UriIntentBuilder.getContentIntent(notificationId, UriIntentBuilder.buildIntentForGoToChat(notificationId, serverHash, personId, conversationId, ObjectType.ONE_ON_ONE, conversationDescription, chatId)), 
				UriIntentBuilder.getDeleteIntent(notificationId), 
				Notification.PRIORITY_HIGH, 
				context.getString(R.string.chat_one_on_one_notification_ticker, person),
				person, 
				text, 
				conversationDescription,
				R.drawable.notification_one_on_one, 
				getAvatarImage(
						serverHash, 
						personId, 
						authorId, 
						scaledImageId, 
						profileImageId, 
						isOutsider, 
						R.drawable.notification_one_on_one), 
				unreadCount,
				CloudMessaging.ChannelType.CONVERSATION);				
						
		// The expanded view shows the full message text under the sender's name, with the same
		// chat label as summary text.
		NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
		
		inboxStyle.setBigContentTitle(person);
		inboxStyle.bigText(text);
		inboxStyle.setSummaryText(conversationDescription);	
		
		notificationBuilder.setStyle(inboxStyle);
		
		// Chat actions get the message's event type and parent chat id along with its chat id.
		// Posting under an id that is already shown replaces that notification rather than adding
		// another.
		addChatActions(notificationId, notificationBuilder, serverHash, personId, conversationId, chatId, notificationType, parentChatId);		
		notificationManager.notify(notificationId, notificationBuilder.build());
	}	
	
	/**
	 * Builds one notification covering this payload together with stackedPayloads; tapping opens
	 * the conversation, named by the payload's conversation name, rather than a single chat.
	 */
	@Override
	void handleStackedPayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo payload, final Deque<XPushGCMPayloadInfo> stackedPayloads)
	{
		String serverHash = payload.HiveHash;
		XObjectID personId = payload.TargetUserID;
		XObjectID conversationId = payload.ConversationID;
		String conversationName = payload.ConversationName;
		XObjectID chatId = payload.ChatID;
		String text = payload.ChatText;
		XObjectID authorId = payload.ChatCreatorID;			
		XObjectID scaledImageId = payload.ChatCreatorScaledImageID;
		XObjectID profileImageId = payload.ChatCreatorProfileImageID;
		boolean isOutsider = payload.ChatCreatorIsOutsider;
		String person = payload.ChatCreatorDisplayName;
		int unreadCount = (payload.ConversationUnreadCount != null) ? payload.ConversationUnreadCount : 0; 					
		Deque<XPushGCMPayloadInfo> combinedPayloads = combinePayloads(payload, stackedPayloads);
				
		Context context = GlobalContext.getContext();
		
		NotificationCompat.Builder notificationBuilder = getBuilder(
				context, 
				UriIntentBuilder.getContentIntent(notificationId, UriIntentBuilder.buildIntentForOpenConversation(notificationId, serverHash, personId, conversationId, ObjectType.ONE_ON_ONE, conversationName, chatId)), 
				UriIntentBuilder.getDeleteIntent(notificationId), 
				Notification.PRIORITY_HIGH,
				context.getString(R.string.chat_one_on_one_notification_stacked_ticker, person),
				person,
				text, 
				conversationName,
				R.drawable.notification_one_on_one, 
				getAvatarImage(
						serverHash, 
						personId, 
						authorId, 
						scaledImageId, 
						profileImageId, 
						isOutsider, 
						R.drawable.notification_one_on_one), 
				unreadCount,
				CloudMessaging.ChannelType.CONVERSATION);				
						
		// Inbox lines come from all combined payloads using NO_AUTHOR, unlike the wall
		// notification's NORMAL lines; only conversation-level actions are added, as no chat id is
		// passed.
		setExpandedInboxStyle(notificationBuilder, person, conversationName, combinedPayloads, InboxStyleType.NO_AUTHOR);		
		addConversationActions(notificationId, notificationBuilder, serverHash, personId, conversationId);		
		notificationManager.notify(notificationId, notificationBuilder.build());
	}
	
	/**
	 * Group key for one-on-one notifications, separate from the key that wall posts use.
	 */
	@Override
	protected String getGroup() 
	{ 
		return "OSN_OneOnOne"; 
	}	
}

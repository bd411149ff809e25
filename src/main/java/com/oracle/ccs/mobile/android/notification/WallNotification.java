/*
 * Posts the system notification for a wall post push payload, either for one post or for several
 * stacked posts. Each path reads the author, text, image ids, target user's display name and
 * unread count from the payload, builds a tap intent that opens the wall at the post plus a
 * dismiss intent, and hands them to the inherited getBuilder at default priority. The single form
 * adds a big-text style and chat actions for the post. The stacked form merges payloads with
 * combinePayloads, titles the notification with their count and adds conversation actions.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Deque;

import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

final class WallNotification extends PayloadNotification
{
	/**
	 * Handles one wall post: the payload's chat id serves as the post id, and both the wall intent
	 * and the chat actions use it.
	 */
	@Override
	public void handlePayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo payload)
	{
		String serverHash = payload.HiveHash;
		XObjectID personId = payload.TargetUserID;
		XObjectID conversationId = payload.ConversationID;
		String conversationName = payload.ConversationName;
		XObjectID wallPostId = payload.ChatID;
		XObjectID parentChatId = payload.ChatCommentOnChatID;
		XNotificationEvent notificationType = payload.ChatType;
		String text = payload.ChatText;
		XObjectID authorId = payload.ChatCreatorID;			
		XObjectID scaledImageId = payload.ChatCreatorScaledImageID;
		XObjectID profileImageId = payload.ChatCreatorProfileImageID;
		boolean isOutsider = payload.ChatCreatorIsOutsider;
		String person = payload.ChatCreatorDisplayName;	
		String targetUserDisplayName = payload.TargetUserDisplayName;
		// A missing unread count becomes 0 rather than unboxing null, which would throw.
		int unreadCount = (payload.ConversationUnreadCount != null) ? payload.ConversationUnreadCount : 0; 
						
		Context context = GlobalContext.getContext();				
		
		NotificationCompat.Builder notificationBuilder = getBuilder(
				context, 
				UriIntentBuilder.getContentIntent(notificationId, UriIntentBuilder.buildIntentForOpenWall(notificationId, serverHash, personId, conversationId, wallPostId, targetUserDisplayName)), 
				UriIntentBuilder.getDeleteIntent(notificationId), 
				Notification.PRIORITY_DEFAULT,
				context.getString(R.string.wall_post_notification_ticker, person),
				person,
				text, 
				conversationName,
				R.drawable.notification_wall_post,
				getAvatarImage(
						serverHash, 
						personId, 
						authorId, 
						scaledImageId, 
						profileImageId, 
						isOutsider, 
						R.drawable.notification_wall_post), 
				unreadCount,
				CloudMessaging.ChannelType.CONVERSATION);				
						
		// The expanded view shows the whole post under the author's name, with the conversation
		// name as summary text.
		NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
		
		inboxStyle.setBigContentTitle(person);
		inboxStyle.bigText(text);
		inboxStyle.setSummaryText(conversationName);
		
		notificationBuilder.setStyle(inboxStyle);
		
		// The post's event type and parent chat id go to the chat actions alongside the post id;
		// notifying under the same id replaces any notification already shown with it.
		addChatActions(notificationId, notificationBuilder, serverHash, personId, conversationId, wallPostId, notificationType, parentChatId);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * Builds one notification for this post together with stackedPayloads; the intents, avatar,
	 * ticker and title are prepared first because the title depends on the merged count.
	 */
	@Override
	void handleStackedPayload(final int notificationId, final NotificationManager notificationManager, final XPushGCMPayloadInfo payload, final Deque<XPushGCMPayloadInfo> stackedPayloads)
	{
		String serverHash = payload.HiveHash;
		XObjectID personId = payload.TargetUserID;
		XObjectID conversationId = payload.ConversationID;
		String conversationName = payload.ConversationName;
		XObjectID wallPostId = payload.ChatID;
		String text = payload.ChatText;
		XObjectID authorId = payload.ChatCreatorID;			
		XObjectID scaledImageId = payload.ChatCreatorScaledImageID;
		XObjectID profileImageId = payload.ChatCreatorProfileImageID;
		boolean isOutsider = payload.ChatCreatorIsOutsider;
		String person = payload.ChatCreatorDisplayName;
		String targetUserDisplayName = payload.TargetUserDisplayName;
		int unreadCount = (payload.ConversationUnreadCount != null) ? payload.ConversationUnreadCount : 0; 					
		// The merged deque holds the payloads to be listed, and its size drives the title below.
		Deque<XPushGCMPayloadInfo> combinedPayloads = combinePayloads(payload, stackedPayloads);
				
		Context context = GlobalContext.getContext();
		
		PendingIntent contentIntent = UriIntentBuilder.getContentIntent(notificationId, UriIntentBuilder.buildIntentForOpenWall(notificationId, serverHash, personId, conversationId, wallPostId, targetUserDisplayName));
		PendingIntent deleteIntent = UriIntentBuilder.getDeleteIntent(notificationId);
		
		Bitmap avatarImage = getAvatarImage(
				serverHash, 
				personId, 
				authorId, 
				scaledImageId, 
				profileImageId, 
				isOutsider, 
				R.drawable.notification_wall_post);
		
		String ticker = context.getString(R.string.wall_post_notification_ticker, person);
		// The title is the stacked-title format filled with the number of merged payloads; a
		// merged deque of 3 passes 3 as the format argument.
		String title = context.getString(R.string.wall_post_notification_stacked_title, combinedPayloads.size());
		
		NotificationCompat.Builder notificationBuilder = getBuilder(
				context, 
				contentIntent, 
				deleteIntent, 
				Notification.PRIORITY_DEFAULT,
				ticker,
				title,
				text, 
				conversationName,
				R.drawable.notification_wall_post,
				avatarImage, 
				unreadCount,
				CloudMessaging.ChannelType.CONVERSATION);				
						
		// The count title also heads the expanded inbox, whose lines use NORMAL style. Only
		// conversation-level actions are attached, since no single post id is passed to them.
		setExpandedInboxStyle(notificationBuilder, title, conversationName, combinedPayloads, InboxStyleType.NORMAL);		
		addConversationActions(notificationId, notificationBuilder, serverHash, personId, conversationId);		
		notificationManager.notify(notificationId, notificationBuilder.build());
	}
	
	/**
	 * Uses the conversation group key rather than the one-on-one key.
	 */
	@Override
	protected String getGroup() 
	{ 
		return "OSN_Conversation"; 
	}	
}

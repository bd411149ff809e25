/*
 * Posts a notification telling the user that someone cleared a flag, built from one push payload.
 * The clearer's name goes into the ticker, the chat creator and text are shown bold-prefixed, and
 * the conversation name serves as both secondary and summary text. A tap opens the flags list.
 * Stacked payloads of this kind post nothing, because handleStackedPayload is empty.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Deque;

import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

final class FlagClearedNotification extends PayloadNotification
{
    @Override
    void handlePayload(int id, NotificationManager notificationManager, XPushGCMPayloadInfo payload)
    {
        final String uuid = payload.HiveHash;
        final XObjectID targetUserId = payload.TargetUserID;
        // The clearer is the payload's source user; their id and images feed the avatar, with the
        // cleared-flag drawable as fallback.
        final XObjectID followupClearerId = payload.SourceUserID;
        final String followupClearerDisplayName = payload.SourceUserDisplayName;
        final XObjectID followupClearerScaledProfileId = payload.SourceUserScaledImageID;
        final XObjectID followupClearerProfileId = payload.SourceUserProfileImageID;
        final boolean followupClearerIsOutsider = payload.SourceUserIsOutsider;
        final String conversationDisplayName = payload.ConversationName;
        final String chatText = payload.ChatText;
        final String chatCreatorDisplayName = payload.ChatCreatorDisplayName;

        final Context context = GlobalContext.getContext();
        // Priority is always default here, whatever the payload contains.
        final int priority = NotificationCompat.PRIORITY_DEFAULT;
        final int contentTitleResourceId = R.string.flag_cleared_notification_ticker;
        final String ticker = context.getString(contentTitleResourceId, followupClearerDisplayName);
        final String title = context.getString(R.string.flag_cleared_notification_title);
        // toBold combines the chat creator's name and the chat text into one styled line for both
        // collapsed and expanded views.
        final Spanned contentText = toBold(chatCreatorDisplayName, chatText);

        final Intent flagActivityIntent = UriIntentBuilder.buildIntentForOpenFlags(id, uuid, targetUserId);
        PendingIntent contentIntent = UriIntentBuilder.getContentIntent(id, flagActivityIntent);
        PendingIntent deleteIntent = UriIntentBuilder.getDeleteIntent(id);
        final NotificationCompat.Builder builder = getBuilder(context, contentIntent, deleteIntent, priority, ticker, title, contentText, conversationDisplayName, R.drawable.notification_flag_cleared,
                getAvatarImage(uuid, targetUserId, followupClearerId, followupClearerScaledProfileId, followupClearerProfileId, followupClearerIsOutsider, R.drawable.notification_flag_cleared), CloudMessaging.ChannelType.FLAGS);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        // Unlike the assigned-flag path, the expanded text uses the styled creator-plus-text line
        // rather than the plain chat text.
        style.bigText(contentText);
        style.setSummaryText(conversationDisplayName);
        builder.setStyle(style);

        notificationManager.notify(id, builder.build());
    }

    @Override
    void handleStackedPayload(int id, NotificationManager notificationManager, XPushGCMPayloadInfo payload, Deque<XPushGCMPayloadInfo> cachedPayloads)
    {
    }

    @Override
    protected String getGroup()
    {
        // This group key is the same one FlagAssignedNotification uses.
        return "OSN_Flag";
    }
}

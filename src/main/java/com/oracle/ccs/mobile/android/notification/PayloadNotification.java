package com.oracle.ccs.mobile.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.oracle.ccs.documents.android.util.PendingIntentFlag;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.graphics.GraphicsManipulation;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

/**
 * Base for push-payload notifications. Subclasses render one payload or a stack of payloads, and
 * share the builder, inbox style, avatar and action helpers defined here.
 */
abstract class PayloadNotification {

    /**
     * <code>Logger</code> for this notification:
     */
    static final Logger                s_logger                        = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * <code>ApplicationPreferencesCache</code> instance.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache              = ApplicationPreferencesCache.instanceOf();

    // The large image default dimensions, this is the size of the image that is rendered in a notification:
    private static int s_largeImageHeightPx = 0;
    private static int s_largeImageWidthPx  = 0;

    abstract void handlePayload(int notificationId, NotificationManager manager, XPushGCMPayloadInfo payloadInfo);

    /**
     * existingPayloads are the payloads already shown for this notification; combinePayloads puts
     * the incoming payload in front of them.
     */
    abstract void handleStackedPayload(int notificationId, NotificationManager manager, XPushGCMPayloadInfo payloadInfo, Deque<XPushGCMPayloadInfo> existingPayloads);

    enum InboxStyleType {
        /**
         * Normal Inbox style notification:
         */
        NORMAL,

        /**
         * The notification does not include the user who generated the notification only the notification text.
         */
        NO_AUTHOR
    };

    /**
     * Key passed to setGroup. The default is GroupType.OTHER; subclasses return another GroupType
     * value, and returning null leaves the notification ungrouped.
     */
    protected String getGroup() {
        return GroupType.OTHER;
    }

    /**
     * Notifications with the same group string are bundled together, so renaming a value separates
     * new notifications from ones already posted under the old string.
     */
    public static interface GroupType {
        String OTHER        = "OSN_Other";
        String FLAG         = "OSN_Flag";
        String CONVERSATION = "OSN_Conversation";
    }

    /**
     * Set a chat specific actions for the notification. i.e. like and reply:
     * @param notificationId the notification identifier:
     * @param builder the notification builder object:
     * @param serverUuidHash the server uuid hash:
     * @param userId the user identifier:
     * @param conversationId the conversation identifier the notification is for.
     * @param chatId the chat identifier.
     * @param eventType the event type the notification is for.
     * @param parentId the parent identifier, if this is not null then the notification is for teh parent chat item of
     *        this chat item:
     */
    void addChatActions(int notificationId, NotificationCompat.Builder builder, String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatId, XNotificationEvent eventType,
            XObjectID parentId) {
        Context context = GlobalContext.getContext();

        XObjectID actionChatId;
        // Annotations always reply to the chat itself. Otherwise a reply targets parentId when one
        // is given, while the like action below always targets chatId.
        if ((eventType == XNotificationEvent.USER_ANNOTATION) || (parentId == null)) {
            actionChatId = chatId;
        }
        else {
            actionChatId = parentId;
        }

        Intent intentLiked = UriIntentBuilder.buildIntentForChatLike(notificationId, serverUuidHash, userId, conversationId, chatId);
        Intent intentReply = UriIntentBuilder.buildIntentForReply(notificationId, serverUuidHash, userId, conversationId, actionChatId);

        // Both pending intents use notificationId as the request code. They stay distinct because
        // their data URIs carry different action values, and FLAG_UPDATE_CURRENT refreshes an
        // existing match instead of creating another.
        PendingIntent pendingIntentLike = PendingIntent.getActivity(GlobalContext.getContext(), notificationId, intentLiked, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent pendingIntentReply = PendingIntent.getActivity(GlobalContext.getContext(), notificationId, intentReply, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));

        builder.addAction(R.drawable.notification_action_like, context.getString(R.string.conversation_post_action_like), pendingIntentLike);
        builder.addAction(R.drawable.notification_action_reply, context.getString(R.string.conversation_post_action_reply), pendingIntentReply);
    }

    /**
     * The mark conversation read notification action:
     * @param notificationId the notification identifier:
     * @param builder the notification builder object:
     * @param serverUuidHash the server uuid hash:
     * @param userId the user identifier:
     * @param conversationId the conversation identifier that the notification is for.
     */
    void addConversationActions(int notificationId, NotificationCompat.Builder builder, String serverUuidHash, XObjectID userId, XObjectID conversationId) {
        Context context = GlobalContext.getContext();

        Intent intentMarkRead = UriIntentBuilder.buildIntentForConversationRead(notificationId, serverUuidHash, userId, conversationId);
        PendingIntent pendingIntentMarkRead = PendingIntent.getActivity(GlobalContext.getContext(), notificationId, intentMarkRead, PendingIntentFlag.get(PendingIntent.FLAG_UPDATE_CURRENT));

        builder.addAction(R.drawable.notification_action_mark_read, context.getString(R.string.conversation_post_action_mark_read), pendingIntentMarkRead);
    }

    /**
     * The new payload comes first, followed by existingPayloads in iteration order. The input
     * deque is not modified and must not be null; an empty one yields a single-element result.
     */
    Deque<XPushGCMPayloadInfo> combinePayloads(XPushGCMPayloadInfo payloadInfo, Deque<XPushGCMPayloadInfo> existingPayloads) {
        Deque<XPushGCMPayloadInfo> payloads = new ArrayDeque<XPushGCMPayloadInfo>(existingPayloads.size() + 1);
        payloads.add(payloadInfo);
        payloads.addAll(existingPayloads);

        return payloads;
    }

    /**
     * Returns a default notification builder to use and share across all notifications:
     * @param context the application context.
     * @param intentContent the content intent.
     * @param intentDelete the delete intent.
     * @param ticker the ticker.
     * @param title the title.
     * @param text the text for the notification.
     * @param smallIconId the small icon identifier to use.
     * @param largeIcon the large icon bitmap to use.
     * @param channelType the push notification channel type to use.
     * @return <code>Builder</code> object matching the given parameters.
     */
    NotificationCompat.Builder getBuilder(Context context, PendingIntent intentContent, PendingIntent intentDelete, final int priority, String ticker, String title, CharSequence text, CharSequence subText,
            int smallIconId, Bitmap largeIcon, final CloudMessaging.ChannelType channelType) {
        // Preferences are read on every build, so a change takes effect on the next notification.
        boolean vibrate = s_applicationPreferencesCache.getBoolean(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_VIBRATE);
        boolean blinkLight = s_applicationPreferencesCache.getBoolean(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_LED);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CloudMessaging.getChannelID(channelType));

        if (getGroup() != null) {
            builder.setGroup(getGroup());
        }

        // Sound is always on; vibration and light bits are OR'd in per preference. With both
        // enabled the result is DEFAULT_SOUND | DEFAULT_VIBRATE | DEFAULT_LIGHTS.
        int defaults = Notification.DEFAULT_SOUND;

        if (vibrate) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        if (blinkLight) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }

        // Alerts on every update, so a stacked notification alerts again each time it is rebuilt
        // with another payload.
        builder.setOnlyAlertOnce(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(defaults);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSubText(subText);
        builder.setSmallIcon(smallIconId);
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(intentContent);
        builder.setDeleteIntent(intentDelete);
        builder.setPriority(priority);
        // Count of zero by default; the overload below replaces it.
        builder.setNumber(0);

        return builder;
    }

    /**
     * Returns a default notification builder to use and share across all notifications:
     * @param context the application context.
     * @param intentContent the content intent.
     * @param intentDelete the delete intent.
     * @param ticker the ticker.
     * @param title the title.
     * @param text the text for the notification.
     * @param smallIconId the small icon identifier to use.
     * @param largeIcon the large icon bitmap to use.
     * @param channelType the push notification channel type to use.
     * @return <code>Builder</code> object matching the given parameters.
     */
    NotificationCompat.Builder getBuilder(Context context, PendingIntent intentContent, PendingIntent intentDelete, final int priority, String ticker, String title, CharSequence text, CharSequence subText,
            int smallIconId, Bitmap largeIcon, int number, final CloudMessaging.ChannelType channelType) {
        // Create the default notification builder:
        NotificationCompat.Builder builder = getBuilder(context, intentContent, intentDelete, priority, ticker, title, text, subText, smallIconId, largeIcon, channelType);

        // Replaces the zero count set by the base builder.
        builder.setNumber(number);

        return builder;
    }

    /**
     * Sets a detailed InBox style notification for the given new notifications and builder object.
     * @param builder the notification builder object.
     * @param serverName the server name the notifications are from.
     * @param text the text to place under the title.
     * @param newNotifications the new notifications to push out.
     * @param style the Inbox style to use.
     */
    NotificationCompat.Builder setExpandedInboxStyle(NotificationCompat.Builder builder, String serverName, String text, Deque<XPushGCMPayloadInfo> newNotifications, InboxStyleType style) {
        // A null style is treated as NORMAL.
        style = (style != null) ? style : InboxStyleType.NORMAL;

        NotificationCompat.InboxStyle notification = new NotificationCompat.InboxStyle();
        notification.setBigContentTitle(serverName);
        notification.setSummaryText(text);

        // Add the lines for each notification:
        for (XPushGCMPayloadInfo payloadInfo : newNotifications) {
            CharSequence value;

            switch (style) {
                case NO_AUTHOR:
                    value = payloadInfo.ChatText;
                    break;

                case NORMAL:
                    value = toBold(payloadInfo.ChatCreatorDisplayName, payloadInfo.ChatText);
                    break;

                // Reached only if InboxStyleType gains a value without a case here; such entries
                // fall back to text only. The doubled quote prints as a single quote in the logged
                // message.
                default:
                    value = payloadInfo.ChatText;
                    s_logger.log(Level.WARNING, "Undefined Notification InboxStyle type of ''{0}''", style);
                    break;
            }

            notification.addLine(value);
        }

        builder.setStyle(notification);

        return builder;
    }

    /**
     * Return a bitmap graphic for the given chat creator and chat identifier in a conversation, scaled to the
     * notification large icon size.
     * @param serverUuidHash the server UUID hash.
     * @param userId the user identifier.
     * @param conversationId the conversation identifier these notifications are for:
     * @param chatCreatorId the chat creator identifier.
     * @param authorId the author identifier or null if there is not an author.
     * @param outsider true of the user is outsider else false:
     * @param placeholderId the place holder id hint to use if failed to find a person's image.
     * @return Bitmap matching the given parameters or returns the placeholder person image if cannot locate
     *         anything.
     */
    Bitmap getAvatarImage(String serverUuidHash, XObjectID userId, XObjectID conversationId, XObjectID chatCreatorId, XObjectID authorId, boolean outsider, int placeholderId) {
        Bitmap bitmap = null;
        final Context context = GlobalContext.getContext();

        // Outsiders always get the fixed outsider image when the feature is enabled; ids are not
        // consulted.
        if (FeatureFlag.OUTSIDERS.Enabled && outsider) {
            // Decode the outsider placeholder resource directly:
            bitmap = BitmapFactory.decodeResource(context.getResources(), ImagePlaceholder.OUTSIDER_LIST.getResourceId());
            return bitmap;
        }

        // With no conversation, or neither id to look up, the placeholder is used directly.
        if ((conversationId == null) || ((chatCreatorId == null) && (authorId == null))) {
            // Decode the placeholder resource directly:
            bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderId);
            return bitmap;
        }

        // We have precedence of trying to find the author image first, if that doesn't exist we check for the
        // chat creator:
        long chatCreatorIdLong = chatCreatorId != null ? chatCreatorId.toLong() : 0;
        long authorIdLong = authorId != null ? authorId.toLong() : 0;

        File file = ApplicationFileSystem.getAvatarImageFile(serverUuidHash, userId.toLong(), authorIdLong);
        if ((file != null) && file.exists()) {
            BitmapFactory.Options options = getDecodeOptions();
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);

            // The bitmap is scaled:
            bitmap = scaleAvatarImage(bitmap);
        }

        // Runs when the author file is missing or decoding it gave no bitmap.
        if (bitmap == null) {

            file = ApplicationFileSystem.getAvatarImageFile(serverUuidHash, userId.toLong(), chatCreatorIdLong);
            if ((file != null) && file.exists()) {
                BitmapFactory.Options options = getDecodeOptions();
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);

                // The bitmap is scaled:
                bitmap = scaleAvatarImage(bitmap);
            }
        }

        // Placeholder is tried whenever neither avatar file produced a bitmap.
        if (bitmap == null) {
            // Decode the placeholder resource directly:
            bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderId);
        }

        return bitmap;
    }

    /**
     * Combine text for a conversation and a document name if the conversation has a document associated:
     * @param documentName the document name.
     * @param conversationName the conversation name.
     * @return Bold text with association between the two.
     */
    Spanned combineConversationAndDocument(String documentName, String conversationName) {
        // The conversation is bold and the document follows. For example, ("Plan.pdf", "Sales")
        // gives "<b>Sales</b> in Plan.pdf".
        final String value = MessageFormat.format(BOLD_DOCUMENT_TEMPLATE, conversationName, documentName);
        return Html.fromHtml(value);
    }

    /**
     * Convert the given data to Bold:
     * @param title the title to place bold tags around.
     * @param text the text to place after the title.
     * @return the formatted text with the title in bold.
     */
    Spanned toBold(String title, String text) {
        // For example, ("Team", "posted a file") gives "<b>Team</b> posted a file" before HTML
        // parsing.
        final String value = MessageFormat.format(BOLD_TITLE_TEMPLATE, title, text);
        return Html.fromHtml(value);
    }

    /**
     * Returns true if the given Payload is for a document else false if it is not:
     * @param payloadInfo the payload information.
     * @return true if this payload is associated with a document else false it is not.
     */
    boolean hasAssociatedDocument(XPushGCMPayloadInfo payloadInfo) {
        // A null payload counts as having no document instead of throwing.
        if (payloadInfo == null) {
            return false;
        }

        return (payloadInfo.DocumentID != null);
    }

    /**
     * Returns the <code>BitmapFactory.Options</code> object and sets the configuration to a reasonable hinting:
     * @return the <code>BitmapFactory.Options</code> object to use.
     */
    private BitmapFactory.Options getDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        // Decodes full pixel data, not only the image dimensions.
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Scale an avatar image to be the correct size for a notification. We do not want to hit the resource class too,
     * many times, so calculate the image size on the first call.
     * @param sourceBitmap the avatar image to scale.
     * @return <code>Bitmap</code> object that has been scaled.
     */
    private Bitmap scaleAvatarImage(Bitmap sourceBitmap) {
        // If either dimension is still zero, both are read again from the platform notification
        // icon dimens.
        if ((s_largeImageHeightPx == 0) || (s_largeImageWidthPx == 0)) {
            Context context = GlobalContext.getContext();
            Resources resources = context.getResources();

            s_largeImageWidthPx = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            s_largeImageHeightPx = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        }

        // Make the new bitmap to scale too:
        Bitmap bitmap = GraphicsManipulation.scaleBitmapPreserveRatio(sourceBitmap, s_largeImageWidthPx, s_largeImageHeightPx);

        return bitmap;
    }

    /**
     * MessageFormat patterns: {0} is wrapped in bold, {1} is plain. A single quote added to these
     * patterns would start a quoted section.
     */
    private static final String BOLD_DOCUMENT_TEMPLATE = "<b>{0}</b> in {1}";
    private static final String BOLD_TITLE_TEMPLATE    = "<b>{0}</b> {1}";
}

/*
 * Supplies the rows of a home-screen notification list widget from the notification content
 * provider. The host calls onDataSetChanged, which closes the previous cursor and re-queries with
 * the filter stored in this widget's own shared preferences. getCount, getItemId and getViewAt
 * then read that shared cursor, capped at 100 rows, and fall back to 0 or the loading layout while
 * it is null or closed. Each row is built from the decoded payload: a header chosen by push type,
 * an avatar read from local files, and a click fill-in intent carrying a URI from buildUri.
 * onDestroy closes the cursor.
 */
package com.oracle.ccs.mobile.android.notification.widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationProvider;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationTable;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.notification.UriBuilder;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

/**
 * One instance serves one widget id. The host drives it through the RemoteViewsFactory callbacks,
 * and m_cursor is the state they share.
 */
final class NotificationWidget implements RemoteViewsService.RemoteViewsFactory {
   /*
    * Log and error message format strings.
    */
   private static final String LOG_MSG_FACTORY_CONSTRUCTOR         = "[Widget] [id={0}] New NotificationWidget (RemoteViewsFactory)";
   private static final String LOG_MSG_FACTORY_ON_CREATE           = "[Widget] [id={0}] Notification onCreate()";
   private static final String LOG_MSG_ON_DATASET_CHANGED          = "[Widget] [id={0}] Notification onDataSetChanged()";
   private static final String LOG_MSG_ON_DESTROY                  = "[Widget] [id={0}] Notification onDestroy()";
   /**
    * The two error strings are filled in through getWidgetMessage, while the FINE strings above
    * receive the id as logger parameters.
    */
   private static final String ERROR_MSG_CLOSE_CURSOR              = "[Widget] [id={0}] Unable to close existing notification URI cursor";
   private static final String ERROR_MSG_REQUERY                   = "[Widget] [id={0}] Unable to re-query notification URI";
   
   private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
   
   /**
    * For example, a cursor holding 250 notifications yields a count of 100, so rows 100 and beyond
    * are never requested.
    */
   private static final int WIDGET_ITEM_COUNT_LIMIT = 100; // limit to 100 rows
   
   /**
    * Taken from the launching intent and falling back to INVALID_APPWIDGET_ID. It also names the
    * preferences file the filter is read from.
    */
   private final int m_iWidgetId;
   private final Context m_context;
   /**
    * Null until the first onDataSetChanged and replaced on every refresh. getViewAt and getItemId
    * both move its position before reading.
    */
   private Cursor m_cursor = null;
   
   /** Constructor */
   NotificationWidget(final Context context, final Intent intent) {
      m_context = context;
      m_iWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      s_logger.log(
         Level.FINE, 
         LOG_MSG_FACTORY_CONSTRUCTOR, 
         new Object [] { m_iWidgetId });
   }
   
   @Override
   public void onCreate() {
      s_logger.log(
         Level.FINE, 
         LOG_MSG_FACTORY_ON_CREATE, 
         new Object [] { m_iWidgetId });

      // Nothing to do on startup
      return;
   }
   
   /**
    * getViewAt returns either the widget_loading layout or the row layout, so the count has to
    * cover both.
    */
   @Override
   public int getViewTypeCount() {
      /* We have a special view to show during loading */
      return 2;
   }
   
   @Override
   public boolean hasStableIds() {
      // Ids come from the hash of each row's notification UUID, so a row keeps its id across
      // re-queries.
      return true;
   }

	/**
	 * Determines if the cursor is 'valid' for use.
	 * 
	 * @return {@code true} if the cursor has been requested and its state is ready/valid
	 */
   private boolean isCursorValid() {
	   // A closed cursor counts as invalid. This covers the state after onDestroy, and also a
	   // failed re-query that leaves the previously closed cursor in place.
	   return (m_cursor != null && !m_cursor.isClosed());
   }
   
   @Override
   public int getCount() {
	// The count is 0 before the first refresh and whenever the last query failed.
	if(!isCursorValid()) return 0; // cursor has not been initialized yet 
      // Only show the first rows
      return Math.min(m_cursor.getCount(), WIDGET_ITEM_COUNT_LIMIT);
   }
   
   /**
    * moveToPosition returns false for a position outside the cursor, so out-of-range positions
    * also get id 0.
    */
   @Override
   public long getItemId(final int position) {
      //behaviour on empty cursor
      if (!isCursorValid() || !m_cursor.moveToPosition(position)) {
         return 0;
      }

      // We are guaranteed to have a non-null cursor.
      return NotificationProvider.getUuid(m_cursor).hashCode();
   }
   
   @Override
   public RemoteViews getLoadingView() {
      // A fresh layout on every call. The host shows it while rows load, and getViewAt returns it
      // whenever a row cannot be read.
      final RemoteViews rv = new RemoteViews(
         m_context.getPackageName(),
         R.layout.widget_loading
      );
      return rv;
   }
   
   @Override
   public RemoteViews getViewAt(final int position) {
	// The shared cursor is repositioned here before decoding the row, so the read always matches
	// the requested position.
	if(!isCursorValid() || !m_cursor.moveToPosition(position)) {
		return getLoadingView(); // cursor not ready or empty. Return loading view
	}

	// We are guaranteed to have a non-null cursor.
      final XPushGCMPayloadInfo notification = NotificationProvider.getNotification(m_cursor);
      // A row the provider cannot decode into a payload shows the loading layout rather than an
      // empty row.
      if (notification == null) {
         // We shouldn't expect this; show the loading view instead
         return getLoadingView();
      } else {
         return buildRemoteViews(notification);
      }
   }
   
   @Override
   public void onDataSetChanged() {
      s_logger.log(
         Level.FINE, 
         LOG_MSG_ON_DATASET_CHANGED, 
         new Object [] { m_iWidgetId }
      );
      
      // Clean up if we have a prior cursor
      try {
         // Closing failures are logged and swallowed so the re-query below still runs.
         if (m_cursor != null) {
            m_cursor.close();   
         }
      } catch(final Exception e) {
         s_logger.log(Level.SEVERE, getWidgetMessage(ERROR_MSG_CLOSE_CURSOR), e);
      }
      
      // This method is executed in the context of the widget host, so pretend to be the
      // widget host while creating a cursor
      final long identityToken = Binder.clearCallingIdentity();
      // The calling identity cleared just above makes the provider query run as this app's process
      // rather than as the binder caller. The finally block restores it even when the query
      // throws.
      try {
         final ContentResolver contentResolver = m_context.getContentResolver();
         // Leaving these null means no selection and the provider's default ordering, which is the
         // ALL case.
         String sqlSelection = null;
         String [] sqlSelectionArgs = null;
         String sqlOrderBy = null;
         
         final SharedPreferences preferences = getSharedPreferencesForAppWidget(m_context, m_iWidgetId);
         // A missing preference defaults to ALL. An unknown stored name makes valueOf throw
         // IllegalArgumentException, which the catch below logs, leaving the cursor as it was.
         final NotificationWidgetFilter filter = NotificationWidgetFilter.valueOf(preferences.getString(NotificationWidget.WIDGET_FILTER, NotificationWidgetFilter.ALL.name()));
         switch (filter) {
            case FLAGS:
               // Matches the nine follow-up push types listed in
               // SQL_NOTIFICATION_FLAGS_SELECTION_ARGS, newest timestamp first.
               sqlSelection = SQL_NOTIFICATION_FLAGS_SELECTION;
               sqlSelectionArgs = SQL_NOTIFICATION_FLAGS_SELECTION_ARGS;
               sqlOrderBy = NotificationTable.Columns.TIMESTAMP + " DESC";
               break;
            case MEMBERSHIP:
               // Selects rows of the membership-changed push type only. Control then falls into
               // ALL and default, which set nothing more, so sqlOrderBy stays null.
               sqlSelection = NotificationTable.Columns.TYPE.getColumnName() + "=?";
               sqlSelectionArgs = new String [] { XNotificationGroup.CONVERSATION_MEMBERSHIP_CHANGED.getPushType() };
            case ALL:
            default: // Fall through and do nothing
         }
         
         // If the query throws, m_cursor keeps the cursor closed above, so isCursorValid is false
         // and the list shows zero rows.
         m_cursor = NotificationProvider.INSTANCE.getNotifications(contentResolver, sqlSelection, sqlSelectionArgs, sqlOrderBy);
      } catch (final Exception e) {
         s_logger.log(Level.SEVERE, getWidgetMessage(ERROR_MSG_REQUERY), e);
      } finally {
         Binder.restoreCallingIdentity(identityToken);
      }
   }
   
   /**
    * Builds per-widget preference file names. For widget id 7, the name is the package name
    * followed by _preferences_7.
    */
   private static final String PREFS_WIDGET_FILTER_KEY = "_preferences_";
   /**
    * Key under which each widget's preferences store a NotificationWidgetFilter name.
    */
   public static final String WIDGET_FILTER = "filter";
   
   public static String getSharedPreferencesNameForAppWidget(final Context context, final int iWidgetId) {
      return context.getPackageName() + PREFS_WIDGET_FILTER_KEY + iWidgetId;
   }
   
   /**
    * One private preferences file per widget id, so each widget instance keeps its own filter.
    */
   public static SharedPreferences getSharedPreferencesForAppWidget(final Context context, final int iWidgetId) {
      return context.getSharedPreferences(getSharedPreferencesNameForAppWidget(context, iWidgetId), Context.MODE_PRIVATE);
   }
   
   @Override
   public void onDestroy() {
      s_logger.log(
         Level.FINE, 
         LOG_MSG_ON_DESTROY, 
         new Object [] { m_iWidgetId }
      );

      // Clean-up (cursor).
      try {
         // The field is not cleared after closing. Later reads see a closed cursor, which
         // isCursorValid rejects.
         if(m_cursor != null) {
            m_cursor.close();
         }
      } catch(final Exception e) {
         s_logger.log(Level.SEVERE, getWidgetMessage(ERROR_MSG_CLOSE_CURSOR), e);
      }
   }
   
   private RemoteViews buildRemoteViews(final XPushGCMPayloadInfo notification) {
      final String sPackageName = m_context.getPackageName();
      final RemoteViews rv = new RemoteViews(sPackageName, R.layout.widget_notification_row);
      
      /* Determine Header */
      String sHeader = null;
      final XNotificationGroup type = notification.PushType;
      // Picks the header format string by push type. Because this is a switch on an enum, a null
      // PushType throws NullPointerException here.
      switch(type) {
         case CONFERENCE_STARTED: 
            sHeader = m_context.getString(R.string.widget_notification_conference_started, notification.ConversationName);
            break;
         case CONVERSATION_MEMBERSHIP_CHANGED:
            final String sTmp = m_context.getString(R.string.titlebar_conversation);
            // When the payload has no social definition name, the generic conversation title
            // string is used instead.
            sHeader = m_context.getString(R.string.widget_notification_conversation_membership_changed, notification.SourceUserDisplayName, notification.SocialDefinitionName != null ? notification.SocialDefinitionName : sTmp);
            break;
         case CONVERSATION_POST:
            sHeader = m_context.getString(R.string.widget_notification_conversation_post, notification.SourceUserDisplayName);
            break;
         case DOCUMENT_CREATED:
            sHeader = m_context.getString(R.string.widget_notification_document_created, notification.SourceUserDisplayName);
            break;
         case FOLLOWUP_OPENED_FYI:
            sHeader = m_context.getString(R.string.widget_notification_flags_fyi_assigned_by, notification.FollowupAssignerDisplayName);
            break;
         case FOLLOWUP_OPENED_PR:
            sHeader = m_context.getString(R.string.widget_notification_flags_reply_assigned_by, notification.FollowupAssignerDisplayName);
            break;
         case FOLLOWUP_OPENED_PRU:
            sHeader = m_context.getString(R.string.widget_notification_flags_urgent_assigned_by, notification.FollowupAssignerDisplayName);
            break;
         case FOLLOWUP_CLOSED_ASSIGNEE_FYI:
            sHeader = m_context.getString(R.string.widget_notification_flags_fyi_cleared_by, notification.SourceUserDisplayName);
            break;
         case FOLLOWUP_CLOSED_ASSIGNEE_PR:
            sHeader = m_context.getString(R.string.widget_notification_flags_reply_cleared_by, notification.SourceUserDisplayName);
            break;
         case FOLLOWUP_CLOSED_ASSIGNEE_PRU:
            sHeader = m_context.getString(R.string.widget_notification_flags_urgent_cleared_by, notification.SourceUserDisplayName);
            break;
         // Assigner-closed and assignee-closed follow-ups share the same "cleared by" strings.
         case FOLLOWUP_CLOSED_ASSIGNER_FYI: 
            sHeader = m_context.getString(R.string.widget_notification_flags_fyi_cleared_by, notification.SourceUserDisplayName);
            break;
         case FOLLOWUP_CLOSED_ASSIGNER_PR:
            sHeader = m_context.getString(R.string.widget_notification_flags_reply_cleared_by, notification.SourceUserDisplayName);
            break;
         case FOLLOWUP_CLOSED_ASSIGNER_PRU:
            sHeader = m_context.getString(R.string.widget_notification_flags_urgent_cleared_by, notification.SourceUserDisplayName);
            break;
         default:
            // Fall through and do nothing
      }
      // Types with no case above leave sHeader null, and the header view is removed with GONE.
      if ( sHeader != null ) {
         rv.setTextViewText(R.id.osn_widget_notification_header_type, sHeader);
         rv.setViewVisibility(R.id.osn_widget_notification_header_type, View.VISIBLE);
      } else {
         rv.setViewVisibility(R.id.osn_widget_notification_header_type, View.GONE);
      }
      
      /* Fill out remaining view elements */
      rv.setTextViewText(R.id.osn_author_name, notification.SourceUserDisplayName);
      
      // A payload without PushDate is shown as if it arrived now, so the relative time is computed
      // from the current time.
      final Date date = notification.PushDate != null ? notification.PushDate : new Date();
      rv.setTextViewText(R.id.osn_time, DateUtil.getNotificationWidgetTimeAgo(m_context, date.getTime()));
      rv.setTextViewText(R.id.osn_widget_notification_header_conversation, notification.ConversationName);
      
      
      // Populate notification chat text
      rv.setTextViewText(R.id.osn_post_content, notification.ChatText);
      // Blank chat text collapses the content view rather than leaving an empty gap.
      rv.setViewVisibility(R.id.osn_post_content, StringUtil.isBlank(notification.ChatText) ? View.GONE : View.VISIBLE);
      
      // Profile image
      final XObjectID userProfileImageId = notification.SourceUserProfileImageID;
      final XObjectID userScaledImageId = notification.SourceUserScaledImageID;
      final boolean bSourceUserIsOutsider = notification.SourceUserIsOutsider;
      // With the outsider feature on, outsiders always get the outsider placeholder and no avatar
      // file is read.
      if(FeatureFlag.OUTSIDERS.Enabled && bSourceUserIsOutsider) {
         rv.setImageViewResource(R.id.osn_image_avatar, ImagePlaceholder.OUTSIDER_LIST.getResourceId());
      } else {
         final Bitmap bm = getAvatarImage(
            notification.HiveHash, 
            notification.TargetUserID, 
            userScaledImageId,
            userProfileImageId);
         // No avatar file could be read or decoded, so the generic user placeholder is shown.
         if (bm == null) {
            rv.setImageViewResource(R.id.osn_image_avatar, ImagePlaceholder.USER_LIST.getResourceId());
         } else {
            rv.setImageViewBitmap(R.id.osn_image_avatar, bm);
         }
      }

      // Create OSN Intent from notification payload (build URI and pass to Application)
      final Intent fillInIntent = new Intent();
      // The URI travels as an extra under osn.intent.notification.uri. The host merges this
      // fill-in intent into the list's click template when the row is tapped.
      final Uri uri = buildUri(notification);
      fillInIntent.putExtra("osn.intent.notification.uri", uri);
      rv.setOnClickFillInIntent(R.id.osn_widget_foo, fillInIntent);
      
      return rv;
   }
   
   private Bitmap getAvatarImage(
         final String hiveHash, 
         final XObjectID userId, 
         final XObjectID userScaledImageId,
         final XObjectID userProfileImageId) {
      // With neither image id present there is nothing to look up, and the caller falls back to
      // the placeholder.
      final boolean bIsAbsentProfileImage = (userScaledImageId == null && userProfileImageId == null);
      if (bIsAbsentProfileImage) {
         return null;
      }

      Bitmap bm = null;
      // A missing id is passed to the file lookup as 0.
      final long userScaleImageIdLong = userScaledImageId != null ? userScaledImageId.toLong() : 0;
      final long userProfileImageIdLong = userProfileImageId != null ? userProfileImageId.toLong() : 0;


      // Use profile image if it exists. Use scaled if there's no profile image
      final File profileImageFile = ApplicationFileSystem.getAvatarImageFile(hiveHash, userId.toLong(), userProfileImageIdLong);
      // The profile image is tried first. decodeFile returns null for a file it cannot decode,
      // which sends control to the scaled-image fallback.
      if ( profileImageFile != null && profileImageFile.exists() ) {
         final BitmapFactory.Options options = getDecodeOptions();
         bm = BitmapFactory.decodeFile(profileImageFile.getPath(), options);
      }

      // Reached when the profile file is missing or undecodable. The scaled image id then selects
      // the file.
      if (bm == null) {
         final File avatarFile = ApplicationFileSystem.getAvatarImageFile(hiveHash, userId.toLong(), userScaleImageIdLong);
         if (avatarFile != null && avatarFile.exists()) {
            final BitmapFactory.Options options = getDecodeOptions();
            bm = BitmapFactory.decodeFile(avatarFile.getPath(), options);
         }
      }
      return bm;
   }
   
   /**
    * A fresh options object per decode, asking for a full decode rather than bounds only.
    */
   private BitmapFactory.Options getDecodeOptions() {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferQualityOverSpeed = true;
      options.inJustDecodeBounds = false;
      return options;
   }
   
   /**
    * For example, widget id 7 gives "[Widget] [id=7] Unable to re-query notification URI".
    * MessageFormat applies locale grouping, so id 1234 may print as 1,234.
    */
   private String getWidgetMessage(final String message) {
      return MessageFormat.format(message, new Object[]{m_iWidgetId});
   }

   /**
    * Nine follow-up push types bound in order to the nine placeholders of the FLAGS selection.
    */
   private static final String [] SQL_NOTIFICATION_FLAGS_SELECTION_ARGS = {
      XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNEE_FYI.getPushType(),
      XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNEE_PR.getPushType(),
      XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNEE_PRU.getPushType(),
      XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNER_FYI.getPushType(),
      XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNER_PR.getPushType(),
      XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNER_PRU.getPushType(),
      XNotificationGroup.FOLLOWUP_OPENED_FYI.getPushType(),
      XNotificationGroup.FOLLOWUP_OPENED_PR.getPushType(),
      XNotificationGroup.FOLLOWUP_OPENED_PRU.getPushType()
   };
   /**
    * The placeholder count must equal the length of the argument array above, so adding a type
    * needs another question mark here.
    */
   private static final String SQL_NOTIFICATION_FLAGS_SELECTION =
      new StringBuilder(256)
         .append(NotificationTable.Columns.TYPE)
            .append(" IN (?,?,?,?,?,?,?,?,?)")
         .toString();
   
   /**
    * Chooses a target URI by push type. Each case tries its specific URI and falls back to opening
    * the conversation without a chat id. The final check after the switch repeats that fallback
    * for the default case.
    */
   private Uri buildUri(final XPushGCMPayloadInfo notification) {
      final ObjectType conversationType = ObjectType.findTypeById(notification.ConversationType);
      
      Uri uri = null;
      final XNotificationGroup type = notification.PushType;
      switch(type) {
         // First tries to open the conversation at the conference's chat. If no URI comes back, it
         // retries with a null chat id.
         case CONFERENCE_STARTED:
            uri = UriBuilder.buildUriForOpenConversation(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  notification.ChatID);
            
            // Fallback connects us into the conversation
            if ( uri == null ) {
               uri = UriBuilder.buildUriForOpenConversation(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  null);
            }
            break;
         case CONVERSATION_MEMBERSHIP_CHANGED: // connect UX into conversation
         case CONVERSATION_POST:
            uri = UriBuilder.buildUriForOpenConversation(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  notification.ChatID);
            
            if ( uri == null ) {
               uri = UriBuilder.buildUriForOpenConversation(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  null);
            }
            break;
         case DOCUMENT_CREATED: // open document
            // Passes the document and version fields so the document opens directly. A null result
            // falls back to the conversation.
            uri = UriBuilder.buildUriForOpenDocument(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  notification.DocumentID,
                  notification.DocumentName,
                  notification.VersionContentMimeType,
                  notification.VersionID,
                  notification.VersionNumber,
                  notification.VersionContentLength,
                  notification.VersionPageCount);
            if ( uri == null ) {
               uri = UriBuilder.buildUriForOpenConversation(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  null);
            }
            break;
         case FOLLOWUP_OPENED_FYI:
         case FOLLOWUP_OPENED_PR:
         case FOLLOWUP_OPENED_PRU:
         case FOLLOWUP_CLOSED_ASSIGNEE_FYI:
         case FOLLOWUP_CLOSED_ASSIGNEE_PR:
         case FOLLOWUP_CLOSED_ASSIGNEE_PRU:
         case FOLLOWUP_CLOSED_ASSIGNER_FYI:
         case FOLLOWUP_CLOSED_ASSIGNER_PR:
         case FOLLOWUP_CLOSED_ASSIGNER_PRU:
            // Every follow-up type opens the flags view for the hive and target user, with the
            // conversation as fallback.
            uri = UriBuilder.buildUriForOpenFlags(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID);
            if ( uri == null ) {
               uri = UriBuilder.buildUriForOpenConversation(
                  0,
                  notification.HiveHash, 
                  notification.TargetUserID, 
                  notification.ConversationID, 
                  conversationType, 
                  notification.ConversationName, 
                  null);
            }
            break;
         // Other types leave uri null, so the check below opens the conversation.
         default: // On non-specific selection, just go to the conversation
         	break;
      }

      // This last attempt can itself return null, in which case the fill-in intent carries a null
      // URI extra.
      if ( uri == null ) {
    	  uri = UriBuilder.buildUriForOpenConversation(
    			  0,
    			  notification.HiveHash, 
    			  notification.TargetUserID, 
    			  notification.ConversationID, 
    			  conversationType, 
    			  notification.ConversationName, 
    			  null);
      }
      
      return uri;
   }
}

/*
 * Turns push payloads, and flag payloads built locally from a chat, into Android notifications
 * after checking account and quiet-hour preferences. handleNotification picks a handler, a
 * preference key and an integer notification ID from the push type, then hands the payload to the
 * handler through the system NotificationManager. The private hash overloads derive those IDs from
 * hive hash, target user, a HashType and an optional object ID. onConferenceEnded recomputes the
 * same ID to cancel a notification, so the hash inputs used when posting and when cancelling must
 * stay in step. Download progress and failure notifications get their IDs from the DOWNLOAD hash.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.cache.AccountPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.application.preferences.AccountPreference;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserProfileInfoTable;
import com.oracle.ccs.mobile.android.facade.HiveFacade;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.widgets.TimeRangePreference;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * <p>
 * The Notification Facade should be used as the main access point for
 * manipulating or working with notifications within this application.
 * </p>
 *
 */
public final class NotificationFacade {

	/**
	 * java.util.logging patterns filled in with the push type as {0}; the doubled single quotes
	 * print one literal quote around the value.
	 */
	private static final String	GCM_PAYLOAD_UNKNOWN_TYPE_MSG	= "[Notification] Cannot handle the unknown GCM payload type of ''{0}''";
	private static final String	NOTIFICATION_IMPL_MISSING		= "[Notification] Unable to create a concrete notification handler for ''{0}''";
	private static final String	NOTIFICATION_PREFERENCE_DISABLED	= "[Notification] Notification of type ''{0}'' is disabled or not handled; no notification will be generated.";

	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/**
	 * Writes through CloudMessaging's log, a separate trace from s_logger; both are used side by
	 * side in this class.
	 */
	private static void log(String s){
		CloudMessaging.log(s);
	}

	/**
	 * Application-wide preferences, read only for the quiet-hour settings; per-account settings
	 * come from AccountPreferencesCache instead.
	 */
	private static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();



	/**
	 * Only static members exist, so instances are never needed.
	 */
	private NotificationFacade(){
	}

	/**
	 * <p>
	 * All incoming and welvatec preference allowed notification will have to go through this method.
	 * </p>
	 * @param payload of the information
	 */
	public static void handleNotification(XPushGCMPayloadInfo payload) {
		// Logs before the null guard, so a null payload is reported as "null" rather than failing
		// here.
		log("handleNotification!="+(payload==null?"null":payload.PushType));
		if (payload != null && payload.PushType != null) {

			AccountPreference preference	= null;
			int hash						= 0;
			PayloadNotification notification = null;


			// Each known type sets a preference key, a notification ID and a handler together; any
			// other type leaves all three unset. CONVERSATION_POST hashes with
			// HashType.CONFERENCE, which is the ID onConferenceEnded cancels. Favourite posts use
			// CONVERSATION, giving a different ID for the same conversation.
			switch (payload.PushType) {
			case CONVERSATION_POST:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_POSTS;
				hash			= NotificationFacade.hash(
						payload.HiveHash,
						payload.TargetUserID, HashType.CONFERENCE,
						payload.ConversationID);
				notification	= new ConversationNotification();
				break;

			case FAVORITE_CONVERSATION_POST:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FAVORITE_POSTS;
				hash			= NotificationFacade.hash(
						payload.HiveHash,
						payload.TargetUserID, HashType.CONVERSATION,
						payload.ConversationID);
				notification	= new ConversationNotification();
				break;

			case CONVERSATION_MEMBERSHIP_CHANGED:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_CONVERSATION_MEMBERSHIP;
				hash			= NotificationFacade.hash(
						payload.HiveHash,
						payload.TargetUserID, HashType.CONVERSATION_MEMBERSHIP,
						payload.ConversationID);
				notification	= new MembershipNotification();
				break;

			case FOLLOWUP_OPENED_FYI:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_FYI;
				// No chat ID is hashed here, so every FYI flag for one hive and user gets the same
				// notification ID.
				hash			= NotificationFacade.hash(payload.HiveHash, payload.TargetUserID, HashType.FLAG_FYI);
				notification	= new FlagAssignedNotification();
				break;

			case FOLLOWUP_OPENED_PRU:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_URGENT;
				// Urgent flags add the chat ID, so each flagged chat gets its own ID.
				hash			= NotificationFacade.hash(payload.HiveHash, payload.TargetUserID, HashType.FLAG_URGENT, payload.ChatID);
				notification	= new FlagAssignedNotification();
				break;

			case FOLLOWUP_OPENED_PR:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_REPLY;
				// As with FYI, reply flags share one ID per hive and user.
				hash			= NotificationFacade.hash(payload.HiveHash, payload.TargetUserID, HashType.FLAG_REPLY);
				notification	= new FlagAssignedNotification();
				break;

			case FOLLOWUP_CLOSED_ASSIGNER_FYI:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_CLEAR_FYI;
				// All three cleared-flag variants use FLAG_CLEARED plus the chat ID, so they
				// resolve to the same ID for a given chat.
				hash			= NotificationFacade.hash(payload.HiveHash, payload.TargetUserID, HashType.FLAG_CLEARED, payload.ChatID);
				notification	= new FlagClearedNotification();
				break;

			case FOLLOWUP_CLOSED_ASSIGNER_PRU:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_CLEAR_URGENT;
				hash			= NotificationFacade.hash(payload.HiveHash, payload.TargetUserID, HashType.FLAG_CLEARED, payload.ChatID);
				notification	= new FlagClearedNotification();
				break;

			case FOLLOWUP_CLOSED_ASSIGNER_PR:
				preference		= AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_CLEAR_REPLY;
				hash			= NotificationFacade.hash(payload.HiveHash, payload.TargetUserID, HashType.FLAG_CLEARED, payload.ChatID);
				notification	= new FlagClearedNotification();
				break;

			default:
				// The handler stays null here, so the SEVERE log below is written too and nothing
				// is shown.
				s_logger.log(Level.WARNING, GCM_PAYLOAD_UNKNOWN_TYPE_MSG, payload.PushType);
				break;

			}

			// check for null and do not send a notification
			if (notification == null) {
				s_logger.log(Level.SEVERE, NOTIFICATION_IMPL_MISSING, payload.PushType);
			} else {
				// Preferences are looked up for the hive and target user named in the payload, not
				// the signed-in account.
				AccountPreferencesCache cache = AccountPreferencesCache.getPreferences(payload.HiveHash, payload.TargetUserID.toLong());
				// Every case that sets a handler also sets a preference. The null check only
				// guards the disabled path, which is logged as a warning.
				if (preference != null && isNotificationEnabled(preference, cache)) {
					log("getNotificationService");
					final NotificationManager	service = (NotificationManager) GlobalContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// The hash computed above becomes the ID the handler posts under, so a later
					// payload with the same key fields reuses that ID.
					notification.handlePayload(hash, service, payload);
				} else {
					s_logger.log(Level.WARNING, NOTIFICATION_PREFERENCE_DISABLED, payload.PushType);
				}
			}
		}else{
			log("no payload return!)");
		}
	}


	/**
	 * method to build and show a local notification for a flag assigned to the current user
	 *
	 * @param flagType     a notification flag
	 * @param chatObject   the chat the flag was set on
	 * @param assignerUser the user who assigned the flag
	 * @param numberofFlag the flag badge count
	 */
	public static void handleFlagNotification(
			XFollowupType	flagType,
			XChatInfo		chatObject,
			XUserInfo		assignerUser,
			int numberofFlag) {

		// do not execute code if local notifications are turned off
		if (!FeatureFlag.LOCAL_NOTIFICATIONS.Enabled) {
			// With the feature flag off, no payload is built and nothing reaches
			// handleNotification.
			return;
		}


		//get the assignee object
		log("flag notification");
		// The signed-in hive and user become the payload's target and, below, the assignee, so the
		// preferences checked later belong to this user.
		XHiveInfo	hive = Welvatec.getHive();
		XUserInfo	user = Welvatec.getUser();
		XPushGCMPayloadInfo payload	= getPayload(hive, user, chatObject);

		// Maps the flag type to the matching FOLLOWUP_OPENED group, which in turn selects the
		// preference and hash in handleNotification. Unknown types fall back to FYI and log a
		// warning.
		switch (flagType) {
		case FOR_YOUR_INFORMATION:
			payload.PushType = XNotificationGroup.FOLLOWUP_OPENED_FYI;
			break;

		case PLEASE_REPLY_URGENT:
			payload.PushType = XNotificationGroup.FOLLOWUP_OPENED_PRU;
			break;

		case PLEASE_REPLY:
			payload.PushType = XNotificationGroup.FOLLOWUP_OPENED_PR;
			break;

		default:
			payload.PushType	= XNotificationGroup.FOLLOWUP_OPENED_FYI;
			s_logger.log(Level.WARNING, "The notification flag type of {0} is not known, defaulting to FYI", flagType);
			break;
		}

		// The badge count comes from the caller, and the follow-up date is the time this method
		// runs.
		payload.FollowupBadge	= numberofFlag;
		payload.FollowupDate	= new Date();
		payload.FollowupType	= flagType;

		payload.FollowupAssignerDisplayName			= assignerUser.DisplayName;
		payload.FollowupAssignerID					= assignerUser.ID;
		payload.FollowupAssignerName				= assignerUser.Name;
		payload.FollowupAssignerScaledImageID		= assignerUser.ScaledPictureID;
		payload.FollowupAssignerProfileImageID		= assignerUser.ProfilePictureID;

		payload.FollowupAssigneeDisplayName			= user.DisplayName;
		payload.FollowupAssigneeID					= user.ID;
		payload.FollowupAssigneeName				= user.Name;
		payload.FollowupAssigneeScaledImageID		= user.ScaledPictureID;
		payload.FollowupAssigneeProfileImageID		= user.ProfilePictureID;
		// Going through handleNotification applies the same quiet-hour and preference checks as a
		// pushed flag.
		handleNotification(payload);
	}

	/**
	 * The ID is derived from the document ID alone via the DOWNLOAD type. Progress is started
	 * before the object is returned to the caller.
	 */
	public static DownloadProgressNotification handleDownloadingNotification(XDocumentInfo info){
		final NotificationManager	service	= (NotificationManager) GlobalContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		final int id = hash(HashType.DOWNLOAD, info.ID);
		final DownloadProgressNotification notificationAPI = new DownloadProgressNotification(id, service, info);
		notificationAPI.start();
		return notificationAPI;
	}

	public static void handleFailedDownloadNotification(long conversationId,
			String fileName) {
		final NotificationManager	service	= (NotificationManager) GlobalContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same DOWNLOAD hash as progress notifications, but keyed on the conversation ID
		// wrapped as an XObjectID.
		final int id = hash(HashType.DOWNLOAD, XObjectID.valueOf(conversationId));
		new FailedDownloadNotification().notify(id, service, fileName);
	}

	public static void onFlagCleared() {
	}

	/**
	 * Recomputes the CONVERSATION_POST ID from the same hive hash, target user, CONFERENCE type
	 * and conversation ID, then cancels it. If any input differs from the posted payload, nothing
	 * is cancelled.
	 */
	public static void onConferenceEnded(String targetHiveHash, XObjectID targetUserID, XObjectID conversationID) {

		final NotificationManager	service	= (NotificationManager) GlobalContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		final int hash = hash(targetHiveHash, targetUserID, HashType.CONFERENCE, conversationID);
		service.cancel(hash);
	}



	/**
	 * <p>
	 * 	Returns {@literal true} if the OSN specific preference is not
	 * <strong>disabled</strong> for the account and quiet hours are not active; {@literal false} otherwise.
	 * </p>
	 * @param accountPreference the specific preference to check
	 * @param accountPreferencesCache the preferences of the target account
	 * @return {@literal true} if the {@link AccountPreference} is allowed; {@literal false} otherwise.
	 */
	private static boolean isNotificationEnabled(AccountPreference accountPreference, AccountPreferencesCache accountPreferencesCache) {
		// Logs the specific preference's raw value before any gating, so the log can show true
		// even when the method returns false.
		log("isEnabled["+accountPreference.name()+"]=" + accountPreferencesCache.getBoolean(accountPreference));

		// check if quiet hours are enabled
		if (s_applicationPreferencesCache.getBoolean(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_ENABLED)) {

			// get the time values
			int	start	= s_applicationPreferencesCache.getInteger(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_START);
			int	end		= s_applicationPreferencesCache.getInteger(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_QUIET_END);
			// Start and end are read as integers and interpreted only by TimeRangePreference.
			if (TimeRangePreference.isDuringQuietHours(start, end)) {

				// check for debugging logging
				if (s_logger.isLoggable(Level.FINE)) {
					Date now	= new Date();
					Date from	= TimeRangePreference.getCalendar(start).getTime();
					Date to		= TimeRangePreference.getCalendar(end).getTime();
					s_logger.log(Level.FINE, "[Notification] The current time of ''{0}'' falls between the quiet hours of {1} and {2}; no notifications will be sent", new Object[] { now, from, to });
				}
				return false;
			}
		}
		// The master switch overrides every per-type preference for that account.
		boolean enabled = accountPreferencesCache.getBoolean(AccountPreference.OSN_PREFERENCE_NOTIFICATION_ENABLE);
		log("isEnabledOSN_PREFERENCE_NOTIFICATION_ENABLE="+enabled);
		if(!enabled){
			log(" per account notification disabled");
			return false;
		}
		// get the preference value as we are not during quiet hours
		return accountPreferencesCache.getBoolean(accountPreference);
	}

	/**
	 * Generates the hash codes used to keep track of any particular
	 * notification.  This should <strong>not</strong>
	 * change unless the key fields change accordingly.
	 */
	private static int hash(String hiveHash, XObjectID targetUserID) {
		// Polynomial combine with multiplier 37. For example, with a hive hash whose hashCode is
		// 97: 37*37 = 1369, plus 97 gives 1466, then 37*1466 = 54242 plus the user ID's hash.
		// Overflow wraps silently.
		int hash = 37;
		hash = 37 * hash + hiveHash.hashCode();
		hash = 37 * hash + targetUserID.hashCode();
		// A negative result is flipped to make the ID non-negative.
		return hash < 0 ? hash * -1 : hash;
	}

	private static int hash(String hiveHash, XObjectID targetUserID, HashType type) {
		// Builds on the two-field hash, so the type-specific IDs all share the hive and user
		// prefix.
		int hash = hash(hiveHash, targetUserID);
		hash = 37 * hash + type.hashCode();
		return hash < 0 ? hash * -1 : hash;
	}

	private static int hash(String hiveHash, XObjectID targetUserID, HashType type, XObjectID objectId) {
		int hash	= hash(hiveHash, targetUserID, type);
		// A null object ID leaves the value equal to the three-argument hash, so those payloads
		// collide with the type-only ID.
		if (objectId != null) {
			hash	= 37 * hash + objectId.hashCode();
		}

		return hash < 0 ? hash * -1 : hash;
	}

	private static int hash(HashType type, XObjectID uniqueObjectId) {
		// No hive or user is part of this hash, so the ID depends only on the type and the object
		// ID.
		int hash = 37;
		hash = 37 * hash + type.hashCode();
		hash = 37 * hash + uniqueObjectId.hashCode();
		return hash < 0 ? hash * -1 : hash;
	}

	/**
	 * Fills only the hive fields and the target-user fields. Callers add the source, chat and
	 * follow-up data.
	 */
	private static XPushGCMPayloadInfo getPayload(XHiveInfo hive, XUserInfo user){
		XPushGCMPayloadInfo payload	= new XPushGCMPayloadInfo();

		payload.HiveName			= hive.Name;
		// The hive hash comes from HiveFacade and is the value later used in the notification ID
		// and the preferences lookup.
		payload.HiveHash			= HiveFacade.getHash(hive);
		payload.HiveScaledImageID	= hive.ScaledPictureID;
		payload.HiveProfileImageID	= hive.ProfilePictureID;

		payload.TargetUserDisplayName		= user.DisplayName;
		payload.TargetUserID				= user.ID;
		payload.TargetUserName				= user.Name;
		payload.TargetUserScaledImageID		= user.ScaledPictureID;
		payload.TargetUserProfileImageID	= user.ProfilePictureID;
		payload.TargetUserIsOutsider		= user.IsOutsider;

		return payload;
	}

	private static XPushGCMPayloadInfo getPayload(XHiveInfo hive, XUserInfo user, XChatInfo chat){

		// The chat's author fills both the source-user fields and the chat-creator fields below.
		XPushGCMPayloadInfo payload					= getPayload(hive, user);

		XObjectID authorId				= MemberFacade.getAuthorId(chat);
		XObjectID authorScaledImageId	= MemberFacade.getAuthorScaledImageId(chat, null);
		// Uses the fallback lookup below rather than MemberFacade directly, because the author's
		// profile image may be missing from the chat.
		XObjectID	authorProfileImageId = getAuthorProfileImageId(chat);

		String authorDisplayName		= MemberFacade.getAuthorDisplayName(chat);
		String authorLoginName			= MemberFacade.getAuthorDisplayName(chat);

		payload.SourceUserID				= authorId;
		payload.SourceUserScaledImageID		= authorScaledImageId;
		payload.SourceUserProfileImageID	= authorProfileImageId;
		payload.SourceUserDisplayName		= authorDisplayName;
		payload.SourceUserName			= authorDisplayName;
		payload.SourceUserIsOutsider	= MemberFacade.isAuthorOutsider(chat);

		payload.ChatCreatorDisplayName		= authorDisplayName;
		payload.ChatCreatorID				= authorId;
		payload.ChatCreatorScaledImageID	= authorScaledImageId;
		payload.ChatCreatorProfileImageID	= authorProfileImageId;
		payload.ChatCreatorName				= authorLoginName;

		payload.ChatDate				= chat.CreatedTimestamp;
		payload.ChatID					= chat.ID;
		payload.ChatParentID			= chat.TopLevelChatID;
		payload.ChatText				= chat.PlainText;
		payload.ChatType				= chat.Type;
		payload.ChatCommentOnChatID		= chat.CommentOnID;

		payload.ConversationID			= chat.ConversationID;
		payload.ConversationName		= chat == null ? null : chat.ConversationName;
		payload.ConversationType		= chat.ConversationObjectType;

		// version associated object
		if ((chat.AssociatedArtifactInfo != null) && (chat.AssociatedArtifactInfo instanceof XVersionInfo)) {
			XVersionInfo version = (XVersionInfo)chat.AssociatedArtifactInfo;

			payload.DocumentID					= version.ParentID;
			payload.DocumentName				= version.ContentName;
			payload.DocumentType				= null;

			payload.VersionContentLength		= version.ContentLength;
			payload.VersionContentMimeType		= version.ContentMimeType;
			payload.VersionCreatorDisplayName	= payload.ChatCreatorDisplayName;
			payload.VersionCreatorID			= payload.ChatCreatorID;
			payload.VersionCreatorName			= payload.ChatCreatorName;
			payload.VersionCreatorScaledImageID	= payload.ChatCreatorScaledImageID;
			payload.VersionCreatorProfileImageID	= payload.ChatCreatorProfileImageID;

			payload.VersionID					= version.ID;
			payload.VersionNumber				= version.VersionNumber;
			payload.VersionPageCount			= version.NumberOfPages;
		}



		return payload;
	}

	/**
	 * <p>
	 *   Retrieves the profile image ID of the user who is the author of the provided
	 *   {@link XObjectInfo}; may return {@literal null} if the information is not available.
	 * </p>
	 * @param info containing the author ID
	 * @return the profile image ID of the author; may be {@literal null}
	 */
	private static XObjectID getAuthorProfileImageId(XObjectInfo info) {
		// Tries three sources in turn: MemberFacade, then the user-profile content provider row,
		// then the user-info row. An ID that is null or not above zero counts as missing.
		XObjectID authorId			= MemberFacade.getAuthorProfileImageId(info);
		if ((authorId == null) || (authorId.toLong() <= 0)) {
			// The author ID is read outside the try block, so a failure there is not caught by the
			// handlers below.
			long longAuthorId	= MemberFacade.getAuthorId(info).toLong();
			try {
				Cursor authorCursor	= GlobalContext.getContext().getContentResolver().query(XObjectContentUri.X_USER_PROFILE_INFO.getUri(longAuthorId), null, null, null, null);
				// Only the first row is read. An empty cursor leaves the value unchanged for the
				// next fallback.
				if (authorCursor.getCount() > 0) {
					authorCursor.moveToFirst();
					authorId	= XObjectID.valueOf(authorCursor.getLong(authorCursor.getColumnIndex(XUserProfileInfoTable.Columns.PROFILE_IMAGE_ID.getColumnName())));
				}
				authorCursor.close();
			} catch (Exception ex) {
				// On failure the previous value is kept and the second lookup is still attempted.
				s_logger.log(Level.SEVERE, "[Notification] Unable to get the profile image ID from the XUserProfileInfo table", ex);
			}
			// Reached only when the profile table gave nothing usable. It reads PROFILE_PICTURE_ID
			// from the user-info table instead.
			if ((authorId == null) || (authorId.toLong() <= 0)) {
				try {
					Cursor authorCursor	= GlobalContext.getContext().getContentResolver().query(XObjectContentUri.X_USER_INFO.getUri(longAuthorId), null, null, null, null);
					if (authorCursor.getCount() > 0) {
						authorCursor.moveToFirst();
						authorId	= XObjectID.valueOf(authorCursor.getLong(authorCursor.getColumnIndex(XUserInfoTable.Columns.PROFILE_PICTURE_ID.getColumnName())));
					}
					authorCursor.close();
				} catch (Exception ex) {
					s_logger.log(Level.SEVERE, "[Notification] Unable to get the profile image ID from the XUserInfo table", ex);
				}
			}
		}
		// May still be null or non-positive if all three sources fail.
		return authorId;
	}

	/**
	 * <p>
	 *   Determines if the provided {@link XPushGCMPayloadInfo} has an associated
	 *   document or not.  This information is useful for knowing if a notification
	 *   has an additional action to retrieve or handle data.
	 * </p>
	 * @param payload to inspect
	 * @return {@literal true} if the {@link XPushGCMPayloadInfo} has an associated document; {@literal false} otherwise.
	 */
	private static boolean hasAssociatedDocument(XPushGCMPayloadInfo payload) {
		// cannot validate a null payload data
		if (payload == null) {
			return false;
		}
		// DocumentID is set by getPayload only when the chat carries a version artifact, so this
		// reports whether that branch ran or the push supplied one.
		return (payload.DocumentID != null);
	}
}

/*
 * Holds the request code, the bit mask, the intent action and category names, and the string keys
 * that the app's components use to put and read Intent extras. Every value is a compile-time
 * String or int constant. A sender and a receiver exchange a value only when both use the same key
 * string. So the string, not the Java name, is what must stay fixed. Keys fall under several
 * prefixes, mainly oracle.wcc.intent.extra, osn.intent and oracle.intent.extra.
 */
package com.oracle.ccs.mobile.android.application;

/**
 * Fields declared in an interface are implicitly public, static and final. So constants written as
 * public final behave exactly like those written as public static final. They can be reached
 * through the interface name or by implementing the interface.
 */
public interface IIntentCode {

    /**
     * The value fits in the lower 16 bits: 0x0000B8E7 & LOWER_BITS is 0xB8E7, the same number. So
     * masking a code with LOWER_BITS leaves this one unchanged. A new request code with the same
     * value could not be told apart from this one.
     */
    public final int REQUEST_LOGIN_RESULT = 0x0000B8E7;  // Uniquely identifies a login request: never re-use these
    /**
     * Masking keeps only bits 0 to 15. For example, 0x0001B8E7 & LOWER_BITS gives 0xB8E7, which
     * equals REQUEST_LOGIN_RESULT, so a code carrying extra high bits still matches after masking.
     */
    public final int LOWER_BITS = 0x0000FFFF;             // Used to extract the lower 16 bits

    public static final String INTENT_EXTRA_SHOW_FOLDER_PICKER = "intent.extra.show.folder.picker";
    /**
     * The suppression covers only the declaration it annotates. This key, like the username key
     * below and the list view mode key, has a short value without the package-style prefix that
     * most other keys here use.
     */
    @SuppressWarnings("IntentExtraStringWrongGetName")
    public static final String EXTRA_LOGIN_SERVER_URL = "login.serverUrl";
    @SuppressWarnings("IntentExtraStringWrongGetName")
    public static final String EXTRA_LOGIN_USERNAME = "login.username";
    public static final String EXTRA_LIST_VIEW_MODE = "extra.list_view_mode";
    public final String EXTRA_ACCOUNT_ID = "oracle.wcc.intent.extra.ACCOUNT_ID";
    public final String EXTRA_ACCOUNT = "oracle.wcc.intent.extra.ACCOUNT";
    public final String EXTRA_NOTIFICATION_ID = "oracle.wcc.intent.extra.NOTIFICATION_ID";
    public final String EXTRA_PUBLIC_LINK_ID = "oracle.wcc.intent.extra.PUBLIC_LINK_ID";
    public final String EXTRA_SWITCH_ACCOUNT = "oracle.wcc.intent.extra.SWITCH_ACCOUNT";
    public final String EXTRA_FOLDER_PATH = "oracle.wcc.intent.extra.FOLDER_PATH";
    public final String EXTRA_REQUEST_CONTEXT = "oracle.wcc.intent.extra.REQUEST_CONTEXT";
    public final String EXTRA_DISPLAY_TITLE = "oracle.wcc.intent.extra.DISPLAY_TITLE";
    public final String EXTRA_OFFLINE_MODE = "oracle.wcc.intent.extra.OFFLINE_MODE";
    public static final String EXTRA_CONTENT_ITEM = "oracle.wcc.intent.extra.CONTENT_ITEM";
    /**
     * The constant name and the key string are independent: this value repeats EXTRA_ inside the
     * string while most keys above do not. Renaming the Java field leaves intents built with the
     * same string readable, whereas editing the string stops old senders and new receivers from
     * matching.
     */
    public static final String EXTRA_PREVIEW_OBJECT = "oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT";
    public static final String EXTRA_ITEM_RESOURCE_ID = "oracle.wcc.intent.extra.ITEM_RESOURCE_ID";
    public static final String EXTRA_ITEM_ID = "oracle.wcc.intent.extra.ITEM_ID";
    public static final String EXTRA_FILE_REVISION_ID = "oracle.wcc.intent.extra.FILE_REVISION_ID";
    public static final String EXTRA_PREVIEW_BROWSED_FILE = "oracle.wcc.intent.extra.EXTRA_PREVIEW_BROWSED_FILE";
    public static final String EXTRA_VIEWING_PARENT_PROPERTIES =  "oracle.wcc.intent.extra.EXTRA_VIEWING_PARENT_PROPERTIES";
    public static final String EXTRA_PREVIEW_BROWSED_FOLDER_RESOURCE_ID = "oracle.wcc.intent.extra.PREVIEW_BROWSED_FOLDER_RESOURCE_ID";
    public static final String EXTRA_PROPERTIES_INITIAL_TAB_ID = "oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID";
    public static final String EXTRA_INVOKED_FROM_DAM = "oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM";
    public static final String EXTRA_INVOKED_FROM_DAM_COLLECTION = "oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION";
    public static final String EXTRA_PREVIEW_IS_PAGINATION_MODE = "oracle.wcc.intent.extra.EXTRA_PREVIEW_IS_PAGINATION_MODE";
    public static final String EXTRA_PREVIEW_BITMAP_PREVIEW_STATUS = "oracle.wcc.intent.extra.EXTRA_PREVIEW_BITMAP_PREVIEW_STATUS";
    public static final String EXTRA_PREVIEW_HTML5_URL = "oracle.wcc.intent.extra.EXTRA_PREVIEW_HTML5_URL";
    /**
     * This key uses the osn.intent prefix although it sits among the oracle.wcc keys. Its position
     * in the interface has no effect; only its string matters when the extra is read.
     */
    public final String INTENT_EXTRA_IS_TOP_LEVEL_CHAT = "osn.intent.conversation.is.top.level.chat";

    public final String EXTRA_PUBLIC_LINK_ITEM_ID = "oracle.wcc.intent.extra.PUBLIC_LINK_ITEM_ID";
    public final String EXTRA_PUBLIC_LINK_PASSWORD = "oracle.wcc.intent.extra.PUBLIC_LINK_PASSWORD";

    /**
     * Action strings, unlike extra keys, are set as the Intent's action and matched against the
     * action elements of intent filters. Any filter that lists one must carry the identical
     * string.
     */
    public final String ACTION_EXECUTE_LOGIN = "oracle.wcc.intent.action.EXECUTE_LOGIN";
    public final String ACTION_PRODUCT_TOUR = "oracle.wcc.intent.action.PRODUCT_TOUR";
    public final String ACTION_WHATS_NEW = "oracle.wcc.intent.action.WHATS_NEW";

    /**
     * This is a category name. For an implicit intent to resolve to an activity, every category
     * added to the intent must also be declared in that activity's filter.
     */
    public final String CATEGORY_HELP = "oracle.wcc.intent.category.HELP";

    // content / id for content resource
    public static final String EXTRA_CAAS_GUID = "oracle.wcc.intent.extra.EXTRA_CAAS_GUID";
    public static final String EXTRA_CAAS_ITEM = "oracle.wcc.intent.extra.EXTRA_CAAS_ITEM";
    public static final String EXTRA_CAAS_IS_CONTENT_ITEM = "oracle.wcc.intent.extra.EXTRA_CAAS_IS_CONTENT_ITEM";
    public static final String EXTRA_CAAS_ITEM_VARIATION_SET_ID = "oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID";

    // ensemble
    public static final String EXTRA_AF_ACTION = "oracle.wcc.intent.extra.AF_ACTION";
    public static final String EXTRA_AF_ACTION_LIST = "oracle.wcc.intent.extra.AF_ACTION_LIST";
    public static final String EXTRA_INVOKED_FROM_AR = "oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_AR";
    public static final String EXTRA_OFFLINE_THUMBNAIL_URI = "oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI";
    public static final String EXTRA_WORKFLOW_TASK_ID = "oracle.wcc.intent.extra.EXTRA_WORKFLOW_TASK_ID";
    public static final String EXTRA_PROFILE_ID = "oracle.wcc.intent.extra.EXTRA_PROFILE_ID";

    public static final String INTENT_EXTRA_REPOSITORY_CHANNELS = "oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_CHANNELS";
    public static final String INTENT_EXTRA_REPOSITORY_COLLECTIONS = "oracle.wcc.intent.extra.INTENT_EXTRA_REPOSITORY_COLLECTIONS";
    public static final String INTENT_EXTRA_TAGS = "oracle.wcc.intent.extra.INTENT_EXTRA_TAGS";
    public static final String INTENT_EXTRA_TARGET_COLLECTION_ID = "oracle.wcc.intent.extra.INTENT_EXTRA_TARGET_COLLECTION_ID";
    public final String INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID = "oracle.wcc.intent.extra.INTENT_EXTRA_AR_REPOSITORY_RESOURCE_ID";
    public final String INTENT_LINKING_EXISTING_FILE_TO_CONVERSATION = "osn.intent.INTENT_LINKING_EXISTING_FILE_TO_CONVERSATION";
	public final String INTENT_EXTRA_INDEXING_MONITOR = "oracle.wcc.intent.extra.INTENT_EXTRA_INDEXING_MONITOR";


    /**
     * OSN Intent
     */
    public static final String INTENT_ACTION_OSN_NOTIFICATION_CLICKED = "osn.intent.action.NOTIFICATION_CLICKED";
    /**
     * These action strings share the osn.intent.action prefix, but intent filters match actions by
     * the exact string. A filter for one of them does not match the others.
     */
    public static final String INTENT_ACTION_OSN_NOTIFICATION_CLEARED = "osn.intent.action.NOTIFICATION_CLEARED";
    public static final String INTENT_ACTION_OSN_NETWORK_CONNECTION_CHANGED = "osn.intent.action.NETWORK_CONNECTION_CHANGED";
    public static final String INTENT_ACTION_OSN_ACCOUNT_NOTIFICATION_PREFERENCES = "osn.intent.action.CCS_ACCOUNT_NOTIFICATION_PREFERENCES";
    public static final String INTENT_ACTION_OSN_LOGIN = "osn.intent.action.LOGIN";
    public static final String INTENT_ACTION_OSN_LOGOUT = "osn.intent.action.LOGOUT";
    public static final String INTENT_ACTION_OSN_NAVIGATION_MENU_REFRESH = "osn.intent.action.NAVIGATION_MENU_REFRESH";

    public final String INTENT_EXTRA_SCOPED_USERS_ADD = "osn.intent.scoped.user.ids.add";
    public final String INTENT_EXTRA_SCOPED_USERS_REMOVE = "osn.intent.scoped.user.ids.remove";
    public static final String INTENT_EXTRA_FILTER_ID = "osn.intent.list.filter.id";
    public final String INTENT_EXTRA_FILE_URIS = "osn.intent.file.uris";
    /**
     * This value begins with the FILE_URIS value. Extras are looked up by the exact key, so the
     * shared prefix never makes one key return the other's value.
     */
    public final String INTENT_EXTRA_FILE_NAMES = "osn.intent.file.uris.names";
    public final String INTENT_EXTRA_FILE_DESCRIPTIONS = "osn.intent.file.uris.descriptions";
    public final String INTENT_EXTRA_FROM_EDITOR = "osn.intent.src.editor";
    public static final String INTENT_EXTRA_GALLERY_ID = "osn.intent.gallery.id";

    public static final String INTENT_EXTRA_URI = "osn.intent.uri";
    public static final String INTENT_EXTRA_TITLE = "osn.intent.title";
    public static final String INTENT_EXTRA_GROUP_ID = "osn.intent.group.id";
    public static final String INTENT_EXTRA_GROUP_NAME = "osn.intent.group.name";
    public static final String INTENT_EXTRA_GROUP_IS_SUBGROUP = "osn.intent.group.is.subgroup";
    // when a group is being edited these are set depending on what is changed
    public static final String INTENT_EXTRA_GROUP_IMAGE_CHANGED = "osn.intent.group.image.changed";
    /**
     * The three CHANGED keys are separate entries. A receiver must check each one on its own to
     * learn which parts of the group were edited.
     */
    public static final String INTENT_EXTRA_GROUP_NAME_CHANGED = "osn.intent.group.name.changed";
    public static final String INTENT_EXTRA_GROUP_DESCRIPTION_CHANGED = "osn.intent.group.description.changed";

    public static final String INTENT_EXTRA_PERSON_ID = "osn.intent.person.id";
    public static final String INTENT_EXTRA_PERSON_NAME = "osn.intent.person.name";
    public static final String INTENT_EXTRA_PERSON_RECOMMENDED = "osn.intent.person.recommended";
    public static final String INTENT_EXTRA_GROUP_TAB_ID = "osn.intent.group.tab.id";
    public static final String INTENT_EXTRA_UPLOAD_FILE_URI = "osn.intent.image.uri";

    public static final String INTENT_EXTRA_CONVERSATION_TYPE = "osn.intent.conversation.type";
    public static final String INTENT_EXTRA_CONVERSATION_NAME = "osn.intent.conversation.name";
    public static final String INTENT_EXTRA_CONVERSATION_ID = "osn.intent.conversation.id";
    public static final String INTENT_EXTRA_CONVERSATION_NEW = "osn.intent.conversation.new";
    /**
     * The constant name and its key differ in their last part. Code refers to the name, while
     * intents carry only the string osn.intent.conversation.role.
     */
    public static final String INTENT_EXTRA_CONVERSATION_ROLE_RING = "osn.intent.conversation.role";
    public static final String INTENT_EXTRA_CONVERSATION_NOTIFICATION_OVERRIDE = "osn.intent.conversation.notification.override";
    public static final String INTENT_EXTRA_CONVERSATION_HAS_OUTSIDERS = "osn.intent.conversation.has.outsiders";
    public static final String INTENT_EXTRA_CONVERSATION_MEMBERS_USER_IDS = "osn.intent.conversation.member.ids";
    public static final String INTENT_EXTRA_CONVERSATION_MEMBERS_ADDED_SIZE = "osn.intent.conversation.member.added.size";
    public static final String INTENT_EXTRA_CONVERSATION_USERS_ADD = "osn.intent.conversation.member.ids.add";
    public static final String INTENT_EXTRA_CONVERSATION_USER_NAMES_ADD = "osn.intent.conversation.member.names.add";
    public static final String INTENT_EXTRA_CONV_ROW_CLICK_PREVIEW_CONV_TAB = "osn.intent.conv.row.click.preview.conv.tab";
    public static final String INTENT_EXTRA_CONVERSATION_CALCULATED_STATE = "osn.intent.conversation.calculated_state";
    public static final String INTENT_EXTRA_CONVERSATION_TOTAL = "osn.intent.conversation.total";
    public static final String INTENT_EXTRA_CONVERSATION_CHATS_READ = "osn.intent.conversation.chats.read";
    public static final String INTENT_EXTRA_IS_POST_EDIT = "osn.intent.conversation.is.post.edit";
    public static final String INTENT_EXTRA_CONVERSATION = "osn.intent.conversation.dto";
    public static final String INTENT_EXTRA_PRIMARY_EXTERNAL_ID = "osn.intent.conversation.primaryExternalId";

    public static final String INTENT_EXTRA_NEW_POST_NEW_FILE_FILENAME = "osn.intent.conversation.new.post.new_file.filename";

    public static final String INTENT_EXTRA_CHAT = "osn.intent.chat";
    public static final String INTENT_EXTRA_CHAT_LIKEABLE = "osn.intent.chat.likeable";
    /**
     * The HTML and plain-text edit keys are separate entries, so one Intent can carry both at once
     * without one overwriting the other.
     */
    public static final String INTENT_EXTRA_CHAT_EDIT_HTML = "osn.intent.chat.edit.text.html";
    public static final String INTENT_EXTRA_CHAT_EDIT_PLAINTEXT = "osn.intent.chat.edit.text.plain";
    public static final String INTENT_EXTRA_CHAT_ID = "osn.intent.chat.id";
    public static final String INTENT_EXTRA_CHAT_TEXT = "osn.intent.chat.text";
    public static final String INTENT_EXTRA_SCOPED_USERS_INITIAL = "osn.intent.scoped.initial";
    public static final String INTENT_EXTRA_CONVERSATION_MEMBERS_LOCKED = "osn.intent.conversation.members.locked";

    //chat annotation
    public static final String INTENT_EXTRA_CHAT_PRIMARYEXTERNALVARIANTID = "osn.intent.chat.primaryexternalvariantid";
    public static final String INTENT_EXTRA_CHAT_INSERT_REFERENCE = "osn.intent.chat.insert.reference";
    public static final String INTENT_EXTRA_IS_ANNOTATION = "osn.intent.chat.annotation";
    public static final String INTENT_EXTRA_INTERNAL_REFERENCE = "osn.intent.internal.reference";

    //group menu
    public static final String INTENT_EXTRA_GROUP_DESCRIPTION = "osn.intent.group.description";
    //preference
    public static final String INTENT_EXTRA_PREFERENCE_ACCOUNT_ID = "osn.intent.preference.account.id";
    public static final String INTENT_EXTRA_PREFERENCE_ACCOUNT_USER_ID = "osn.intent.preference.account.user.id";
    public static final String INTENT_EXTRA_PREFERENCE_ACCOUNT_SERVER_UUID = "osn.intent.preference.account.server.uuid";
    //reaper
    public static final String INTENT_EXTRA_REAPER_DIRECTORY = "osn.intent.reaper.directory";
    public static final String INTENT_EXTRA_REAPER_FILE_EXTENSION = "osn.intent.reaper.file_extension";
    public static final String INTENT_EXTRA_REAPER_WAIT_MS = "osn.intent.reaper.wait.ms";

    //system message
    public static final String INTENT_EXTRA_SYSTEM_MESSAGE = "oracle.intent.extra.system_message.content";
    public static final String INTENT_EXTRA_SYSTEM_MESSAGE_DIALOG_ICON = "oracle.intent.extra.system_message.dialog.icon";
    public static final String INTENT_EXTRA_SYSTEM_MESSAGE_BUTTON_NEUTRAL = "oracle.intent.extra.system_message.button.neutral";

    //search
    public static final String INTENT_EXTRA_SEARCH_TYPES = "osn.intent.search.types";
    public static final String INTENT_EXTRA_SEARCH_ACTIONBAR_TITLE_RESOURCE = "osn.intent.search.actionbar.title.resource";

    //conversation
    public static final String INTENT_EXTRA_CONVERSATION_ASSETLINKBACKCONTEXT = "osn.intent.conversation.assetlinkbackcontext";
    public static final String INTENT_EXTRA_CONVERSATION_SITELINKBACKCONTEXT = "osn.intent.conversation.sitelinkbackcontext";

    // scoping
    public static final String INTENT_EXTRA_SCOPING_CONVERSATION_ID = "osn.intent.scoping.conversation.id";
    public static final String INTENT_EXTRA_SCOPING_SAME = "osn.intent.scoping.same";

    //async
    public static final String INTENT_EXTRA_IMAGE_CLEARED = "osn.intent.image.cleared";
    public static final String INTENT_EXTRA_ASYNC_UNFLAGGED_MEMBER_IDS = "osn.intent.async.unflagged.member.ids";
    public static final String INTENT_EXTRA_ASYNC_LOGIN_RESULT = "osn.intent.async.login.result";

    /**
     * This holds a different string from EXTRA_NOTIFICATION_ID. A value put under one key is not
     * found under the other, so sender and receiver must use the same constant.
     */
    public final String INTENT_EXTRA_NOTIFICATION_ID = "osn.intent.notification.id";
    public final String INTENT_EXTRA_NOTIFICATION_URI = "osn.intent.notification.uri";

    // presence management
    public static final String INTENT_EXTRA_PRESENCE_LOCATION = "osn.intent.presence.location";
    public static final String INTENT_EXTRA_PRESENCE_ENTER_LOCATION = "osn.intent.presence.enter.location";

    public static final String INTENT_EXTRA_SELECTED_ID_LIST = "osn.intent.selected_ids";

    public final String INTENT_EXTRA_ANNOTATION_LONG_PRESS_RECTANGLE = "osn.intent.annotation.long.press.rectangle";

    // passcode action
    public static final String INTENT_EXTRA_PASSCODE_MODE = "osn.intent.passcode.mode";

    // file picker
    /**
     * Boolean: True if the incoming file is from SAF
     */
    public static final String INTENT_EXTRA_FILE_FROM_SAF = "osn.intent.from.saf";

    /**
     * This key sits under the file picker heading, but its value uses the
     * osn.intent.conversation.new.post prefix, as the new post filename key does. The heading only
     * groups it in source and has no effect on matching.
     */
    public static final String INTENT_EXTRA_TARGET_FOLDER_RESOURCEID = "osn.intent.conversation.new.post.target_folder";

    // property page
    public static final String INTENT_EXTRA_PROPERTY_INFO = "osn.intent.property.info";
}

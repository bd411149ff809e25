package com.oracle.ccs.mobile.android.ui.actionbar;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps each menu or action ID to a label string resource and a drawable resource. The drawable
 * value takes three forms: a real resource, 0 from the two-argument constructor, or -1 passed
 * explicitly. Neither 0 nor -1 names a drawable, so code that loads icons from
 * getDrawableResourceId must treat both as "no icon".
 */
public enum ActionButton implements IActionButton
{
    /** 
     * [DEFAULT] 
     * The home button for returning to the parent Activity.
     * Note: The ID used is a default constant provided by Android. */
    ANDROID_HOME(android.R.id.home, 0),

    /** 
     * [Conversation]
     * Creates a new conversation*/
    NEW_CONVERSATION(R.id.osn_actionbar_id_new_conversation, R.string.actionbar_menu_associated_create_conversation, R.drawable.ic_ico_plus_white),

    /** 
     * [Conversation] 
     * Join a particular @Conversation */
    JOIN_CONVERSATION(R.id.osn_menu_conversation_join, R.string.conversation_join),
    
    /**
     * [Conversation]
     * Close a particular @Conversation */
    CLOSE_CONVERSATION(R.id.osn_menu_close_conversation, R.string.conversation_close),
    
    /**
     * [Conversation]
     * Re-open a particular @Conversation */
    CONVERSATION_REOPEN(R.id.osn_menu_open_conversation, R.string.conversation_open, R.drawable.ic_ico_restart),
   
    /**
     * [Conversation]
     * Mute a particular @Conversation */
    MUTE_CONVERSATION(R.id.osn_menu_conversation_mute, R.string.conversation_mute),

    HASHTAG_FOLLOW(R.id.osn_menu_hashtag_follow, R.string.hashtag_follow),

    HASHTAG_UNFOLLOW(R.id.osn_menu_hashtag_unfollow, R.string.hashtag_unfollow),
    
    /** 
     * [Conversation]
     * Unmute a particular @Conversation */
    UNMUTE_CONVERSATION(R.id.osn_menu_conversation_unmute, R.string.conversation_unmute),
    
    /** 
     * [Conversation]
     * Discard a particular @Conversation */
    DISCARD_CONVERSATION(R.id.osn_menu_discard_conversation, R.string.conversation_discard),
    
    /** 
     * [Conversation]
     * Show default settings for a particular @Conversation*/
    CONVERSATION_SETTINGS(R.id.osn_menu_conversation_settings, R.string.conversation_preference_settings),
    
    /** 
     * [Conversation]
     * Add a particular @Conversation to the Favorites list. */
    FAVORITE_CONVERSATION(R.id.osn_menu_conversation_star_add, R.string.conversation_star_add, R.drawable.ic_ico_heart),
    
    /** 
     * [Conversation]
     * Remove a particular @Conversation from the Favorites list. */
    UNFAVORITE_CONVERSATION(R.id.osn_menu_conversation_star_remove, R.string.conversation_star_remove, R.drawable.ic_ico_heart_s),
    
    /** 
     * [Conversation]
     * Show the members of a particular @Conversation */
    CONVERSATION_MEMBERS(R.id.osn_actionbar_id_conversation_members, R.string.actionbar_menu_conversation_members),
    
    /** 
     * [Conversation]
     * Add members to a particular @Conversation ( FAB Menu) */
    FAB_CONVERSATION_ADD_MEMBER(R.id.osn_menu_conversation_add_member, R.string.conversation_add_members, R.drawable.ic_ico_contact_plus_white),
    
 
    /** 
     * [Conversation]
     * Open @Conversation member editing mode */
    SCOPED_CONVERSATION_EDIT_MEMBERS(R.id.osn_scoping_edit, R.string.scoping_edit_members),
    
    /** 
     * [Conversation]
     * Open @Conversation member selection mode */
    SCOPED_CONVERSATION_SELECT_MEMBERS(R.id.osn_scoping_select, R.string.scoping_same_select),

    /** 
     * [Conversation]
     * Synchronize the members of the existing @Conversation */
    SCOPED_CONVERSATION_SYNC_MEMBERS(R.id.osn_scoping_sync, R.string.scoping_same_sync),

    /** 
     * [Conversation]
     * Share a @Conversation link */
    SHARE_CONVERSATION_LINK(R.id.osn_actionbar_id_share_conversation_link, R.string.actionbar_menu_share_conversation_link),

    /** 
     * [Feed] 
     * Creates a new @Post */
    NEW_POST(R.id.osn_actionbar_id_new_post, R.string.titlebar_chat_message, R.drawable.ic_ico_edit_white),
    
    /** 
     * [Conversation]
     * Marks all @Posts or @DiscussionMessage(s) in a particular @Conversation as being read. */
    MARK_ALL_READ(R.id.osn_menu_mark_all_read, R.string.conversation_chats_read),
    
    /** 
     * [Reply]
     * Like a @Post or @DiscussionMessage item */
    POST_LIKE(R.id.osn_menu_like, R.string.reply_context_menu_like, -1),
    
    /**
     * [Reply]
     * Unlike an already liked @Post or @DiscussionMessage item */
    POST_UNLIKE(R.id.osn_menu_unlike, R.string.reply_context_menu_unlike, -1),

    /**
     * [Reply]
     * Submit a new @Post or @DiscussionMessage */
    POST_SUBMIT(R.id.osn_menu_post_submit, R.string.actionbar_menu_post_submit, -1),

    /**
     * [Appview]
     * Show all Items (i.e. @Post(s) or @Reply(s) */
    FLAGS_TYPE_ALL(R.id.osn_menu_flags_all, R.string.tabbar_tab_all),
    
    /**
     * [Appview]
     * Show all FYI Items (i.e. @Post(s) or @Reply(s) with 'FYI' flags */
    FLAGS_TYPE_FYI(R.id.osn_menu_flags_fyi, R.string.tabbar_tab_flags_fyi),
    
    /**
     * [Appview]
     * Show all Reply Items (i.e. @Post(s) or @Reply(s) with 'Reply' flags */
    FLAGS_TYPE_REPLY(R.id.osn_menu_flags_reply, R.string.tabbar_tab_flags_reply),
    
    /**
     * [Appview]
     * Shows all Urgent Items (i.e. @Post(s) or @Reply(s) with 'Urgent' flags */
    FLAGS_TYPE_URGENT(R.id.osn_menu_flags_urgent, R.string.tabbar_tab_flags_urgent),
    

    /**
     * [Flags]
     * Show the assignment page for a particular @Post or @DiscussionMessage */
    FLAGS_ASSIGNMENT(R.id.osn_actionbar_id_flags_assignment, R.string.titlebar_flags_assignment, R.drawable.ic_ico_filter_alt),
    
    /**
     * [Flags]
     * Clear all flags for a particular @Post or @DiscussionMessage */
    FLAGS_CLEAR_ALL(R.id.osn_menu_clear_all, R.string.flag_clear_all),
    
    /**
     * [Flags]
     * Flag everyone else for a particular @Post or @DiscussionMessage */
    FLAGS_EVERYONE_ELSE(R.id.osn_menu_flag_everyone_else, R.string.flag_everyone_else),

    /**
     * [Group]
     * Create a new @Group */
    GROUP_CREATE(R.id.osn_actionbar_id_group_create, R.string.actionbar_menu_group_create),
    
    /**
     * [Group]
     * Open the settings page for a particular @Group */
    GROUP_SETTINGS(R.id.osn_menu_group_settings, R.string.group_settings, R.drawable.ic_ico_edit_white),
    
    /**
     * [Group]
     * Navigate to 'Add Contact' screen for a @Group selection */
    GROUP_ADD_MEMBER(R.id.osn_menu_group_add_member, R.string.group_add_members, R.drawable.ic_ico_contact_plus_white),
    
    /**
     * Uses the two-argument constructor, so its drawable resource is 0.
     */
    GROUP_ADD_YOURSELF(R.id.osn_menu_group_add_yourself, R.string.group_add_yourself),
    
    /**
     * [Group] (Some type of @Group not a @Conversation)
     * Creates a new @Conversation based on a particular @Group  */
    GROUP_CREATE_CONVERSATION(R.id.osn_menu_group_new_conversation, R.string.group_new_conversation),
    
    /**
     * [Contacts]
     * Add a @Contact to the 'trusted' listing */
    CONTACT_ADD(R.id.osn_menu_star_add, R.string.person_detail_menu_add_contact),

    /**
     * [Contacts]
     * Add a @Contact from the phonebook */
    PHONE_CONTACT_ADD(R.id.osn_actionbar_id_people_add_phone_contact, R.string.actionbar_menu_people_add_phone_contact, R.drawable.ic_ico_contact_card),
    
    /**
     * Same drawable as GROUP_ADD_MEMBER and FAB_CONVERSATION_ADD_MEMBER, but with its own ID, so
     * findTypeById still tells them apart.
     */
    FAB_NEW_CONTACTS(R.id.osn_actionbar_id_new_contact, R.string.actionbar_menu_contact_add, R.drawable.ic_ico_contact_plus_white),
    
    /**
     * [Contacts]
     * Navigate to the @Profile of the @Person associated with a particular @Contact */
    VIEW_PROFILE(R.id.osn_actionbar_id_member_profile, R.string.member_popup_profile, R.drawable.ic_actionbar_person_profile),
    
    /**
     * [Profile]
     * Open the current user's @Profile editor */
    PROFILE_EDIT(R.id.osn_menu_profile_edit, R.string.person_detail_edit, R.drawable.ic_ico_edit),
    
    /**
     * [Profile]
     * Save and update the current user's @Profile editor changes */
    PROFILE_EDIT_SAVE(R.id.osn_menu_profile_update, R.string.actionbar_menu_profile_update, -1),

    /**
     * [EditUpload]
     * Save all metadata modifications in newly created -or- existing @Post(s) */
    EDIT_UPLOAD(R.id.osn_menu_edit_upload_done, R.string.actionbar_menu_done, -1),

    /**
     * [UploadSelect]
     * Empty the trash */
    EMPTY_TRASH(R.id.athena_id_action_empty_trash, R.string.action_empty_trash,R.drawable.ic_ico_trash),

    /**
     * Open the camera for capturing a picture */
    GALLERY_TAKE_NEW_PHOTO(R.id.osn_id_intent_code_take_picture_upload_gallery,R.string.upload_ctxmenu_camera,R.drawable.ic_ico_plus_white),
    
    /**
     * Open the gallery for selecting an image -OR- video */
    GALLERY_SELECT_IMAGE_CONVERSATION(R.id.osn_id_intent_code_select_image_upload_conversation,R.string.upload_ctxmenu_gallery,R.drawable.ic_ico_camera),
    
    /**
     * [UploadSelect]
     * Start syncing all files */
    SYNC(R.id.athena_id_action_sync_all, R.string.action_sync_all_now,R.drawable.ic_ico_sync),
    
    /**
     * [UploadSelect]
     * Cancel the sync */
    SYNC_CANCEL(R.id.athena_id_action_cancel_sync, R.string.action_cancel_sync,R.drawable.ic_ico_pause),
    
    /**
     * [UploadSelect]
     * Stop all synchronization processes */
    SYNC_STOP(R.id.athena_id_action_stop_sync_all, R.string.action_stop_sync_all),
    
    /**
     * [Discovery]
     * Initiate a search */
    SEARCH(R.id.osn_actionbar_id_search, R.string.actionbar_menu_search,R.drawable.ic_ico_search_white),
    
    /**
     * [Discovery]
     * Sort a particular set of @SearchResultRow(s) by 'name'*/
    SEARCH_SORT_NAME(R.id.osn_search_sort_by_name, R.string.search_sort_by_name, -1),
    
    /**
     * [Discovery]
     * Sort a particular set of @SearchResultRow(s) by 'relevance'*/
    SEARCH_SORT_RELEVANCE(R.id.osn_search_sort_by_relevance, R.string.search_sort_by_relevance, -1),
    
    /**
     * [Discovery]
     * Sort a particular set of @SearchResultRow(s) by 'last_updated'*/
    SEARCH_SORT_LAST_UPDATED(R.id.osn_search_sort_by_last_updated, R.string.search_sort_by_last_updated, -1),
    
    /**
     * [Discovery]
     * Sort a particular set of @SearchResultRow(s) by 'date'*/
    SEARCH_SORT_DATE(R.id.osn_search_sort_by_date, R.string.search_sort_by_last_date, -1),
    
    /**
     * [Discovery]
     * Sort a particular set of @SearchResultRow(s) by 'item_name'*/
    SEARCH_SORT_ITEM_NAME(R.id.osn_search_sort_by_item_name, R.string.search_sort_by_item_name, -1),

    
    /**
     * [Discovery]
     * Sort a particular set of @SearchResultRow(s) by 'size'*/
    SEARCH_SORT_SIZE(R.id.osn_search_sort_by_size, R.string.search_sort_by_size, -1),
    
    /**
     * Show the listing as a list*/
    VIEW_LIST_AS_LIST(R.id.view_list_as_list, R.string.actionbar_view_list_as_list, R.drawable.actionbar_view_as_list),

    /**
     * Show the listing as a grid*/
    VIEW_LIST_AS_GRID(R.id.view_list_as_grid, R.string.actionbar_view_list_as_grid, R.drawable.actionbar_view_as_grid),

    /**
     * SHOW_GRID_DETAILS and HIDE_GRID_DETAILS have separate IDs, label strings and drawables, so
     * each one resolves on its own through findTypeById.
     */
    SHOW_GRID_DETAILS(R.id.show_grid_details, R.string.actionbar_show_grid_details, R.drawable.actionbar_showlabels),

    HIDE_GRID_DETAILS(R.id.hide_grid_details, R.string.actionbar_hide_grid_details, R.drawable.actionbar_hidelabels),


    /**
     * Placeholder*/
    PLACEHOLDER_NONE(R.id.osn_menu_placeholder_none, R.string.blank_string),
    /**
     * Constants from here on carry no Javadoc. Any ID added here must differ from every ID above.
     * Otherwise the static block replaces the earlier constant in the lookup map and findTypeById
     * can no longer return it.
     */
    REFRESH(R.id.action_refresh, R.string.action_refresh_item_listing,R.drawable.ic_ico_refresh),
    TEST(R.id.action_test, R.string.button_invite,R.drawable.flg_nz),
    FILTER(R.id.actionbar_menu_id_filter, R.string.actionbar_menu_filter,R.drawable.ic_ico_filter_alt),
    SORT_BY(R.id.osn_actionbar_id_sortby, R.string.osn_menu_sortby,R.drawable.ic_ico_sort_by_size),
    /**
     * VIEW_FOLDER, VIEW_DOCUMENT and VIEW_ASSET pass -1 and have no icon, which is different from
     * the 0 stored by the two-argument constructor.
     */
    VIEW_FOLDER(R.id.osn_actionbar_id_view_folder,R.string.document_context_menu_containing_folder,-1),
    VIEW_DOCUMENT(R.id.osn_actionbar_id_view_document,R.string.context_menu_goto_document,-1),
    REPORT_ISSUE(R.id.action_report_issue,R.string.report_issue,R.drawable.flg_ca),
    /**
     * The semicolon ends the constant list. A constant appended after this one is also registered
     * by the static block, because EnumSet.allOf covers every constant.
     */
    VIEW_ASSET(R.id.osn_actionbar_id_view_asset,R.string.context_menu_goto_asset,-1);

    /** Class-level Logger **/
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** Lookup table **/
    private static final Map<Integer,ActionButton> s_typeLookup = new HashMap<Integer,ActionButton> ();



    // Populate the @Map that will allow us to do forward navigation based on an ID
    static
    {
        // Process all defined enumeration instances
        for(ActionButton button : EnumSet.allOf(ActionButton.class))
        {
            // Determine if this type (via it's key) already exists: The last one defined will win...
            ActionButton existingValue = s_typeLookup.put(button.m_iId,button);

            // If a value already existed for this ID
            if  (null != existingValue)
            {
                // Duplicate IDs are not rejected. EnumSet.allOf iterates in declaration order, so
                // the map keeps the constant declared later and the earlier one becomes
                // unreachable by ID. This SEVERE log at class load is the only sign of the clash.
                // existingValue.getId() equals button.m_iId here.
                s_logger.log(Level.SEVERE,"[Enum] An ActionButton enumeration with ID {0} already exists for {1} and was replaced by {2}",new Object[] {existingValue.getId(),existingValue,button});
            }

        }
    }

	/** The Identifier value associated with this instance **/
	private int  m_iId;

	/** The content Resource Identifier value associated with this instance **/
    private int  m_iContentResourceId;
    
    /** The Drawable Resource Identifier value associated with this instance **/
    private int  m_iDrawableResourceId;
    
    /**
     * Standard @Constructor
     * @param iId Resource Identifier to be used for identifying this instance */
    private ActionButton(int iId, int iContentResourceId)
    {
        // Delegate to alternate @Constructor
        this(iId,iContentResourceId,0);
    }
    
    /**
     * Standard @Constructor
     * @param iId Resource Identifier to be used for identifying this instance */
    private ActionButton(int iId, int iContentResourceId, int drawableResourceId)
    {
        // Forward all parameters along
        m_iDrawableResourceId = drawableResourceId;
        // Field order does not matter, but all three fields must be set because the getters read
        // them directly with no fallback.
        m_iContentResourceId  = iContentResourceId;
        m_iId                = iId;
    }
	
    /**
     * Standard @Getter for the 'Resource Identifier' value
     * @return The 'Resource Identifier' value associated with this instance */
    public int getId()
    {
        return this.m_iId;
    }
    
   /**
    * Retrieve the {@link ActionButton} corresponding to some identifier
    * @param iId the identifier associated with the {@link ActionButton} in question
    * @return The {@link ActionButton} associated with the given identifier, otherwise null */
   public static ActionButton findTypeById(int iId)
   {
       // Returns null for any ID not declared in this enum. When two constants share an ID, this
       // returns the one declared last. The int key is autoboxed for the HashMap lookup.
       return s_typeLookup.get(iId);
   }
    
    /**
     * @return the m_iContentResourceId */
    public int getContentResourceId()
    {
        // Resource ID of the label string. ANDROID_HOME stores 0 here, so it has no label resource
        // to resolve. Callers must not pass its value to a string lookup.
        return m_iContentResourceId;
    }
    
    /**
     * {@inheritDoc} */
    public int getDrawableResourceId()
    {
        // Returns 0 for constants built with the two-argument constructor, and -1 where that was
        // passed explicitly. Both mean no drawable.
        return m_iDrawableResourceId;
    }
}

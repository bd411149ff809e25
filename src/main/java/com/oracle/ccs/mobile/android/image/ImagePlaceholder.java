/*
 * Lists the placeholder drawables shown while an avatar or thumbnail is missing, and each constant
 * wraps a drawable resource id. The group downloaders key their shared instances by this id.
 * Constants with the same drawable, such as USER_LIST, CHAT and USER_PROFILE, therefore map to one
 * downloader.
 */
package com.oracle.ccs.mobile.android.image;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Supported Image Place holders
 * 
 */
public enum ImagePlaceholder {

    USER_LIST(R.drawable.ic_user_56),
    CHAT(R.drawable.ic_user_56),
    CHAT_REPLY(R.drawable.ic_user_24),
    USER_PROFILE(R.drawable.ic_user_56),
    SLIDEOUT_PROFILE(R.drawable.ic_user_nav_profile),
    USER_PROFILE_EXTERNAL_56(R.drawable.ic_user_external_56),
    USER_PROFILE_STUB_56(R.drawable.ic_user_stub_56),
    USER_PROFILE_EXTERNAL_24(R.drawable.ic_user_external_24),
    USER_PROFILE_STUB_24(R.drawable.ic_user_stub_24),
    OUTSIDER_LIST(R.drawable.list_item_outsider_avatar),
    OUTSIDER_CHAT(R.drawable.list_item_chat_outsider_avatar),
    OUTSIDER_CHAT_REPLY(R.drawable.list_item_chat_reply_outsider_avatar),
    OUTSIDER_PROFILE(R.drawable.person_detail_outsider_avatar),
    /**
     * All four group constants use the same drawable, so each group downloader's instanceOf
     * returns one shared instance for any of them.
     */
    GROUP_CEC_LIST(R.drawable.ic_group_48),
    GROUP_IDCS_LIST(R.drawable.ic_group_48),
    GROUP_CEC_PROFILE(R.drawable.ic_group_48),
    GROUP_IDCS_PROFILE(R.drawable.ic_group_48),
    DOCUMENT_THUMBNAIL_LIST(R.drawable.ic_ico_file_grey),
    CONVERSATION_MEMBERS(R.drawable.ic_user_24),
    CONVERSATION_MEMBERS_OUTSIDER(R.drawable.member_view_outsider_avatar),
    ANNOTATION_USER(R.drawable.navigation_avatar),
    MENTIONS_MEMBERS(R.drawable.mentions_members_avatar),
    INITIALS_INSTEAD_OF_AVATAR(R.drawable.ic_empty_avatar_circle_filled);

    /**
     * Assigned in the constructor for every constant, so the 0 initializer is never observed.
     */
    private int m_iResourceId = 0;

    private ImagePlaceholder(int iPlaceholder) {
        m_iResourceId = iPlaceholder;
    }

    public int getResourceId() {
        return m_iResourceId;
    }
}

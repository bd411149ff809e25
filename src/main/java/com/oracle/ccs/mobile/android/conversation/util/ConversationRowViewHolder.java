/*
 * Looks up the child views of one conversation list row once, from the row's root view, so that
 * code reusing the row can update them without searching again. All fields are public and set in
 * the constructor, and only PostText is final. findViewById returns null for an ID the inflated
 * layout does not contain, so a field can be null when the row layout lacks that view.
 */
package com.oracle.ccs.mobile.android.conversation.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public class ConversationRowViewHolder {
    public View RowLayout;
    public TextView ConversationName;
    public TextView ChatCount;
    public TextView TimeAuthor;
    public View MoreDivider;
    public View MoreView;
    public ImageView AvatarImage;
    public View AvatarLayout;
    public final TextView PostText;
    public View ChatLayout;
    public ImageView FileFolderImage;

    /**
     * rowConvertView must be the inflated row root; every lookup searches only within it.
     */
    public ConversationRowViewHolder(View rowConvertView) {
        RowLayout = rowConvertView.findViewById(R.id.osn_list_row);
        ConversationName = rowConvertView.findViewById(R.id.osn_conversation_name);
        ChatCount = rowConvertView.findViewById(R.id.osn_row_action_unread);
        TimeAuthor = rowConvertView.findViewById(R.id.osn_updated_by);
        MoreDivider = rowConvertView.findViewById(R.id.osn_row_action_more_divider);
        MoreView = rowConvertView.findViewById(R.id.osn_row_action_more);
        AvatarImage = rowConvertView.findViewById(R.id.osn_image_avatar);
        AvatarLayout = rowConvertView.findViewById(R.id.osn_layout_profileimage);
        PostText = rowConvertView.findViewById(R.id.osn_post_content);
        ChatLayout = rowConvertView.findViewById(R.id.chat_layout);
        FileFolderImage = rowConvertView.findViewById(R.id.file_folder_image);
    }
}

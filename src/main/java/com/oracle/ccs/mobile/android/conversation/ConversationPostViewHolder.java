/*
 * Looks up the views of one conversation post row once, in the constructor, and keeps them in
 * public fields for later binding. Its document area is handed to a PostDocumentViewHolder built
 * from the same base view. Whether the flag action exists depends on
 * FeatureFlag.isMentionsFeatureEnabled, so rowActionFlag can be null while the other action fields
 * are set.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.ui.widgets.RemoteImageTextView;
import com.oracle.ccs.mobile.android.ui.widgets.scaling.TimedTextView;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

public class ConversationPostViewHolder
{
    public RelativeLayout rowLayout = null;
    public RelativeLayout authorNameLayout = null;
    public RelativeLayout topLayout = null;
    public RelativeLayout mainBodyLayout = null;
    public ImageView profileImage = null;
    public ImageView unreadImage = null;
    public TextView authorName = null;
    public TextView externalUser = null;
    public TextView viaFile = null;
    /**
     * Final, so it is assigned only once, in the constructor.
     */
    public final TextView annotationHeader;
    public RemoteImageTextView postContent = null;
    /**
     * Owns the document views of the same row.
     */
    public PostDocumentViewHolder documentViewHolder = null;
    public TimedTextView time = null;
    public RelativeLayout postContentLayout = null;
    public ImageView deletedPostImage = null;
    public ImageView rowActionLike = null;
    public TextView rowActionLikeCount = null;
    /**
     * Stays null when the mentions feature is enabled, because the flag view is hidden instead of
     * stored.
     */
    public ImageView rowActionFlag = null;

    /**
     * findViewById returns null for an id missing from the layout, and casting null succeeds, so
     * such a field silently stays null. A view of another type throws ClassCastException here.
     */
    public ConversationPostViewHolder(View baseView)
    {
        this.rowLayout = (RelativeLayout) baseView.findViewById(R.id.conversation_post_row_layout);
        this.authorNameLayout = (RelativeLayout)  baseView.findViewById(R.id.conversation_post_author_name_layout);
        this.topLayout = (RelativeLayout)  baseView.findViewById(R.id.conversation_post_top_layout);
        this.mainBodyLayout = (RelativeLayout)  baseView.findViewById(R.id.conversation_post_row_body_layout);

        this.profileImage = (ImageView)  baseView.findViewById(R.id.conversation_post_avatar_image);
        this.unreadImage = (ImageView)  baseView.findViewById(R.id.conversation_post_avatar_image_unread);
        this.authorName = (TextView)  baseView.findViewById(R.id.conversation_post_author_name);
        this.externalUser = (TextView)  baseView.findViewById(R.id.conversation_post_external_user);
        this.viaFile = (TextView)  baseView.findViewById(R.id.conversation_post_via_file);
        this.annotationHeader = (TextView)  baseView.findViewById(R.id.osn_annotation_header);
        this.postContent = (RemoteImageTextView)  baseView.findViewById(R.id.conversation_post_content);
        // Created from the same base view, so the post's document views are looked up inside this
        // row.
        this.documentViewHolder = new PostDocumentViewHolder(baseView);
        this.time = (TimedTextView)  baseView.findViewById(R.id.osn_time);
        this.postContentLayout = (RelativeLayout)  baseView.findViewById(R.id.conversation_post_content_layout);
        this.deletedPostImage = (ImageView)  baseView.findViewById(R.id.conversation_deleted_post);

        this.rowActionReply = (ImageView)  baseView.findViewById(R.id.osn_row_action_reply);
        this.rowActionMore = (ImageView)  baseView.findViewById(R.id.osn_row_action_more);
        this.rowActionLike = (ImageView)  baseView.findViewById(R.id.osn_row_action_like);
        this.rowActionLikeCount = (TextView) baseView.findViewById(R.id.osn_text_likecount);
        // When mentions are enabled the flag view is hidden with GONE and is not stored. Callers
        // must null-check rowActionFlag before using it.
        if (FeatureFlag.isMentionsFeatureEnabled())
        {
            // Fetched as a plain View because only its visibility changes. It must exist in the
            // layout, or setVisibility throws.
            View rowActionFlagView = baseView.findViewById(R.id.osn_row_action_flag);
            rowActionFlagView.setVisibility(View.GONE);
        }
        else
        {
            this.rowActionFlag = (ImageView) baseView.findViewById(R.id.osn_row_action_flag);
        }
        this.rowActionGotoConversation = (ImageView)  baseView.findViewById(R.id.osn_row_action_goto_conversation);

        this.profileImageLayout = (ViewGroup)  baseView.findViewById(R.id.osn_layout_profileimage);
        this.rowActionsLayout = (ViewGroup)  baseView.findViewById(R.id.osn_row_actions_layout);
    }

    /**
     * These fields have no initializer, so their declaration after the constructor does not undo
     * the assignments made there.
     */
    public ImageView rowActionReply;
    public ImageView rowActionMore;
    public ImageView rowActionGotoConversation;
    public ViewGroup profileImageLayout;
    public ViewGroup rowActionsLayout;
}

/*
 * Holds the child views of one post row, looked up once from the row view passed to the
 * constructor: avatar and author, time, post text and annotation header, reply and like actions
 * with the like count, and the attached-document area. The document views are gathered by a
 * separate PostDocumentViewHolder built from the same row view, so both holders refer to one
 * layout.
 */
package com.oracle.ccs.mobile.android.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.conversation.PostDocumentViewHolder;
import com.oracle.ccs.mobile.android.ui.widgets.LinkifyTextView;
import com.oracle.webcenter.cloud.documents.android.R;

public class PostViewHolder extends BaseViewHolder {

   public final View RowLayout;
   public final View ProfileLayout;

   public final ImageView  AvatarImage;
   public final TextView   AuthorName;
   public final TextView   Time;

   public final TextView   ViaText;
   public final TextView   PostText;
   public final LinkifyTextView   AnnotationHeader;
   /**
    * ChatLikers, RowActionReply and RowActionLike are the only non-final view fields, so callers
    * can reassign them after construction.
    */
   public TextView   ChatLikers;

   public ImageView     RowActionReply;
   public ImageView     RowActionLike;
   public final com.oracle.ccs.mobile.android.conversation.PostDocumentViewHolder DocumentViewHolder;

   public PostViewHolder(View view) {
      super(view);

      RowLayout = view.findViewById(R.id.osn_list_row);

      ProfileLayout = view.findViewById(R.id.osn_layout_profileimage);

      AvatarImage = (ImageView)view.findViewById(R.id.osn_image_avatar);
      AuthorName = (TextView)view.findViewById(R.id.osn_author_name);
      Time = (TextView)view.findViewById(R.id.osn_time);

      RowActionReply = (ImageView)view.findViewById(R.id.osn_row_action_reply);
      RowActionLike = (ImageView)view.findViewById(R.id.osn_row_action_like);

      ChatLikers = (TextView)view.findViewById(R.id.osn_text_likecount);

      ViaText = (TextView)view.findViewById(R.id.conversation_post_via_file);
      PostText = (TextView)view.findViewById(R.id.osn_post_content);
      AnnotationHeader = (LinkifyTextView)view.findViewById(R.id.osn_annotation_header);

      DocumentViewHolder = new PostDocumentViewHolder(view);
   }
}

/*
 * Caches the child views of a conversation list row: thumbnail with overlay icon, name, unread
 * count, new marker, updated-by text, conference icon and the more action with its divider. It
 * does not extend BaseViewHolder and looks up the conversation name itself.
 */
package com.oracle.ccs.mobile.android.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public class SimpleConversationRowViewHolder {

   public View RowLayout;
   public ImageView RowImage;
   public ImageView RowImageOverlay;
   public TextView ConversationName;
   public TextView TimeAuthor;

   public TextView ChatCount;
   public TextView New;
   public View MoreDivider;
   public View MoreView;
   public ImageView ConferenceImage;
   public TableLayout SocialProperties;

   public SimpleConversationRowViewHolder(View view) {

      RowLayout = view.findViewById(R.id.osn_list_row);

      RowImage = (ImageView)view.findViewById(R.id.oracle_thumbnail_image);
      RowImageOverlay = (ImageView)view.findViewById(R.id.oracle_thumbnail_icon_overlay);

      ConversationName = (TextView)view.findViewById(R.id.osn_conversation_name);
      ChatCount = (TextView)view.findViewById(R.id.osn_row_action_unread);
      New = (TextView)view.findViewById(R.id.conversation_list_row_new);
      // TimeAuthor here is read from osn_updated_by, a different view id than the osn_time_author
      // used by ConversationViewHolder.
      TimeAuthor = (TextView)view.findViewById(R.id.osn_updated_by);
      ConferenceImage = (ImageView)view.findViewById(R.id.osn_image_conference);

      MoreDivider = view.findViewById(R.id.osn_row_action_more_divider);
      MoreView = view.findViewById(R.id.osn_row_action_more);

   }
}

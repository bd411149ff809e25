package com.oracle.ccs.mobile.android.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Row views of a post in the hashtag list: a post row plus the conference, presence, flag and
 * star images, the row action bar and the unread count.
 */
public class HashtagViewHolder extends PostViewHolder {

   public final ImageView ConferenceImage;
   public final ImageView PresenceImage;
   public final ImageView RowActionFlag;
   public final View RowActionLayout;
   public final ImageView RowActionStar;
   public final TextView UnreadCount;

   public HashtagViewHolder(View view) {
      super(view);
      ConferenceImage = (ImageView) view.findViewById(R.id.osn_image_conference);
      PresenceImage = (ImageView) view.findViewById(R.id.osn_image_presence);
      RowActionFlag = (ImageView) view.findViewById(R.id.osn_row_action_flag);
      RowActionLayout = view.findViewById(R.id.osn_row_actions_layout);
      RowActionStar = (ImageView) view.findViewById(R.id.osn_row_action_star);
      UnreadCount = (TextView) view.findViewById(R.id.osn_row_action_unread);
   }
}

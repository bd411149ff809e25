/*
 * Adds the time-and-author TextView to the conversation name looked up by BaseViewHolder, both
 * resolved once from one row view.
 */
package com.oracle.ccs.mobile.android.viewholder;

import android.view.View;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public class ConversationViewHolder extends BaseViewHolder{

   public TextView TimeAuthor;
   public ConversationViewHolder(View view) {
      super(view);

      TimeAuthor = (TextView)view.findViewById(R.id.osn_time_author);
   }
}

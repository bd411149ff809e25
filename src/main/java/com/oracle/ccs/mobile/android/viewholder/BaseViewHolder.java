/*
 * Caches the conversation-name TextView of a row; subclasses add further views. ConversationName
 * stays null when the layout lacks it.
 */
package com.oracle.ccs.mobile.android.viewholder;

import android.view.View;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public class BaseViewHolder {

   public TextView ConversationName;

   public BaseViewHolder(View view) {

      View v = view.findViewById(R.id.osn_conversation_name);
      if (v != null) {
         ConversationName = (TextView)v;
      }

   }
}

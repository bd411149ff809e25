/*
 * Caches the views of one slide-out menu row: icon, label, footer and a badge made of a layout and
 * its text. Any id missing from the layout leaves its field null, since findViewById returns null.
 */
package com.oracle.ccs.mobile.android.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public class SlideOutRowViewHolder {

   public ImageView RowImage;
   public TextView RowText;
   public View Footer;
   public View BadgeLayout;
   public TextView BadgeText;


   public SlideOutRowViewHolder(View view) {

      RowImage = (ImageView)view.findViewById(R.id.slideout_menu_row_image);
      RowText = (TextView)view.findViewById(R.id.slideout_menu_row_text);
      BadgeLayout = view.findViewById(R.id.slideout_menu_row_badge_layout);
      BadgeText = (TextView)view.findViewById(R.id.slideout_menu_row_badge);
      Footer = view.findViewById(R.id.slideout_menu_row_footer);
   }
}

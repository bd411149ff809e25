/*
 * Static wrappers that pass a background drawable, or an image alpha from 0 to 255, straight to
 * the Android view methods.
 */
package com.oracle.ccs.mobile.android.facade;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class ViewFacade
{
   // ### statics

   public static void setBackground(View VIEW, Drawable BACKGROUND)
   {
      VIEW.setBackground(BACKGROUND);
   }

   public static void setAlpha(ImageView VIEW, int ALPHA)
   {
      VIEW.setImageAlpha(ALPHA);
   }
}

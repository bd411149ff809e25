/*
 * Extends the link-handling text view with one RemoteImageGetter created with this view and
 * exposed through getImageGetter.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.oracle.ccs.mobile.android.ui.RemoteImageGetter;

public class RemoteImageTextView extends LinkifyTextView
{
  /**
   * Built during field initialization right after the superclass constructor, so getImageGetter
   * returns this same instance for the view's whole life.
   */
  private final RemoteImageGetter m_imageGetter = new RemoteImageGetter(this);

  public RemoteImageTextView(Context context)
  {
    super(context);
  }

  public RemoteImageTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public RemoteImageTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public RemoteImageGetter getImageGetter()
  {
    return m_imageGetter;
  }
}

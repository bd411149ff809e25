package com.oracle.ccs.mobile.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A URL Span with no underline so that link in a list view can be displayed in blue without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {

  public URLSpanNoUnderline(String url) {
    super(url);
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Keeps the link colour set by the superclass and only removes the underline.
    super.updateDrawState(ds);
    ds.setUnderlineText(false);
  }
}

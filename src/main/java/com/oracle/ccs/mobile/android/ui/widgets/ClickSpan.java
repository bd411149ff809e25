/*
 * Turns HTML into text in which links pointing at REPLACE_TOKEN call a Java listener instead of
 * opening a URL. clickify parses the HTML and swaps each matching URLSpan for a ClickSpan over the
 * same range. It then puts the text back and installs LinkMovementMethod so the spans receive
 * taps.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ClickSpan extends ClickableSpan
{
    public static final String REPLACE_TOKEN = "REMOVE";
    
    public interface OnClickListener
    {
        public void onClick ();
    };
    
    private OnClickListener mListener;
      
    public ClickSpan (OnClickListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public void onClick(View tv)
    {
        // A null listener makes the click a no-op, and the clicked view is ignored.
        if (null != this.mListener)
        {
            this.mListener.onClick();
        }
    }
    
    public static void clickify (TextView textview, String source, OnClickListener listener)
    {
        Spanned text = Html.fromHtml (source, Html.FROM_HTML_MODE_COMPACT);
        
        textview.setText (text);
        
        SpannableString current = new SpannableString (textview.getText());
        int end = current.length();
        URLSpan[] sources = current.getSpans(0, end, URLSpan.class);

        for (URLSpan urlSpan : sources)
        {
            // Matching ignores case, so href="remove" and href="REMOVE" both become ClickSpans;
            // other links keep their URLSpan.
            if (urlSpan.getURL().equalsIgnoreCase(REPLACE_TOKEN))
            {
                int start = current.getSpanStart (urlSpan);
                int close = current.getSpanEnd (urlSpan);
                current.removeSpan (urlSpan);
                current.setSpan (new ClickSpan(listener), start, close, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        // The edited copy must be set again, because the earlier setText shows the unedited spans.
        textview.setText (current);
        MovementMethod m = textview.getMovementMethod();
        
        if (m == null || !(m instanceof LinkMovementMethod))
        {
            textview.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}

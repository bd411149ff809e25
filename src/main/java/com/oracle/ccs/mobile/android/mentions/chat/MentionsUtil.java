/*
 * Treats a URLSpan as a mention link when its URL is non-null and contains either the members
 * mention marker or the user mention marker.
 */
package com.oracle.ccs.mobile.android.mentions.chat;

import android.text.style.URLSpan;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

public class MentionsUtil {


    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    public static boolean isURLSpanForMentions(URLSpan urlSpan) {
        return urlSpan.getURL() != null && (urlSpan.getURL().contains("wag:mentions:members") || urlSpan.getURL().contains("wag:mentions:user"));
    }
}

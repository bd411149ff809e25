package com.oracle.ccs.mobile.android.conversation.util;

import android.text.TextUtils;

import com.oracle.ccs.mobile.util.RegexUtil;
import com.oracle.ccs.mobile.util.StringUtil;

/**
 * The {@link PostEncoder} normalizes posts and makes them displayable.
 */
public final class PostEncoder {

    public static String encode(final String text) {
        if (StringUtil.isEmpty(text)) {
            return text;
        }
        // Check if message already contains html links
        String result = RegexUtil.containsHtmlAnchorTag(text) ? text : TextUtils.htmlEncode(text);
        return result.replace("\n", "<br/>");
    }
}

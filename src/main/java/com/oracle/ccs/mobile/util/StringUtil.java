package com.oracle.ccs.mobile.util;

import android.text.SpannableStringBuilder;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers of the app.
 */
public final class StringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    private StringUtil() {
    }

    public static boolean isBlank(CharSequence value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(CharSequence value) {
        return StringUtils.isNotBlank(value);
    }

    public static boolean isEmpty(CharSequence value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(CharSequence value) {
        return StringUtils.isNotEmpty(value);
    }

    /** The value without surrounding whitespace; "" for null. */
    public static String stripToEmpty(CharSequence value) {
        return value == null ? "" : StringUtils.stripToEmpty(value.toString());
    }

    /** Appends the value, after the separator when the buffer already holds text; a blank value is skipped. */
    public static void appendWithSeparator(StringBuffer buffer, String value, String separator) {
        if (isBlank(value)) {
            return;
        }
        if (buffer.length() > 0) {
            buffer.append(separator);
        }
        buffer.append(value);
    }

    /** The lower-case extension of the last path segment ("a/b.PDF" gives "pdf"); "" when it has none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        final String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isValidEmail(CharSequence value) {
        return value != null && EMAIL_PATTERN.matcher(value.toString().trim()).matches();
    }

    /** An HTML link with the given text to the given address. */
    public static String getLinkText(String text, String href) {
        return "<a href=\"" + href + "\">" + text + "</a>";
    }

    /** Removes the whitespace at the end of the text, in place. */
    public static SpannableStringBuilder trimTrailingWhitespace(SpannableStringBuilder text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        return text;
    }
}

package com.oracle.ccs.mobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Display formats: file sizes, and the patterns that tell HTML post text from plain text.
 */
public final class FormatUtil {

    /** Any HTML start or end tag. */
    public static final Pattern HTML_TAG_PATTERN = Pattern.compile("</?[a-zA-Z][^>]*>");

    /**
     * A span or font element: group 1 the tag, group 2 its attributes, group 3 its content.
     */
    public static final Pattern HTML_SPAN_PATTERN = Pattern.compile("<(span|font)([^>]*)>(.*?)</\\1>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private FormatUtil() {
    }

    /** A short size such as "1.5 MB", in the units of the device. */
    public static String formatBytes(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    /** The same without a context, for example "1.5 MB" (1000-based units). */
    public static String formatBytes(Resources resources, long bytes) {
        final String[] units = { "B", "KB", "MB", "GB", "TB" };
        double value = bytes;
        int unit = 0;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        return unit == 0 ? bytes + " " + units[0] : String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }
}

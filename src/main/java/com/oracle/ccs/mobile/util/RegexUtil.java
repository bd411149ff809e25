package com.oracle.ccs.mobile.util;

import java.util.regex.Pattern;

public final class RegexUtil {

  // A link with an http(s) scheme gets itself inserted for the href, but text without a scheme is left unchanged:
  private static final Pattern LINKIFY_PATTERN = Pattern.compile("(^|[^'\">])((?i)(http|https)://([^\\s]+))(\\b|$)");
  private static final String HTML_ANCHOR_REPLACEMENT = "$1<a href='$2'>$2</a>";

  // checks if there are balanced anchor elements:
  private static final Pattern HTML_ANCHOR_PATTERN = Pattern.compile("<a[^>]*?href\\s*=\\s*(('|\")(.*?)('|\"))[^>]*?(?!/)>.*</a>");

  private RegexUtil() {
  }

  public static String addHtmlAnchorsToLinks(final String original) {
    if (original == null) {
      return null;
    }
    return LINKIFY_PATTERN.matcher(original).replaceAll(HTML_ANCHOR_REPLACEMENT);
  }

  /**
   * A null input throws NullPointerException, unlike addHtmlAnchorsToLinks.
   */
  public static boolean containsHtmlAnchorTag(final String original) {
    return HTML_ANCHOR_PATTERN.matcher(original).find();
  }
}

package com.oracle.ccs.mobile.android.hashtag;

import java.util.regex.Pattern;

public class HashtagConstants {

	public static final int HASHTAG_LENGTH_MAX = 25;
	public static final String HASHTAG_LENGTH_MAX_STRING = Integer.toString(HASHTAG_LENGTH_MAX);

	/**
	 * Group 1 is the boundary before '#': text start, whitespace, "&nbsp;" or "&nbsp", U+00A0, '('
	 * or '"'. It is part of the match. Group 2 is a 1 to 25 character tag.
	 */
	public static final Pattern HASHTAG_PATTERN = Pattern.compile("(^|\\s|&nbsp;|&nbsp|\u00A0|\\(|\")#([a-z0-9_]{1,"+HASHTAG_LENGTH_MAX_STRING+"})", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Pattern HASHTAG_END_TOKEN_PATTERN = Pattern.compile("[^a-z0-9_]", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	public static final String HASHTAG_LINK_VAR = "wag:hashtag"; //$NON-NLS-1$
	/**
	 * Formatted with a tag name, e.g. "foo" gives "wag:hashtag=foo".
	 */
	public static final String HASHTAG_LINK = HASHTAG_LINK_VAR + "=%s"; //$NON-NLS-1$

}

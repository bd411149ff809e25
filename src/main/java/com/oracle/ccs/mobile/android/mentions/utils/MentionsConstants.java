package com.oracle.ccs.mobile.android.mentions.utils;

import java.util.regex.Pattern;

public class MentionsConstants
{
	/**
	 * Maximum number of characters after the marker. MENTIONS_LENGTH_MAX_STRING and
	 * MENTIONS_PATTERN are built from it once, at class initialization.
	 */
	static int MAX_MENTIONS_LENGTH = 25;
	public static char MENTIONS_CHAR = '@';
	public static final String MENTIONS_USERS_WAG_TAG = "wag:mentions:user";
	public static final String MENTIONS_USERS_LINK = MENTIONS_USERS_WAG_TAG + "=%s";
	public static final String MENTIONS_MEMBERS_WAG_TAG = "wag:mentions:members";
	public static final String MENTIONS_MEMBERS_LINK = MENTIONS_MEMBERS_WAG_TAG + "=%s";
	public static final String MENTIONS_LENGTH_MAX_STRING = Integer.toString(MAX_MENTIONS_LENGTH);
	/**
	 * Group 1 is the boundary before the marker; group 2 is a name of 1 to 25 letters, digits or
	 * underscores.
	 */
	public static final Pattern MENTIONS_PATTERN = Pattern.compile(
		    "(^|\\s|&nbsp;|&nbsp|\u00A0|\\(|\")" + Pattern.quote(String.valueOf(MENTIONS_CHAR)) + "([a-z0-9_]{1," + MENTIONS_LENGTH_MAX_STRING + "})",  // Beginning with the start of line or space or left paren or double quote or nbsp character followed by MENTIONS_CHAR
		    Pattern.CASE_INSENSITIVE);
	/**
	 * Matches one character that ends a token, i.e. anything outside letters, digits and
	 * underscore.
	 */
	public static final Pattern MENTIONS_END_TOKEN_PATTERN = Pattern.compile ("[^a-z0-9_]", Pattern.CASE_INSENSITIVE);
}

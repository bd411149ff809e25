package com.oracle.ccs.mobile.android.mentions.chat;

import java.util.regex.Pattern;

public class MentionsConstants
{
	public static char MENTIONS_CHAR = '@';
	/**
	 * Matches a single character, because both tokenizer scans test one character at a time.
	 */
	public static final Pattern MENTIONS_VALID_CHARACTERS_PATTERN = Pattern.compile("[\\p{Alnum}\\.]", Pattern.CASE_INSENSITIVE);
	public static final String MENTIONS_USERS_WAG_TAG_PREFIX = "wag:mentions:user";
	public static final String MENTIONS_MEMBERS_WAG_TAG = "wag:mentions:members";
	/**
	 * Filled with the user ID, for example "wag:mentions:user=42". The prefix alone identifies
	 * user mention spans.
	 */
	public static final String MENTIONS_USERS_WAG_TAG = MENTIONS_USERS_WAG_TAG_PREFIX + "=%s";
	
	public static final String RENDERING_MENTIONS_MEMBERS_LINK_TEMPLATE = MENTIONS_MEMBERS_WAG_TAG+"=%s";
	
	// used for autocomplete
	public static int MAX_ITEMS_IN_SUGGESTION_LIST = 5;
	public static int MAX_USERS_FOR_MEMBERS_OPTION = 100; // if a conversation has less than this many members then show MEMBERS generic option, else show "too many to display" option 

	// special member options for display
	public static long MENTIONS_MEMBERS_OPTION_ID = -123L;
	public static long MENTIONS_MEMBERS_TOO_MANY_OPTION_ID = -1L;
}

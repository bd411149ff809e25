package com.oracle.ccs.mobile.android;

/**
 * Application-wide constants
 *
 */
public class GeminiConstants
{
    /**
     * Minimum characters to use the instant search feature ...
     */
    public static final int SEARCH_INSTANT_MIN_QUERY_CHARS = 2;

    /**
     * Maximum characters to use in a search query.
     */
    public static final int SEARCH_MAX_CHARS = 255;

    /**
     * Maximum number of results to show in the footer of instant search results.
     */
    public static final int SEARCH_INSTANT_MAX_RESULTS = 4;

    /**
     * Maximum number of conversations, people, etc for global search result.
     */
    public static final int SEARCH_GLOBAL_MAX_RESULT = 4;

    /**
     * Default maximum query delay ...
     */
    public static final int AUTOCOMPLETE_QUERY_DELAY_MS = 800;
}

/*
 * Keeps recent search queries as suggestions through the platform's recent-suggestions provider,
 * registered under a fixed authority, and passes every query straight to the base class.
 */
package com.oracle.ccs.mobile.android.search;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.oracle.ccs.mobile.android.search.SuggestionProvider";
    /**
     * DATABASE_MODE_QUERIES stores only the query text, so each suggestion has one line.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {
        this.setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

}

/*
 * Defines the schema of the offline file table: its name (the same "OfflineFile" string the
 * content provider uses as its table and URI path), the column names, a default sort, a
 * one-argument account filter, and a map from client sort field names to columns. onCreate builds
 * the CREATE TABLE statement from these same constants, so renaming a column here changes both the
 * schema and every query that uses it.
 */
package com.oracle.ccs.documents.android.database.offline;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.provider.OpenableColumns;

import java.util.HashMap;
import java.util.Map;

public final class InternalFilesContract {


    public static final String TABLE_NAME = "OfflineFile";
    /**
     * Sorting by display name ignores case, since the NAME column is declared COLLATE NOCASE.
     */
    public static final String DEFAULT_SORT_ORDER = OpenableColumns.DISPLAY_NAME;
    /**
     * Holds a single placeholder, so callers must pass exactly one selection argument, the account
     * id.
     */
    public static final String ACCOUNT_ID_SELECTION = "ACCOUNT_ID = ?";

    /**
     * Keys are the client's sort field names; a key not in the map returns null from get, so
     * callers must handle that.
     */
    public static final Map<String, String> SORT_MAP = new HashMap<>(2);

    static {
        SORT_MAP.put("name", Columns.NAME);
        SORT_MAP.put("modifiedTime", Columns.TIMESTAMP);
    }

    /**
     * BaseColumns supplies _ID; NAME and SIZE reuse OpenableColumns names and PATH is "_data", the
     * names Android's file-opening helpers expect.
     */
    public interface Columns extends BaseColumns {
        String ID = "ID";
        String ACCOUNT_ID = "ACCOUNT_ID";
        String REVISION_ID = "REVISION_ID";
        String NAME = OpenableColumns.DISPLAY_NAME;
        String TIMESTAMP = "TIMESTAMP";
        String SIZE = OpenableColumns.SIZE;
        String PATH = "_data";
        String THUMBNAIL_URI = "THUMBNAIL_URI";
        String OFFLINE_IV = "OFFLINE_IV";
        String SERIALIZED_FORM = "SERIALIZED_FORM";
        String IS_SYNCED = "IS_SYNCED";
        String LOCAL_REVISION_ID = "LOCAL_REVISION_ID";
        String CHANGE_LOG_SEQ = "CHANGE_LOG_SEQ";
        String SYNC_STATUS = "SYNC_STATUS";
        String SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";
        String SYNC_ERROR = "SYNC_ERROR";
        String FLAGS = "FLAGS";
        String CIPHER_TYPE = "CIPHER_TYPE";
        String ETAG = "ETAG";
    }

    private InternalFilesContract() {}

    /**
     * IF NOT EXISTS makes a repeated call harmless. TIMESTAMP defaults to strftime('%s') seconds
     * times 1000, so a row inserted at 5 s past the epoch gets 5000 ms. ID, ACCOUNT_ID,
     * REVISION_ID, NAME and CIPHER_TYPE are NOT NULL without defaults, so every insert must supply
     * them.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                                 + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                 + Columns.ID + " TEXT NOT NULL,"
                                 + Columns.ACCOUNT_ID + " TEXT NOT NULL,"
                                 + Columns.REVISION_ID + " TEXT NOT NULL,"
                                 + Columns.NAME + " TEXT NOT NULL COLLATE NOCASE,"
                                 + Columns.TIMESTAMP + " INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), "
                                 + Columns.SIZE + " INTEGER,"
                                 + Columns.PATH + " TEXT,"
                                 + Columns.THUMBNAIL_URI + " TEXT,"
                                 + Columns.OFFLINE_IV + " TEXT,"
                                 + Columns.SERIALIZED_FORM + " TEXT,"
                                 + Columns.IS_SYNCED + " INTEGER NOT NULL DEFAULT 0,"
                                 + Columns.LOCAL_REVISION_ID + " TEXT,"
                                 + Columns.CHANGE_LOG_SEQ + " INTEGER,"
                                 + Columns.SYNC_STATUS + " TEXT NOT NULL DEFAULT '" + OfflineFile.SyncStatus.UP_TO_DATE.name() + "',"
                                 + Columns.SYNC_IN_PROGRESS + " INTEGER NOT NULL DEFAULT 0,"
                                 + Columns.SYNC_ERROR + " TEXT,"
                                 + Columns.FLAGS + " INTEGER NOT NULL DEFAULT 0,"
                                 + Columns.ETAG + " TEXT,"
                                 + Columns.CIPHER_TYPE + " INTEGER NOT NULL"
                                 + ");");
    }
}

/*
 * Manages the account rows of a content provider, with a shared singleton used by static helpers
 * for naming accounts, reading a profile's row and checking the current login. onCreate must run
 * before the URI matcher exists, since it builds the static authority and matcher that
 * getUriMatcher returns. getCursor builds an account URI from a profile's ID, queries it
 * synchronously and hands back a cursor already placed on its first row. isConnectedToOSN compares
 * a server name and account ID with the profile that is logged in now.
 */
package com.oracle.webcenter.cloud.documents.android.contentprovider.accounts;

import android.content.Context;
import android.content.CursorLoader;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.database.IContentProviderUri;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.accounts.BaseAccountProvider;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.text.MessageFormat;
import java.util.logging.Level;

public final class AccountProvider extends BaseAccountProvider
{
    public static final AccountProvider INSTANCE = new AccountProvider();
    public static final String ACCOUNT_URI_PATH_SEGMENT = "account";

    private static final String AUTHORITY_SUFFIX = "";
    /**
     * Static, so it is shared by INSTANCE and any instance the platform creates; it stays null
     * until onCreate runs.
     */
    private static UriMatcher uriMatcher;
    private static String authority;

    private static final int ACCOUNT_ITEM_URI = 1;

    @Override
    protected UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    @Override
    protected IContentProviderUri matchUri(Uri uri) {
        // Every URI resolves to the account entry whatever its path; the matcher is not consulted
        // here.
        return XObjectContentUri.ACCOUNT;
    }

    @Override
    public boolean onCreate() {
        boolean toReturn = super.onCreate();

        authority = "com.oracle.webcenter.cloud.documents.android" + AUTHORITY_SUFFIX;
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only paths with exactly two segments after the account segment match, such as
        // account/x/7; any other path yields NO_MATCH.
        uriMatcher.addURI(authority, ACCOUNT_URI_PATH_SEGMENT + "/*/*", ACCOUNT_ITEM_URI);
        return toReturn;
    }

    public static String generateNewAccountName(Context context) {
        String accountName = context.getString(R.string.application_name);

        int numberOfEntries = INSTANCE.getTableRowCount(context.getContentResolver());

        // The first account keeps the plain application name; with two rows already stored, the
        // name gets the suffix 3.
        if (numberOfEntries > 0) {
            accountName = MessageFormat.format("{0} {1}", accountName, numberOfEntries + 1);
        }

        return accountName;
    }

    public static void updateConnection(ConnectionProfile context, Uri uri)
    {
        if (uri == null || uri.getLastPathSegment() == null) {
            return;
        }

        // The last segment must be a number; a value such as abc makes parseLong throw
        // NumberFormatException.
        context.setId(Long.parseLong(uri.getLastPathSegment()));
    }

    @Override
    public Uri getUri() {
        return XObjectContentUri.ACCOUNT.getUri();
    }

    @Override
    protected IContentProviderUri getAccountDirectoryUri() {
        return XObjectContentUri.ACCOUNT;
    }

    @Override
    protected IContentProviderUri getAccountUri() {
        return XObjectContentUri.ACCOUNT;
    }

    public static Uri getAccountUri(String accountId) {
        return ActionUri.buildAccountUri(accountId);
    }

    @Override
    public Cursor getCursor(ConnectionProfile connection)
    {
        if (connection == null)
        {
            s_logger.log(Level.WARNING, "[Account] Unable to get a Cursor for a null account");
            return null;
        }

        String selection = AccountTable.Columns.PROFILE_ID.toString() + "=?";
        String[] selectionArgs = new String[]{String.valueOf(connection.getId())};
        Uri uri = getAccountUri().getUri(connection.getId());
        // loadInBackground runs the query on the calling thread, so this call blocks until the
        // rows are read.
        Cursor cursor = new CursorLoader(GlobalContext.getContext(), uri,
                null, selection, selectionArgs, null).loadInBackground();

        if (cursor == null)
        {
            s_logger.log(Level.SEVERE, "[Account] Unable to retrieve a cursor for account with ID ''{0}''", connection.getId());
            return null;
        }

        // A count other than one is only logged, and the cursor is still returned, even when it is
        // empty.
        if (cursor.getCount() != 1)
        {
            s_logger.log(Level.WARNING, "[Account] The cursor for connection ''{0}'' retrieved {1} results instead of 1.", new Object[]{connection.getName(), cursor.getCount()});
        }

        if (cursor.getCount() > 0)
        {
            // This places the cursor on the first row, so callers can read columns without moving
            // it first.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public static boolean isConnectedToOSN(String serverName, String accountId)
    {
        // When nobody is logged in, there is no current profile to compare against.
        if (!Welvatec.isLoggedIn())
        {
            return false;
        }

        boolean toReturn = false;

        if(serverName != null && accountId != null) {
        ConnectionProfile connection = Welvatec.getCurrentAccountProfile();
        if (connection == null)
        {
            return false;
        }

        String connectedServer = AccountProvider.INSTANCE.getServerUniqueId(connection);
        // The server's account ID is compared as text, so it is converted with String.valueOf
        // first.
        String connectedAccountId = String.valueOf(AccountProvider.INSTANCE.getServerAccountId(connection));

            // Both the server and the account must match; a matching server alone still gives
            // false.
            toReturn = serverName.equals(connectedServer) &&
                    accountId.equals(connectedAccountId);
        }

        return toReturn;
    }
}

/*
 * Converts account rows into ConnectionProfile objects and back, and wraps ContentResolver
 * queries, inserts, updates and deletes on account URIs that a subclass supplies. The static
 * cursor readers each pull one column from the cursor's current row, and
 * buildConnectionProfileFromCursor combines them; createContentValues does the reverse for a full
 * write. Single-column setters such as the server UUID, server account ID, dashboard and
 * last-connected time build small ContentValues and route them through updateConnectionProfile.
 * That method targets one row by profile ID and, as a side effect, records the profile as last
 * accessed in ServerAccountManager. Subclasses provide getCursor plus two URIs: the per-account
 * URI used for filtered queries, updates and deletes, and the directory URI used for listing,
 * counting and inserting.
 */
package com.oracle.ccs.mobile.android.database.accounts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.oracle.ccs.documents.android.dashboard.DashboardInfo;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAuthenticationType;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.database.BaseProvider2;
import com.oracle.ccs.mobile.android.database.IContentProviderUri;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * This is the Content Provider class for connection profile.
 * 
 */
public abstract class BaseAccountProvider extends BaseProvider2{

    /**
     * MessageFormat pattern in which doubled single quotes print as literal quotes; {0} is the row
     * count, {1} and {2} the lookup keys, shared by both getConnectionProfile overloads.
     */
    private static final String TOO_MANY_RESULTS_MSG = "[Account] Received {0} results for a query for server UUID ''{1}'' and account ID ''{2}''";
    /**
     * Logged when the subclass cursor is null or empty, so the getter falls back to its default
     * result.
     */
    private static final String ACCOUNT_RETRIEVAL_ERROR_MSG = "[Account] The account for connection, ''{0}'', returned a Cursor with no items.";
    /**
     * Logged at WARNING when a lookup is skipped because a required identifier is null.
     */
    private static final String MISSING_SERVER_INSTANCE_PARAMS_MSG = "[Account] External osn:// style links must a server UUID ({0}) and an account ID ({1})";
    /**
     * Logged at SEVERE together with the exception when a lookup query throws.
     */
    private static final String ACCOUNT_LOOKUP_ERROR_MSG = "[Account] Unable to determine if an account with the specified server UUID and user account ID exists";

    /**
     * Newest LAST_CONNECTED_ON first, so moveToFirst in getLastConnectedProfile lands on the most
     * recently used account.
     */
    public static final String SQL_SORT_ORDER_DESC_CONNECTION_DATE = AccountTable.Columns.LAST_CONNECTED_ON + " DESC";

    /**
     * Alphabetical by display name; getAccounts uses it, so getFirstAccount returns the
     * alphabetically first account.
     */
    public static final String SQL_SORT_ORDER_ACS_DISPLAY_NAME = AccountTable.Columns.DISPLAY_NAME + " ASC";

    /**
     * Reads only the cursor's current row and never moves it, so the caller must position the
     * cursor first, for example with moveToFirst. Each field comes from a static getter that looks
     * its column up by name.
     */
    public static ConnectionProfile buildConnectionProfileFromCursor(final Cursor c){
        ConnectionProfile profile = new ConnectionProfile();
        profile.setId(getProfileId(c));
        profile.setDOCSAccountId(getDOCSAccountId(c));
        profile.setServerType(getServerType(c));
        profile.setName(getAccountName(c));
        profile.setDOCSServerUri(getDOCSConnectionUri(c));
        profile.setOsnConnectionUri(getOSNConnectionUri(c));
        profile.setDeviceId(getDeviceId(c));
        profile.setDeviceName(getDeviceName(c));
        profile.setLastSyncTime(getLastSyncTime(c));
        profile.setLastSuccessFullSyncTime(getLastSuccessFullSyncTime(c));
        profile.setSyncMessage(getSyncMessage(c));
        // Wi-Fi-only is true only when the stored integer equals exactly 512; any other value,
        // such as 0 or 513, gives false.
        profile.setSyncOnWifiOnly(getAutoSyncFlags(c) == 512);
        profile.setOAuthAuthenticationType(getOAuthenticationType(c));
        profile.setAccessTokenRefreshId(getRefreshAccessTokenId(c));
        profile.setRefreshTokenURL(getRefreshTokenURL(c));
        profile.setAccessTokenRefreshTime((int)getCredentialsRefreshTime(c));
        profile.setTenantId(getTenantId(c));
        profile.setUsername(getUserName(c));
        profile.setPassword(getEncryptedPassword(c));
        profile.setPasswordSaved(isPasswordSaved(c));
        profile.setUserId(getUserId(c));
        profile.setDashboardInfo(getDashboardInfo(c));

        return profile;
    }

    /**
     * Reads the SERVER_UUID column that setServerUniqueId writes; createContentValues never writes
     * it.
     */
    public static String getServerUniqueId(Cursor cursor){
        return cursor.getString(getColumnIndex(cursor,AccountTable.Columns.SERVER_UUID));
    }

    /**
     * Counterpart of setDashboardInfo: the column holds Gson JSON. A null column yields a new
     * default DashboardInfo instead of null, so callers get an object in both cases.
     */
    public static DashboardInfo getDashboardInfo(Cursor cursor){
        String serializedInfo = cursor.getString(getColumnIndex(cursor,AccountTable.Columns.DASHBOARD_INFO));
        if(serializedInfo != null) {
        	return new Gson().fromJson(serializedInfo, DashboardInfo.class);
        }
        else{
        	return new DashboardInfo();
        }
    }

    /**
     * Reads OSN_USER_ID, the column setServerAccountId writes and the two-key getConnectionProfile
     * matches against.
     */
    public static long getServerAccountId(final Cursor cursor){
        return cursor.getLong(getColumnIndex(cursor, AccountTable.Columns.OSN_USER_ID));
    }

	/**
	 * Row primary key; updateConnectionProfile and both delete methods build their per-row URIs
	 * from it.
	 */
	public static long getProfileId(final Cursor c){
		return c.getLong(getColumnIndex(c,AccountTable.Columns.PROFILE_ID));
	}

	public static String getDOCSAccountId(final Cursor c) {
		return c.getString(getColumnIndex(c,AccountTable.Columns.ACCOUNT_ID));
	}

	/**
	 * Enum.valueOf needs the exact constant name, which createContentValues stores via name(). Any
	 * other text throws IllegalArgumentException, and a null column throws NullPointerException.
	 */
	public static ConnectionProfile.ServerType getServerType(final Cursor c) {
		return ConnectionProfile.ServerType.valueOf(c.getString(getColumnIndex(c,AccountTable.Columns.SERVER_TYPE)));
	}

	public static String getAccountName(final Cursor c) {
		return c.getString(getColumnIndex(c,AccountTable.Columns.DISPLAY_NAME));
	}

	public static String getDOCSConnectionUri(final Cursor c) {
		String docsConnectionUri = c.getString(getColumnIndex(c,AccountTable.Columns.DOCS_CONNECTION_URI));
		if(docsConnectionUri != null && !docsConnectionUri.startsWith("http://") && !docsConnectionUri.startsWith("https://")){
			docsConnectionUri = "https://" + docsConnectionUri;
		}
		return docsConnectionUri;
	}

	public static String getOSNConnectionUri(final Cursor c) {
		return c.getString(getColumnIndex(c,AccountTable.Columns.OSN_CONNECTION_URI));
	}

	public static String getDeviceId(final Cursor c) {
		return c.getString(getColumnIndex(c, AccountTable.Columns.DEVICE_ID));
	}

	public static String getDeviceName(final Cursor c) {
		return c.getString(getColumnIndex(c, AccountTable.Columns.DEVICE_NAME));
	}

	public static long getLastSyncTime(final Cursor c) {
		return c.getLong(getColumnIndex(c,AccountTable.Columns.LAST_SYNC_TIMESTAMP));
	}

	public static long getLastSuccessFullSyncTime(final Cursor c) {
		return c.getLong(getColumnIndex(c, AccountTable.Columns.LAST_SUCCESS_FULL_SYNC_TIMESTAMP));
	}

	public static String getSyncMessage(final Cursor c) {
		return c.getString(getColumnIndex(c, AccountTable.Columns.SYNC_MESSAGE));
	}

	/**
	 * Returns the raw integer from SYNC_ON_WIFI_ONLY; buildConnectionProfileFromCursor turns it
	 * into a boolean by comparing it with 512.
	 */
	public static int getAutoSyncFlags(final Cursor c) {
		return c.getInt(getColumnIndex(c, AccountTable.Columns.SYNC_ON_WIFI_ONLY));
	}

	/**
	 * The stored text is the enum name written by createContentValues;
	 * OAuthAuthenticationType.parseString maps it back.
	 */
	public static OAuthAuthenticationType getOAuthenticationType(final Cursor c){
	    return OAuthAuthenticationType.parseString(c.getString(getColumnIndex(c,AccountTable.Columns.AUTH_TYPE)));
	}

	/**
	 * Uses Cursor.getColumnIndex directly, which returns -1 when the column is not in the
	 * projection, instead of the shared getColumnIndex helper.
	 */
	public static String getRefreshAccessTokenId(Cursor c) {
		int index = c.getColumnIndex(AccountTable.Columns.ACCESS_TOKEN_REFRESH_ID.getColumnName());
		return c.getString(index);
	}
	
	/**
	 * When the column is missing from the cursor (index -1), the result is an empty string;
	 * otherwise it is the stored value, which may be null.
	 */
	private static String getRefreshTokenURL(Cursor c) {
		int index = c.getColumnIndex(AccountTable.Columns.REFRESH_TOKEN_URL.getColumnName());
		return (index >= 0) ? c.getString(index) : ""; //TODO this can be null    
	}		

	public static long getCredentialsRefreshTime(Cursor c) {
		int index = c.getColumnIndex(AccountTable.Columns.ACCESS_TOKEN_REFRESH_TIME.getColumnName());
		return c.getLong(index);
	}

	public static String getTenantId(Cursor c) {
		return c.getString(getColumnIndex(c,AccountTable.Columns.TENANT_ID));
	}

	public static String getUserName(final Cursor c){
		return c.getString(getColumnIndex(c,AccountTable.Columns.USERNAME));
	}

	public static String getEncryptedPassword(final Cursor c){
		return c.getString(getColumnIndex(c,AccountTable.Columns.PASSWORD));
	}

	/**
	 * Any nonzero stored value counts as saved; createContentValues writes this column from a
	 * boolean.
	 */
	public static boolean isPasswordSaved(final Cursor c) {
		return c.getInt(getColumnIndex(c,AccountTable.Columns.REMEMBER_PASSWORD)) != 0;
	}

	public static String getUserId(Cursor c) {
		int index = c.getColumnIndex(AccountTable.Columns.USER_ID.getColumnName());
		return c.getString(index);
	}

	/**
	 * Set to the current time in milliseconds by updateLastConnectedTime and when insertOrUpdate
	 * adds a new account.
	 */
	public static long getLastConnectedDate(final Cursor cursor){
	    return cursor.getLong(getColumnIndex(cursor,AccountTable.Columns.LAST_CONNECTED_ON));
	}

    /**
     * Callers read columns from the returned cursor without moving it, so an implementation must
     * return it already positioned on the profile's row. Callers close it.
     */
    public abstract Cursor getCursor(final ConnectionProfile connectionProfile);

	/**
	 * Per-account URI: getUri() is used for filtered queries and deleteAll, and getUri(id)
	 * addresses one row for update and delete.
	 */
	protected abstract IContentProviderUri getAccountUri();

	/**
	 * Collection URI used to list, count and insert accounts, and notified after an insert.
	 */
	protected abstract IContentProviderUri getAccountDirectoryUri();

	/**
	 * This method returns content values from the passed ConnectionProfile object.
	 *
	 * @param connectionProfile The object containing all of the records to store
	 * @return An initialized content values object
	 */
	public static ContentValues createContentValues(final ConnectionProfile connectionProfile) {
		// Maps every profile field to its column, but writes no SERVER_UUID, OSN_USER_ID,
		// DASHBOARD_INFO or LAST_CONNECTED_ON; those come from dedicated setters or
		// insertOrUpdate. The server type and auth type must be non-null because name() is called
		// on them.
		ContentValues values = new ContentValues();
		// A new account gets no PROFILE_ID, so the database assigns the key.
		if(!connectionProfile.isNewAccount()){
			values.put(AccountTable.Columns.PROFILE_ID.getColumnName(), connectionProfile.getId());
		}
		String docsAccountId = connectionProfile.getDOCSAccountId();
		// A null DOCS account ID is stored as the text "placeholder", so this method never writes
		// null into ACCOUNT_ID.
		if(docsAccountId == null){
			docsAccountId = "placeholder";
		}
		values.put(AccountTable.Columns.ACCOUNT_ID.getColumnName(), docsAccountId);
		values.put(AccountTable.Columns.SERVER_TYPE.getColumnName(), connectionProfile.getServerType().name());
		values.put(AccountTable.Columns.DISPLAY_NAME.getColumnName(), connectionProfile.getName());
		values.put(AccountTable.Columns.DOCS_CONNECTION_URI.getColumnName(), connectionProfile.getDOCSConnectionUri());
		values.put(AccountTable.Columns.OSN_CONNECTION_URI.getColumnName(), connectionProfile.getOsnConnectionUri());
		values.put(AccountTable.Columns.DEVICE_ID.getColumnName(), connectionProfile.getDeviceId());
		values.put(AccountTable.Columns.DEVICE_NAME.getColumnName(), connectionProfile.getDeviceName());
		values.put(AccountTable.Columns.LAST_SYNC_TIMESTAMP.getColumnName(), connectionProfile.getLastSyncTime());
		values.put(AccountTable.Columns.LAST_SUCCESS_FULL_SYNC_TIMESTAMP.getColumnName(), connectionProfile.getLastSuccessFullSyncTime());
		values.put(AccountTable.Columns.SYNC_MESSAGE.getColumnName(), connectionProfile.getSyncMessage());
		values.put(AccountTable.Columns.SYNC_ON_WIFI_ONLY.getColumnName(), connectionProfile.getSyncFlags());
		values.put(AccountTable.Columns.AUTH_TYPE.getColumnName(), connectionProfile.getOAuthAuthenticationType().name());
		values.put(AccountTable.Columns.ACCESS_TOKEN_REFRESH_ID.getColumnName(), connectionProfile.getAccessTokenRefreshId());
		values.put(AccountTable.Columns.REFRESH_TOKEN_URL.getColumnName(), connectionProfile.getRefreshTokenURL());
		// Boxed to Long to match getCredentialsRefreshTime, which reads the column with getLong.
		values.put(AccountTable.Columns.ACCESS_TOKEN_REFRESH_TIME.getColumnName(), Long.valueOf(connectionProfile.getAccessTokenRefreshTime()));
		values.put(AccountTable.Columns.TENANT_ID.getColumnName(), connectionProfile.getTenantId());
		values.put(AccountTable.Columns.USERNAME.getColumnName(), connectionProfile.getUsername());
		values.put(AccountTable.Columns.PASSWORD.getColumnName(), connectionProfile.getEncryptedPassword());
		values.put(AccountTable.Columns.REMEMBER_PASSWORD.getColumnName(), connectionProfile.isPasswordSaved());
		values.put(AccountTable.Columns.USER_ID.getColumnName(), connectionProfile.getUserId());
		return values;
	}

    /**
     * Changes only LAST_CONNECTED_ON. A null profile returns 0 without touching the database;
     * otherwise the result is the number of rows updated.
     */
    public int updateLastConnectedTime(final ContentResolver contentResolver, final ConnectionProfile connectionProfile) {
        if (connectionProfile == null) {
            return 0;
        }

        // The guard skips building the argument array when FINE logging is off.
        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "Updating connected date for account named ''{0}'' with ID ''{1}'' in the database.", new Object[] {
                    connectionProfile.getName(), connectionProfile.getId()});
        }

        ContentValues values = new ContentValues();
        values.put(AccountTable.Columns.LAST_CONNECTED_ON.getColumnName(), System.currentTimeMillis());
        return updateConnectionProfile(contentResolver, connectionProfile, values);
    }

    /**
     * Returns null when the subclass cursor is null or empty, or when anything throws. The finally
     * block closes the cursor on every path.
     */
    public String getServerUniqueId(final ConnectionProfile connectionProfile) {
        String uuid = null;
        Cursor c = null;
        try {
            // Make sure the current thread has a Looper
            if (Looper.myLooper() == null) {
                // Looper.prepare throws if the thread already has a Looper, so it runs only when
                // myLooper() reports none.
                Looper.prepare();
            }

            c = getCursor(connectionProfile);
            if (c != null && c.getCount() > 0) {
                uuid = getServerUniqueId(c);
            } else {
                s_logger.log(Level.WARNING, ACCOUNT_RETRIEVAL_ERROR_MSG, connectionProfile.getName());
            }
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, MessageFormat.format(ACCOUNT_RETRIEVAL_ERROR_MSG, connectionProfile), e);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return uuid;
    }

    /**
     * Same pattern as getServerUniqueId, but the fallback is 0: an empty cursor, a null cursor or
     * an exception all return 0.
     */
    public long getServerAccountId(final ConnectionProfile connectionProfile) {
        long serverAccountId = 0;
        Cursor c = null;
        try {
            // Make sure the current thread has a Looper
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            c = getCursor(connectionProfile);
            if (c != null && c.getCount() > 0) {
                serverAccountId = getServerAccountId(c);
            }
            else {
                s_logger.log(Level.WARNING, ACCOUNT_RETRIEVAL_ERROR_MSG, connectionProfile.getName());
            }
        }
        catch (final Exception e) {
            s_logger.log(Level.SEVERE, MessageFormat.format(ACCOUNT_RETRIEVAL_ERROR_MSG, connectionProfile), e);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return serverAccountId;
    }



    /**
     * Set the server UUID for the account
     *
     * @param connectionProfile
     *            The profile to update
     */
    public int setServerUniqueId(final ContentResolver contentResolver, final ConnectionProfile connectionProfile, final String uuid) {
		// The value is logged before the null-profile check, so even calls that do nothing get
		// logged.
		CloudMessaging.log("setServerUniqueId="+uuid);
		if (connectionProfile == null) {
            return 0;
        }

        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "[fcm]Updating the UUID for account ''{0}'' with ID ''{1}'' to ''{2}''.", new Object[] {
            		connectionProfile.getName(), connectionProfile.getId(), uuid});
        }

        // Only SERVER_UUID is written; a null uuid is stored as SQL NULL, and the other columns
        // keep their values.
        ContentValues values = new ContentValues();
        values.put(AccountTable.Columns.SERVER_UUID.getColumnName(), uuid);
        return updateConnectionProfile(contentResolver, connectionProfile, values);
    }

    /**
     * Set the dashboard info for the account
     *
     * @param connectionProfile
     *          The object containing all of the records to store
     * @return
     *          Number of db records affected
     */
    public int setDashboardInfo(final ContentResolver contentResolver, final ConnectionProfile connectionProfile){
        // Nothing is written when there is no profile or no dashboard object. Otherwise the
        // dashboard is stored as Gson JSON, which getDashboardInfo parses back.
        if(connectionProfile == null || connectionProfile.getDashboardInfo() == null){
            return 0;
        }

        ContentValues values = new ContentValues();
        String serializedInfo = new Gson().toJson(connectionProfile.getDashboardInfo());
        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "[fcm]Updating the dashboardInfo for account ''{0}'' with ID ''{1}'' to ''{2}''.", new Object[] {
            		connectionProfile.getName(), connectionProfile.getId(), serializedInfo});
        }
        values.put(AccountTable.Columns.DASHBOARD_INFO.getColumnName(), serializedInfo);
        return updateConnectionProfile(contentResolver, connectionProfile, values);
    }


    /**
     * Set the server account ID for the {@link ConnectionProfile}
     *
     * @param connectionProfile The profile to update
     * @param serverAccountId The account id to set
     */
    public int setServerAccountId(final ContentResolver contentResolver, final ConnectionProfile connectionProfile, final long serverAccountId) {
    	// Stores the server-side user ID in OSN_USER_ID; the two-key getConnectionProfile later
    	// compares that column against a string argument.
    	s_logger.fine("[fcm]setServerAccountId");
        if (connectionProfile == null) {
        	s_logger.info("[fcm]null!!!");
            return 0;
        }

        // Unlike the other setters, this log call has no isLoggable guard, so the argument array
        // is built on every call.
        s_logger.log(Level.FINE, "[fcm]Updating the server user ID for account ''{0}'' with ID ''{1}'' to ''{2}''.", new Object[] {
        		connectionProfile.getName(), connectionProfile.getId(), serverAccountId});

        ContentValues values = new ContentValues();
        values.put(AccountTable.Columns.OSN_USER_ID.getColumnName(), serverAccountId);
        return updateConnectionProfile(contentResolver, connectionProfile, values);
    }

    /**
     * Counts rows at the directory URI, so it covers every stored account.
     */
    public int getTableRowCount(final ContentResolver contentResolver){
        return getTableRowCount(contentResolver, getAccountDirectoryUri().getUri());

    }

    /**
     * Queries the given URI with every column and builds a profile from the first row. It returns
     * null when there are no rows or on any exception, including a null cursor, which fails at
     * moveToFirst and is caught.
     */
    public ConnectionProfile queryForProfile(final ContentResolver resolver, final Uri profileUri) {
		Cursor cursor = null;
		ConnectionProfile profile = null;
		try {
			cursor = resolver.query(profileUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				profile = buildConnectionProfileFromCursor(cursor);
			}
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Unable to to construct an account profile from the specified URI", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return profile;
	}

	/**
	 * Returns true if change account button should be available (this will be true if there are multiple accounts.
	 * @param resolver
	 * @param currentProfile
	 * @return
	 */
	public boolean showChangeAccountButton(ContentResolver resolver, ConnectionProfile currentProfile) {

		// No accounts gives false and two or more gives true. With exactly one account, the result
		// is true when there is no current profile or when the stored DOCS ID differs: a single
		// stored "A" with current "A" gives false.
		List<ConnectionProfile> accounts = getAccounts(resolver);
		if (accounts == null || accounts.size() == 0) {
			return false;
		}

		if (accounts.size() == 1) {
			if (currentProfile == null){
				return true;
			}
			return (!accounts.get(0).getDOCSAccountId().equals(currentProfile.getDOCSAccountId()));
		}

		return true;
	}

	/**
	 * Retrieve a list of all stored account information from the database.
	 *
	 * @return An initialized List object containing all of the stored ConnectionProfile records
	 */
	public List<ConnectionProfile> getAccounts(final ContentResolver contentResolver){
		// Revoked accounts are included.
		return getAccounts(contentResolver, false);
	}

	/**
	 * Retrieve a list of all stored account information from the database.
	 *
	 * @param excludeRevoked Whether accounts with revoked authentication are left out
	 * @return An initialized List object containing all of the stored ConnectionProfile records
	 */
	public List<ConnectionProfile> getAccounts(final ContentResolver contentResolver, boolean excludeRevoked){
		// Walks every row in display-name order and, when excludeRevoked is set, drops profiles
		// that report revoked authentication. The result is never null: with no rows, or a failure
		// before the first profile, it is an immutable empty list. A failure mid-loop returns the
		// profiles gathered up to that point.
		Cursor cursor = null;
		List<ConnectionProfile> accounts = null;
		try {
			// A null projection returns all columns, which buildConnectionProfileFromCursor needs
			// because it reads every field.
			cursor = contentResolver.query(getAccountDirectoryUri().getUri(), null, null, null, SQL_SORT_ORDER_ACS_DISPLAY_NAME);
			if (cursor.moveToFirst()) {
				int cursorCount = cursor.getCount();
				// Sized to the row count, which is the largest possible result; excluded profiles
				// only make the list shorter.
				accounts = new ArrayList<ConnectionProfile>(cursorCount);
				while (!cursor.isAfterLast()) {
					ConnectionProfile profile = buildConnectionProfileFromCursor(cursor);
					if(!excludeRevoked || !profile.isAuthenticationRevoked()){
						accounts.add(profile);
					}
					cursor.moveToNext();
				}
			}

			if (accounts == null) {
				accounts = Collections.emptyList();
			}
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Unable to get a list of all of the stored accounts", e);
			if(accounts == null){
				accounts = Collections.emptyList();
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accounts;
	}

	
	/**
	 * Returns the first account by display name, or null when none is stored.
	 */
	public ConnectionProfile getFirstAccount(final ContentResolver contentResolver){
		List<ConnectionProfile> accounts = getAccounts(contentResolver);
		if(accounts != null && accounts.size() > 0){
			return accounts.get(0);
		}
		
		return null;
	}
	
	/**
	 * Retrieves the profile corresponding to the most recently accessed account.
	 * @param contentResolver
	 * @return
	 */
	public ConnectionProfile getLastConnectedProfile(final ContentResolver contentResolver){
		// Because of the descending sort, the first row is the most recently connected account.
		// The result is null for an empty table or on failure.
		Cursor cursor = null;
		ConnectionProfile profile = null;
		try {
			cursor = contentResolver.query(getAccountDirectoryUri().getUri(), null, null, null, SQL_SORT_ORDER_DESC_CONNECTION_DATE);
			if (cursor.moveToFirst()) {
				profile = buildConnectionProfileFromCursor(cursor);
			}
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Unable to determine the count of table rows", e);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return profile;
	}

    /**
     * Both keys are required; a null either one logs a warning and returns null. On multiple
     * matches, a warning is logged and the first row is used.
     */
    public ConnectionProfile getConnectionProfile(final ContentResolver contentResolver,final String serverUniqueId, final String userAccountId) {
    	s_logger.fine("[fcm]getConnectionProfile");
        ConnectionProfile connectionProfile = null;
        Cursor cursor = null;

        if (serverUniqueId != null && userAccountId != null) {
            // Builds "SERVER_UUID = ? AND OSN_USER_ID = ?", with the values bound through
            // selectionArgs in the same order.
            final String whereClause = new StringBuilder(64).append(AccountTable.Columns.SERVER_UUID).append(" = ? AND ").append(AccountTable.Columns.OSN_USER_ID).append(" = ?")
                    .toString();
            final String[] selectionArgs = new String[] {
                    serverUniqueId, userAccountId};
            final Uri accountUri = getAccountUri().getUri();
            try {
                cursor = contentResolver.query(accountUri, null, whereClause, selectionArgs, null);
                final int count = cursor.getCount();
                if (count != 0) {
                    if (count > 1) {
                        s_logger.log(Level.WARNING, TOO_MANY_RESULTS_MSG, new Object[]{Integer.valueOf(count), serverUniqueId, userAccountId});
                    }
                    cursor.moveToFirst();
                    connectionProfile = buildConnectionProfileFromCursor(cursor);
                } 
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, ACCOUNT_LOOKUP_ERROR_MSG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            s_logger.log(Level.WARNING, MISSING_SERVER_INSTANCE_PARAMS_MSG, new Object[]{serverUniqueId, userAccountId});
        }

        return connectionProfile;
    }


    /**
     * Looks an account up by ACCOUNT_ID with the same first-match rule: zero rows gives null, and
     * more than one logs a warning and uses the first.
     */
    public ConnectionProfile getConnectionProfile(final ContentResolver contentResolver, final String docsAccountId) {
        ConnectionProfile connectionProfile = null;
        Cursor cursor = null;

        if (docsAccountId != null) {
            final String whereClause = new StringBuilder(64).append(AccountTable.Columns.ACCOUNT_ID).append(" = ?").toString();
            final String[] selectionArgs = new String[] {
            		docsAccountId};
            final Uri accountUri = getAccountUri().getUri();
            try {
                cursor = contentResolver.query(accountUri, null, whereClause, selectionArgs, null);
                final int count = cursor.getCount();
                if (count != 0) {
                    if (count > 1) {
                        s_logger.log(Level.WARNING, TOO_MANY_RESULTS_MSG, new Object[]{Integer.valueOf(count),  docsAccountId});
                    }
                    cursor.moveToFirst();
                    connectionProfile = buildConnectionProfileFromCursor(cursor);
                } 
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, ACCOUNT_LOOKUP_ERROR_MSG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            s_logger.log(Level.WARNING, MISSING_SERVER_INSTANCE_PARAMS_MSG, new Object[]{docsAccountId});
        }

        return connectionProfile;
    }

	/**
	 * Inserts or updates the account in the database.
	 *
	 * @param connectionProfile
	 *            The object containing all of the records to store
	 */
	public Uri insertOrUpdate(final ContentResolver contentResolver, final ConnectionProfile connectionProfile) throws RemoteException {
		// A null profile returns null. Otherwise the full value set is sent to the directory URI;
		// an existing account carries its PROFILE_ID, so what happens when that key already exists
		// is up to the provider's insert.
		if (connectionProfile == null) {
			return null;
		}

		if (s_logger.isLoggable(Level.INFO)) {
			final String msg = connectionProfile.isNewAccount() ? "Inserting account named ''{0}'' into the database." : "Updating account named ''{0}'' with ID ''{1}'' in the database.";
			s_logger.log(Level.INFO, msg, new Object[] {connectionProfile.getName(), connectionProfile.getId()});
		}

		ContentValues values = createContentValues(connectionProfile);
		if (!connectionProfile.isNewAccount()) {
			values.put(AccountTable.Columns.PROFILE_ID.getColumnName(), connectionProfile.getId());
		}

		if(connectionProfile.isNewAccount()){
			// Only a new account gets a connection time here, so it sorts first in
			// getLastConnectedProfile right after being added.
			values.put(AccountTable.Columns.LAST_CONNECTED_ON.getColumnName(), System.currentTimeMillis());
		}

		//Set the last accessed in the ServerAccountManager to make sure it is up to date
		ServerAccountManager.setLastAccessedAccount(connectionProfile);

		// ServerAccountManager is updated before this call, so it already names this profile even
		// if the insert throws.
		Uri insertedUri = insert(contentResolver, getAccountDirectoryUri().getUri(), values);

		// Observers of the directory URI are notified after the insert; updates made through
		// updateConnectionProfile send no notification here.
		contentResolver.notifyChange(getAccountDirectoryUri().getUri(), null);

		return insertedUri;
	}

	/**
	 * Callers must pass a non-null profile; every caller checks for null first. The row is
	 * addressed both by the ID-specific URI and by a PROFILE_ID=? clause. Each call also marks the
	 * profile as last accessed, so every single-column setter has that side effect. The result is
	 * the number of rows updated.
	 */
	private int updateConnectionProfile(final ContentResolver contentResolver, final ConnectionProfile connectionProfile, final ContentValues contentValues) {
		String whereClause = AccountTable.Columns.PROFILE_ID + "=?";
		String[] selectionArgs = {String.valueOf(connectionProfile.getId())};
		Uri profileUri = getAccountUri().getUri(connectionProfile.getId());
		//Set the last accessed in the ServerAccountManager to make sure it is up to date
		ServerAccountManager.setLastAccessedAccount(connectionProfile);
		return contentResolver.update(profileUri, contentValues, whereClause, selectionArgs);
	}

	/**
	 * Remove the account that matched the provided id
	 *
	 * @param connectionId
	 *            The id to delete
	 */
	public boolean delete(final ContentResolver contentResolver, final long connectionId) {
		// Returns true only when the resolver reports at least one deleted row, and sends a change
		// notification only in that case.
		boolean success = false;
		final Uri uri = getAccountUri().getUri(connectionId);
		if (contentResolver.delete(uri, null, null) == 0) {
			success = false;
		} else {
			success = true;
			contentResolver.notifyChange(uri, null);
		}

		return success;
	}


	/**
	 * Remove the account that matched the provided id
	 *
	 * @param docsAccountId
	 *            The id to delete
	 */
	public boolean delete(final ContentResolver contentResolver, final String docsAccountId) {
		// Resolves the DOCS ID to a row first. A missing account counts as success and returns
		// true, so false means a row was found but nothing was deleted.
		ConnectionProfile connectionProfile = getConnectionProfile(contentResolver, docsAccountId);
		//Nothing to do here if profile isn't found.
		if(connectionProfile == null){
			return true;
		}

		final Uri uri = getAccountUri().getUri(connectionProfile.getId());
		if (contentResolver.delete(uri, null, null) == 0) {
			return false;
		}
		contentResolver.notifyChange(uri, null);

		return true;
	}

	/**
	 * Delete all accounts and return the numbers of rows affected.
	 *
	 * @param contentResolver
	 *            A valid ContentResolver object
	 * @return The number of rows affected
	 */
	public int deleteAll(final ContentResolver contentResolver) {
		// Deletes through the base per-account URI with no selection, so every account row is
		// targeted. The notification is sent even when zero rows were removed.
		final Uri uri = getAccountUri().getUri();
		int rowsAffected;
		rowsAffected = contentResolver.delete(uri, null, null);
		contentResolver.notifyChange(uri, null);
		return rowsAffected;
	}

}

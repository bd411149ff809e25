/*
 * Reads and writes rows of the user table through a ContentResolver, turning rows into Person
 * objects and XUserInfo objects into ContentValues. Each list query and each bulk delete picks
 * rows by one of four flag columns (contact, recommended, follower, following). Bulk inserts set
 * that flag to 1, and reads and deletes match it against the argument "1". getAllPeople maps the
 * requested type to a where clause and fills each Person through the static cursor getters at the
 * end of the class. bulkInsert builds values with createUserContentValues, adds the type flag and
 * hands the whole list to bulkInsertContentValues in one call. The shared ContactsCache supplies
 * the CONTACT column for every row built from an XUserInfo.
 */
package com.oracle.ccs.mobile.android.contentprovider.people;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.android.people.cache.ContactsCache;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserSearchInfo;

public final class PeopleProvider extends BaseProvider
{
    /**
     * USER means no filter: getAllPeople then queries every row, and bulkInsert sets no flag
     * column.
     */
    private enum UserType
    {
        USER, CONTACT, RECOMMENDED, FOLLOWER, FOLLOWING;
    }

    /**
     * Looked up once per XUserInfo converted to ContentValues, so the CONTACT column reflects the
     * cache at the moment of writing.
     */
    private final static ContactsCache s_contactsCache = ContactsCache.instanceOf();

    /**
     * The constructor is private, so this is the only instance; the static read methods need no
     * instance.
     */
    public final static PeopleProvider INSTANCE = new PeopleProvider();

    private final static String DELETE_ID_WHERE_CLAUSE =
            new StringBuilder(XUserInfoTable.Columns.ID.getColumnName()).append("=?").toString();

    /**
     * Each of these clauses has the form "COLUMN=?" and takes exactly one argument; every caller
     * passes "1", so only rows with that flag set are selected.
     */
    private final static String CONTACT_WHERE_CLAUSE =
            new StringBuilder(XUserInfoTable.Columns.CONTACT.getColumnName()).append("=?").toString();

    private final static String SQL_RECOMMENDED_WHERE_CLAUSE =
            new StringBuilder(XUserInfoTable.Columns.RECOMMENDED.getColumnName()).append("=?").toString();

    private final static String SQL_FOLLOWER_WHERE_CLAUSE =
            new StringBuilder(XUserInfoTable.Columns.FOLLOWER.getColumnName()).append("=?").toString();

    private final static String SQL_FOLLOWING_WHERE_CLAUSE =
            new StringBuilder(XUserInfoTable.Columns.FOLLOWING.getColumnName()).append("=?").toString();

    private PeopleProvider()
    {

    }

    /**
     * Returns the same user-table URI that the query, insert and delete calls in this class build
     * directly.
     */
    @Override
    public Uri getUri()
    {
        return XObjectContentUri.X_USER_INFO.getUri();
    }

    /**
     * Get all the contacts that are in the database.
     *
     * @param contentResolver
     *
     * @return A List of contacts, if the contact list is empty we return an empty
     *         list!.
     */
    public static List<Person> getAllContacts(final ContentResolver contentResolver)
            throws android.os.RemoteException, java.lang.Exception
    {
        return getAllPeople(contentResolver, UserType.CONTACT);
    }

    /**
     * Get all the recommended users that are in the database.
     *
     * @param contentResolver
     *
     * @return A List of recommended users, if the recommendation list is empty we
     *         return an empty list!.
     */
    public static List<Person> getAllRecommended(final ContentResolver contentResolver)
            throws android.os.RemoteException, java.lang.Exception
    {
        return getAllPeople(contentResolver, UserType.RECOMMENDED);
    }

    /** The users who follow the signed-in user; never null. */
    public static List<Person> getAllFollowers(final ContentResolver contentResolver)
            throws android.os.RemoteException, java.lang.Exception
    {
        return getAllPeople(contentResolver, UserType.FOLLOWER);
    }

    /** The users the signed-in user follows; never null. */
    public static List<Person> getAllFollowing(final ContentResolver contentResolver)
            throws android.os.RemoteException, java.lang.Exception
    {
        return getAllPeople(contentResolver, UserType.FOLLOWING);
    }

    /**
     * A null userType is treated as USER, which leaves whereClause and whereArgs null so the query
     * returns every row of the table. Rows become Person objects in the order the cursor returns
     * them.
     */
    private static List<Person> getAllPeople(final ContentResolver contentResolver, final UserType userType)
            throws android.os.RemoteException, java.lang.Exception
    {
        final UserType type = (userType == null ? UserType.USER : userType);

        Cursor cursor = null;
        List<Person> peopleList = null;

        String whereClause = null;
        String[] whereArgs = null;

        // There is no default branch: USER falls through with both the clause and its arguments
        // still null.
        switch (type)
        {
            case CONTACT:
                whereClause = CONTACT_WHERE_CLAUSE;
                whereArgs = new String[]
                        {
                                String.valueOf(1)
                        };
                break;

            case RECOMMENDED:
                whereClause = SQL_RECOMMENDED_WHERE_CLAUSE;
                whereArgs = new String[]
                        {
                                String.valueOf(1)
                        };
                break;

            case FOLLOWER:
                whereClause = SQL_FOLLOWER_WHERE_CLAUSE;
                whereArgs = new String[] { String.valueOf(1) };
                break;

            case FOLLOWING:
                whereClause = SQL_FOLLOWING_WHERE_CLAUSE;
                whereArgs = new String[] { String.valueOf(1) };
                break;
        }

        try
        {
            // The null projection requests all columns, so each getter below can find its column
            // by name. The null sort order leaves ordering to the provider.
            cursor = contentResolver.query(XObjectContentUri.X_USER_INFO.getUri(), null, whereClause, whereArgs, null);
            // On an empty result moveToFirst is false, peopleList stays null and the final return
            // turns that into an empty list.
            if (cursor.moveToFirst())
            {
                // Sized to the row count so the list never has to grow while rows are added.
                peopleList = new ArrayList<>(cursor.getCount());

                // The loop ends once moveToNext returns false after the last row; each pass reads
                // only the current row.
                do
                {
                    // Each getter looks up its column index by name on every row, so the result
                    // does not depend on column order.
                    Person person = new Person(PeopleProvider.getId(cursor));
                    person.DisplayName = PeopleProvider.getDisplayName(cursor);
                    person.ScaledPictureId = PeopleProvider.getScaledPictureId(cursor);
                    person.EmailAddress = PeopleProvider.getEmailAddress(cursor);
                    person.Outsider = PeopleProvider.isOutsider(cursor);
                    person.StubUser = PeopleProvider.isStub(cursor);
                    person.ExternalUser = PeopleProvider.isExternal(cursor);
                    peopleList.add(person);
                }
                while (cursor.moveToNext() && !cursor.isAfterLast());
            }
        }
        finally
        {
            // Ensure that the resource cursor is closed when we have finished with it.
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
                cursor = null;
            }
        }

        // Callers never receive null, only an empty list when no row matched.
        return peopleList == null ? new ArrayList<Person>() : peopleList;
    }

    /**
     * Unwraps each contact's ContactUserInfo and stores those users flagged as contacts. A null or
     * empty list returns 0 without touching the resolver. For example, 3 contacts become 3
     * XUserInfo rows with CONTACT set to 1.
     */
    public int bulkInsertContacts(final ContentResolver contentResolver, final List<XContactInfo> contactsList)
            throws android.os.RemoteException, java.lang.Exception
    {
        int insertCount = 0;
        if (contactsList != null && contactsList.size() > 0)
        {
            final List<XUserInfo> userList = new ArrayList<>(contactsList.size());

            // Extract out to just users that can then be entered into the database
            for (final XContactInfo contact : contactsList)
            {
                userList.add(contact.ContactUserInfo);
            }

            insertCount = bulkInsert(contentResolver, userList, UserType.CONTACT);
        }
        return insertCount;
    }

    /** Stores the users as followers of the signed-in user; returns the number inserted. */
    public int bulkInsertFollowers(final ContentResolver contentResolver, final List<XUserInfo> users)
            throws android.os.RemoteException, java.lang.Exception
    {
        return bulkInsert(contentResolver, users, UserType.FOLLOWER);
    }

    /** Stores the users as followed by the signed-in user; returns the number inserted. */
    public int bulkInsertFollowing(final ContentResolver contentResolver, final List<XUserInfo> users)
            throws android.os.RemoteException, java.lang.Exception
    {
        return bulkInsert(contentResolver, users, UserType.FOLLOWING);
    }

    /**
     * Converts every user to ContentValues, sets the flag column for the type, and passes the
     * whole list to bulkInsertContentValues in a single call. It returns that call's count, or 0
     * for a null or empty list.
     */
    private int bulkInsert(final ContentResolver contentResolver, final List<XUserInfo> usersList,
                           final UserType userType) throws android.os.RemoteException, java.lang.Exception
    {
        int insertCount = 0;
        if (usersList != null && usersList.size() > 0)
        {
            final UserType type = (userType == null ? UserType.USER : userType);

            // The isLoggable guard avoids building the argument array when FINE logging is off.
            if (s_logger.isLoggable(Level.FINE))
                s_logger.log(Level.FINE, "[User] - Inserting {0} users of type {1} into the database",
                        new Object[]
                                {
                                        usersList.size(), type
                                });

            final List<ContentValues> insertList = new ArrayList<>(usersList.size());
            for (final XUserInfo user : usersList)
            {
                if (s_logger.isLoggable(Level.FINE))
                    s_logger.log(Level.FINE, "[User]    - Inserting user with ID {0} named ''{1}''",
                            new Object[]
                                    {
                                            user.ID.toString(), user.DisplayName
                                    });

                final ContentValues values = createUserContentValues(user);
                // A null userType (USER) sets no flag column; otherwise type equals userType.
                if (userType != null)
                {
                    switch (type)
                    {
                        case CONTACT:
                            // This replaces the CONTACT value that createUserContentValues took
                            // from the cache, because ContentValues.put overwrites an existing
                            // key. Contacts are therefore always stored with CONTACT set to 1,
                            // whatever the cache says.
                            values.put(XUserInfoTable.Columns.CONTACT.getColumnName(), Integer.valueOf(1));
                            break;
                        case RECOMMENDED:
                            values.put(XUserInfoTable.Columns.RECOMMENDED.getColumnName(), Integer.valueOf(1));
                            break;
                        case FOLLOWER:
                            values.put(XUserInfoTable.Columns.FOLLOWER.getColumnName(), Integer.valueOf(1));
                            break;
                        case FOLLOWING:
                            values.put(XUserInfoTable.Columns.FOLLOWING.getColumnName(), Integer.valueOf(1));
                            break;
                    }
                }

                insertList.add(values);
            }
            insertCount = bulkInsertContentValues(contentResolver, XObjectContentUri.X_USER_INFO.getUri(), insertList);
        }
        return insertCount;
    }

    /**
     * Delete a contact for a given ID
     *
     * @param contentResolver
     * @param id
     * @return The number of deleted contacts, should be 1.
     *
     * @throws android.os.RemoteException
     */
    public int deleteContact(final ContentResolver contentResolver, final long id)
            throws android.os.RemoteException
    {
        int deleted = 0;
        // An ID of 0 skips the delete and returns 0; otherwise the row is addressed by an
        // ID-specific URI, with no where clause.
        if (id != 0)
            deleted = this.delete(contentResolver, XObjectContentUri.X_USER_INFO.getUri(id), null, null);

        return deleted;
    }

    /**
     * Delete all the contacts in the database and return the number deleted.
     *
     * @param contentResolver
     *
     * @return The number of deleted contacts
     *
     * @throws android.os.RemoteException
     */
    public int deleteAllContacts(final ContentResolver contentResolver)
            throws android.os.RemoteException
    {
        String[] args = new String[]
                {
                        String.valueOf(1)
                };

        // Any row with CONTACT set is removed, including a row that is also flagged as a follower
        // or as followed, because one row carries all the flags for a user.
        return this.delete(contentResolver, XObjectContentUri.X_USER_INFO.getUri(), CONTACT_WHERE_CLAUSE, args);
    }

     /**
     * Delete all the recommended users in the database and return the number deleted.
     *
     * @param  contentResolver
     *
     * @return The number of deleted recommendations
     *
     * @throws android.os.RemoteException
     */
    public int deleteAllRecommended(final ContentResolver contentResolver)
            throws android.os.RemoteException
    {
            String[] args = new String[]{String.valueOf(1)};

            // Rows are matched on RECOMMENDED alone; a row with other flags set is removed too.
            return this.delete(contentResolver, XObjectContentUri.X_USER_INFO.getUri(), SQL_RECOMMENDED_WHERE_CLAUSE, args);

    }

    /** Deletes the rows of all followers; returns the number deleted. */
    public int deleteAllFollowers(final ContentResolver contentResolver)
            throws android.os.RemoteException
    {
        return this.delete(contentResolver, XObjectContentUri.X_USER_INFO.getUri(), SQL_FOLLOWER_WHERE_CLAUSE, new String[] { String.valueOf(1) });
    }

    /** Deletes the rows of all followed users; returns the number deleted. */
    public int deleteAllFollowing(final ContentResolver contentResolver)
            throws android.os.RemoteException
    {
        return this.delete(contentResolver, XObjectContentUri.X_USER_INFO.getUri(), SQL_FOLLOWING_WHERE_CLAUSE, new String[] { String.valueOf(1) });
    }

    /**
     * Insert or update the given user in the database.
     *
     * @param contentResolver
     * @param userInfo The user to store.
     *
     * @throws android.os.RemoteException
     */
    public void updateUser(final android.content.ContentResolver contentResolver, final XUserInfo userInfo)
            throws android.os.RemoteException
    {
        // No type flag is set here, so only the fields from createUserContentValues and the cached
        // CONTACT value are written.
        ContentValues values = createUserContentValues(userInfo);
        this.insert(contentResolver, XObjectContentUri.X_USER_INFO.getUri(), values);
    }

    /**
     * Update the user images for the thumbnail and profile picture.
     *
     * @param contentResolver
     * @param userInfo
     */
    public void updateUserProfile(final android.content.ContentResolver contentResolver, final XUserInfo userInfo)
    {
        // Create the content values object
        final ContentValues values = new ContentValues();
        // The profile row is keyed by PERSON_ID, the unique column of the profile table;
        // userInfo.ID must not be null because toLong is called on it.
        values.put(XUserProfileInfoTable.Columns.PERSON_ID.getColumnName(), Long.valueOf(userInfo.ID.toLong()));

        // A missing picture ID is stored as 0, the same value as the column default.
        long scaledImageId = (userInfo.ScaledPictureID != null ? userInfo.ScaledPictureID.toLong() : 0L);
        long profileImageId = (userInfo.ProfilePictureID != null ? userInfo.ProfilePictureID.toLong() : 0L);

        values.put(XUserProfileInfoTable.Columns.SCALED_IMAGE_ID.getColumnName(), Long.valueOf(scaledImageId));
        values.put(XUserProfileInfoTable.Columns.PROFILE_IMAGE_ID.getColumnName(), Long.valueOf(profileImageId));
        values.put(XUserProfileInfoTable.Columns.OUTSIDER.getColumnName(), Boolean.valueOf(userInfo.IsOutsider));

        contentResolver.insert(XObjectContentUri.X_USER_PROFILE_INFO.getUri(), values);
    }

    /**
     * userInfo.ID and userInfo.WallID must not be null because toLong is called on both; null
     * picture IDs become 0. When LastConnectedDate is null the column is left out of the values
     * entirely.
     */
    private ContentValues createUserContentValues(final XUserInfo userInfo)
    {
        long userId = userInfo.ID.toLong();

        // Create the Content Values Object
        ContentValues values = new ContentValues();
        values.put(XUserInfoTable.Columns.DISPLAY_NAME.getColumnName(), userInfo.DisplayName);
        values.put(XUserInfoTable.Columns.EMAIL_ADDRESS.getColumnName(), userInfo.EMailAddress);
        values.put(XUserInfoTable.Columns.ID.getColumnName(), Long.valueOf(userId));
        values.put(XUserInfoTable.Columns.NAME.getColumnName(), userInfo.Name);

        if (userInfo.LastConnectedDate != null)
        {
            long lastDate = userInfo.LastConnectedDate.getTime();
            // Stored as the long returned by getTime().
            values.put(XUserInfoTable.Columns.LAST_CONNECTED_DATE.getColumnName(), Long.valueOf(lastDate));
        }

        values.put(XUserInfoTable.Columns.OFFLINE_STATUS_MESSAGE.getColumnName(), userInfo.OfflineStatusMessage);
        values.put(XUserInfoTable.Columns.ONLINE_STATUS_MESSAGE.getColumnName(), userInfo.OnlineStatusMessage);
        // Every row written by this method is marked ACTIVE, whatever the user's current state.
        values.put(XUserInfoTable.Columns.PRESENCE.getColumnName(), "ACTIVE");

        long profilePictureId = (userInfo.ProfilePictureID != null ? userInfo.ProfilePictureID.toLong() : 0L);
        long scaledPictureId = (userInfo.ScaledPictureID != null ? userInfo.ScaledPictureID.toLong() : 0L);

        values.put(XUserInfoTable.Columns.PROFILE_PICTURE_ID.getColumnName(), Long.valueOf(profilePictureId));
        values.put(XUserInfoTable.Columns.SCALED_PICTURE_ID.getColumnName(), Long.valueOf(scaledPictureId));
        values.put(XUserInfoTable.Columns.OUTSIDER.getColumnName(), Boolean.valueOf(userInfo.IsOutsider));
        values.put(XUserInfoTable.Columns.EXTERNAL.getColumnName(), Boolean.valueOf(userInfo.IsExternalUser));
        values.put(XUserInfoTable.Columns.STUB.getColumnName(), Boolean.valueOf(userInfo.isStubUser()));
        values.put(XUserInfoTable.Columns.TITLE.getColumnName(), userInfo.Title);
        values.put(XUserInfoTable.Columns.WALL_ID.getColumnName(), Long.valueOf(userInfo.WallID.toLong()));
        // A user counts as deleted when flagged deleted or when not enabled; for example,
        // Deleted=false with Enabled=false stores true.
        values.put(XUserInfoTable.Columns.DELETED.getColumnName(), Boolean.valueOf(userInfo.Deleted || (userInfo.Enabled == false)));

        // The CONTACT column comes from the cache here; bulkInsert overwrites it with 1 for the
        // CONTACT type only.
        boolean contact = s_contactsCache.isContact(userId);
        values.put(XUserInfoTable.Columns.CONTACT.getColumnName(), Boolean.valueOf(contact));

        return values;
    }

    /**
     * The search-result variant writes no last-connected date, no status messages and no CONTACT
     * column, and sets DELETED from Deleted alone. ID and WallID must not be null.
     */
    private ContentValues createUserContentValues(final XUserSearchInfo userInfo)
    {
        // Create the Content Values Object
        ContentValues values = new ContentValues();
        values.put(XUserInfoTable.Columns.DISPLAY_NAME.getColumnName(), userInfo.DisplayName);
        values.put(XUserInfoTable.Columns.EMAIL_ADDRESS.getColumnName(), userInfo.EMailAddress);
        values.put(XUserInfoTable.Columns.ID.getColumnName(), Long.valueOf(userInfo.ID.toLong()));
        values.put(XUserInfoTable.Columns.NAME.getColumnName(), userInfo.Name);
        values.put(XUserInfoTable.Columns.PRESENCE.getColumnName(), "ACTIVE");

        long scaledPictureId = (userInfo.ScaledPictureID != null ? userInfo.ScaledPictureID.toLong() : 0L);
        long profilePictureId = (userInfo.ProfilePictureID != null ? userInfo.ProfilePictureID.toLong() : 0L);

        values.put(XUserInfoTable.Columns.SCALED_PICTURE_ID.getColumnName(), Long.valueOf(scaledPictureId));
        values.put(XUserInfoTable.Columns.PROFILE_PICTURE_ID.getColumnName(), Long.valueOf(profilePictureId));
        values.put(XUserInfoTable.Columns.OUTSIDER.getColumnName(), Boolean.valueOf(userInfo.Outsider));
        values.put(XUserInfoTable.Columns.EXTERNAL.getColumnName(), Boolean.valueOf(userInfo.IsExternalUser));
        values.put(XUserInfoTable.Columns.STUB.getColumnName(), Boolean.valueOf(userInfo.isStubUser()));
        values.put(XUserInfoTable.Columns.TITLE.getColumnName(), userInfo.Title);
        values.put(XUserInfoTable.Columns.WALL_ID.getColumnName(), Long.valueOf(userInfo.WallID.toLong()));
        values.put(XUserInfoTable.Columns.DELETED.getColumnName(), Boolean.valueOf(userInfo.Deleted));

        return values;
    }

    /**
     * Reads the current cursor row; the column index comes from getColumnIndex in BaseProvider,
     * looked up by the column's name.
     */
    public static long getId(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.ID);
        return cursor.getLong(columnIndex);
    }

    public static long getScaledPictureId(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.SCALED_PICTURE_ID);
        return cursor.getLong(columnIndex);
    }

    /**
     * Boolean columns are stored as integers, so any nonzero value reads as true; the same rule
     * holds for isExternal and isStub.
     */
    public static boolean isOutsider(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.OUTSIDER);
        final int value = cursor.getInt(columnIndex);
        return value != 0;
    }

    public static boolean isExternal(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.EXTERNAL);
        final int value = cursor.getInt(columnIndex);
        return value != 0;
    }

    public static boolean isStub(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.STUB);
        final int value = cursor.getInt(columnIndex);
        return value != 0;
    }

    /**
     * Returns the string in the current row, or null when the column holds SQL NULL.
     */
    public static String getDisplayName(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.DISPLAY_NAME);
        return cursor.getString(columnIndex);
    }

    public static String getEmailAddress(final Cursor cursor)
    {
        final int columnIndex = getColumnIndex(cursor, XUserInfoTable.Columns.EMAIL_ADDRESS);
        return cursor.getString(columnIndex);
    }

}

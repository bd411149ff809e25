package com.oracle.ccs.mobile.android.contentprovider.people;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.oracle.ccs.mobile.android.contentprovider.people.XGroupInfoTable.Columns;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.query.ColumnRestriction;
import com.oracle.ccs.mobile.query.Restriction;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.group.infos.XGroupInfo;

/**
 * The content provider for the _group_ tabular data.
 */
@SuppressWarnings("boxing")
public final class GroupProvider extends BaseProvider {
    /**
     * Star and mute state come from these caches when values are built, not from XGroupInfo, so a
     * row reflects the cache at write time.
     */
    private static final StarCache s_starCache = StarCache.instanceOf();
    private static final ConversationTypeCache s_conversationTypeCache = ConversationTypeCache.instanceOf();

    /**
     * Logged for every updateGroup failure, including mute changes, not only star changes.
     */
    private static final String GROUP_STAR_DB_ERROR = "[DB] Unable to update the group with wall ID ''{0}'' when the star was changed.";

    /** A CQL column expression to restrict results to only starred groups */
    public static final Restriction SQL_WHERE_STARRED = new ColumnRestriction(XGroupInfoTable.Columns.STARRED, 1, Restriction.ComparisonType.EQUAL);

    /** A CQL column expression to restrict results to only disabled groups */
    public static final Restriction SQL_WHERE_NOT_ENABLED = new ColumnRestriction(XGroupInfoTable.Columns.ENABLED, 0, Restriction.ComparisonType.EQUAL);

    /** A CQL column expression to restrict results to only enabled groups */
    public static final Restriction SQL_WHERE_ENABLED = new ColumnRestriction(XGroupInfoTable.Columns.ENABLED, 1, Restriction.ComparisonType.EQUAL);

    /** A CQL column expression to restrict results to only deleted groups */
    public static final Restriction SQL_WHERE_DELETED = new ColumnRestriction(XGroupInfoTable.Columns.DELETED, 1, Restriction.ComparisonType.EQUAL);

    /** A CQL column expression to restrict results to only groups that are not deleted */
    public static final Restriction SQL_WHERE_NOT_DELETED = new ColumnRestriction(XGroupInfoTable.Columns.DELETED, 0, Restriction.ComparisonType.EQUAL);

    /**
     * A CQL column expression to restrict results to only disabled or deleted groups
     */
    public static final Restriction SQL_WHERE_DEACTIVATED =
            Restriction.createOrRestriction(SQL_WHERE_NOT_ENABLED, SQL_WHERE_DELETED);

    /**
     * A CQL column expression to restrict results to only muted groups
     */
    public static final Restriction SQL_WHERE_MUTED = new ColumnRestriction(XGroupInfoTable.Columns.MUTED, 1, Restriction.ComparisonType.EQUAL);

    /**
     * A CQL column expression to restrict results to not muted groups
     */
    public static final Restriction SQL_WHERE_NOT_MUTED = new ColumnRestriction(XGroupInfoTable.Columns.MUTED, 0, Restriction.ComparisonType.EQUAL);

    /** A CQL column expression to restrict results to only non-starred groups */
    public static final Restriction SQL_WHERE_NOT_STARRED = new ColumnRestriction(XGroupInfoTable.Columns.STARRED, 1, Restriction.ComparisonType.NOT_EQUAL);

    /**
     * All three must hold: enabled, not deleted and not muted.
     */
    public static final Restriction SQL_WHERE_YOURS =
            Restriction.createAndRestriction(SQL_WHERE_NOT_MUTED, SQL_WHERE_NOT_DELETED, SQL_WHERE_ENABLED);

    /** A CQL column expression to sort the results by ascending group name */
    public static final String SQL_SORT_ORDER_ASC_GROUP_NAME = XGroupInfoTable.Columns.NAME + " ASC ";

    /** A CQL column expression to sort the results by DESC group members */
    public static final String SQL_SORT_ORDER_MEMBERS_DESC = XGroupInfoTable.Columns.NUMBER_MEMBERS + " DESC ";

    /** The singleton instance. */
    public static final GroupProvider INSTANCE = new GroupProvider();

    /**
     * Private constructor to enforce use of the {@link #INSTANCE} field.
     */
    private GroupProvider() {
    }

    @Override
    public Uri getUri() {
        return XObjectContentUri.X_GROUP_INFO.getUri();
    }

    /**
     * Inserts the set of groups into the table.
     *
     * @param contentResolver Used to access the underlying table.
     * @param groups          The list of groups to insert.
     * @return The number of rows inserted.
     * @throws Exception If an exception occurs in the content provider.
     */
    public int bulkInsertGroups(ContentResolver contentResolver, List<XGroupInfo> groups) throws Exception {
        // Create a list of values to insert
        List<ContentValues> groupValues = new ArrayList<>(groups.size());
        // groups must be non-null. Each group needs a non-null ID and ModifiedTimestamp, because
        // createGroupContentValues dereferences both unchecked.
        for (XGroupInfo group : groups) {
            // Output debug message
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE, "    - Inserting group with ID {0} named ''{1}'' into the DB.",
                             new Object[]{group.ID.toString(), group.Name});
            }

            // Insert the group
            groupValues.add(createGroupContentValues(group));
        }

        // All rows go in one bulk call; an empty list still makes the call.
        return bulkInsertContentValues(contentResolver, XObjectContentUri.X_GROUP_INFO.getUri(), groupValues);
    }

    /**
     * Inserts the values.
     *
     * @param contentResolver Used to access the underlying table.
     * @param group           The group information to persist.
     * @return The URI of the inserted row.
     * @throws Exception If an exception occurs in the content provider.
     */
    public Uri insert(ContentResolver contentResolver, XGroupInfo group) throws Exception {
        // Output debug message
        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "    - Inserting group with ID {0} named ''{1}'' into the DB.",
                         new Object[]{group.ID.toString(), group.Name});
        }

        // Insert the group
        return insert(contentResolver, XObjectContentUri.X_GROUP_INFO.getUri(), createGroupContentValues(group));
    }

    /**
     * Deletes all rows in the table.
     *
     * @param contentResolver Used to access the underlying table.
     * @return The number of rows deleted.
     * @throws RemoteException Thrown if an error occurs in the content provider.
     */
    public int deleteAllGroups(ContentResolver contentResolver) throws RemoteException {
        return delete(contentResolver, XObjectContentUri.X_GROUP_INFO.getUri(), null, null);
    }

    /**
     * Deletes the row based upon the group ID.
     *
     * @param contentResolver Used to access the underlying table.
     * @param groupId         The group to delete.
     * @return The number of rows deleted.
     */
    public int deleteGroup(ContentResolver contentResolver, long groupId) {
        // Targets the row by the ID appended to the URI rather than by a where clause.
        return contentResolver.delete(XObjectContentUri.X_GROUP_INFO.getUri(groupId), null, null);
    }

    /**
     * Updates the group.  If the group does not exist, then it will be ignored.
     *
     * @param contentResolver Used to access the underlying table.
     * @param group           The group information to update.
     * @throws Exception If an exception occurs in the content provider.
     */
    public void update(ContentResolver contentResolver, XGroupInfo group) throws Exception {
        final long groupID = group.ID.toLong();

        XObjectContentUri groupUri = XObjectContentUri.X_GROUP_INFO;
        // A group with no existing row is skipped silently; this method never creates one.
        if (getTableRowCount(contentResolver, groupUri.getUri(groupID)) <= 0) {
            return;
        }

        // Output debug message
        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "    - Updating existing group with ID {0} named ''{1}'' into the DB.",
                         new Object[]{group.ID.toString(), group.Name});
        }

        // Insert the new values
        ContentValues groupValues = createGroupContentValues(group);
        // Writes the complete value set through insert, not ContentResolver.update. Every column
        // that createGroupContentValues builds is rewritten, including STARRED and MUTED re-read
        // from the caches.
        insert(contentResolver, XObjectContentUri.X_GROUP_INFO.getUri(), groupValues);
    }

    /**
     * Updates the group.  If the group does not exist, then it will be ignored..
     *
     * @param contentResolver Used to access the underlying table.
     * @param wallID          The wall associated with the group.
     * @param starred         The new state of the star for the group; true indicates the group is starred.
     * @return The number of rows updated.
     */
    public int updateGroupForStar(ContentResolver contentResolver, long wallID, boolean starred) {
        // Update the group information
        ContentValues groupValues = new ContentValues();
        // Stored as 1 or 0 to match the restrictions above, which compare against those values.
        groupValues.put(XGroupInfoTable.Columns.STARRED.getColumnName(), (starred ? 1 : 0));

        // Update the group
        return updateGroup(contentResolver, groupValues, wallID);
    }

    /**
     * Updates the group.  If the group does not exist, then it will be ignored..
     *
     * @param contentResolver Used to access the underlying table.
     * @param wallID          The wall associated with the group.
     * @param muted           The new state of the mute for the group; true indicates the group is muted.
     * @return The number of rows updated.
     */
    public int updateGroupForMute(ContentResolver contentResolver, long wallID, boolean muted) {
        // Update the group information
        ContentValues groupValues = new ContentValues();
        groupValues.put(XGroupInfoTable.Columns.MUTED.getColumnName(), (muted ? 1 : 0));

        // Update the group
        return updateGroup(contentResolver, groupValues, wallID);
    }

    /**
     * Updates the group.  If the group does not exist, then it will be ignored..
     *
     * @param contentResolver Used to access the underlying table.
     * @param groupValues     The values to update.
     * @param wallID          The wall associated with the group.
     * @return The number of rows updated.
     */
    public int updateGroup(ContentResolver contentResolver, ContentValues groupValues, long wallID) {
        // Update the group
        String where = XGroupInfoTable.Columns.WALL_ID + "=?";
        // Matches on WALL_ID, not the group ID, and updates every row with that wall ID.
        String[] whereArgs = {String.valueOf(wallID)};
        int rowCount = 0;
        // Any failure is logged and swallowed. The result is then 0, the same as when no row
        // matches.
        try {
            rowCount = contentResolver.update(XObjectContentUri.X_GROUP_INFO.getUri(), groupValues, where, whereArgs);
        }
        catch (Exception e) {
            String msg = MessageFormat.format(GROUP_STAR_DB_ERROR, wallID);
            s_logger.log(Level.SEVERE, msg, e);
        }

        return rowCount;
    }

    /**
     * Creates the values to insert/update a group.
     *
     * @param group The group information to persist.
     * @return The new {@link ContentValues}, never NULL.
     */
    private ContentValues createGroupContentValues(XGroupInfo group) {
        ContentValues groupValues = new ContentValues();

        // group.ID is required; a null ID fails here with a NullPointerException.
        groupValues.put(Columns.ID.getColumnName(), group.ID.toLong());
        groupValues.put(Columns.NAME.getColumnName(), group.Name);
        groupValues.put(Columns.DESCRIPTION.getColumnName(), group.GroupDescription);

        // Set the creator
        String creatorName = MemberFacade.getAuthorDisplayName(group);
        groupValues.put(XGroupInfoTable.Columns.GROUP_CREATOR_NAME.getColumnName(), creatorName);
        // Stored as epoch milliseconds, the unit that getGroupTimestamp returns.
        groupValues.put(Columns.GROUP_TIMESTAMP.getColumnName(), group.ModifiedTimestamp.getTime());
        // With no manager the column is left out of the values, not written as 0.
        if (group.GroupManagerID != null) {
            groupValues.put(XGroupInfoTable.Columns.GROUP_CREATOR_ID.getColumnName(), group.GroupManagerID.toLong());
        }

        // Missing picture and wall IDs are stored as 0, so readers treat 0 as absent.
        long profileId = (group.ProfilePictureID != null) ? group.ProfilePictureID.toLong() : 0;
        groupValues.put(Columns.PROFILE_PICTURE_ID.getColumnName(), profileId);
        long scaledId = (group.ScaledPictureID != null) ? group.ScaledPictureID.toLong() : 0;
        groupValues.put(Columns.SCALED_PICTURE_ID.getColumnName(), scaledId);
        groupValues.put(Columns.WALL_ID.getColumnName(), (group.WallID != null ? group.WallID.toLong() : 0));
        groupValues.put(Columns.STARRED.getColumnName(), s_starCache.isStarred(group.WallID));

        // E.g. 5 conversations are stored as 4; 0 stays 0, so this step never turns an empty group
        // into -1.
        int nConversations = group.GroupNConversations;

        // Leave the group-all conversation out of the count
        if (nConversations > 0) {
            --nConversations;
        }

        groupValues.put(Columns.NUMBER_CONVERSATIONS.getColumnName(), nConversations);
        groupValues.put(Columns.NUMBER_MEMBERS.getColumnName(), group.GroupNUsers);
        final int enabled = group.Enabled? 1 : 0;
        final int deleted = group.Deleted? 1 : 0;
        groupValues.put(Columns.ENABLED.getColumnName(), enabled);
        groupValues.put(Columns.DELETED.getColumnName(), deleted);
        // Without a wall ID there is nothing to look up in the mute cache, so the group counts as
        // not muted.
        final int muted = (group.WallID == null) ? 0 : (s_conversationTypeCache.isMuted(group.WallID)? 1 : 0);
        groupValues.put(Columns.MUTED.getColumnName(), muted);

        return groupValues;
    }

    /**
     * Gets the group name from the cursor.
     *
     * @param cursor The cursor that points to the group row.
     * @return The group name.
     */
    public static String getName(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, Columns.NAME));
    }

    /**
     * Gets the group description from the cursor.
     *
     * @param cursor The cursor that points to the group row.
     * @return The group description.
     */
    public static String getDescription(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, Columns.DESCRIPTION));
    }

    /**
     * Gets the group's timestamp (or last modification date) from the cursor.
     *
     * @param cursor The cursor that points to the group row.
     * @return The group timestamp (epoch milliseconds UTC).
     */
    public static long getGroupTimestamp(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, Columns.GROUP_TIMESTAMP));
    }

    /**
     * Gets the group creator's name from the cursor.
     *
     * @param cursor The cursor that points to the group row.
     * @return The group's creator name.
     */
    public static String getCreatorName(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, Columns.GROUP_CREATOR_NAME));
    }

    /**
     * Gets the number of members in a group.
     *
     * @param cursor The cursor that points to the group row.
     * @return The total number of members, normally greater than zero.
     */
    public static int getNumberMembers(Cursor cursor) {
        return cursor.getInt(getColumnIndex(cursor, Columns.NUMBER_MEMBERS));
    }

    /**
     * Gets the group's identifier.
     *
     * @param cursor The cursor to read data from.
     * @return The group ID.
     */
    public static long getGroupID(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, Columns.ID));
    }

    /**
     * Gets the group's picture identifier.
     *
     * @param cursor The cursor to read data from.
     * @return The picture ID.
     */
    public static long getScaledPictureID(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, Columns.SCALED_PICTURE_ID));
    }

    /**
     * Gets the profile image identifier.
     *
     * @param cursor The cursor to read data from.
     * @return The profile picture ID.
     */
    public static long getProfilePictureID(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, Columns.PROFILE_PICTURE_ID));
    }

    /**
     * Gets the number of conversations in a group for the current use.
     *
     * @param cursor The cursor to read data from.
     * @return The number of conversations, which could be zero (0).
     */
    public static int getNumberConversations(Cursor cursor) {
        return cursor.getInt(getColumnIndex(cursor, Columns.NUMBER_CONVERSATIONS));
    }

    /**
     * Gets whether or not the group is enabled.
     *
     * @param cursor The cursor to read data from.
     * @return Returns _true_ if the _group_ is enabled; _false_ otherwise.
     */
    public static boolean isEnabled(Cursor cursor) {
        // Any non-zero value reads as enabled, not only 1.
        return cursor.getInt(getColumnIndex(cursor, Columns.ENABLED)) != 0;
    }

    /**
     * Gets whether or not the group is deleted.
     *
     * @param cursor The cursor to read data from.
     * @return Returns _true_ if the _group_ is deleted; _false_ otherwise.
     */
    public static boolean isDeleted(Cursor cursor) {
        return cursor.getInt(getColumnIndex(cursor, Columns.DELETED)) != 0;
    }

    /**
     * Gets the number of unread chats for the group.
     *
     * @param cursor The cursor to read data from.
     * @return The unread chat count.
     */
    public static int getUnreadChats(Cursor cursor) {
        // createGroupContentValues never writes this column, so rows inserted by this class do not
        // set it.
        return cursor.getInt(getColumnIndex(cursor, Columns.CHATS_UNREAD));
    }

    /**
     * Gets the timestamp of the last chat creation activity added to this group.
     *
     * @param cursor The cursor to read data from.
     * @return The timestamp of the last chat creation activity added to this group (epoch milliseconds UTC).
     */
    public static long getLastChatTimestamp(Cursor cursor) {
        // Likewise, createGroupContentValues never writes this column.
        return cursor.getLong(getColumnIndex(cursor, Columns.LAST_CHAT_CREATED));
    }
}

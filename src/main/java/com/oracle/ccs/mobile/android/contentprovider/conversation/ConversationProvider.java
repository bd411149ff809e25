package com.oracle.ccs.mobile.android.contentprovider.conversation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.SerializedConversationCache;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.database.BaseContentProvider;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.android.database.IColumn;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.query.ColumnRestriction;
import com.oracle.ccs.mobile.query.Restriction;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;

/**
 * Provider for conversations
 *
 */
public final class ConversationProvider extends BaseProvider {

    private ConversationProvider() {

        // Blocked.
        //
    }

    //==========================================================================
    // Interface Functions
    //==========================================================================
    @Override
    public android.net.Uri getUri() {

        return XObjectContentUri.X_CONVERSATION_INFO.getUri();
    }

    /**
     * Updates the existing conversation info item in the database with the
     * ConversationInfo uri. Update is performed based on the VALUE pairs
     * specified in the endpoint with clause specifying the qualifier for the
     * endpoint.
     * 
     * @param params
     *            a collection of value pairs that need to be updated in the
     *            record.
     * @param conversationId
     *            the ID of the conversation that is to be updated.
     * @return the number of conversations updated.
     */
    public int update(ContentResolver contentResolver, ContentValues params, long conversationId) {

        final String restrictionsString = XConversationInfoTable.Columns.CONVERSATION_ID + "=?";
        final String[] argumentsArray = new String[1];
        argumentsArray[0] = String.valueOf(conversationId);
        final Uri uri = XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId);
        return contentResolver.update(uri, params, restrictionsString, argumentsArray);
    }

    /**
     * Inserts the conversation into the database as a single insert operation.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param conversationInfo
     *            the object that is to be inserted.
     * @return the Uri of the object that is inserted.
     * @throws RemoteException
     */
    public Uri insert(ContentResolver contentResolver, XConversationGetInfo conversationInfo)
            throws RemoteException {

        if (conversationInfo == null || contentResolver == null) {

            return null;
        }

        final long conversationId = conversationInfo.ConversationInfo.ID.toLong();

        // add the object to the cache.
        if (s_conversationCache.get(Long.valueOf(conversationId)) == null) {

            final Conversation conversation = new Conversation(conversationInfo);
            s_conversationCache.put(Long.valueOf(conversationId), conversation);
        }

        // update the cache with the latest set of information.
        s_cache.remove(conversationId);
        if (s_cache.get(conversationId) == null) {

            s_cache.put(conversationId, conversationInfo);
        }

        if (s_logger.isLoggable(Level.FINE)) {

            String name = null;
            if (conversationInfo != null && conversationInfo.ConversationInfo != null) {

                name = conversationInfo.ConversationInfo.ConversationName;
            }

            s_logger.log(
                    Level.FINE,
                    "Inserting conversation with ID {0} named ''{1}'' into the DB.",
                    new Object[] { conversationInfo.ConversationInfo.ID, name });
        }

        Uri uri = null;

        if (conversationInfo.ConversationInfo.PrimaryExternalType != null) {
            // conversations of external objects are not stored
            return null;
        }

        if (conversationInfo.ConversationInfo.IsWall
                || conversationInfo.ConversationInfo.State.isClosed()) {

            // do not save walls or closed conversations in the DB
        }
        else {

            final ContentValues newValues = createConversationInfoValues(conversationInfo);

            final Uri contentUri = XObjectContentUri.X_CONVERSATION_INFO.getUri();
            uri = insert(contentResolver, contentUri, newValues);
        }

        return uri;
    }

    /**
     * Deletes the conversation from the Cache and database for the specific
     * ID
     * 
     * @param contentResolver
     *            API to access the database content
     * @param conversationId
     *            the id of the conversation to be deleted.
     * @return the number of records deleted
     */

    public int deleteConversation(ContentResolver contentResolver, long conversationId) {

        s_cache.remove(conversationId);
        final Uri uri = XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId);
        return contentResolver.delete(uri, null, null);
    }

    /**
     * Inserts the conversation into the database using bulk insert operation.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param conversationDetailInfo
     *            the object that is to be inserted.
     * @return the total inserted/updated records
     * @throws RemoteException
     */
    public int bulkInsert(ContentResolver contentResolver,
            XConversationDetailInfo conversationDetailInfo) throws RemoteException, Exception {

        int inserted = 0;

        if (conversationDetailInfo == null || conversationDetailInfo.ConversationInfos == null
                || conversationDetailInfo.ConversationInfos.size() == 0) {

            return 0;
        }

        final List<ContentValues> convList = new ArrayList<ContentValues>(
                conversationDetailInfo.ConversationInfos.size());

        final ArrayList<ContentValues> propertyInfoList = new ArrayList<ContentValues>();

        if (s_logger.isLoggable(Level.FINE)) {

            s_logger.log(Level.FINE, "Bulk inserting {0} conversations into the DB...",
                    conversationDetailInfo.ConversationInfos.size());
        }

        for (final XConversationDetailConversationInfo detailInfo : conversationDetailInfo.ConversationInfos) {

            final XConversationInfo convInfo = detailInfo.Conversation.ConversationInfo;
            final long conversationId = convInfo.ID.toLong();

            // add the object to the cache if not already there
            if (s_conversationCache.get(Long.valueOf(conversationId)) == null) {

                final Conversation conversation = new Conversation(convInfo);
                s_conversationCache.put(Long.valueOf(conversationId), conversation);
            }

            // update the cache with the set of latest information.
            s_cache.remove(conversationId);
            if (s_cache.get(conversationId) == null) {

                s_cache.put(conversationId, detailInfo.Conversation);
            }

            final ContentValues cv = createConversationInfoValues(detailInfo.Conversation);
            convList.add(cv);

            // add the object to the dictionary.
            final ConversationCache convoCache = ConversationCache.instanceOf();
            convoCache.put(Long.valueOf(convInfo.ID.toLong()), new Conversation(convInfo));

            if (s_logger.isLoggable(Level.FINE)) {

                String name = null;
                if (detailInfo.Conversation != null && detailInfo.Conversation.ConversationInfo != null) {

                    name = detailInfo.Conversation.ConversationInfo.ConversationName;
                }

                s_logger.log(
                        Level.FINE,
                        "    - Inserting conversation with ID {0} named ''{1}'' into the DB.",
                        new Object[] { conversationId, name });
            }
        }

        // insert the conversations in the database

        final Uri contentUri = XObjectContentUri.X_CONVERSATION_INFO.getUri();
        inserted = bulkInsertContentValues(contentResolver, contentUri, convList);

        // insert the properties for the conversations
        insertConversationProperties(contentResolver, propertyInfoList);

        return inserted;
    }

    /**
     * Inserts the conversation into the database using bulk insert operation.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param convList
     *            the conversation object list that has to be inserted
     * @return the number of conversations inserted
     * @throws RemoteException
     */
    public int bulkInsert(ContentResolver contentResolver,
            List<XConversationDetailConversationInfo> convList) throws RemoteException, Exception {

        List<ContentValues> cvObjects = new ArrayList<ContentValues>();

        for (XConversationDetailConversationInfo result : convList) {

            final XConversationInfo convInfo = result.Conversation.ConversationInfo;
            final long conversationId = convInfo.ID.toLong();

            // add the object to the cache if not already there
            if (s_conversationCache.get(Long.valueOf(conversationId)) == null) {

                final Conversation conversation = new Conversation(convInfo);
                s_conversationCache.put(Long.valueOf(conversationId), conversation);
            }

            // update the cache with the set of latest information.
            s_cache.remove(conversationId);
            if (s_cache.get(conversationId) == null) {

                s_cache.put(conversationId, result.Conversation);
            }

            final ContentValues cv = createConversationInfoValues(result.Conversation);
            cvObjects.add(cv);

            if (s_logger.isLoggable(Level.FINE)) {

                s_logger.log(
                        Level.FINE,
                        "Bulk inserting conversation with ID {0} into the DB.",
                        new Object[] { conversationId });
            }
        }

        final Uri contentUri = XObjectContentUri.X_CONVERSATION_INFO.getUri();
        return bulkInsertContentValues(contentResolver, contentUri, cvObjects);
    }

    /**
     * Deletes all conversations matching a restriction. Deletes all if null
     * restriction.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @return the number of records deleted.
     * @throws RemoteException
     */

    public int deleteAllConversations(ContentResolver contentResolver, Restriction restriction)
            throws RemoteException {

        s_cache.clearCache();

        // delete all records if the restriction passed in is null.
        String where = null;
        String[] whereArgs = null;
        if (restriction != null) {

            where = restriction.toString();
            whereArgs = restriction.getArguments();
        }

        return delete(contentResolver, XObjectContentUri.X_CONVERSATION_INFO.getUri(), where,
                whereArgs);
    }

    /**
     * Updates all fields that should be updated when a new chat comes in the
     * database within the conversation table. If the given chat is not
     * displayable then the conversation will not be updated.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param conversationId
     *            the id of the conversation the chat belongs to.
     * @param chat
     *            the chat that is received.
     * @return the number of conversations updated.
     */
    public int updateConversationForNewChat(ContentResolver contentResolver, long conversationId,
            XChatInfo chat) {

        if (chat == null) {

            // nothing to update.
            return 0;
        }

        boolean displayable = false;
        if (chat.ChatProperties != null) {
            // create the ChatLinkBackContext from chat properties.
            final AssetLinkBackContext linkBackContext = AssetLinkBackContext
                    .getLinkBackContextFromJson(ChatHelper.getLinkBackContextString(chat));
            if (linkBackContext != null && (linkBackContext.getAssetType() != null)) {

                // the object is not null.
            }
            else {

                displayable = true;
            }

            if (linkBackContext != null && linkBackContext.isSite()) {

                displayable = false;
            }
        }
        else {

            displayable = true;
        }

        if (!displayable) {

            return 0;
        }

        final ContentValues cv = new ContentValues();

        // deserialize the object
        final XConversationGetInfo conversationInfo = deserializeConversation(contentResolver,
                conversationId);
        if (conversationInfo == null) {
            return 0;
        }

        // a chat no newer than the stored last one is already in the stored conversation and its counts
        final XChatInfo lastChat = conversationInfo.ConversationInfo.LastChatInfo;
        if (lastChat != null && chat.Ordinal <= lastChat.Ordinal) {
            return 0;
        }

        // update the conversation struct contained
        conversationInfo.ConversationInfo.LastChatInfo = chat;

        // update CHATS_TIMESTAMP
        cv.put(XConversationInfoTable.Columns.CHATS_TIMESTAMP.getColumnName(),
                Long.valueOf(chat.CreatedTimestamp.getTime()));

        boolean userChat = true;
        final long mySelfId = Welvatec.getUserId();
        Long createdOnBehalfOfUserId = null;
        Long createdByUserId = chat.CreatedByUserID.toLong();

        if (chat.CreatedOnBehalfOfUserID != null) {
            createdOnBehalfOfUserId = chat.CreatedOnBehalfOfUserID.toLong();
        }
        else {
            createdOnBehalfOfUserId = createdByUserId;
        }

        if (createdOnBehalfOfUserId == mySelfId) {
            // a chat by the current user is not unread and clears the newness
            userChat = false;
            conversationInfo.New = false;
        }
        else {
            // count the chat in the stored conversation as well
            conversationInfo.ReadInfo.NUnread++;
        }

        String serializedValue = null;
        try {

            serializedValue = serializeToString(conversationInfo);
        }
        catch (Exception ioe) {

            s_logger.log(Level.SEVERE,
                    "Unable to serialize conversation to Overview database table", ioe);
        }

        // add the object to the cache.
        s_cache.put(conversationId, conversationInfo);

        // update CONVERSATION_JSON
        cv.put(XConversationInfoTable.Columns.CONVERSATION.getColumnName(), serializedValue);

        final int read = (userChat ? 1 : 0);
        // update CHATS_UNREAD
        cv.put(XConversationInfoTable.Columns.CHATS_UNREAD.getColumnName(), Integer
                .valueOf(conversationInfo.ReadInfo.NUnread));

        final String where = SQL_WHERE_CONVERSATION_ID;

        final String[] whereArgs = { Long.toString(conversationId, 10) };

        final Uri uri = XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId);

        return contentResolver.update(uri, cv, where, whereArgs);
    }

    /**
     * Updates all fields that should be updated when marking a conversation as
     * New or Unread
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param conversationId
     *            the id of the conversation being acted upon.
     * @param newArg
     *            indicates if the conversation is New or not
     * @param numUnread
     *            indicates the number of new messages should be associated to
     *            the conversation
     * @return the number of conversations updated.
     */
    public int updateConversationForNewAndUnread(ContentResolver contentResolver,
            long conversationId, boolean newArg, int numUnread) {

        final ContentValues cv = new ContentValues();

        // deserialize the object
        final XConversationGetInfo conversationInfo = deserializeConversation(contentResolver,
                conversationId);
        if (conversationInfo == null) {
            return 0;
        }

        // update the conversation struct contained
        conversationInfo.New = newArg;

        if (conversationInfo.ReadInfo != null) {
            // Mark only if object is not null
            conversationInfo.ReadInfo.NUnread = numUnread;
        }

        String serializedValue = null;
        try {

            serializedValue = serializeToString(conversationInfo);
        }
        catch (Exception ioe) {

            s_logger.log(Level.SEVERE,
                    "Unable to serialize conversation to Overview database table", ioe);
        }

        // add the object to the cache.
        s_cache.put(conversationId, conversationInfo);

        // update CONVERSATION_JSON
        cv.put(XConversationInfoTable.Columns.CONVERSATION.getColumnName(), serializedValue);

        // update Unread Count
        cv.put(XConversationInfoTable.Columns.CHATS_UNREAD.getColumnName(), numUnread);

        final String where = SQL_WHERE_CONVERSATION_ID;

        final String[] whereArgs = { Long.toString(conversationId, 10) };

        final Uri uri = XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId);

        return contentResolver.update(uri, cv, where, whereArgs);
    }

    /**
     * Updates all fields that should be updated when a chat that is associated
     * with the conversation is edited in the database within the conversation
     * table. If the given chat is the last chat, or no last chat is known, then
     * LastChatInfo in the conversation will be updated with the edited chat.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param chat
     *            the chatInfo object that needs to be inserted/updated.
     * @return the number of conversations updated.
     */
    public int updateConversationForEdittedChat(ContentResolver contentResolver, long conversationId, XChatInfo chat) {

        if (chat == null) {
            return 0;
        }

        final ContentValues cv = new ContentValues();

        // update CHATS_TIMESTAMP
        cv.put(XConversationInfoTable.Columns.CHATS_TIMESTAMP.getColumnName(),
                Long.valueOf(chat.CreatedTimestamp.getTime()));

        final String where = SQL_WHERE_CONVERSATION_ID;
        final String[] whereArgs = { Long.toString(conversationId, 10) };
        final Uri uri = XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId);

        // deserialize the object
        final XConversationGetInfo conversationInfo = deserializeConversation(contentResolver,
                conversationId);
        if (conversationInfo == null) {
            return 0;
        }

        XChatInfo lastChat = conversationInfo.ConversationInfo.LastChatInfo;
        if (lastChat != null && lastChat.ID.toLong() != chat.ID.toLong()) {

            // if the chat being editted is not the last then no need to update
            // the full object
            return 0;
        }
        // update the conversation struct contained
        conversationInfo.ConversationInfo.LastChatInfo = chat;

        String serializedValue = null;
        try {

            serializedValue = serializeToString(conversationInfo);
        }
        catch (Exception ioe) {

            s_logger.log(Level.SEVERE,
                    "Unable to serialize conversation to Overview database table", ioe);
        }

        // add the object to the cache
        s_cache.put(conversationId, conversationInfo);

        // update CONVERSATION_JSON
        cv.put(XConversationInfoTable.Columns.CONVERSATION.getColumnName(), serializedValue);

        return contentResolver.update(uri, cv, where, whereArgs);
    }

    /**
     * Updates the number of unread chats for a conversation to the specified
     * value.
     * 
     * @param contentResolver
     *            the ContentResolver used to access the database
     * @param conversationId
     *            the id of the conversation being acted upon.
     * @param unreadCount
     *            the new number of unread chats
     * @return the number of conversations updated
     */
    public int updateConversationUnreadCount(ContentResolver contentResolver, long conversationId,
            int unreadCount) {

        final ContentValues cv = new ContentValues();

        cv.put(XConversationInfoTable.Columns.CHATS_UNREAD.getColumnName(), unreadCount);

        final String where = SQL_WHERE_CONVERSATION_ID;

        final String[] whereArgs = { Long.toString(conversationId, 10) };

        final Uri uri = XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId);

        return contentResolver.update(uri, cv, where, whereArgs);
    }

    /**
     * updates conversation flag count to increment/decrement the
     * conversation's flag count by 1.
     * 
     * @param contentResolver
     *            The database contentResolver used to query for performing the
     *            database operation.
     * @param conversationId
     *            The ID of the conversation being updated.
     * @param increment
     *            if the flag value should be incremented or decremented.
     * @return the number of records updated.
     */
    public int updateConversationFlagCount(ContentResolver contentResolver, long conversationId,
            boolean increment) {

        int affectedRows = 1;
        String sqlStatement = null; // sql statement for debugging purposes
        try {
            sqlStatement = s_sSqlUpdateConversationFlagCount.replaceFirst(
                    Pattern.quote(SQL_UPDATE_CONVERSATION_ID_TOKEN),
                    Long.toString(conversationId, 10));
            final String inc = increment ? "+" : "-";
            sqlStatement = sqlStatement.replaceFirst(
                    Pattern.quote(SQL_UPDATE_CONVERSATION_FLAG_INCREMENT), inc);

            BaseContentProvider.getDatabase().execSQL(sqlStatement);
            contentResolver.notifyChange(XObjectContentUri.X_CONVERSATION_INFO.getUri(), null);
        }
        catch (Exception e) {

            s_logger.log(Level.SEVERE, sqlStatement, e);
        }

        return affectedRows;
    }

    /**
     * Sets all conversations as read.
     * 
     * @param contentResolver
     *            The database contentResolver used to query for performing the
     *            database operation.
     * @return the number of records updated.
     */
    public int updateAllConversationsRead(ContentResolver contentResolver) {

        final ContentValues values = new ContentValues();
        final int numUnread = 0;

        values.put(XConversationInfoTable.Columns.CHATS_UNREAD.getColumnName(), numUnread);

        return contentResolver.update(XObjectContentUri.X_CONVERSATION_INFO.getUri(), values, null,
                null);
    }

    /**
     * Sets the conversation to be muted or not.
     * 
     * @param contentResolver
     *            The database contentResolver used to query for performing the
     *            database operation.
     * @param conversationId
     *            The ID of the conversation being updated.
     * @param muted
     *            true if the conversation should be muted, false otherwise.
     * @return the number of records affected
     */
    public int updateConversationForMuted(ContentResolver contentResolver, long conversationId,
            boolean muted) {

        final ContentValues values = new ContentValues();

        values.put(XConversationInfoTable.Columns.MUTED.getColumnName(), Boolean.valueOf(muted));

        return update(contentResolver, values, conversationId);
    }

    /**
     * Updates the state for a conversation
     * 
     * @param contentResolver
     *            The database contentResolver used to query for performing the
     *            database operation.
     * @param conversationId
     *            The ID of the conversation being updated.
     * @param newState
     *            the new state.
     * @return the number of conversations affected.
     */
    public int updateConversationForState(ContentResolver contentResolver, long conversationId,
            ConversationState newState) {

        final ContentValues values = new ContentValues();

        values.put(XConversationInfoTable.Columns.CALCULATED_STATE.getColumnName(),
                newState.toString());
        values.put(XConversationInfoTable.Columns.STATE_OPEN.getColumnName(),
                Boolean.valueOf(ConversationState.isOpen(newState)));

        return update(contentResolver, values, conversationId);
    }

    /**
     * Updates the state for a conversation
     * 
     * @param contentResolver
     *            The database contentResolver used to query for performing the
     *            database operation.
     * @param conversationId
     *            The ID of the conversation being updated.
     * @param open
     *            the flag passed to
     *            {@link ConversationState#setOpenOrClosed} to derive the new
     *            state.
     * @return the number of conversations affected.
     */
    static public int updateConversationForState(ContentResolver contentResolver,
            XObjectID conversationId, boolean open) {

        // do a select and construct
        final StringBuilder restrictions = new StringBuilder(
                XConversationInfoTable.Columns.CONVERSATION_ID.getColumnName()).append(" = ? ");

        final String[] listParams = new String[1];
        listParams[0] = conversationId.toString();

        Cursor cursor;
        final Uri contentUri = XObjectContentUri.X_CONVERSATION_INFO.getUri();
        cursor = contentResolver
                .query(contentUri, null, restrictions.toString(), listParams, null);

        if (cursor == null) {
            return 0;
        }

        int count = 0;

        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            try {
                while (!cursor.isAfterLast()) {

                    final ConversationState newState = ConversationState.setOpenOrClosed(
                            getCalculatedState(cursor), open);

                    ConversationProvider.INSTANCE.updateConversationForState(contentResolver,
                            conversationId.toLong(), newState);

                    ++count;
                    cursor.moveToNext();
                }
            }
            finally {
                cursor.close();
            }
        }
        else {

            // close up cursor if everything does not go well.
            cursor.close();
        }

        return count;
    }

    /**
     * Get the calculated state of a conversation.
     * 
     * @param cursor
     *            the cursor containing the database records.
     * @return the calculated state stored for this conversation.
     */
    public static ConversationState getCalculatedState(final Cursor cursor) {

        return ConversationState.valueOf(cursor.getString(getColumnIndex(cursor,
                XConversationInfoTable.Columns.CALCULATED_STATE)));
    }

    public static long getConversationId(final Cursor cursor) {

        return cursor.getLong(getColumnIndex(cursor, XConversationInfoTable.Columns.CONVERSATION_ID));
    }

    /**
     * Updates the star values for the conversation
     * 
     * @param contentResolver
     *            The database contentResolver used to query for performing the
     *            database operation.
     * @param conversationId
     *            The ID of the conversation being updated.
     * @param starredValue
     *            the new starred value.
     * @return the number of conversations affected.
     */

    public int updateConversationForStar(ContentResolver contentResolver, long conversationId,
            boolean starredValue) {

        int affectedRows = 0;

        final ContentValues values = new ContentValues();
        values.put(XConversationInfoTable.Columns.STARRED.getColumnName(),
                Integer.valueOf(starredValue ? 1 : 0));

        final String where = XConversationInfoTable.Columns.CONVERSATION_ID + "=?";
        final String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(conversationId);

        try {

            affectedRows = contentResolver.update(
                    XObjectContentUri.X_CONVERSATION_INFO.getUri(conversationId), values, where,
                    whereArgs);
        }
        catch (Exception e) {

            final String errorMsg = MessageFormat.format(CONVERSATION_STAR_DB_ERROR, Long
                    .valueOf(conversationId));
            s_logger.log(Level.SEVERE, errorMsg, e);
        }

        return affectedRows;
    }

    /**
     * Inserts the conversation properties into the database using bulk insert
     * operation.
     * 
     * @param contentResolver
     *            the contentresolver that is used to perform the database
     *            operation.
     * @param cvObjects
     *            that is to be inserted.
     * @return the number of records inserted.
     * @throws RemoteException
     */
    private int insertConversationProperties(ContentResolver contentResolver,
            List<ContentValues> cvObjects) throws RemoteException {

        if (cvObjects == null || cvObjects.size() == 0) {

            return 0;
        }

        return bulkInsertContentValues(contentResolver,
                XObjectContentUri.X_PROPERTY_INFO.getUri(), cvObjects);
    }

    /**
     * Creates the content values based on the conversationInfo object.
     * 
     * @param conversationInfo
     *            the object that is to be used to create the content values.
     * @return the ContentValues based on the conversationInfo object.
     */
    private ContentValues createConversationInfoValues(XConversationGetInfo conversationInfo) {

        final ContentValues cv = new ContentValues();

        final XConversationInfo convInfo = conversationInfo.ConversationInfo;

        String serializedValue = null;
        try {

            serializedValue = serializeToString(conversationInfo);
        }
        catch (Exception ioe) {

            s_logger.log(Level.SEVERE,
                    "Unable to serialize conversation to Overview database table", ioe);
        }

        final long conversationId = conversationInfo.ConversationInfo.ConversationID.toLong();

        // remove from cache if already present
        s_cache.remove(conversationId);

        // update CONVERSATION_JSON
        cv.put(XConversationInfoTable.Columns.CONVERSATION.getColumnName(), serializedValue);

        // update CONVERSATIONS
        cv
                .put(
                        XConversationInfoTable.Columns.CHAT_LAST_ORDINAL.getColumnName(),
                        Integer
                                .valueOf(convInfo.LastChatInfo == null ? 0
                                        : convInfo.LastChatInfo.Ordinal));
        cv
                .put(
                        XConversationInfoTable.Columns.CHATS_TIMESTAMP.getColumnName(),
                        Long
                                .valueOf(convInfo.LastChatInfo == null ? convInfo.ModifiedTimestamp
                                        .getTime()
                                        : convInfo.LastChatInfo.CreatedTimestamp.getTime()));

        // update CHATS_UNREAD
        cv.put(XConversationInfoTable.Columns.CHATS_UNREAD.getColumnName(),
                conversationInfo.ReadInfo.NUnread);
        // update CONVERSATION_ID
        cv.put(XConversationInfoTable.Columns.CONVERSATION_ID.getColumnName(),
                conversationInfo.ConversationInfo.ConversationID.toLong());

        // update CONVERSATION_NAME
        final String conversationName = conversationInfo != null
                && conversationInfo.ConversationInfo != null ? conversationInfo.ConversationInfo.ConversationName
                : null;
        cv.put(XConversationInfoTable.Columns.CONVERSATION_NAME.getColumnName(), conversationName);

        // update objectType
        cv.put(XConversationInfoTable.Columns.OBJECT_TYPE.getColumnName(), convInfo.ObjectType);

        // update discoverable flag
        cv.put(XConversationInfoTable.Columns.DISCOVERABLE.getColumnName(),
                Boolean.valueOf(convInfo.Discoverable));

        // update members locked flag
        cv.put(XConversationInfoTable.Columns.MEMBERS_LOCKED.getColumnName(),
                Boolean.valueOf(convInfo.MembersLocked));

        // update private flag
        cv.put(XConversationInfoTable.Columns.PRIVATE.getColumnName(),
                Boolean.valueOf(convInfo.IsPrivate));

        // add resolved status
        final ConversationState state = ConversationState.extractState(convInfo);
        cv.put(XConversationInfoTable.Columns.CALCULATED_STATE.getColumnName(), state.toString());
        cv.put(XConversationInfoTable.Columns.STATE_OPEN.getColumnName(),
                Boolean.valueOf(convInfo.State.isOpen()));

        // add in star flag
        cv.put(XConversationInfoTable.Columns.STARRED.getColumnName(),
                Integer.valueOf(s_starCache.isStarred(convInfo.ID) ? 1 : 0));

        // add in the flag count for the conversation
        cv.put(XConversationInfoTable.Columns.FLAGS.getColumnName(),
                Integer.valueOf(conversationInfo.FollowupCount));

        // gadget ID for widget conversations
        if (convInfo.TypeWidgetInfo != null && convInfo.TypeWidgetInfo.WidgetGadgetID != null) {

            cv.put(XConversationInfoTable.Columns.GADGET_ID.getColumnName(),
                    convInfo.TypeWidgetInfo.WidgetGadgetID.toLong());
        }

        // add user role based on the ring assigned. if it no role is reported
        // then we assume that
        // the user at least has the discoverer role.
        XConversationRole userRole = XConversationRole.DISCOVERER;
        if (conversationInfo.ConversationRole != null) {

            userRole = conversationInfo.ConversationRole;
        }
        cv.put(XConversationInfoTable.Columns.SCOPING_CONVERSATION_ID.getColumnName(), Long
                .valueOf(convInfo.ScopingID == null ? 0 : convInfo.ScopingID.toLong()));

        cv.put(XConversationInfoTable.Columns.SCOPING_SAME.getColumnName(), Integer
                .valueOf(convInfo.ScopingSame == true ? 1 : 0));

        cv.put(XConversationInfoTable.Columns.USER_ROLE.getColumnName(), userRole.getRing());

        // add the muted flag
        cv.put(XConversationInfoTable.Columns.MUTED.getColumnName(),
                Boolean.valueOf(conversationInfo.ConversationMuted));

        // add in the primary ExternalID
        cv.put(XConversationInfoTable.Columns.PRIMARY_EXTERNAL_ID.getColumnName(),
                convInfo.PrimaryExternalID);

        return cv;
    }

    private List<ContentValues> createPropertyInfoValues(long conversationId, long conversationOrdinal,
            List<XPropertyInfo> properties) {

        return null;
    }

    //==========================================================
    // Constants
    //==========================================================

    private static final Restriction SQL_WHERE_NOT_MUTED = new ColumnRestriction(
            XConversationInfoTable.Columns.MUTED, Integer.valueOf(0), Restriction.ComparisonType.EQUAL);

    private static final Restriction SQL_WHERE_MUTED = new ColumnRestriction(
            XConversationInfoTable.Columns.MUTED, Integer.valueOf(1), Restriction.ComparisonType.EQUAL);

    public static final Restriction SQL_WHERE_STARRED = new ColumnRestriction(
            XConversationInfoTable.Columns.STARRED, Integer.valueOf(1), Restriction.ComparisonType.EQUAL);

    private static final ConversationCache s_conversationCache = ConversationCache.instanceOf();
    private static final StarCache s_starCache = StarCache.instanceOf();

    // error messages for logging purposes
    private static final String ERROR_DB_CONVERSATION_SELECT = "Unable to update a conversation with ID ''{0}'' because it was not found in the Overview/Conversation database table";
    private static final String ERROR_DB_CONVERSATION_INFLATE = "Unable to update a conversation with ID ''{0}'' because it could not be deserialized from the database.";

    private static final String CONVERSATION_STAR_DB_ERROR = "Unable to update the conversation with ID ''{0}'' when it was starred/unstarred";

    private static final Restriction SQL_WHERE_MEMBER = new ColumnRestriction(
            XConversationInfoTable.Columns.USER_ROLE, Integer.valueOf(XConversationRole.DISCOVERER
                    .getRing()), Restriction.ComparisonType.GREATER_THAN);

    private static final Restriction SQL_WHERE_CLOSED = new ColumnRestriction(
            XConversationInfoTable.Columns.STATE_OPEN, Integer.valueOf(0), Restriction.ComparisonType.EQUAL);

    private static final Restriction SQL_WHERE_OPEN = new ColumnRestriction(
            XConversationInfoTable.Columns.STATE_OPEN, Integer.valueOf(1), Restriction.ComparisonType.EQUAL);

    public static final Restriction SQL_WHERE_MY_CLOSED = Restriction.createAndRestriction(
            SQL_WHERE_MEMBER, SQL_WHERE_CLOSED);

    public static final Restriction SQL_WHERE_MY_CONVERSATIONS = Restriction.createAndRestriction(
            SQL_WHERE_MEMBER, SQL_WHERE_NOT_MUTED, SQL_WHERE_OPEN);

    public static final Restriction SQL_WHERE_MUTED_OPEN = Restriction.createAndRestriction(
            SQL_WHERE_MUTED, SQL_WHERE_OPEN);

    private static final String SQL_WHERE_CONVERSATION_ID = XConversationInfoTable.Columns.CONVERSATION_ID + "=? ";

    // Sort Order Constants
    public static final String SQL_SORT_ORDER_DESC_LAST_CHAT = XConversationInfoTable.Columns.CHATS_TIMESTAMP + " DESC ";
    public static final String SQL_SORT_ORDER_DESC_UNREAD_CHATS = XConversationInfoTable.Columns.CHATS_UNREAD + " DESC ";
    public static final String SQL_SORT_ORDER_DESC_CONVERSATION_NAME = XConversationInfoTable.Columns.CONVERSATION_NAME
            + " DESC ";
    public static final String SQL_SORT_ORDER_ASC_CONVERSATION_NAME = XConversationInfoTable.Columns.CONVERSATION_NAME
            + " ASC ";

    // SQL fields to use in a replace operation
    private static final String SQL_UPDATE_CONVERSATION_FLAG_INCREMENT = "${SQL_UPDATE_CONVERSATION_FLAG_INCREMENT}";
    private static final String SQL_UPDATE_CONVERSATION_ID_TOKEN = "${CONVERSATION_ID}";

    /** Private SQL to update the Flag count */
    private static final String s_sSqlUpdateConversationFlagCount = "UPDATE "
            + XConversationInfoTable.instanceOf().getTableName() + " SET " + XConversationInfoTable.Columns.FLAGS + " = "
            + XConversationInfoTable.Columns.FLAGS + SQL_UPDATE_CONVERSATION_FLAG_INCREMENT + " 1 "
            + " WHERE " + XConversationInfoTable.Columns.CONVERSATION_ID + " = "
            + SQL_UPDATE_CONVERSATION_ID_TOKEN;

    //==========================================================
    // Static
    //==========================================================

    /** The only instance of ConversationProvider. */
    public static final ConversationProvider INSTANCE = new ConversationProvider();
    private static final SerializedConversationCache s_cache = SerializedConversationCache
            .instanceOf();

    public static String getConversationName(final Cursor cursor) {

        return cursor.getString(getColumnIndex(cursor, XConversationInfoTable.Columns.CONVERSATION_NAME));
    }

    public static String getPrimaryExternalID(final Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, XConversationInfoTable.Columns.PRIMARY_EXTERNAL_ID));
    }

    public static boolean isMembersLocked(final Cursor cursor) {

        return 1 == cursor.getInt(getColumnIndex(cursor, XConversationInfoTable.Columns.MEMBERS_LOCKED));
    }

    //======================================================================
    // Public API
    //======================================================================

    public static ObjectType getObjectType(final Cursor cursor) {

        final ObjectType result = ObjectType.findTypeById(cursor.getString(getColumnIndex(
                cursor, XConversationInfoTable.Columns.OBJECT_TYPE)));

        return result;
    }

    public static int getUnreadChats(final Cursor cursor) {

        return cursor.getInt(getColumnIndex(cursor, XConversationInfoTable.Columns.CHATS_UNREAD));
    }

    public static boolean isMuted(final Cursor cursor) {

        return 1 == cursor.getInt(getColumnIndex(cursor, XConversationInfoTable.Columns.MUTED));
    }

    private String serializeToString(XConversationGetInfo obj) {
        // conversion type
        Type type = new TypeToken<XConversationGetInfo>() {
        }.getType();
        // stream to which the JSON string has to be written.
        final StringWriter stringWriter = new StringWriter();
        // perform the writing.
        GsonUtil.getGson().toJson(obj, type, stringWriter);

        return stringWriter.toString();
    }

    private XConversationGetInfo deserializeConversation(ContentResolver contentResolver,
            long conversationId) {

        Cursor cursor = null;

        try {

            // get the cursor pointing to the record being updated
            cursor = contentResolver.query(getUri(), null, SQL_WHERE_CONVERSATION_ID,
                    new String[] { Long.toString(conversationId) }, null);

            if (cursor == null) {

                // if there is no cursor then log it and return
                s_logger.log(Level.WARNING, ERROR_DB_CONVERSATION_SELECT,
                        Long.valueOf(conversationId));
                return null;
            }

            if (cursor.getCount() != 0 && cursor.moveToFirst()) {

                return getConversation(cursor);
            }
        }
        catch (Exception ex) {

            final String errorMsg = MessageFormat.format(
                    ERROR_DB_CONVERSATION_INFLATE, Long.valueOf(conversationId));
            s_logger.log(Level.WARNING, errorMsg, ex);
        }
        finally {

            if (cursor != null) {

                cursor.close();
                cursor = null;
            }
        }

        return null;
    }

    public static XConversationGetInfo getConversation(final Cursor cursor) {

        final long conversationId = cursor.getLong(getColumnIndex(cursor, getConversationIDColumn()));

        final SerializedConversationCache conversationCache = s_cache;

        final XConversationGetInfo conversationDetail = conversationCache.get(conversationId);
        if (conversationDetail != null) return conversationDetail;

        final String conversationJson = cursor.getString(getColumnIndex(cursor,
                getConversationColumn()));

        final Gson gson = GsonUtil.getGson();
        final StringReader jsonReader = new StringReader(conversationJson);

        final XConversationGetInfo result = gson.fromJson(new JsonReader(jsonReader),
                new TypeToken<XConversationGetInfo>() {
                }.getType());

        conversationCache.put(conversationId, result);

        return result;
    }

    private static IColumn getConversationIDColumn() {

        return XConversationInfoTable.Columns.CONVERSATION_ID;
    }

    private static IColumn getConversationColumn() {

        return XConversationInfoTable.Columns.CONVERSATION;
    }
}

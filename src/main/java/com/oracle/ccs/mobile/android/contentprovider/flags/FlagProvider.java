/*
 * Stores and reads follow-up flags on chat messages through a content resolver, one row per flag
 * in the table defined by XFollowupChatInfoTable. Write paths turn either server flag objects or a
 * locally created flag into ContentValues. Each row holds the whole XChatInfo serialized as JSON
 * in the CHAT column, next to the assigner, assignee, type and time columns. Each serialization
 * also puts the chat into a shared in-memory cache keyed by chat ID. getChat checks that cache
 * before parsing JSON, so readers and the like-update path work on the same object. Static cursor
 * getters decode single columns of a row, while deletes and updates select rows by chat ID, by a
 * list of IDs, or by chat plus current user.
 */
package com.oracle.ccs.mobile.android.contentprovider.flags;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.contentprovider.flags.XFollowupChatInfoTable.Columns;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupChatInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.followup.infos.XFollowupOpenedInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * Content provider for storing chat flag data associated with chat conversations.
 */
public final class FlagProvider extends BaseProvider
{
    /**
     * Shared conversation cache: the first bulkInsert reads conversation names from it only for
     * logging, and the second fills it from each incoming chat.
     */
    private static final ConversationCache s_conversationCache = ConversationCache.instanceOf();
    
    /**
     * Built from the enum constant's name, so it reads "CHAT_ID=?" and takes the chat ID as its
     * single bound argument.
     */
    private static final String CHAT_ID_WHERE_CLAUSE = XFollowupChatInfoTable.Columns.CHAT_ID + "=?";
    public static final String SQL_SORT_ORDER_DESC_CREATED_TIME = XFollowupChatInfoTable.Columns.CREATED_TIME + " DESC";
    public static final String SQL_SORT_ORDER_FLAG_TYPE = XFollowupChatInfoTable.Columns.FLAG_TYPE + " DESC ";
    /**
     * Takes two arguments in this order: the chat ID, then the assignee's user ID.
     */
    public static final String SQL_WHERE_MY_FLAG = XFollowupChatInfoTable.Columns.CHAT_ID + " =? AND " + XFollowupChatInfoTable.Columns.ASSIGNEE_ID + " =? ";
    
    /**
     * Single shared instance; the constructor is private, so all callers go through this field and
     * share the same m_likeLock.
     */
    public final static FlagProvider INSTANCE = new FlagProvider();

    private static final String SERIALIZED_FOLLOWUPCHAT_CLASS = XChatInfo.class.getSimpleName();
    /**
     * Process-wide cache of deserialized chats keyed by chat ID, shared by getChat,
     * createChatContentValues and the like update path.
     */
    private static final SerializedFollowupChatCache s_cache = SerializedFollowupChatCache.instanceOf();

    /**
     * Serializes the read-modify-write in updateChatForLike, so two like changes through this
     * provider cannot both read the old chat and overwrite each other's result.
     */
    private final Lock m_likeLock = new ReentrantLock();

    private FlagProvider(){
        
    }

    /**
     * Base URI for this content provider.
     */
    @Override
    public Uri getUri()
    {
        return XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri();
    }

    /**
     * Bulk insert method for flag data. NOTE: All FollowupInfo instances contained in flagList must belong to the
     * ChatInfo instance passed in to the method.
     * 
     * @param contentResolver
     * @param flagList
     * @param chatInfo
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public int bulkInsert(ContentResolver contentResolver, List<XFollowupInfo> flagList, XChatInfo chatInfo) throws RemoteException, Exception
    {
        Uri uri = null;
        int recordCount = 0;
        List<ContentValues> entityList = null;

        // A null or empty list inserts nothing and returns 0 without touching the resolver.
        if (flagList != null && flagList.size() > 0)
        {
            entityList = new ArrayList<>(flagList.size());

            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.log(Level.FINE, "Bulk inserting {0} flags into the DB...", flagList.size());
            }

            for (XFollowupInfo flagInfo : flagList)
            {
                // The conversation is fetched only to name it in the log line below and does not
                // affect the stored values.
                Conversation conversation = s_conversationCache.get(chatInfo.ConversationID.toLong(), contentResolver);
                String convName = conversation != null ? conversation.getName() : null;

                // Every flag in the list is stored with this same chatInfo serialized into its
                // row, which is why all flags must belong to that chat.
                entityList.add(createFlagContentValues(flagInfo, chatInfo));

                if (s_logger.isLoggable(Level.FINE))
                {
                    s_logger.log(Level.FINE, "    - Inserting flag for chat ID {0} in conversation ''{1}'' into the DB.", new Object[]
                    { flagInfo.ChatID.toLong(), convName });
                }
            }

            if (entityList != null)
            {
                uri = XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri();
                // All rows go to the resolver in one bulk call, and the method returns the count
                // that call reports.
                recordCount = bulkInsertContentValues(contentResolver, uri, entityList);
            }
        }
        else
        {
            recordCount = 0;
        }

        return recordCount;
    }

    /**
     * Bulk insert method for FollowupChatInfo data.
     * 
     * @param contentResolver
     * @param flagChatList
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public int bulkInsert(ContentResolver contentResolver, List<XFollowupChatInfo> flagChatList) throws RemoteException, Exception
    {
        Uri uri = null;
        int recordCount = 0;
        List<ContentValues> entityList = null;

        // A null or empty list skips the resolver and returns 0.
        if (flagChatList != null && flagChatList.size() > 0)
        {
            entityList = new ArrayList<>(flagChatList.size());

            if (s_logger.isLoggable(Level.FINE))
            {
                s_logger.log(Level.FINE, "Bulk inserting {0} flags into the DB...", flagChatList.size());
            }

            for (XFollowupChatInfo flagChatInfo : flagChatList)
            {
                XChatInfo chatinfo = flagChatInfo.ChatInfo;
                // Refreshes the conversation cache with the name and object type carried on each
                // chat, so later lookups by that conversation ID can find them.
                s_conversationCache.updateOrNew(chatinfo.ConversationID.toLong(), chatinfo.ConversationName,
                        ObjectType.findTypeById(chatinfo.ConversationObjectType));

                // Unlike the other overload, each entry pairs its own chat with its own flag.
                entityList.add(createFlagContentValues(flagChatInfo.FollowupInfo, flagChatInfo.ChatInfo));

                if (s_logger.isLoggable(Level.FINE))
                {
                    String convName = flagChatInfo.FollowupInfo == null ? null : flagChatInfo.FollowupInfo.ConversationName;
                    s_logger.log(Level.FINE, "    - Inserting flag for chat ID {0} in conversation ''{1}'' into the DB.", new Object[]
                    { flagChatInfo.FollowupInfo.ChatID.toLong(), convName });
                }
            }

            if (entityList != null)
            {
                uri = XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri();
                recordCount = bulkInsertContentValues(contentResolver, uri, entityList);
            }
        }

        return recordCount;
    }

    /**
     * Insert new flagged info
     * 
     * @param contentResolver
     * @param chatInfo
     * @param assigner Person who set the flag
     * @param info
     * @return
     * @throws RemoteException
     * @throws Exception
     */
    public Uri insertNewFlagForCurrentUser(ContentResolver contentResolver, XChatInfo chatInfo, XUserInfo assigner,
            XFollowupOpenedInfo info) throws RemoteException, Exception
    {
        Uri uri = null;
        // If chatInfo or assigner is null, nothing is inserted and null is returned. info must not
        // be null, because its Type is read while building the values.
        if (chatInfo != null && assigner != null)
        {
            // The assignee is always current user
            ContentValues entity = createFlagContentValues(chatInfo, assigner, Welvatec.getUser(), info);

            if (s_logger.isLoggable(Level.FINE))
            {
                String convName = chatInfo != null ? chatInfo.ConversationName : null;
                s_logger.log(Level.FINE, "Inserting flag for chat ID {0} in conversation ''{1}'' into the DB.", new Object[]
                { chatInfo.ID.toLong(), convName });
            }

            uri = insert(contentResolver, XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri(), entity);
        }
        return uri;
    }

    public int delete(ContentResolver resolver, List<Long> chatIds) throws RemoteException
    {
        int affected = 0;

        // Builds one placeholder per ID. For example, [10, 20] gives "CHAT_ID IN (?,?)" with args
        // {"10", "20"}. A null or empty list deletes nothing and returns 0.
        if (chatIds != null && chatIds.size() != 0)
        {
            String args[] = new String[chatIds.size()];
            Iterator<Long> itr = chatIds.iterator();
            int i = 0;
            StringBuilder where = new StringBuilder(XFollowupChatInfoTable.Columns.CHAT_ID + " IN (");
            while (itr.hasNext())
            {
                // Each ID is passed as a bound argument rather than spliced into the clause text,
                // and i keeps args and placeholders in step.
                args[i] = String.valueOf(itr.next());
                where.append(i == 0 ? "?" : ",?");
                i++;
            }
            where.append(")");

            affected = this.delete(resolver, XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri(), where.toString(), args);
        }
        return affected;
    }

    public int delete(ContentResolver resolver, long chatId) throws RemoteException
    {
        int affected = 0;

        // A chat ID of 0 is treated as no ID and deletes nothing.
        if (chatId != 0)
        {
            // Targets the per-chat URI with no selection. deleteByChatId instead matches CHAT_ID
            // on the base URI.
            affected = this.delete(resolver, XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri(chatId), null, null);
        }
        return affected;
    }

    /**
     * Synchronized on this instance, so concurrent deleteAll calls run one after another.
     */
    public synchronized int deleteAll(ContentResolver contentResolver) throws RemoteException
    {
        return deleteAllContents(contentResolver, XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri());
    }

    public int deleteByChatId(ContentResolver resolver, long chatId) throws RemoteException
    {
        int affected = 0;
        // Zero again means no chat and returns 0. Otherwise every row with this CHAT_ID is
        // deleted, whatever its assigner or assignee.
        if (chatId != 0)
        {
            String[] args = new String[] {Long.toString(chatId)};
            affected = this.delete(resolver, XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri(), CHAT_ID_WHERE_CLAUSE, args);
        }
        return affected;
    }

    /**
     * Reads a {@link XChatInfo} object from the provided cursor and returns it. Objects are cached locally by chat ID.
     * 
     * @param c
     * @return
     */
    public static XChatInfo getChat(Cursor c)
    {
        XChatInfo chat;
        // The cursor must already be positioned on a row that includes the CHAT_ID and CHAT
        // columns.
        long chatId = c.getLong(getColumnIndex(c, Columns.CHAT_ID));
        // A cache hit returns the shared object without reading the CHAT column, so a caller that
        // changes it also changes the cached copy.
        chat = s_cache.get(chatId);
        if (chat != null)
            return chat;
        
        // On a miss, the JSON text in CHAT is parsed back into an XChatInfo and cached under its
        // chat ID for later rows.
        String cachedChatInfo = c.getString(getColumnIndex(c, Columns.CHAT));
        StringReader sr = new StringReader(cachedChatInfo);
        JsonReader jr = new JsonReader(sr);
        
        Type chatInfoType = new TypeToken<XChatInfo>(){}.getType();
        chat = GsonUtil.getGson().fromJson(jr, chatInfoType);
        
        s_cache.put(chatId, chat);
        return chat;
    }

    /**
     * Create a set of content values with only the chat information.
     * 
     * @param chatInfo
     * @return
     */
    private ContentValues createChatContentValues(XChatInfo chatInfo)
    {
        ContentValues entity = new ContentValues();

        String chatInfoSerialized = null;
        try
        {
            Type chatInfoType = new TypeToken<XChatInfo>()
            {
            }.getType();
            Gson gson = GsonUtil.getGson();
            StringWriter sw = new StringWriter();
            // Converts the chat to a JSON tree and adds a "_class" property holding the runtime
            // class's simple name before writing the tree out as text.
            JsonObject js = gson.toJsonTree(chatInfo).getAsJsonObject();
            js.addProperty("_class", chatInfo.getClass().getSimpleName());
            sw.write(js.toString());
            chatInfoSerialized = sw.toString();
        }
        catch (Exception ex)
        {
            // If serialization fails, the error is logged and the CHAT value stays null, while
            // CHAT_ID and the cache are still set below.
            s_logger.log(Level.SEVERE, "Unable to serialize chat to Flag database table", ex);
        }
        
        long cid = chatInfo.ID.toLong();
        // Replaces the cached entry for this chat with the object being stored, so getChat returns
        // this instance instead of re-parsing the row.
        s_cache.remove(cid);

        entity.put(Columns.CHAT.getColumnName(), chatInfoSerialized);
        entity.put(Columns.CHAT_ID.getColumnName(), chatInfo.ID.toLong());
        
        s_cache.put(cid, chatInfo);

        return entity;
    }

    private ContentValues createFlagContentValues(XFollowupInfo followupInfo, XChatInfo chatInfo)
    {
        ContentValues entity = createChatContentValues(chatInfo);

        // AssignerID, AssigneeID and CreatedTimestamp are dereferenced directly, so they must be
        // non-null. The two picture IDs fall back to 0, matching their column defaults.
        entity.put(Columns.ASSIGNER_ID.getColumnName(), followupInfo.AssignerID.toLong());
        String authorDisplayName = MemberFacade.getAuthorDisplayName(followupInfo);
        entity.put(Columns.ASSIGNER_NAME.getColumnName(), authorDisplayName);
        entity.put(Columns.ASSIGNER_IS_OUTSIDER.getColumnName(), followupInfo.AssignerIsOutsider);
        entity.put(Columns.ASSIGNER_SCALED_PICTURE_ID.getColumnName(),
                followupInfo.AssignerScaledPictureID == null ? 0 : followupInfo.AssignerScaledPictureID.toLong());
        entity.put(Columns.ASSIGNER_PROFILE_PICTURE_ID.getColumnName(),
                followupInfo.AssignerProfilePictureID == null ? 0 : followupInfo.AssignerProfilePictureID.toLong());
        entity.put(Columns.ASSIGNEE_ID.getColumnName(), followupInfo.AssigneeID.toLong());
        entity.put(Columns.ASSIGNEE_NAME.getColumnName(), followupInfo.AssigneeName);
        entity.put(Columns.ASSIGNEE_IS_OUTSIDER.getColumnName(), followupInfo.AssigneeIsOutsider);
        // CREATED_TIME takes the server's creation time in epoch milliseconds, while TIMESTAMP
        // below records when this row was built. READ is not set on this path.
        entity.put(Columns.CREATED_TIME.getColumnName(), followupInfo.CreatedTimestamp.getTime());

        // Defaults to the for-your-information flag type
        XFollowupType type = followupInfo.Type;
        // A null Type is stored as the FOR_YOUR_INFORMATION value, the same value the schema uses
        // as its default.
        int followType = XFollowupType.FOR_YOUR_INFORMATION.getValue();
        if (type != null)
        {
            followType = type.getValue();
        }

        entity.put(Columns.FLAG_TYPE.getColumnName(), followType);
        entity.put(Columns.TIMESTAMP.getColumnName(), System.currentTimeMillis());
        return entity;
    }

    /**
     * Create a flag content values to be inserted in the database
     * 
     * @param chatInfo
     * @param assigner
     * @param assignee
     * @param info
     * @return
     */
    private ContentValues createFlagContentValues(XChatInfo chatInfo, XUserInfo assigner, XUserInfo assignee,
            XFollowupOpenedInfo info)
    {
        ContentValues entity = createChatContentValues(chatInfo);

        // Assigner and assignee come from user objects here, and the two outsider columns are left
        // unset on this path.
        entity.put(Columns.ASSIGNER_ID.getColumnName(), assigner.ID.toLong());
        entity.put(Columns.ASSIGNER_NAME.getColumnName(), assigner.DisplayName);

        entity.put(Columns.ASSIGNER_SCALED_PICTURE_ID.getColumnName(),
                assigner.ScaledPictureID == null ? 0 : assigner.ScaledPictureID.toLong());
        entity.put(Columns.ASSIGNER_PROFILE_PICTURE_ID.getColumnName(),
                assigner.ProfilePictureID == null ? 0 : assigner.ProfilePictureID.toLong());
        entity.put(Columns.ASSIGNEE_ID.getColumnName(), assignee.ID.toLong());
        entity.put(Columns.ASSIGNEE_NAME.getColumnName(), assignee.DisplayName);
        // A flag created locally starts unread (0). isRead treats any non-zero value as read.
        entity.put(Columns.READ.getColumnName(), 0);

        XFollowupType type = info.Type;
        int followType = XFollowupType.FOR_YOUR_INFORMATION.getValue();
        
        if (type != null)
        {
            followType = type.getValue();
        }
        
        entity.put(Columns.FLAG_TYPE.getColumnName(), followType);
                
        // One clock reading is used for both CREATED_TIME and TIMESTAMP, so the two are equal for
        // a locally created flag.
        long currentTimeStamp = System.currentTimeMillis();
        entity.put(Columns.CREATED_TIME.getColumnName(), currentTimeStamp);
        entity.put(Columns.TIMESTAMP.getColumnName(), currentTimeStamp);

        return entity;
    }

    /**
     * Returns a full XChatInfo instance from the database
     * 
     * @param resolver
     * @param chatId
     * @return
     */
    private XChatInfo deserializeChat(ContentResolver resolver, long chatId)
    {
        Cursor query = null;
        try
        {
            // Queries all columns of the rows with this chat ID and decodes only the first match
            // through getChat.
            query = resolver.query(this.getUri(), null, CHAT_ID_WHERE_CLAUSE, new String[]
            { Long.toString(chatId) }, null);
            if (query != null && query.getCount() != 0)
            {
                if (query.moveToFirst())
                {
                    return getChat(query);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while querying or decoding yields null, which updateChatForLike treats
            // as no stored chat and returns 0.
            return null;
        }
        finally
        {
            // The cursor is closed on every path, including the early return of the decoded chat.
            if (query != null)
            {
                query.close();
            }
        }

        return null;
    }

    /**
     * Update chat flag by going over the user like and update to local database
     * 
     * @param resolver
     * @param objectId
     * @param chatId
     * @param likeByUserId
     * @param isLiked
     * @return Number of record updated
     * @throws IOException
     * @throws RemoteException
     */
    public int updateChatForLike(ContentResolver resolver, long objectId, long chatId, long likeByUserId, boolean isLiked) throws IOException, RemoteException
    {
        // The lock spans the read, the change and the write, so successive like changes are
        // applied to the stored JSON one at a time.
        m_likeLock.lock();
        try
        {
            XObjectID likedUserID = XObjectID.valueOf(likeByUserId);

            // This may return the cached instance, which the call below modifies in place.
            XChatInfo curChat = deserializeChat(resolver, chatId);
            if (curChat == null)
                return 0;

            updateChatForLike(curChat, likeByUserId, isLiked);

            String selection = CHAT_ID_WHERE_CLAUSE;
            String selectionArgs[] = new String[]
            { String.valueOf(chatId) };
            // Rewrites only the CHAT and CHAT_ID values of every row with this chat ID and returns
            // the number of rows the resolver reports as changed.
            return resolver.update(XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri(), createChatContentValues(curChat), selection,
                    selectionArgs);
        }
        finally
        {
            m_likeLock.unlock();
        }
    }
    
    /**
     * Update the chat information with the like edit.
     * @param chat
     * @param userId
     * @param isLiked
     */
    public static void updateChatForLike(XChatInfo chat, long userId, boolean isLiked)
    {
        boolean alreadyLiked = false;
        // Presence is checked by comparing the long values of the IDs.
        if (chat.LikeUserIDs != null)
        {
            for (XObjectID uid : chat.LikeUserIDs)
            {
                if (uid.toLong() == userId)
                {
                    // the user already like this post
                    alreadyLiked = true;
                    break;
                }
            }
        }

        XObjectID likedUserID = XObjectID.valueOf(userId);

        // Example: with LikeUserIDs [5] and NLikes 1, a like by user 7 gives [5, 7] and NLikes 2.
        // Repeating the same call changes nothing.
        if (isLiked && !alreadyLiked)
        {
            // Not liked before but he just like this message
            if (chat.LikeUserIDs == null)
            {
                chat.LikeUserIDs = new ArrayList<XObjectID>(1);
            }

            chat.NLikes++;
            chat.LikeUserIDs.add(likedUserID);
        }

        // Example: with LikeUserIDs [5, 7] and NLikes 2, an unlike by user 7 gives NLikes 1. The
        // entry is removed through List.remove, which matches using XObjectID equals.
        if (!isLiked && alreadyLiked)
        {
            // Previously liked this post and now user unlike this message, need to remove from the likes
            chat.NLikes--;
            chat.LikeUserIDs.remove(likedUserID);
        }
    }

    public int updateFlagReadStatus(ContentResolver resolver, long chat_id, boolean isRead)
    {       
        // Only the READ column is written, as 1 for read or 0 for unread.
        ContentValues entity = new ContentValues();
        entity.put(Columns.READ.getColumnName(), isRead ? 1 : 0);
        
        String selection = SQL_WHERE_MY_FLAG;
        // The assignee must equal the signed-in user's ID, so only the current user's own flag on
        // this chat changes.
        String[] selectionArgs = new String[] {Long.toString(chat_id, 10), Long.toString(Welvatec.getUserId(), 10)};
        
        // Returns the number of rows the resolver reports as updated for the per-chat URI combined
        // with this selection.
        return resolver.update(XObjectContentUri.X_FOLLOWUP_CHAT_INFO.getUri(chat_id), entity, selection, selectionArgs);
    }    

    public static long getCreatedTime(Cursor cursor)
    {
        return cursor.getLong(getColumnIndex(cursor, Columns.CREATED_TIME));
    }

    /**
     * Retrieves the chat ID column for the specified cursor instance.
     * 
     * @param cursor
     * @return
     */
    public static long getAssociatedChatId(Cursor cursor)
    {
        return cursor.getLong(getColumnIndex(cursor, Columns.CHAT_ID));
    }

    public static String getAssignerName(Cursor c)
    {
        return c.getString(getColumnIndex(c, Columns.ASSIGNER_NAME));
    }

    public static boolean getAssignerIsOutsider(Cursor c)
    {
        // Outsider columns count as true only when they hold exactly 1, whereas isRead accepts any
        // non-zero value.
        return 1 == c.getInt(getColumnIndex(c, Columns.ASSIGNER_IS_OUTSIDER));
    }

    public static boolean getAssigneeIsOutsider(Cursor c)
    {
        return 1 == c.getInt(getColumnIndex(c, Columns.ASSIGNEE_IS_OUTSIDER));
    }

    public static String getAssigneeName(Cursor c)
    {
        return c.getString(getColumnIndex(c, Columns.ASSIGNEE_NAME));
    }

    public static long getAssigneeId(Cursor c)
    {
        return c.getLong(getColumnIndex(c, Columns.ASSIGNEE_ID));
    }

    public static long getAssignerId(Cursor c)
    {
        return c.getLong(getColumnIndex(c, Columns.ASSIGNER_ID));
    }

    public static long getAssignerIdScaledImageId(Cursor c)
    {
        return c.getLong(getColumnIndex(c, Columns.ASSIGNER_SCALED_PICTURE_ID));
    }

    public static long getAssignerIdProfileImageId(Cursor c)
    {
        return c.getLong(getColumnIndex(c, Columns.ASSIGNER_PROFILE_PICTURE_ID));

    }

    public static boolean isRead(Cursor c)
    {
        return c.getInt(getColumnIndex(c, Columns.READ)) != 0;
    }

    public static XFollowupType getType(Cursor c)
    {
        int followupEnum = c.getInt(getColumnIndex(c, Columns.FLAG_TYPE));
        // A stored value for which valueOf yields null is logged and read as FOR_YOUR_INFORMATION,
        // so this getter never returns null.
        XFollowupType type = XFollowupType.valueOf(followupEnum);

        if (type == null)
        {
            s_logger.log(Level.WARNING, "Unable to determine the flag type for enum value ''{0}''", followupEnum);
            type = XFollowupType.FOR_YOUR_INFORMATION;
        }

        return type;
    }

    /**
     * Single-instance cache that maps a chat ID to its decoded XChatInfo; all access goes through
     * instanceOf.
     */
    private static final class SerializedFollowupChatCache extends EvictingCache<Long, XChatInfo>
    {
        private final static SerializedFollowupChatCache s_instance = new SerializedFollowupChatCache();

        private SerializedFollowupChatCache()
        {
            super("osn-serialized-followup-chat-cache", 200, true, 0);
        }

        public static SerializedFollowupChatCache instanceOf()
        {
            return s_instance;
        }
    }
}

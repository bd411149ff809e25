package com.oracle.ccs.mobile.android.contentprovider.notification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationTable.Columns;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.android.push.PayloadSerialization;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;

/**
 * The content provider for the _notification_ tabular data.
 */
public final class NotificationProvider extends BaseProvider {
    /**
     * Shared by every caller for the life of the process. Entries are keyed by the UUID written
     * into each row, so a cached payload is found only through that row's UUID column.
     */
    private static final SerializedPayloadCache s_cache = SerializedPayloadCache.instanceOf();
    /**
     * Strictly earlier: a row stamped exactly at the cutoff survives the delete.
     */
    private static final String SQL_WHERE_BEFORE_DATE = Columns.TIMESTAMP + " < ?";

    public static final NotificationProvider INSTANCE = new NotificationProvider();

    private NotificationProvider() {
    }

    @Override
    public Uri getUri() {
        return XObjectContentUri.NOTIFICATION.getUri();
    }

    /**
     * Gets the {@link Cursor} for all notifications for the user.
     *
     * NOTE: Callers are responsible for close the cursor after use.
     *
     * @param contentResolver Used to access the underlying table.
     * @return The cursor.
     */
    public Cursor getNotifications(ContentResolver contentResolver) {
        return contentResolver.query(XObjectContentUri.NOTIFICATION.getUri(), null, null, null, null);
    }

    /**
     * Gets the {@link Cursor} for the notifications for the user.
     *
     * NOTE: Callers are responsible for close the cursor after use.
     *
     * @param contentResolver Used to access the underlying table.
     * @param sqlWhere An optional SQL where columns/arguments to limit the results set.
     * @param sqlWhereArgs An optional SQL where arguments to limit the results set.
     * @param sqlSortOrder An optional SQL order by columns to sort the result set.
     * @return The cursor.
     */
    public Cursor getNotifications(ContentResolver contentResolver, String sqlWhere, String[] sqlWhereArgs,
            String sqlSortOrder) {
        return contentResolver.query(XObjectContentUri.NOTIFICATION.getUri(), null, sqlWhere, sqlWhereArgs,
                sqlSortOrder);
    }

    /**
     * Inserts the row representing the push payload into the table.
     *
     * @param contentResolver Used to access the underlying table.
     * @param gcmPayload The payload to persist.
     * @return The URI to the newly inserted row.
     * @throws RemoteException Thrown if an error occurs in the content provider.
     */
    public Uri insert(ContentResolver contentResolver, XPushGCMPayloadInfo gcmPayload)
            throws RemoteException {
        // A null payload or resolver inserts nothing and returns null rather than throwing.
        if (gcmPayload == null || contentResolver == null) {
            return null;
        }

        // Convert payload to values
        ContentValues values = createNotificationValues(gcmPayload);

        // Insert the values
        return insert(contentResolver, XObjectContentUri.NOTIFICATION.getUri(), values);
    }

    /**
     * Deletes all rows in the table.
     *
     * @param contentResolver Used to access the underlying table.
     * @return The number of rows deleted.
     * @throws RemoteException Thrown if an error occurs in the content provider.
     */
    public int deleteAll(ContentResolver contentResolver) throws RemoteException {
        // The cache is emptied before the rows go, so it is cleared even if the delete then
        // throws. Only this method clears it; rows removed by the filtered deletes can keep cache
        // entries until they are evicted.
        s_cache.clearCache();
        return delete(contentResolver, XObjectContentUri.NOTIFICATION.getUri(), null, null);
    }

    /**
     * Deletes specific rows in the table.
     *
     * @param contentResolver Used to access the underlying table.
     * @return The number of rows deleted.
     * @throws RemoteException Thrown if an error occurs in the content provider.
     */
    public int delete(ContentResolver contentResolver, String sqlWhere, String[] sqlWhereArgs)
            throws RemoteException {
        return delete(contentResolver, XObjectContentUri.NOTIFICATION.getUri(), sqlWhere, sqlWhereArgs);
    }

    /**
     * Deletes rows in the table older than the timestamp.
     *
     * @param contentResolver Used to access the underlying table.
     * @param utcTimestamp The timestamp.
     * @return The number of rows deleted.
     * @throws RemoteException Thrown if an error occurs in the content provider.
     */
    public int delete(ContentResolver contentResolver, Date utcTimestamp)
            throws RemoteException {
        // Removes rows whose TIMESTAMP is strictly before the formatted time. The payload cache is
        // left untouched.
        String[] arguments = {DateUtil.formatISO8601(utcTimestamp)};
        return delete(contentResolver, XObjectContentUri.NOTIFICATION.getUri(), SQL_WHERE_BEFORE_DATE, arguments);
    }

    public Uri getCursorLoaderUri() {
        return XObjectContentUri.NOTIFICATION.getUri();
    }

    /**
     * Creates a {@link ContentValues} representing one row in the corresponding table.
     *
     * @param gcmPayload The payload to persist.
     * @return The new {@link ContentValues}, never NULL.
     */
    private ContentValues createNotificationValues(XPushGCMPayloadInfo gcmPayload) {
        ContentValues values = new ContentValues();

        if (gcmPayload == null) {
            return values;
        }

        // Serialize the payload
        String serializedPayload = null;
        // A failed serialization is logged, and the row is still inserted with a null PAYLOAD. The
        // payload is cached regardless, so getNotification can return it only while its cache
        // entry lasts.
        try {
            serializedPayload = PayloadSerialization.serialize(gcmPayload);
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to serialize notification payload to the database", e);
        }
        // A fresh UUID per call, so inserting the same payload twice yields two rows with
        // different keys.
        String uuid = UUID.randomUUID().toString();
        // Cached before the row is written, so a failed insert leaves an entry that no row refers
        // to.
        s_cache.put(uuid, gcmPayload);

        // Initialize the values
        values.put(Columns.UUID.getColumnName(), uuid);
        // ConversationID, TargetUserID and PushType are dereferenced unchecked and must be
        // non-null. SocialDefinitionID is the only optional ID.
        long conversationId = gcmPayload.ConversationID.toLong();
        values.put(Columns.SERVER_HASH.getColumnName(), gcmPayload.HiveHash);
        values.put(Columns.SERVER_USER_ID.getColumnName(), gcmPayload.TargetUserID.toLong());
        values.put(Columns.TYPE.getColumnName(), gcmPayload.PushType.getPushType());
        values.put(Columns.CONVERSATION_ID.getColumnName(), conversationId);
        String conversationName = gcmPayload.ConversationName;
        values.put(Columns.CONVERSATION_NAME.getColumnName(), conversationName);
        values.put(Columns.CONVERSATION_OBJECT_TYPE.getColumnName(), gcmPayload.ConversationType);
        // An absent definition is stored as 0, the value getGadgetId documents as not available.
        long gadgetId = gcmPayload.SocialDefinitionID != null ? gcmPayload.SocialDefinitionID.toLong() : 0;
        values.put(Columns.GADGET_ID.getColumnName(), gadgetId);
        values.put(Columns.PAYLOAD.getColumnName(), serializedPayload);

        return values;
    }

    /**
     * Gets the internal identifier for the payload.  This may be used with a client defined cache.
     *
     * @param cursor The cursor to read data from.
     * @return The internal identifier.
     */
    public static String getUuid(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, Columns.UUID));
    }

    /**
     * Gets the {@link XNotificationGroup} type.
     *
     * @param cursor The cursor to read data from.
     * @return The {@link XNotificationGroup}
     */
    public static XNotificationGroup getType(Cursor cursor) {
        return XNotificationGroup.findTypeById(cursor.getString(getColumnIndex(cursor, Columns.TYPE)));
    }

    /**
     * Gets the ID for the conversation representing the notification.
     *
     * @param cursor The cursor to read data from.
     * @return The conversation identifier.
     */
    public static long getConversationId(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, Columns.CONVERSATION_ID));
    }

    /**
     * Gets name of the original _wall_ or _group_ for the creator.  The name may have changed.
     *
     * @param cursor The cursor to read data from.
     * @return The conversation's name.
     */
    public static String getConversationName(Cursor cursor) {
        return cursor.getString(getColumnIndex(cursor, Columns.CONVERSATION_NAME));
    }

    /**
     * Gets the _gadget_ ID associated with the notification.
     *
     * @param cursor The cursor to read data from.
     * @return The gadget identifier; zero (0) if not available.
     */
    public static long getGadgetId(Cursor cursor) {
        return cursor.getLong(getColumnIndex(cursor, Columns.GADGET_ID));
    }

    /**
     * Gets the object type for the notification, which may require more data using an object specific API.
     *
     * @param cursor The cursor to read data from.
     * @return The object type.
     */
    public static ObjectType getObjectType(Cursor cursor) {
        return ObjectType.findTypeById(cursor.getString(getColumnIndex(cursor, Columns.CONVERSATION_OBJECT_TYPE)));
    }

    /**
     * Gets the push GCM payload.
     *
     * @param cursor The cursor to read data from.
     * @return The Info object version of the payload.
     */
    public static XPushGCMPayloadInfo getNotification(Cursor cursor) {
        // Check if the payload is in the cache
        String uuid = getUuid(cursor);
        SerializedPayloadCache cache = NotificationProvider.s_cache;
        // A hit never reads the PAYLOAD column.
        XPushGCMPayloadInfo payload = cache.get(uuid);
        if (payload != null) {
            return payload;
        }
        s_logger.log(Level.FINE, "[GCM] Cache miss for ''{0}''", uuid);

        // De-serialize the stored payload
        payload = PayloadSerialization.deserialize(cursor.getString(getColumnIndex(cursor, Columns.PAYLOAD)));

        // Caching the deserialized result lets later reads of the same row skip deserialization
        // until the entry is evicted.
        cache.put(uuid, payload);
        return payload;
    }

   /**
    * Cache of deserialized push payloads keyed by their internal identifier.
    */
    private static final class SerializedPayloadCache extends EvictingCache<String, XPushGCMPayloadInfo> {
        /**
         * Created once when the class loads, and shared by all NotificationProvider code.
         */
        private static final SerializedPayloadCache s_instance = new SerializedPayloadCache();

        /**
         * Constructor to create the cache for deserialized payloads.
         */
        private SerializedPayloadCache() {
            super("osn-serialized-gcm-payload-cache", 100, true, 0);
        }

        /**
         * Gets the singleton instance of this class.
         *
         * @return The singleton insance.
         */
        public static SerializedPayloadCache instanceOf() {
            return s_instance;
        }
    }
}

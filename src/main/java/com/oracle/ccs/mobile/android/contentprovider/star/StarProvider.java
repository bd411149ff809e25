package com.oracle.ccs.mobile.android.contentprovider.star;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.database.BaseProvider;
import com.oracle.ccs.mobile.query.ColumnRestriction;
import com.oracle.ccs.mobile.query.Restriction;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import welvatec.common.modules.star.infos.XStarInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;

/**
 * Star API provider used for starred content management.
 */
public final class StarProvider extends BaseProvider {
    
    private static final SerializedTagableCache s_cache = SerializedTagableCache.instanceOf();
    
    /**
     * Specification of sort order to use for SQL queries.
     */
    public static final String SQL_SORT_ORDER_CREATED = XStarInfoTable.Columns.STAR_ORDER + " ASC";
    
    /**
     * Where clause to delete a star by ID
     */
    private static final String DELETE_ID_WHERE_CLAUSE = XStarInfoTable.Columns.STARRED_OBJECT_ID + "=?";
    
    /**
     * Used to keep track of the next sort order to use for new item to be starred.
     */
    private static final AtomicInteger SORT_ORDER = new AtomicInteger(0);
    
    /**
     * Restriction that applies to only conversations.
     */
    public static final Restriction RESTRICTION_WHERE_CONVERSATIONS = 
        Restriction.createAndRestriction(
                Restriction.createOrRestriction(
                        new ColumnRestriction(
                                XStarInfoTable.Columns.STARRED_OBJECT_TYPE, 
                                ObjectType.CONVERSATION.getId(), 
                                Restriction.ComparisonType.EQUAL)
                               ),
                new ColumnRestriction(
                        XStarInfoTable.Columns.CONVERSATION_GADGET_ID, 
                        0, 
                        Restriction.ComparisonType.EQUAL));
    
    /**
     * Statically accessible instance of {@link StarProvider}.
     */
    public static final StarProvider INSTANCE = new StarProvider();
    
    /**
     * Shared constructor is private to ensure only one instance exists.
     */
    private StarProvider() {}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Uri getUri() {
        return XObjectContentUri.X_STAR_INFO.getUri();
    }
    
    /**
     * Inserts provided starred info into the database.
     * @param contentResolver resolver to use to perform DB operation.
     * @param xStarInfo star info to insert.
     * @return URI of newly inserted item.
     * @throws Exception An error occurs during the operation.
     * @throws RemoteException An error occurs during the operation.  
     */
    public Uri insert(ContentResolver contentResolver, XTagableInfo xStarInfo) throws RemoteException, Exception {
        // Stays null when xStarInfo is null, and nothing is inserted.
        Uri uri = null;
        
        if (xStarInfo != null) {  
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE, "Inserting starred object with ID {0} into the DB. ", 
                             new Object[] { xStarInfo.ID.toString() } );
            }
            
            ContentValues values = createStarContentValues(xStarInfo);
            
            // This replaces the STAR_ORDER value createStarContentValues set, and takes a second
            // counter value. If the counter is at 5, the helper writes 5, and this writes -6,
            // leaving the counter at 7. Later single inserts get more negative values, so they
            // sort first under ascending STAR_ORDER.
            long sortOrder = SORT_ORDER.getAndIncrement() * -1;
            values.put(XStarInfoTable.Columns.STAR_ORDER.getColumnName(), sortOrder);
            
            uri = insert(contentResolver, XObjectContentUri.X_STAR_INFO.getUri(), values);
        }
        
        return uri;
    }
    
    /**
     * Inserts list of starred objects info into database.
     *  
     * @param contentResolver the content resolver to query database.
     * @param xStarInfos list of starred objects info.
     * @return number of inserted elements.
     * @throws RemoteException
     */
    public int bulkInsert(ContentResolver contentResolver, List<XStarInfo> xStarInfos) 
            throws RemoteException, Exception {
        // A null or empty list inserts nothing and returns 0.
        if (null != xStarInfos && xStarInfos.size() > 0) {
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE, "Bulk inserting {0} starred items into the DB...", 
                             new Object[] { xStarInfos.size() } );
            }
            
            final List<ContentValues> values = new ArrayList<ContentValues>(xStarInfos.size());
            for (XStarInfo xStarInfo : xStarInfos) {
                if (s_logger.isLoggable(Level.FINE)) {
                    s_logger.log(Level.FINE, "    - Inserting starred object with ID {0} into the DB. ", 
                                 new Object[] { xStarInfo.StarInfo.ID.toString() } );
                }
                
                // Each item gets its own positive STAR_ORDER from the counter, so the batch sorts
                // in list order.
                values.add(createStarContentValues(xStarInfo.StarInfo));                
            }
            
            return bulkInsertContentValues(contentResolver, XObjectContentUri.X_STAR_INFO.getUri(), values);
        }
        
        return 0;
    }
    
    /**
     * Removes all entries from the star database table.
     * @param contentResolver resolver to use to perform DB operation.
     * @return number of affected rows.
     */
    public int deleteAll(ContentResolver contentResolver) throws RemoteException {
        // Delete everything in the star table
        return deleteAllContents(contentResolver, XObjectContentUri.X_STAR_INFO.getUri());
    }
    
    /**
     * Removes specified star from the Star table.
     * @param contentResolver resolver to use to perform DB operation.
     * @param objectId ID of the star to be removed.
     * @return number of affected rows.
     * @throws RemoteException
     */
    public int delete(ContentResolver contentResolver, long objectId) 
            throws RemoteException {
        // If no object ID specified, don't do anything
        if (objectId == 0) {
            return 0;
        }
        
        return delete(contentResolver, XObjectContentUri.X_STAR_INFO.getUri(objectId), null, null);
    }
    
    /**
     * Removes specified stars from the Star table.
     * @param contentResolver resolver to use to perform DB operation.
     * @param objectIds objectIds of the stars to be removed.
     * @return number of affected rows.
     * @throws RemoteException
     */
    public int delete(ContentResolver contentResolver, List<Long> objectIds) 
            throws RemoteException {
        // If no object ID specified, don't do anything
        if (objectIds == null || objectIds.size() == 0) {
            return 0;
        }
        
        // Create selection arguments
        String[] selectArgs = new String[objectIds.size()];
        StringBuilder where = new StringBuilder(XStarInfoTable.Columns.STARRED_OBJECT_ID + " IN (");
        int index = 0;
        for (Long id : objectIds) {
            where.append(index == 0 ? "?" : ",?");
            selectArgs[index++] = String.valueOf(id);
        }
        where.append(")");
        
        return delete(contentResolver, XObjectContentUri.X_STAR_INFO.getUri(), where.toString(), selectArgs);
    }
    
    /**
     * Creates {@link ContentValues} from {@link XTagableInfo}.
     * @param xStarInfo starred object info object.
     * @return database contents of star table.
     */
    private ContentValues createStarContentValues(XTagableInfo xStarInfo) {
        ContentValues values = new ContentValues();

        // Serialize the starred object
        String serializedConversation = null;
        
        try {
            
            Gson gson = GsonUtil.getGson();

            // Gson serializes against the declared XTagableInfo type rather than the runtime class
            // of the argument.
            Type objectType = new TypeToken<XTagableInfo>() {}.getType();
            StringWriter sw = new StringWriter();
            gson.toJson(xStarInfo, objectType, sw);
            
            serializedConversation = sw.toString();
        
        } catch (Exception e) {
            
            s_logger.log(Level.SEVERE, "Unable to serialize conversation to Overview database table", e);
        
        }

        long objectId = xStarInfo.ID.toLong();
        // Removing first, then putting, leaves the cache entry for this object ID holding the
        // object just written, not an earlier one.
        SerializedTagableCache.instanceOf().remove(objectId);
        
        values.put(XStarInfoTable.Columns.STARRED_OBJECT.getColumnName(), serializedConversation);
        SerializedTagableCache.instanceOf().put(objectId, xStarInfo);
        
        // Consumes one counter value even when insert() later overwrites this column.
        values.put(XStarInfoTable.Columns.STAR_ORDER.getColumnName(), SORT_ORDER.getAndIncrement());
        
        values.put(XStarInfoTable.Columns.STARRED_OBJECT_ID.getColumnName(), xStarInfo.ID.toLong());
        
        // The type is stored by its ObjectType ID, which RESTRICTION_WHERE_CONVERSATIONS compares
        // against.
        ObjectType convType = ObjectType.findTypeById(xStarInfo.ObjectType);
        values.put(XStarInfoTable.Columns.STARRED_OBJECT_TYPE.getColumnName(), convType.getId());

        String conversationName = xStarInfo.Name;
        values.put(XStarInfoTable.Columns.STARRED_OBJECT_NAME.getColumnName(), conversationName);
        
        values.put(XStarInfoTable.Columns.CONVERSATION_NAME.getColumnName(), xStarInfo.ConversationName);
        
        return values;
    }
    
    /**
     * Gets object ID from specified cursor.
     * @param cursor the cursor provider object.
     * @return stored object ID.
     */
    public static long getObjectId(Cursor cursor) {
        // The cursor must include STARRED_OBJECT_ID in its projection.
        return cursor.getLong(getColumnIndex(cursor, XStarInfoTable.Columns.STARRED_OBJECT_ID));
    }
    
    /**
     * Cache of unserialized tagable objects keyed by starred object ID. A single instance is
     * shared through instanceOf().
     */
    private static final class SerializedTagableCache 
        extends EvictingCache<Long, XTagableInfo> {
        
        private static final SerializedTagableCache s_instance = new SerializedTagableCache();
        
        private SerializedTagableCache() {
            super("osn-serialized-tagable-cache", 200, true, 0);
        }
        
        public static SerializedTagableCache instanceOf() {
            return s_instance;
        }
    }
}

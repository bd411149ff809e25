/*
 * Implements the collections client calls as single server requests. Each method builds a GET or
 * POST through the BaseService helpers, runs it and either returns nothing or converts the reply
 * with the client's item mapper, turning any IdcClientException into a SyncException with an error
 * code specific to the operation. Listing hands the browse request to the items service, and
 * creation delegates to the items service's folder creation. Both listing methods share
 * toCollections, which reads the binder's folder metadata and publish-target maps once and applies
 * them to every row.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.CollectionsService;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.CollectionPublishTarget;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ShareRole;

import org.apache.commons.lang3.StringUtils;

/**
 * Collections: folders under the user's collections root (alias "@collections"). Listing and
 * creation use FLD_BROWSE and FLD_CREATE_FOLDER on that root; the other calls are
 * FLD_GET_ITEM_COLLECTIONS (item; result set Collections with folder fields), FLD_DELETE_COLLECTION
 * (item), FLD_ADD_TO_COLLECTION and FLD_REMOVE_FROM_COLLECTION (collection, items).
 */
public class CollectionsServiceImpl extends BaseService implements CollectionsService {

    /**
     * This is an alias, not an id. getCollections resolves it through idMapper with the current
     * user's id, while createCollection stores it unresolved as the parent id.
     */
    static final String COLLECTIONS_ROOT = "@collections";

    public CollectionsServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    /**
     * True when the user owns or manages the collection.
     */
    public static boolean isAtLeastCollectionManager(CollectionFolder collection) {
        // StringUtils.equals is null-safe, so a collection without a role name yields false
        // instead of throwing.
        String role = collection.getRoleName();
        return StringUtils.equals(role, ShareRole.Owner.getServerRepresentation())
                || StringUtils.equals(role, ShareRole.Manager.getServerRepresentation());
    }

    @Override
    public ItemList getCollections(FolderBrowseRequest request) {
        try {
            IdcRequestBuilder builder = idcGET("FLD_BROWSE");
            // The user id is fetched from the user service on every call and used to turn the
            // alias into the user's actual collections folder id.
            builder.param("items", syncClient.idMapper.unaliasFolderGUID(COLLECTIONS_ROOT, syncClient.getUserService().getUserId()));
            // The items service runs the browse with the caller's request options and returns the
            // reply binder.
            DataBinder binder = syncClient.getItemsService().wccRunBrowseService(builder, request);
            List<Item> collections = new ArrayList<>();
            // Rows are read from ChildItems when the reply has that result set and from
            // ChildFolders otherwise; the count key on the next line follows the same choice.
            String rows = binder.getResultSet("ChildItems") != null ? "ChildItems" : "ChildFolders";
            collections.addAll(toCollections(binder, rows, builder.getService()));
            // Math.max clamps a negative count to zero, so a reported -1 gives a total of 0.
            int total = Math.max(0, binder.getLocalData().getInteger("ChildItems".equals(rows) ? "TotalChildItemsCount" : "TotalChildFoldersCount"));
            // Offset and limit are echoed from the request, not read from the reply.
            ItemList list = new ItemList(collections, request.pagination.getOffset(), request.pagination.getLimit(), total);
            // Every row is built as a collection folder, so the folder count is set to the same
            // total.
            list.setTotalFolderCount(total);
            return list;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.LIST_COLLECTIONS_ERROR, e);
        }
    }

    @Override
    public List<CollectionFolder> getCollectionsItemIsIn(Item item) {
        try {
            IdcRequestBuilder builder = idcGET("FLD_GET_ITEM_COLLECTIONS").param("item", item.getId());
            addPublicLinkParam(builder);
            return toCollections(builder.executeSimple(), "Collections", builder.getService());
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.GET_ITEM_COLLECTIONS_ERROR, e);
        }
    }

    /**
     * A folder without parent is created under the collections root.
     */
    @Override
    public CollectionFolder createCollection(Folder folder, ConflictResolutionMethod conflictResolutionMethod) {
        try {
            // This mutates the caller's Folder: after the call, its parent id stays set to the
            // alias.
            if (folder.getParentId() == null) {
                folder.setParentId(COLLECTIONS_ROOT);
            }
            DataBinder binder = syncClient.getItemsService().runCreateFolderService(folder, conflictResolutionMethod);
            // The new collection is read from the FolderInfo result set, and its metadata and
            // publish-target maps come from the same reply binder.
            return syncClient.itemMapper.collectionInfo(new IdcDataObjectWrapper(binder, "FolderInfo"), "FLD_CREATE_FOLDER", null,
                    ItemMapper.getDefaultFolderMetaCollection(binder), ItemMapper.getAssociatedPublishTargetsCollection(binder));
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.AR_COLLECTION_CREATE_ERROR, e);
        }
    }

    @Override
    public void deleteCollection(Item collection) {
        try {
            idcPOST("FLD_DELETE_COLLECTION").param("item", collection.getId()).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.AR_DELETE_COLLECTION_ERROR, e);
        }
    }

    @Override
    public void addItemsToCollection(String collectionId, List<Item> items) {
        try {
            idcPOST("FLD_ADD_TO_COLLECTION").param("collection", collectionId).param("items", Item.getResolvedIds(items)).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.ADD_ITEMS_TO_COLLECTION_ERROR, e);
        }
    }

    @Override
    public void addItemToCollection(String collectionId, Item item) {
        // A one-element list is built so that adding a single item goes through the same request
        // and error mapping as adding a batch.
        List<Item> items = new ArrayList<>();
        items.add(item);
        addItemsToCollection(collectionId, items);
    }

    @Override
    public void removeItemsFromCollection(String collectionId, List<Item> items) {
        // This check sits outside the try block, so whatever it throws reaches the caller directly
        // instead of passing through the exception mapper.
        syncClient.idMapper.validateId(collectionId);
        try {
            idcPOST("FLD_REMOVE_FROM_COLLECTION").param("collection", collectionId).param("items", Item.getResolvedIds(items)).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.REMOVE_ITEM_FROM_COLLECTION_ERROR, e);
        }
    }

    private List<CollectionFolder> toCollections(DataBinder binder, String resultSet, String service) {
        // Both maps are built once per reply and shared by all rows rather than rebuilt for each
        // collection.
        Map<String, Map<String, String>> tags = ItemMapper.getDefaultFolderMetaCollection(binder);
        Map<String, List<CollectionPublishTarget>> targets = ItemMapper.getAssociatedPublishTargetsCollection(binder);
        List<CollectionFolder> collections = new ArrayList<>();
        for (DataObject row : IdcUtils.getResultSetRows(binder, resultSet)) {
            // The service name of the request that produced the binder is passed to the mapper for
            // each row.
            collections.add(syncClient.itemMapper.collectionInfo(new IdcDataObjectWrapper(row), service, null, tags, targets));
        }
        return collections;
    }
}

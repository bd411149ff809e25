/*
 * Manages the user's favorite items on the content server and keeps their ids in a local set, so
 * lists of items can be flagged as favorites without a server call each time. Adding and removing
 * favorites send one POST with a comma-joined id list, then update the local set to match. Marking
 * items first reloads the set from a browse of the first 1000 favorites when the set has expired,
 * then flags each item by looking up its id. getFavorites turns the browse response into an
 * ItemList and records each returned id in the set, while getNumFavorites reads only the total
 * count.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemAllowedActions;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang3.StringUtils;

/**
 * Favorites Service implementation. Keeps an in-memory cache of the ids of favorited items
 * that is refreshed from the server once it has expired.
 */
public final class FavoritesServiceImpl extends BaseService implements FavoritesService {
    private static final Logger LOGGER = Logger.getLogger(FavoritesServiceImpl.class.toString());
    /**
     * Ids of favorited items. A refresh replaces the whole set, while add, remove and getFavorites
     * change it in place.
     */
    private Set<String> favoriteItems = new HashSet<String>();
    /**
     * -1 means the set has never been loaded, which isCacheExpired treats as expired; any other
     * value is an epoch time in milliseconds.
     */
    private long favoritesSetExpiryTime = -1;
    /**
     * 5 * 60 * 1000 = 300000 ms, so a set loaded at time t is used until t + 300000 and reloaded
     * by the first mark call after that.
     */
    private long refreshFavsInterval = 5 * 60 * 1000; /* refresh interval of the favorites cache, in milliseconds */

    protected final IdMapper idMapper;
    protected final ItemsServiceImpl documentManager;

    public FavoritesServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
        // Takes the client's id mapper, used here to validate ids, and its items service, which
        // runs the browse service for both favorites queries.
        this.idMapper = syncClient.idMapper;
        this.documentManager = syncClient.getItemsService();
    }

    public boolean isCacheExpired() {
        // True when the set was never loaded or the current time is past the expiry; a time
        // exactly equal to the expiry still counts as fresh.
        return (favoritesSetExpiryTime == -1
                || System.currentTimeMillis() > favoritesSetExpiryTime);
    }

    @Override
    public void addFavorite(String id) throws InvalidIdException, ResourceNotFoundException {
        addFavorites(Collections.singletonList(id));
    }

    @Override
    public void addFavorites(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException {
        // The server call comes first, so if it throws, the local set is left unchanged.
        maintainFavorites("ADD_FAVORITES", ids, "Error favoriting items");
        updateFavoritesSet(ids, true);
    }

    @Override
    public void removeFavorite(String id) throws InvalidIdException, ResourceNotFoundException {
        removeFavorites(Collections.singletonList(id));
    }

    @Override
    public void removeFavorites(Collection<String> ids) throws InvalidIdException, ResourceNotFoundException {
        maintainFavorites("DELETE_FAVORITES", ids, "Error unfavoriting items");
        updateFavoritesSet(ids, false);
    }

    /**
     * Sends one request for all ids, and a null or empty collection returns without contacting the
     * server. Every id is validated before anything is sent, so one bad id stops the whole batch.
     * For ids "a" and "b" the items parameter is "a,b".
     */
    protected void maintainFavorites(String serviceName, Collection<String> ids, String errorMessage) {
        if (ids == null || ids.size() < 1)
            return;
        for (String id : ids) {
            idMapper.validateId(id);
        }
        String idList = StringUtils.join(ids, ',');
        try {
            IdcRequestBuilder request = idcPOST(serviceName);
            request.param("items", idList);
            request.executeSimple();
        } catch (IdcClientException e) {
            // Client errors are rethrown as sync exceptions carrying the caller's message.
            throw exceptionMapper.createSyncException(errorMessage, e);
        }
    }

    /**
     * Mark the items as favorites by referring to the cache
     *
     * @param items the items to mark as favorites.
     */
    @Override
    public void markFavorites(Iterable<Item> items) {
        if (this.isCacheExpired()) {
            // Only the first 1000 favorites are loaded, so an item favorited beyond that page is
            // not in the set and gets marked as not favorite. The expiry is set only after the
            // fetch returns.
            this.setFavoriteItems(this.getFavorites(new FolderBrowseRequest().pagination(0, 1000)));
            this.favoritesSetExpiryTime = System.currentTimeMillis() + refreshFavsInterval;
        }
        for (Item item : items) {
            // Every item is set explicitly to true or false, so stale flags from earlier calls are
            // overwritten.
            item.setFavorite(this.favoriteItems.contains(item.getId()));
        }
    }

    /**
     * Marks the given File Versions as favorites
     *
     * @param fvs collection of File Versions
     */
    @Override
    public void markFavoritesFileVersions(Iterable<oracle.webcenter.sync.data.FileVersion> fvs) {
        // Same refresh rule as markFavorites; file version ids are looked up in the same set.
        if (this.isCacheExpired()) {
            this.setFavoriteItems(this.getFavorites(new FolderBrowseRequest().pagination(0, 1000)));
            this.favoritesSetExpiryTime = System.currentTimeMillis() + refreshFavsInterval;
        }

        for (oracle.webcenter.sync.data.FileVersion fv : fvs) {
            fv.setFavorite(this.favoriteItems.contains(fv.getId()));
        }

    }

    /**
     * The set is replaced by the items the server returned, and is empty when none came back.
     */
    private void setFavoriteItems(ItemList favorites) {
        List<Item> items = favorites.getItems();
        // A new set replaces the old one, so ids no longer returned by the server drop out.
        this.favoriteItems = new HashSet<String>();
        if (items != null) {
            for (Item item : items) {
                this.favoriteItems.add(item.getId());
            }
        }
    }


    /**
     * Applies a completed add or remove to the local set without refetching. Adding an id already
     * present, or removing an absent one, leaves the set unchanged.
     */
    private void updateFavoritesSet(Collection<String> ids, boolean addIt) {
        for (String id : ids) {
            if (addIt) {
                this.favoriteItems.add(id);
            } else {
                this.favoriteItems.remove(id);
            }
        }
    }

    @Override
    public ItemList getFavorites(FolderBrowseRequest request) throws InvalidIdException, ResourceNotFoundException {
        try {
            IdcRequestBuilder serviceRequest = idcGET("FLD_BROWSE_FAVORITES");
            DataBinder responseBinder = documentManager.wccRunBrowseService(serviceRequest, request);
            // Whether FolderInfo exists is checked before it is wrapped, and this flag later
            // decides whether a parent folder is set on the result.
            final boolean hasFolderInfo = responseBinder.getResultSet("FolderInfo") != null;
            IdcDataObjectWrapper folderInfo = new IdcDataObjectWrapper(responseBinder, "FolderInfo");

            final DataObject localData = responseBinder.getLocalData();
            final List<Item> childItems = new ArrayList<Item>();
            PaginationParams pagination = request.pagination;
            // The four counts below are clamped at zero, so a negative value becomes 0;
            // TotalChildItemsCount is passed through as read.
            int totalNumFiles = Math.max(0, localData.getInteger("TotalChildFilesCount"));
            int totalNumFolders = Math.max(0, localData.getInteger("TotalChildFoldersCount"));
            int numFiles = Math.max(0, localData.getInteger("numFiles"));
            int numFolders = Math.max(0, localData.getInteger("numFolders"));
            int totalChildItemsCount = localData.getInteger("TotalChildItemsCount");
            final ItemMapper itemMapper = syncClient.itemMapper;
            final Map<String, Map<String, String>> defaultFolderMetaCollection = ItemMapper.getDefaultFolderMetaCollection(responseBinder);
            // Folder rows are read only when numFolders is positive. Each mapped folder is flagged
            // favorite and its id is added to the cache set.
            if (numFolders > 0) {
                for (DataObject folder : IdcUtils.getResultSetRows(responseBinder, "ChildFolders")) {
                    IdcDataObjectWrapper folderItemWrapper = new IdcDataObjectWrapper(folder);
                    Folder folderItem = syncClient.itemMapper.folderInfo(folderItemWrapper, "FLD_BROWSE_FAVORITES", folderInfo, false, defaultFolderMetaCollection);
                    folderItem.setFavorite(true);
                    childItems.add(folderItem);
                    favoriteItems.add(folderItem.getId());
                }
            }
            // Files follow the same rule as folders, gated by numFiles.
            if (numFiles > 0) {
                for (DataObject folder : IdcUtils.getResultSetRows(responseBinder, "ChildFiles")) {
                    IdcDataObjectWrapper fileItemWrapper = new IdcDataObjectWrapper(folder);
                    File fileItem = syncClient.itemMapper.fileInfo(fileItemWrapper, "FLD_BROWSE_FAVORITES", folderInfo, defaultFolderMetaCollection);
                    fileItem.setFavorite(true);
                    childItems.add(fileItem);
                    favoriteItems.add(fileItem.getId());
                }
            }

            // Set the capabilities and role of each item from its allowed actions;
            // failures here are only logged.
            try {
                Map<String, ItemAllowedActions> itemAllowedActionsMap = syncClient.getItemsService().getAllowedActions(childItems);
                User curUser = syncClient.getUserService().getCurrentUser();
                for (Item item : childItems) {
                    // Allowed actions are keyed by GUID, so each item id is converted before
                    // lookup. Items with no entry keep their existing capabilities and role.
                    final String guid = syncClient.idMapper.toGUID(item.getId());
                    // Ownership by the current user supplies the super-user flag for capability
                    // mapping.
                    boolean isSuperUser = item.getOwnedBy().equals(curUser);
                    if (itemAllowedActionsMap.containsKey(guid)) {
                        ItemAllowedActions itemAA = itemAllowedActionsMap.get(guid);
                        EnumSet<CapabilityEnum> capSet = syncClient.itemMapper.getCapabilityFromAllowedActions(itemAA.getAllowedActionsStr(), item.isFolder(), isSuperUser, false);
                        // Files lose the four direct-share capabilities even when their allowed
                        // actions grant them.
                        if (item.isFile()) {
                            capSet.remove(CapabilityEnum.DIRECT_SHARE_READ);
                            capSet.remove(CapabilityEnum.DIRECT_SHARE_WRITE);
                            capSet.remove(CapabilityEnum.DIRECT_SHARE_UPDATE);
                            capSet.remove(CapabilityEnum.DIRECT_SHARE_DELETE);
                        }
                        item.setCapabilities(capSet);
                        item.setRoleName(itemAA.getRoleName());
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "getFavorites(), getAllowedActions() unexpected exception:" + e);
            }

            // Offset and limit echo the request's pagination, while the total is the server's
            // overall count rather than the size of this page.
            ItemList answer = new ItemList(childItems, pagination.getOffset(), pagination.getLimit(), totalChildItemsCount);
            answer.setTotalFileCount(totalNumFiles);
            answer.setTotalFolderCount(totalNumFolders);
            if (hasFolderInfo) {
                Folder parentFolder = syncClient.itemMapper.folderInfo(folderInfo, "FLD_BROWSE_FAVORITES", null, true, defaultFolderMetaCollection);
                answer.setParentFolder(parentFolder);
            }
            return answer;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting favorites", e);
        }
    }

    @Override
    public int getNumFavorites() {
        try {
            FolderBrowseRequest request = new FolderBrowseRequest();
            // A page size of 1 keeps the response small, because only TotalChildItemsCount from
            // the local data is read.
            request.pagination(new PaginationParams(0, 1));
            IdcRequestBuilder serviceRequest = idcGET("FLD_BROWSE_FAVORITES");
            DataBinder responseBinder = documentManager.wccRunBrowseService(serviceRequest, request);
            return responseBinder.getLocalData().getInteger("TotalChildItemsCount");

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting total number of items favorited", e);
        }
    }
}

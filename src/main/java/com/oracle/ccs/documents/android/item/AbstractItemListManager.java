/*
 * Keeps a paged, lazily loaded list of the items in one folder, storing only resource ids in order
 * while the item objects live in the shared item cache. A list adapter calls ensureItemAvailable
 * for each row; a missing page starts a background GetListItemsTask, whose browse request is
 * carried out by the subclass's executeGetItemsRequest. Results come back through
 * onGetItemsReturn, and failures come back through onGetItemsError. Both update the ids, the
 * end-of-data flag and the state, then notify observers. At most one task runs at a time:
 * taskInProgress must be null before a new fetch starts, and refresh, clear and
 * endAnyExecutingTasks cancel and null it.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedEvent;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.PaginatedList;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.impl.IdMapper;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractItemListManager
        extends AbstractDataManager {

    /**
     * The folder being browsed; it can be id based or path based, and it never changes for this
     * manager.
     */
    private final ResourceId folderResourceId;

    protected RequestContext requestContext;

    protected OrderByParam sort;

    /**
     * Ordered ids of the rows loaded so far; size() and get() read this list, and the items are
     * looked up in the item cache.
     */
    protected List<ResourceId> resourceIds;

    protected Folder parentFolder;

    protected GetListItemsTask taskInProgress;

    protected AbstractItemListManager(Context context, ResourceId folderResourceId, int pageSize, long expiry) {
        super(context, pageSize, expiry);
        this.folderResourceId = folderResourceId;
        this.resourceIds = new ArrayList<>(pageSize);
    }

    protected AbstractItemListManager(Context context, ResourceId folderResourceId) {
        // Defaults are pages of 20 rows and data that expires after 5 * 60 * 1000 ms, which is
        // five minutes.
        this(context, folderResourceId, 20, 5 * 60 * 1000);
    }

    /**
     * The parent folder of the resources in this collection.
     * This is not necessarily the same as {@link #getFolderResourceId()}
     * <p/>
     * This method is guaranteed not to return null
     */
    public Folder getParentFolder() {
        return (parentFolder == null) ? new Folder(folderResourceId.serverAccountId, folderResourceId.id) : parentFolder;
    }

    /**
     * @return resource id of the folder, may be id based or path based
     */
    public ResourceId getFolderResourceId() {
        return this.folderResourceId;
    }

    public String getAccountId() {
        return folderResourceId.serverAccountId;
    }

    /**
     * Returns the <code>List</code> of ids of resources handled by this manager. For best results, you should not
     * modify this list.
     */
    public List<ResourceId> getResourceIds() {
        return this.resourceIds;
    }

    protected ItemCache getItemCache() {
        return ContentApplication.appCtx().getItemCache();
    }

    @Override
    protected boolean isServerConnected() {
        return CloudDocumentsApplication.isDOCSConnected();
    }

    public OrderByParam getSort() {
        return sort;
    }

    @SuppressWarnings("unused")
    public void setSort(OrderByParam sort) {
        if (!ObjectUtils.equals(this.sort, sort)) {
            this.sort = sort;
            // A new sort order changes the row order, so refresh(false) cancels any fetch and
            // reloads from offset 0.
            refresh(false);
        }
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext requestContext) {
        if (!ObjectUtils.equals(this.requestContext, requestContext)) {
            this.requestContext = requestContext;
            // Only clears the rows; it does not fetch again, so the next ensureItemAvailable call
            // loads data with the new context.
            clear(false);
        }
    }

    @Override
    public boolean ensureItemAvailable(int itemPosition) {
        if (itemPosition < getResourceIds().size()) {
            ResourceId id = getResourceIds().get(itemPosition);
            ItemCache.Entry entry = getItemCache().get(id);
            // A row whose cached item is gone or deleted forces a reload from just before it. For
            // position 5, subList(0, 4) keeps ids 0 to 3, the next fetch starts at offset 4, and
            // endOfFetch is reset so that fetch is allowed.
            if ((entry == null) || (entry.getItem() == null) || entry.isDeleted()) {
                int startPosition = itemPosition > 0 ? itemPosition - 1 : 0;
                this.resourceIds = new ArrayList<>(this.resourceIds.subList(0, startPosition));
                this.endOfFetch = false;
            } else {
                return true;
            }
        }
        // Only one fetch runs at a time; while a task is in progress, callers get false and wait
        // for the data-changed notification.
        if (!this.endOfFetch && (this.taskInProgress == null)) {
            int offset = getResourceIds().size();
            // The limit is calculated from itemPosition rather than offset, so that if the user has scrolled
            // past the existing data, everything up to the end of the page containing that position is fetched at once.
            int limit = this.pageSize * ((itemPosition / this.pageSize) + 1) - 1 - offset + 1;
            getItemsAsynchronously(offset, limit);
        }

        // Returning false tells the caller that the row is not yet available.
        return false;
    }


    protected void getItemsAsynchronously(int offset, int limit) {
        switch (CloudDocumentsApplication.getDOCSConnectionStatus()) {
            case CONNECTED:
            // A logged-out status still tries to fetch, the same as a connected one.
            case LOGGED_OUT: {
                setState(State.CONNECTED);

                // create fetch manager task
                GetListItemsTask task = createTask(offset, limit);
                if (task != null) {
                    this.taskInProgress = task;
                    task.executeConcurrent();
                }
                break;
            }
            case NETWORK_UNAVAILABLE:
                setState(State.NO_NETWORK, getContext().getString(R.string.no_connection_no_internet));
                // Without a connection the rows are dropped and observers are told the data is
                // invalid, so the list shows the error state instead of old rows.
                clear(true);
                notifyDataSetInvalidated();
                break;
            case DISCONNECTED:
                // flush the items held by this manager
                setState(State.ERROR, getContext().getString(R.string.no_connection_server_unavailable));
                clear(true);
                notifyDataSetInvalidated();
                break;
            // Any other connection status leaves the state and data as they are and starts no
            // fetch.
            default:
                break;
        }
    }

    @Override
    public void endAnyExecutingTasks() {
        if (taskInProgress != null) {
            taskInProgress.cancel(true);
            taskInProgress = null;
        }
    }

    /**
     * Runs on the background thread of GetListItemsTask; subclasses choose which service call
     * fills the page.
     */
    protected abstract ItemList executeGetItemsRequest(FolderBrowseRequest request) throws SyncException;

    protected GetListItemsTask createTask(int offset, int limit) {
        GetListItemsTask task = new GetListItemsTask(this, offset, limit);
        task.setRequestContext(this.requestContext);
        return task;
    }

    protected void onGetItemsReturn(PaginatedList items) {
        this.isFirstFetchDone = true;
        // The offset and limit are read before clear(false), because this class's clear cancels
        // and nulls taskInProgress.
        int offset = taskInProgress.getOffset();
        int limit = taskInProgress.getLimit();
        // A result at offset 0 is a full reload, so the old ids are dropped and the fetch time
        // that refresh compares with expiry is reset.
        if (offset == 0) {
            this.clear(false);
            this.timeRetrievedMillis = System.currentTimeMillis();
        }

        taskInProgress = null;
        addAll(items.getItems());
        checkIfGettingItemsIsComplete(items.getItems(), offset, limit);
        if (items instanceof ItemList) {
            parentFolder = ((ItemList) items).getParentFolder();
            if (parentFolder != null) {
                ItemCache iCache = getItemCache();
                ItemCache.Entry entry = iCache.get(parentFolder.getResourceId());
                // The parent folder is cached only when no item is already cached for it, so a
                // cached entry is not replaced.
                if (entry == null || entry.getItem() == null) {
                    iCache.put(parentFolder);
                }
            }
            // For a path-based folder id, the server's real folder id is mapped back to the path
            // id so it can be looked up later.
            if (parentFolder != null && IdMapper.isPathId(folderResourceId.id)) {
                ItemListManagersAdministrator.lookupPathBasedId.put(parentFolder.getResourceId(), folderResourceId);
            }
        }

        notifyDataSetChanged();
        // A successful fetch shows that the server can be reached, so the application-wide status
        // is set to CONNECTED.
        CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.CONNECTED);
    }

    protected void checkIfGettingItemsIsComplete(List<Resource> returnedItems, int offset, int limit) {
        // A short page means the server has no more rows. For example, asking for 40 and getting
        // 12 sets endOfFetch, and ensureItemAvailable then stops fetching.
        if (returnedItems.size() < limit) {
            this.endOfFetch = true;
        }
    }

    protected void onGetItemsError(SyncAsyncTaskFailure error) {
        this.isFirstFetchDone = true;
        String errorMsgText = error.errorMsgText;
        // Network and server problems go to the LOCAL state, unauthorized errors go to
        // CREDENTIALS_ERROR, and everything else goes to ERROR; in every case the rows are
        // cleared.
        if (SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(error.cause)) {
            setState(State.LOCAL, errorMsgText);
        } else if (error.cause instanceof UnauthorizedException) {
            setState(State.CREDENTIALS_ERROR, errorMsgText);
        } else {
            setState(State.ERROR, errorMsgText);
        }
        clear(true);
        notifyDataSetInvalidated();
    }

    @Override
    public void refresh(boolean returningToCollection) {
        // If a fetch is in progress and the request is due to a return to the activity, do nothing;
        // if the data has not expired yet, just ensure that the network connection is good and return
        if (returningToCollection) {
            if (taskInProgress != null && taskInProgress.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            // The data has not expired while less than expiry milliseconds have passed since the
            // last offset-0 fetch; then only the network is checked.
            if (System.currentTimeMillis() - timeRetrievedMillis < expiry) {
                checkForNetworkConnection();
                return;
            }
        }
        // Halt any in-progress fetch and initiate a fetch from the beginning
        if (taskInProgress != null) {
            taskInProgress.cancel(true);
            taskInProgress = null;
        }
        executeCodeToRefresh();
    }

    protected void executeCodeToRefresh() {
        // The limit covers every row already loaded, so one request reloads them all. For example,
        // with 45 ids and pageSize 20, the limit is 45.
        getItemsAsynchronously(0, Math.max(this.pageSize, resourceIds.size()));
    }

    @Override
    protected ConnectionState getServerConnectionState() {
        return CloudDocumentsApplication.getDOCSConnectionStatus();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (isManagerManagedByAdministrator()) {
            // Tells the administrator that this manager has an observer and is in use.
            ItemListManagersAdministrator.setItemListManagerInUse(this, true);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // The manager is marked unused only when its last observer has gone.
        if (isManagerManagedByAdministrator() && dataSetObservable.size() == 0) {
            ItemListManagersAdministrator.setItemListManagerInUse(this, false);
        }
    }

    @Override
    public void clear(boolean cancelTask) {
        resourceIds.clear();
        // The ids are emptied before the superclass clear runs, and any running fetch is then
        // cancelled whatever cancelTask says.
        super.clear(cancelTask);
        if (taskInProgress != null) {
            taskInProgress.cancel(true);
            taskInProgress = null;
        }
    }

    @Override
    public Object get(int position) {

        Object item = null;
        // The position must be below size(); a row whose cached entry is missing or deleted
        // returns null instead of an item.
        ResourceId id = resourceIds.get(position);
        ItemCache.Entry entry = getItemCache().get(id);
        if (entry != null && !entry.isDeleted()) {
            item = entry.getItem();
        }
        return item;
    }

    public void updateCache(List<Item> items) {
        ItemCache cache =  getItemCache();
        for (Item item : items) {
            cache.put(item);
        }
    }

    @Override
    public int size() {
        return this.resourceIds.size();
    }


    protected void addAll(Collection<? extends Resource> resources) {
        ItemCache itemCache = getItemCache();
        for (Resource res : resources) {
            // Only Item resources are put in the cache, but the ids of all resources are appended
            // in the order returned.
            if (res instanceof Item) {
                itemCache.put((Item) res);
            }
            resourceIds.add(res.getResourceId());
        }
    }


    @Override
    public boolean contains(Object object) {
        // The check is against the stored ResourceIds, so only a ResourceId argument can match.
        return resourceIds.contains(object);
    }

    @Override
    public int getIndexForPreview(Object currentItem) {
        // The argument must be a File. The returned index counts only ids that start with
        // "fFileGUID:"; for example, with ids [folder, fileA, fileB] and fileB, the result is 1.
        // If no id matches, the result is 0.
        File file = (File) currentItem;
        List<ResourceId> imageResourceIds = new ArrayList<>();
        int indexForPreview = 0;
        for (ResourceId resourceId : getResourceIds()) {
            if(StringUtils.startsWith(resourceId.id, "fFileGUID:")) {
                imageResourceIds.add(resourceId);
                if(resourceId.equals(file.getResourceId()) || resourceId.equals(file.getResolvedResourceId())) {
                    indexForPreview = imageResourceIds.size() - 1;
                }
            }
        }
        return indexForPreview;
    }

    protected boolean isManagerManagedByAdministrator() {
        // Subclasses may override this to opt out of being managed by the administrator.
        return true;
    }


    public static class GetListItemsTask
            extends SyncClientAsyncTask<PaginatedList> {

        protected final AbstractItemListManager itemListManager;
        protected final int offset;
        protected final int limit;

        protected GetListItemsTask(AbstractItemListManager itemListManager, int offset, int limit,
                                   int errorMsgResId) {
            super(errorMsgResId);
            this.itemListManager = itemListManager;
            this.offset = offset;
            this.limit = limit;
        }

        protected GetListItemsTask(AbstractItemListManager itemListManager, int offset, int limit) {
            this(itemListManager, offset, limit, R.string.browse_folder_error_generic);
        }

        public int getOffset() {
            return offset;
        }

        public int getLimit() {
            return limit;
        }

        @Override
        protected PaginatedList performOperation() throws SyncException {

            // Runs in the background: it builds a browse of one page at offset and limit, in the
            // manager's current sort order, for the folder's id.
            FolderBrowseRequest request = FolderBrowseRequest.browse();
            request.pagination(offset, limit);
            request.orderBy(this.itemListManager.getSort());
            request.parentId = itemListManager.getFolderResourceId().id;
            return itemListManager.executeGetItemsRequest(request);

        }

        @Override
        protected void onPostExecuteSuccess(PaginatedList items) {
            // The manager is updated before ItemsRetrievedEvent is posted, so event subscribers
            // see the new rows.
            itemListManager.onGetItemsReturn(items);
            BusProvider.eventBus().post(new ItemsRetrievedEvent(items.getItems()));

        }

        @Override
        protected void onPostExecuteFailure(SyncAsyncTaskFailure error) {
            itemListManager.onGetItemsError(error);
        }

        @Override
        protected SyncAsyncTaskFailure handle(SyncException e) {
            SyncAsyncTaskFailure failure;
            // Trash, not-found and access-denied errors get their own messages; any other error
            // falls back to the generic handling, which starts from the generic browse-folder
            // error message.
            if (e instanceof ResourceIsInTrashException) {
                failure = new SyncAsyncTaskFailure(R.string.browse_error_folder_in_trash, e);
            } else if (e instanceof ResourceNotFoundException) {
                failure = new SyncAsyncTaskFailure(R.string.browse_error_item_removed, e);
            } else if (e instanceof AccessDeniedException) {
                failure = new SyncAsyncTaskFailure(R.string.browse_error_no_perms, e);
            } else {
                failure = super.handle(e);
            }
            return failure;
        }
    }
}

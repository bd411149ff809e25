/*
 * Keeps an in-memory LRU cache of server items keyed by ResourceId, fetching missing, stale or
 * partial ones on background tasks and announcing results on the shared Otto event bus. Callers go
 * through getItemAsync, which reads option bits to decide whether to post the cached copy, start a
 * fetch, or both. retrieveAsync reuses an entry's unfinished RetrieveItemTask rather than starting
 * another, and fetched items return through put, which merges them with what is cached. A private
 * bus subscriber keeps entries and cached folder child counts in step with app events such as
 * deletes, moves, copies, new versions and restores. Revisions are cached under "id#revision" keys
 * built by toRevisionResourceId.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.oracle.ccs.documents.android.BrowsePersonalFragment;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ar.devonly.search.AssetsCollectionsUpdatedEvent;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.file.VersionDeletedEvent;
import com.oracle.ccs.documents.android.file.VersionPromotedEvent;
import com.oracle.ccs.documents.android.item.async.ItemCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemFavoritedEvent;
import com.oracle.ccs.documents.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsCopiedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsDeletedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsMovedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.trash.ItemRestoredEvent;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ItemCache {
    private static final Logger LOG = LogUtil.getLogger(ItemCache.class);

    /**
     * Capacity in entries, since androidx LruCache counts each entry as size 1 unless sizeOf is
     * overridden.
     */
    private static final int CACHE_MAX_SIZE = 1000;

    /**
     * Chosen by callers and stored on each entry; RetrieveItemTask picks the service call from it
     * and deliverItem picks the event to post.
     */
    public static final int ITEM_TYPE_FOLDER = 0, ITEM_TYPE_FILE = 1, ITEM_TYPE_REVISION = 2, ITEM_TYPE_ASSET = 3, ITEM_TYPE_ASSET_REVISION = 4;

    @IntDef({ITEM_TYPE_FOLDER, ITEM_TYPE_FILE, ITEM_TYPE_REVISION, ITEM_TYPE_ASSET, ITEM_TYPE_ASSET_REVISION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {}

    /**
     * Option bits: the RETRIEVE bits say when getItemAsync fetches, FORCE fetches regardless of
     * cache state, and the DELIVER bits let a stale or partial cached item be posted while a fetch
     * is pending.
     */
    public static final int FLAG_RETRIEVE_MISSING = 0x01;
    public static final int FLAG_RETRIEVE_STALE = 0x02;
    public static final int FLAG_RETRIEVE_PARTIAL = 0x04;
    public static final int FLAG_FORCE_RETRIEVE = 0x08;
    public static final int FLAG_DELIVER_PARTIAL = 0x10;
    public static final int FLAG_DELIVER_STALE = 0x20;
    /**
     * 0x10 | 0x20 = 0x30.
     */
    public static final int FLAGS_DELIVER_ANY = FLAG_DELIVER_PARTIAL | FLAG_DELIVER_STALE;

    /**
     * 0x01 | 0x02 | 0x04 = 0x07: fetch when absent, stale or partial.
     */
    public static final int FLAGS_RETRIEVE_FULL = FLAG_RETRIEVE_MISSING | FLAG_RETRIEVE_STALE | FLAG_RETRIEVE_PARTIAL;
    /**
     * 0x01 | 0x02 | 0x10 = 0x13: fetch when absent or stale, and post a partial cached copy
     * meanwhile.
     */
    public static final int FLAGS_RETRIEVE_MISSING_STALE_DELIVER_PARTIAL = FLAG_RETRIEVE_MISSING | FLAG_RETRIEVE_STALE | FLAG_DELIVER_PARTIAL;


    @IntDef(flag = true, value = {FLAG_RETRIEVE_MISSING, FLAG_RETRIEVE_STALE, FLAG_RETRIEVE_PARTIAL,
            FLAG_FORCE_RETRIEVE, FLAG_DELIVER_PARTIAL, FLAG_DELIVER_STALE, FLAGS_DELIVER_ANY,
            FLAGS_RETRIEVE_FULL, FLAGS_RETRIEVE_MISSING_STALE_DELIVER_PARTIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RetrieveOptions {}


    /**
     * Returns the cache held by the application object; may be null.
     */
    @Nullable
    public static ItemCache instance() {
        return ContentApplication.appCtx().getItemCache();
    }

    /**
     * One cache slot: the item, or a pending task when the first fetch is still running, plus a
     * deletion mark and lazily fetched folder paths. An entry can exist with a null item.
     */
    public static final class Entry {
        /**
         * 3 × 60,000,000,000 ns = 180,000,000,000 ns, three minutes.
         */
        private static final long DEFAULT_EXPIRY_TIME_IN_NS = 3 * Entry.MINUTE_IN_NANOSECONDS;
        private static final long MINUTE_IN_NANOSECONDS = 60 * 1000000000L;
        private
        @Nullable
        RetrieveItemTask task;
        private
        @Nullable
        Item item = null;
        private final int itemType;
        private boolean deleted = false;
        /**
         * System.nanoTime of the deletion mark, 0 when not deleted; isStale measures age from it
         * for deleted entries.
         */
        private long deletedTime = 0L;
        private List<Folder> folderPaths;
        private GetFolderPathsTask folderPathsTask;

        private Entry(RetrieveItemTask task) {
            this.task = task;
            this.itemType = task.itemType;
        }

        private Entry(Item item, @ItemType int itemType) {
            this.item = item;
            this.itemType = itemType;
        }

        @Nullable
        public Item getItem() {
            return item;
        }

        /**
         * A freshly stored item revives an entry that was marked deleted.
         */
        private void setItem(@NonNull Item item) {
            this.item = item;
            setDeleted(false);
        }

        public boolean isDeleted() {
            return deleted;
        }

        public long getDeletedTime() {
            return deletedTime;
        }

        public void setDeleted(boolean delete) {
            deleted = delete;
            if (delete) {
                deletedTime = System.nanoTime();
            } else {
                deletedTime = 0L;
            }
        }

        /**
         * Drops a finished task so callers see null once the fetch completes, which lets
         * retrieveAsync start a new one later.
         */
        @Nullable
        private RetrieveItemTask getTask() {
            if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {
                task = null;
            }
            return task;
        }

        private void setTask(@NonNull RetrieveItemTask task) {
            this.task = task;
        }

        /**
         * No item counts as stale. Age is taken from the deletion time if deleted, else from the
         * item's retrieved time; an item retrieved 200 s ago gives 200e9 > 180e9, so it is stale.
         */
        public boolean isStale() {
            if (item == null) {
                return true;
            }
            long createTime = deleted ? deletedTime : item.getRetrievedTime();
            return (System.nanoTime() - createTime) > DEFAULT_EXPIRY_TIME_IN_NS;
        }

        /**
         * Posts nothing when there is no item, when it is stale without FLAG_DELIVER_STALE, or
         * partial without FLAG_DELIVER_PARTIAL. Otherwise a deleted entry posts a deletion
         * callback, ITEM_TYPE_REVISION a RevisionRetrievedEvent, and every other type an
         * ItemsRetrievedCallback.
         */
        private void deliverItem(@RetrieveOptions int options) {
            if (item != null &&
                    (!isStale() || hasFlag(options, FLAG_DELIVER_STALE)) &&
                    (!getItem().isPartial() || hasFlag(options, FLAG_DELIVER_PARTIAL))) {
                Bus eventBus = BusProvider.eventBus();
                if (isDeleted()) {
                    eventBus.post(new ItemsDeletedCallback(item));
                } else if (itemType == ITEM_TYPE_REVISION) {
                    eventBus.post(new RevisionRetrievedEvent((oracle.webcenter.sync.data.File) item));
                }
                else {
                    eventBus.post(new ItemsRetrievedCallback(item));
                }
            }
        }
    }

    /**
     * Fetches one item off the main thread, stores it in the cache and returns the event to post.
     * For asset items the event is held back until a conversation lookup answers through the
     * IAsyncTaskCallback methods.
     */
    final class RetrieveItemTask extends SyncClientAsyncTask<Object>  implements IAsyncTaskCallback {
        private final ResourceId resourceId;
        private final int itemType;
        /**
         * Event withheld while the conversation lookup runs; posted and cleared in
         * onAsyncTaskResponse.
         */
        Object resultEvent = null;
        private Item item;


        private RetrieveItemTask(ResourceId resourceId, @ItemType int itemType) {
            this.resourceId = resourceId;
            this.itemType = itemType;
        }

        @Nullable
        @Override
        protected Object performOperation() throws SyncException {

            Object retEvent = null;
            // The account in the resource id selects which server client is used.
            SyncClient client = SyncClientManager.getClient(resourceId.serverAccountId);
            ItemsService items = client.getItemsService();

            if (itemType == ITEM_TYPE_FOLDER) {
                item = items.getFolder(resourceId.id);
            } else if (itemType == ITEM_TYPE_FILE) {
                // Ids with this prefix go straight to the asset repository without a file lookup.
                if (StringUtils.startsWith(resourceId.id, "arCaaSGUID:"))
                {
                    item =  client.getAssetRepositoryService().getAssetInfo(resourceId.id);
                }
                else {
                    File file = items.getFile(resourceId.id);
                    // Files owned by the "assets" or "contentitem" application are fetched again
                    // as asset info, so the cache holds the asset form.
                    if (StringUtils.equalsAnyIgnoreCase(file.getApplication(), "assets") ||
                            StringUtils.equalsAnyIgnoreCase(file.getApplication(), "contentitem"))
                        item = client.getAssetRepositoryService().getAssetInfo(resourceId.id);
                    else
                        item = file;
                }
            } else if (itemType == ITEM_TYPE_REVISION) {
                // Revision ids have the form "fileId#revisionId" from toRevisionResourceId; "F1#3"
                // gives getFile("F1", "3").
                String[] parts = StringUtils.split(resourceId.id, '#');
                File file = items.getFile(parts[0], parts[1]);

                // Here only the "assets" application switches to asset info.
                if (StringUtils.equalsAnyIgnoreCase(file.getApplication(), "assets"))
                    item = client.getAssetRepositoryService().getAssetInfo(parts[0], parts[1]);
                else {
                    item = file;
                }
            } else if (itemType == ITEM_TYPE_ASSET) {
                item = client.getAssetRepositoryService().getAssetInfo(resourceId.id);
            }
            else if(itemType == ITEM_TYPE_ASSET_REVISION)
            {
                String[] parts = StringUtils.split(resourceId.id, '#');
                item =  client.getAssetRepositoryService().getAssetInfo(parts[0], parts[1]);
            }

            // Revisions are stored under the requested revision key and replace any entry
            // outright, without the merge rules of put(Item) and without favorite marking.
            if (itemType == ITEM_TYPE_REVISION) {
                cache.put(resourceId, new Entry(item, itemType));
                retEvent = new RevisionRetrievedEvent((File)item);
            }
            else if(itemType == ITEM_TYPE_ASSET_REVISION)
            {
                cache.put(resourceId, new Entry(item, itemType));
                retEvent =  new RevisionRetrievedEvent((File)item);
            }
            else {
                // Favorite state is set on the item before it is cached, so the cached copy
                // carries it.
                client.getFavoritesService().markFavorites(Collections.singletonList(item));

                // Merges with any existing entry under the item's own resource id.
                put(item);
                retEvent =  new ItemsRetrievedEvent(item);
            }

            return retEvent;
        }

        @Override
        protected void onPostExecuteSuccess(Object result) {
            // Asset and content item types start a conversation lookup with this task as callback;
            // the event is posted from onAsyncTaskResponse instead of here.
            if (StringUtils.equals(item.getType(), "asset") || StringUtils.equals(item.getType(), "content_item")) {
                resultEvent = result;
                Asset asset = (Asset) item;
                new GetAssetConversationsTask((IAsyncTaskCallback) this).execute(new String(asset.getARLanguageVariationSetId()));
            }
            else {
                // Other types post at once; a null result posts nothing.
                if (result != null) {
                    BusProvider.eventBus().post(result);
                }
            }
        }

        @Override
        protected void onPostExecuteFailure(SyncAsyncTaskFailure failure) {
            // Carries the id and type so listeners can match the failure to their request.
            eventBus.post(new ItemsRetrievedErrorEvent(resourceId, itemType, failure));
        }

        @Override
        public void onAsyncTaskResponse(int requestCode, Bundle data) {

            // Only negative ids are skipped; Bundle.getLong yields 0 when the key is absent.
            long cId = data.getLong("osn.intent.conversation.id");
            if(cId > -1)
                item.setConversationId(cId);

            // Stored again so the cached copy, revision or not, reflects the conversation id,
            // using the same rules as performOperation.
            if (itemType == ITEM_TYPE_REVISION) {
                cache.put(resourceId, new Entry(item, itemType));
            }
            else if (itemType == ITEM_TYPE_ASSET_REVISION) {
                cache.put(resourceId, new Entry(item, itemType));
            }
            else {
                put(item);
            }
            // Posts the event withheld in onPostExecuteSuccess, then clears it so it is not posted
            // twice.
            if (this.resultEvent != null) {
                BusProvider.eventBus().post(this.resultEvent);
            }

            this.resultEvent = null;
        }

        @Override
        public void onAsyncTaskError(int requestCode, ResultType result, Bundle data, Exception exception, int errorResourceId) {

            // A failed conversation lookup is reported as a retrieval error, although the item was
            // already cached in performOperation.
            SyncAsyncTaskFailure failure = new SyncAsyncTaskFailure(exception, errorResourceId);
            eventBus.post(new ItemsRetrievedErrorEvent(resourceId, itemType, failure));
        }

        @Override
        public Context getContext() {
            return ContentApplication.appCtx();
        }
    }

    /**
     * Fetches the chain of folders above an item and attaches it to the item's entry if that entry
     * is still cached.
     */
    public class GetFolderPathsTask extends SyncClientAsyncTask<FolderPathsRetrievedEvent> {

        private final ResourceId resourceId;

        private GetFolderPathsTask(ResourceId resourceId) {
            this.resourceId = resourceId;
        }

        @Nullable
        @Override
        protected FolderPathsRetrievedEvent performOperation() throws SyncException {
            SyncClient client = SyncClientManager.getClient(resourceId.serverAccountId);
            ItemsService items = client.getItemsService();

            List<Folder> folderPath = items.getFolderPaths(resourceId.id, true);
            // The entry may have been evicted or removed meanwhile; the paths are then not kept
            // but the event is still returned.
            Entry cacheEntry = ItemCache.this.get(resourceId);
            if (cacheEntry != null) {
                cacheEntry.folderPaths = folderPath;
            }
            return new FolderPathsRetrievedEvent(resourceId, folderPath);
        }

        @Override
        protected SyncAsyncTaskFailure handle(SyncException e) {
            // Access denied maps to its own message; other errors use the base handling.
            if (e instanceof AccessDeniedException) {
                return new SyncAsyncTaskFailure(R.string.error_access_denied_getting_folder_paths, e);
            } else {
                return super.handle(e);
            }
        }
    }


    protected final Bus eventBus = BusProvider.eventBus();
    protected final LruCache<ResourceId, Entry> cache = new LruCache<>(CACHE_MAX_SIZE);

    /**
     * Field initializers, including eventHandler further down, run before this body, so the
     * subscriber exists when registered.
     */
    public ItemCache() {
        eventBus.register(eventHandler);
    }

    public int getCacheSize() {
        return cache.size();
    }

    /**
     * LruCache.get also marks the entry as most recently used.
     */
    @Nullable
    public Entry get(ResourceId resourceId) {
        return cache.get(resourceId);
    }

    /**
     * Worked cases: a fresh, complete item with FLAGS_RETRIEVE_FULL gives retrieve false and
     * deliver true, so only the cached copy is posted. A stale, complete item with
     * FLAGS_RETRIEVE_MISSING_STALE_DELIVER_PARTIAL gives retrieve true and deliver false, so only
     * the task's event follows. deliverItem checks the flags again itself.
     */
    public synchronized void getItemAsync(ResourceId resourceId, @ItemType int itemType, @RetrieveOptions int options, @Nullable RequestContext requestContext) {
        Entry cacheEntry = get(resourceId);
        boolean retrieve = hasFlag(options, FLAG_FORCE_RETRIEVE);
        if (cacheEntry != null) {
            retrieve |= cacheEntry.getItem() == null ||
                    (cacheEntry.getItem().isPartial() && hasFlag(options, FLAG_RETRIEVE_PARTIAL)) ||
                    (cacheEntry.isStale() && hasFlag(options, FLAG_RETRIEVE_STALE));

            // Deliver the cached item unless it is about to be retrieved and the options do not accept it meanwhile
            boolean deliver = !retrieve ||
                    (cacheEntry.isStale() && hasFlag(options, FLAG_DELIVER_STALE)) ||
                    (cacheEntry.getItem() != null && cacheEntry.getItem().isPartial() && hasFlag(options, FLAG_DELIVER_PARTIAL));

            if (deliver) {
                cacheEntry.deliverItem(options);
            }
        } else if (hasFlag(options, FLAG_RETRIEVE_MISSING)) {
            retrieve = true;
        }

        if(retrieve) {
            retrieveAsync(resourceId, itemType, requestContext);
        }
    }

    public synchronized void getItemAsync(ResourceId resourceId, @ItemType int itemType, @RetrieveOptions int options) {
        getItemAsync(resourceId, itemType, options, null);
    }

    /**
     * Starts a fetch unless the entry already has an unfinished task, which is returned instead. A
     * missing entry is created as a placeholder holding only the task, so later calls see the
     * fetch in progress.
     */
    @NonNull
    private synchronized Entry retrieveAsync(ResourceId resourceId, @ItemType int itemType, RequestContext requestContext) {
        Entry cacheEntry = get(resourceId);

        if(cacheEntry != null && cacheEntry.getTask() != null)
            return cacheEntry;

        RetrieveItemTask task = new RetrieveItemTask(resourceId, itemType);
        task.setRequestContext(requestContext);
        task.executeConcurrent();


        // The placeholder has no item and takes its type from the task.
        if(cacheEntry == null) {
            cacheEntry = new Entry(task);
            put(resourceId, cacheEntry);

        } else {
            cacheEntry.setTask(task);
        }
        return cacheEntry;
    }

    /**
     * Always goes through retrieveAsync, so it fetches even when a fresh copy is cached, then
     * blocks the calling thread until the task finishes. Returns null if the wait is interrupted
     * or the task threw.
     */
    @Nullable
    public Item getItemBlocking(ResourceId resourceId, @ItemType int itemType) {
        Entry cacheEntry = retrieveAsync(resourceId, itemType, null);
        try {
            RetrieveItemTask task = cacheEntry.getTask();
            if (task != null) {
                task.get();
            }
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Retrieve item task was interrupted", e);
            return null;
        } catch (ExecutionException e) {
            LOG.log(Level.WARNING, "Failed to retrieve item", e);
            return null;
        }

        // Read again because the task may have replaced the entry, as it does for revisions.
        cacheEntry = get(resourceId);
        return cacheEntry.getItem();
    }


    private synchronized void put(ResourceId resourceId, Entry cacheEntry) {
        cache.put(resourceId, cacheEntry);
    }

    /**
     * Determines whether the new item can be used to replace the old item
     */
    private static boolean canReplace(Item newItem, Item oldItem) {
        boolean replace = newItem.canReplace(oldItem);

        // A change in virus scan status replaces the old file even when Item.canReplace refuses.
        if (!replace && newItem instanceof File && oldItem instanceof File) {
            replace = ((File)newItem).getVirusScanStatus() != ((File)oldItem).getVirusScanStatus();
        }

        return replace;
    }

    /**
     * Merges a fetched or updated item: a new entry is typed FILE or FOLDER from isFile, an
     * existing one is replaced only when canReplace allows, and the final put refreshes its LRU
     * position.
     */
    public synchronized void put(Item item) {
        ResourceId resourceId = item.getResourceId();
        Entry cacheEntry = cache.get(resourceId);

        if(cacheEntry == null) {
            cacheEntry = new Entry(item, item.isFile() ? ITEM_TYPE_FILE : ITEM_TYPE_FOLDER);

        } else
            if(canReplace(item, cacheEntry.getItem())) {
            // Only shortcut files whose approval status is UNAVAILABLE are kept from overwriting
            // the entry.
            if ((!item.isShortcut() || !item.isFile() || ((File)item).getApprovalStatus() != ApprovalStatusEnum.UNAVAILABLE)) {
                if (cacheEntry.getItem() == null || !StringUtils.equals(cacheEntry.getItem().getName(), item.getName())) {
                    cacheEntry.folderPaths = null; // Occurs when name is updated
                }
                cacheEntry.setItem(item);
            }

        } else if(cacheEntry.isDeleted() && cacheEntry.getDeletedTime() < item.getRetrievedTime()) {
            // A deletion mark older than the item's retrieved time is cleared, even though the
            // item itself is not replaced.
            cacheEntry.setDeleted(false);
        }

        cache.put(resourceId, cacheEntry);
    }

    public synchronized void remove(ResourceId resourceId) {
        if(resourceId != null) {
            cache.remove(resourceId);
        }
    }

    public int size() {
        return cache.size();
    }

    public int getMaxSize() {
        return cache.maxSize();
    }

    public void evictAll() {
        cache.evictAll();
    }

    /**
     * Removes revision keys from the latest revision down to 1; latest 3 removes "id#3", "id#2"
     * and "id#1", and a latest of 0 or less removes nothing.
     */
    public void removeAllVersionsFromCache(File newVersion) {
        for (int revisionId = newVersion.getLatestRevisionId(); revisionId > 0; revisionId--) {
            remove(ItemCache.toRevisionResourceId(newVersion.getResourceId(), Integer.toString(revisionId)));
        }
    }

    /**
     * ("acct", "F1") with "3" gives ("acct", "F1#3") on the same account.
     */
    public static ResourceId toRevisionResourceId(ResourceId resourceId, String revisionId) {
        return new ResourceId(resourceId.serverAccountId, resourceId.id + "#" + revisionId);
    }

    /**
     * Does nothing for an uncached item. Cached paths are posted at once; otherwise a new task
     * starts unless one is still running, in which case this call posts nothing.
     */
    public final void getItemFolderPathsAsync(ResourceId resourceId, RequestContext requestContext) {
        Entry cacheEntry = get(resourceId);

        if (cacheEntry == null) {
            return;
        }

        if (cacheEntry.folderPaths != null) {
            // deliver folder path
            BusProvider.eventBus().post(new FolderPathsRetrievedEvent(resourceId, cacheEntry.folderPaths));
        } else if (cacheEntry.folderPathsTask == null || cacheEntry.folderPathsTask.getStatus() == AsyncTask.Status.FINISHED) {
            cacheEntry.folderPathsTask = new GetFolderPathsTask(resourceId);
            cacheEntry.folderPathsTask.setRequestContext(requestContext);
            cacheEntry.folderPathsTask.executeConcurrent();
        }
    }

    /**
     * True when any bit of the mask is set; options 0x13 with flag 0x10 gives 0x10, so true.
     */
    private static boolean hasFlag(int options, int flag) {
        return (options & flag) != 0;
    }

    /**
     * Bus subscriber registered in the constructor; its handlers keep cached entries and folder
     * counts in line with changes made elsewhere in the app.
     */
    private final Object eventHandler = new Object() {

    @Subscribe
    public void onItemFavorited(ItemFavoritedEvent event) {
        // Both the item's own id and its resolved id are updated when they differ, so both cached
        // copies agree.
        for (Item item : event.items) {
            ResourceId resourceId = item.getResourceId();
            ResourceId rResourceId = item.getResolvedResourceId();
            setFavorite(resourceId, event.favorite);
            if (!ObjectUtils.equals(resourceId, rResourceId)) {
                setFavorite(rResourceId, event.favorite);
            }
        }
    }

    private void setFavorite(ResourceId resourceId, boolean favorite) {
        Entry entry = get(resourceId);
        // Entries still waiting for their first fetch have no item and are skipped.
        if (entry != null && entry.getItem() != null) {
            entry.getItem().setFavorite(favorite);
        }
    }

    @Subscribe
    public void onItemDeleted(ItemsDeletedEvent event) {
        // Entries are marked deleted rather than removed, so later deliveries post a deletion
        // callback. Non-shortcut files also mark the entry under the resolved id, and each item
        // lowers its cached parent's counts.
        for (Item item : event.items) {
            Entry cacheEntry = get(item.getResourceId());
            if (cacheEntry != null) {
                cacheEntry.setDeleted(true);
            }
            if (item.isFile() && !item.isShortcut()) {
                cacheEntry = get(item.getResolvedResourceId());
                if (cacheEntry != null) {
                    cacheEntry.setDeleted(true);
                }
            }
            adjustParentFolderCounts(item, true);
        }
    }

        @Subscribe
    public void onVersionDeleted(VersionDeletedEvent event) {

        // When the cached file's current revision is the one deleted, the file, its resolved entry
        // and all revision entries are dropped and the file is fetched again; otherwise only that
        // revision's key is removed.
        FileVersion version = event.version;

        boolean revisionDeleted = false;
        Entry cacheEntry = get(version.getResourceId());

        if (cacheEntry != null) {

            if (((File) cacheEntry.getItem()).getRevisionNumber() == version.getRevisionNumber()) {

                File updatedFile = (File) cacheEntry.getItem();

                // We are deleting this version and it is cached - treat it as regular file delete
                ItemCache.this.remove(updatedFile.getResourceId());
                ItemCache.this.remove(updatedFile.getResolvedResourceId());


                revisionDeleted = true;

                ItemCache.this.removeAllVersionsFromCache(updatedFile);

                // Refetched under the resolved id as a plain file.
                ItemCache.this.retrieveAsync(updatedFile.getResolvedResourceId(), ITEM_TYPE_FILE, null);
            }
        }

        if (!revisionDeleted) {
           ItemCache.this.remove(ItemCache.toRevisionResourceId(version.getResourceId(), version.getRevisionId()));
        }
    }

    @Subscribe
    public void onItemUpdated(ItemsUpdatedEvent event) {
        // Merges each item and drops the cached entry for a file's current revision, so that
        // revision is fetched again when next asked for.
        for(Item item : event.items) {
                ItemCache.this.put(item);
                if (item instanceof File) {
                    File file = (File)item;
                    ItemCache.this.remove(ItemCache.toRevisionResourceId(file.getResourceId(), file.getRevisionId()));
                }
        }
    }

    @Subscribe
    public void onItemNewVersion(ItemNewVersionCreatedEvent event) {
        // Old revision entries are cleared before the new current version is merged.
        File newFile = (File)event.item;
        removeAllVersionsFromCache(newFile);
        put(event.item);
    }

    @Subscribe
    public void onVersionPromotedEvent(VersionPromotedEvent event) {
        // Same clearing as for a new version, using the promoted file.
        removeAllVersionsFromCache(event.updatedFile);
        put(event.updatedFile);
    }

    @Subscribe
    public void onItemsUpdatedOnServer(ItemsUpdatedOnServerEvent event) {
        for(Item item : event.items) {
            ItemCache.this.put(item);
        }
    }

    /**
     * Occurs when item is moved in folder
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Subscribe
    public void onItemsMoved(ItemsMovedEvent event) {

        // Removes each moved item, lowers its old parent's counts, then adds the totals to the
        // cached target folder; moving 2 files and 1 folder adds 2 files, 1 folder and 3 items.
        int files = 0;
        int folders = 0;

        for (Item item : event.sourceItems) {

            ItemCache.this.remove(item.getResourceId());

            if (item.isFile() && !item.isShortcut()) {
                ItemCache.this.remove(item.getResolvedResourceId());
            }

            adjustParentFolderCounts(item, true);

            if(item.isFile()) {
                files++;
            } else {
                folders++;
            }
        }

        Entry cacheEntry = cache.get(event.targetFolderId);
        if (cacheEntry != null) {
            // The target entry's item is used as a Folder.
            Folder folder = (Folder) cacheEntry.getItem();
            folder.setChildFilesCount(folder.getChildFilesCount() + files);
            folder.setChildFoldersCount(folder.getChildFoldersCount() + folders);
            folder.setChildItemsCount(folder.getChildItemsCount() + files + folders);
        }
    }

        // Adjusts the cached parent's child counts by one; a remove only lowers a count that is
        // above 0, so a files count of 0 stays 0 while the items count still drops if above 0.
        private void adjustParentFolderCounts(Item item, boolean remove) {

        ResourceId parentResourceId = item.getParentResourceId();
        if (parentResourceId == null) {
            return;
        }

        Entry parentCacheEntry = cache.get(parentResourceId);

        if (parentCacheEntry != null) {

            Folder folder = (Folder) parentCacheEntry.getItem();

            if (item.isFile() && (!remove || folder.getChildFilesCount() > 0)) {

                int count = folder.getChildFilesCount();
                if (remove) {
                    count--;
                } else {
                    count++;
                }

                folder.setChildFilesCount(count);


            } else if (!item.isFile() && (!remove || folder.getChildFoldersCount() > 0)) {

                int count = folder.getChildFoldersCount();
                if (remove) {
                    count--;
                } else {
                    count++;
                }

                folder.setChildFoldersCount(count);
            }

            // The total item count moves with either branch above.
            if (!remove || folder.getChildItemsCount() > 0) {

                int count = folder.getChildItemsCount();
                if (remove) {
                    count--;
                } else {
                    count++;
                }

                folder.setChildItemsCount(count);
            }
        }
    }


        // Copies leave the sources cached and only raise the target folder's counts by the number
        // of files and folders copied.
        @Subscribe
    public void onItemsCopied(ItemsCopiedEvent event) {

        Entry destinationFolder = cache.get(event.targetFolderId);
        if (destinationFolder != null) {
            int files = 0;
            int folders = 0;

            for (Item item : event.sourceItems) {
                if (item.isFile()) {
                    files++;
                } else {
                    folders++;
                }
            }

            Folder folder = (Folder)destinationFolder.getItem();
            folder.setChildFilesCount(folder.getChildFilesCount() + files);
            folder.setChildFoldersCount(folder.getChildFoldersCount() + folders);
            folder.setChildItemsCount(folder.getChildItemsCount() + files + folders);
        }
    }


        @Subscribe
    public void onItemCreated(ItemCreatedEvent event) {
        // A new item raises its cached parent's counts by one.
        adjustParentFolderCounts(event.item, false);
    }

        @Subscribe
    public void onItemsRestored(ItemRestoredEvent event) {

        // Invalidates the lists a restored item may reappear in: the per-account favorites list,
        // the folder's own list, its parent's list, and the cached parent folder, or, when the
        // parent is not cached, the ALL and YOURS lists plus SHARED_WITH_YOU for shared items.
        // Then drops the item, its parent and, for files, its revision entries.
        for (Item item : event.restoredItems) {

            // Force favorite list refresh
            ResourceId favoritesFolderId = new ResourceId(item.getServerAccountId(),
                    "athena-favorites-folder-id");
            ItemListManagersAdministrator.invalidateItemList(favoritesFolderId);

            // Restore directory
            if (item.isFolder()) {
                ItemListManagersAdministrator.invalidateItemList(item.getResourceId());
            }

            // Force parent refresh
            ItemListManagersAdministrator.invalidateItemList(item);
            Entry destFolderCache = item.getParentResourceId() != null ? cache.get(item.getParentResourceId()) : null;
            if (destFolderCache != null) {
                Item destFolder = destFolderCache.getItem();
                if (destFolder != null) {
                    ItemListManagersAdministrator.invalidateItemList(destFolder);
                }
            } else {
                String accountId = item.getResourceId().serverAccountId;
                ItemListManagersAdministrator.invalidateItemList(new ResourceId(accountId,
                        BrowsePersonalFragment.FilterType.ALL.getFolderAlias()));
                ItemListManagersAdministrator.invalidateItemList(new ResourceId(accountId,
                        BrowsePersonalFragment.FilterType.YOURS.getFolderAlias()));
                if (item.getItemStatus().isShared()) {
                    ItemListManagersAdministrator.invalidateItemList(new ResourceId(accountId,
                            BrowsePersonalFragment.FilterType.SHARED_WITH_YOU.getFolderAlias()));
                }
            }

            cache.remove(item.getResourceId());
            // Goes through remove, which skips a null parent id.
            ItemCache.this.remove(item.getParentResourceId());

            if(item.isFile()) {
                removeAllVersionsFromCache((File)item);
            }
        }
    }


        @Subscribe
    public void onItemConversationCreated(ItemConversationCreatedEvent event) {
        // The item returned after creating its conversation is merged into the cache.
        ItemCache.this.put(event.updatedItem);
    }


    // If item sent to Tags activity is not cached then
    // original id returned is a server id (getId() or getResourceId().id)
    // and it may differ from id already cached
    @Subscribe
    public void onTagsUpdatedEvent(TagsUpdatedEvent event) {
        String originalId = event.originalItem.getId();
        ItemCache.this.put(event.updatedItem);
        // When the ids differ, the entry under the original item's resource id also receives the
        // new tags, since put stored the updated item under its own id.
        if (!StringUtils.equals(originalId, event.updatedItem.getId())) {
            Entry entry = cache.get(event.originalItem.getResourceId());
            if (entry != null) {
                if(entry.item != null)
                    entry.item.setTags(event.updatedItem.getTags());

            }
        }
    }


    @Subscribe
    public void ItemsCollectionsUpdatedEvent(AssetsCollectionsUpdatedEvent event) {

        // The asset returned after its collections change is merged into the cache.
        ItemCache.this.put(event.updatedAsset);
    }
};

}

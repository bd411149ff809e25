package com.oracle.ccs.documents.android.item;

import androidx.collection.LruCache;

import com.oracle.ccs.documents.android.IndexStatusObtainedEvent;
import com.oracle.ccs.documents.android.IndexingStatusMonitor;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.file.VersionDeletedEvent;
import com.oracle.ccs.documents.android.file.VersionPromotedEvent;
import com.oracle.ccs.documents.android.folder.MembersUpdatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemFavoritedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsCopiedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsDeletedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsMovedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.session.SignoutEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * The Class ItemListManagersAdministrator, which manages the creation and invalidation of the item list managers.
 */
public abstract class ItemListManagersAdministrator {
  private static final Logger LOGGER = LogUtil.getLogger(ItemListManagersAdministrator.class);

  // Number of inactive list managers kept in the cache.
  private static final int CACHE_CAPACITY = 10;

  // Item list managers (by resource ID) that are attached.
  private static final Map<ResourceId, AbstractItemListManager> itemListManagersInUse = new HashMap<ResourceId, AbstractItemListManager>(5);

  // A cache of item list managers that are no longer in use, held on to in hopes that they'll be requested again.
  private static final LruCache<ResourceId, AbstractItemListManager> itemListManagersInactive = new LruCache<ResourceId, AbstractItemListManager>(CACHE_CAPACITY);

  // A store of ids(aliases) that cannot be looked up on the server via the ID, that is reverse lookup via path based ids
  public static final Map<ResourceId, ResourceId> lookupPathBasedId = new HashMap<>(5);

  /**
   * The handler is held statically so its Otto registration lasts for the whole process.
   */
  private static BusEventHandler busEventHandler;

  // Ids of the indexing status monitors started here.
  private static Set<UUID> monitorIds = new HashSet<>();

  // Registers the bus event handler once.
  public static void init() {
    // Later calls do nothing, so the handler is registered only once and never receives an event
    // twice.
    if (busEventHandler == null) {
      busEventHandler = new BusEventHandler();
      BusProvider.eventBus().register(busEventHandler);
    }
  }

  /**
   * Gets the item list manager that is specifically in-use.
   *
   * @param resourceId the resource id
   * @return the in use item list manager
   */
  public static AbstractItemListManager getInUseItemListManager(ResourceId resourceId) {
    return itemListManagersInUse.get(resourceId);
  }

  /**
   * Gets the item list manager that is currently inactive.
   *
   * @param resourceId the resource id
   * @return the inactive item list manager
   */
  public static AbstractItemListManager getInactiveItemListManager(ResourceId resourceId) {
    // LruCache.get counts as a use and moves the entry to most recently used, which delays its
    // eviction.
    return itemListManagersInactive.get(resourceId);
  }

  /**
   * Gets the item list manager, both from the in-use list and also from the inactive list,
   * if requested and not found in the in-use list.
   *
   * @param resourceId the resource id
   * @return the item list manager
   */
  public static AbstractItemListManager getItemListManager(ResourceId resourceId) {
    AbstractItemListManager manager = getInUseItemListManager(resourceId);
    // The null check matters because LruCache throws NullPointerException on a null key, while the
    // HashMap lookup above accepts one.
    if ((manager == null) && (resourceId != null)) {
      // Still not found. Look into the list of inactive sticky item list managers.
      manager = getInactiveItemListManager(resourceId);
    }

    return manager;
  }

  /**
   * Sets the item list manager in-use or not-in-use dependent on whether it is
   * attached to a UI element.
   *
   * @param itemListManager the item list manager
   * @param inUse           true if the item list manager is attached to the UI
   */
  public static void setItemListManagerInUse(AbstractItemListManager itemListManager, boolean inUse) {
    // A manager sits in at most one of the two maps, so each branch removes it from one before
    // putting it in the other. Putting an eleventh inactive manager evicts the least recently used
    // one (capacity 10). The folder resource id must be non-null, because LruCache rejects null
    // keys.
    if (inUse) {
      itemListManagersInactive.remove(itemListManager.getFolderResourceId());
      itemListManagersInUse.put(itemListManager.getFolderResourceId(), itemListManager);
    } else {
      itemListManagersInUse.remove(itemListManager.getFolderResourceId());
      itemListManagersInactive.put(itemListManager.getFolderResourceId(), itemListManager);
    }
  }

  /**
   * Invalidates the item list specified: an in-use list is refreshed,
   * an inactive one is dropped from the cache.
   *
   * @param resourceId the resource id
   */
  public static void invalidateItemList(ResourceId resourceId) {
    // An attached list is refreshed in place. An inactive one is only dropped, so the next request
    // builds a fresh manager. resourceId must be non-null here, since LruCache.remove throws on
    // null.
    AbstractItemListManager itemListManager = getInUseItemListManager(resourceId);
    if (itemListManager != null) {
      itemListManager.refresh();
    } else {
      itemListManagersInactive.remove(resourceId);
    }
  }

  /**
   * Invalidates all item lists. This is used as part of the sign out process.
   */
  public static void invalidateAllItemLists() {
    // Clear all of the active item list managers.
    for (AbstractItemListManager itemListManager : itemListManagersInUse.values()) {
      // In-use managers are cleared but stay in the map. release() removes them afterwards.
      itemListManager.clear();
    }

    // Clear out all of the inactive item list managers.
    itemListManagersInactive.evictAll();
  }

  /**
   * Clears all of the item list managers.
   * This is used as part of the sign out process.
   */
  public static void release() {
    // Each attached manager is cleared first, while it is still reachable through the map, and
    // then the references are dropped.
    invalidateAllItemLists();
    itemListManagersInUse.clear();
  }

  /**
   * Invalidate item list.
   *
   * @param cloudItem Refer to the cloud item whose parent's directory will be invalidated.
   */
  public static void invalidateItemList(Item cloudItem) {
    if (cloudItem != null && cloudItem.getParentId() != null) {
      List<Item> cloudItemList = new ArrayList<>(1);
      cloudItemList.add(cloudItem);
      invalidateItemLists(cloudItemList);
    }
  }

  /**
   * Invalidates the item lists for each of the cloud items specified.
   * The digital assets list is invalidated as well.
   *
   * @param cloudItems the cloud items
   */
  public static void invalidateItemLists(List<? extends Item> cloudItems) {
    invalidateItemLists(cloudItems, true);
  }

  /**
   * Invalidates the item lists for each of the cloud items specified.
   *
   * @param cloudItems          the cloud items
   * @param shouldRefreshDAMURL if set true only then the DAM url will  be invalidated.
   */
  public static void invalidateItemLists(List<? extends Item> cloudItems, boolean shouldRefreshDAMURL) {

    // A null or empty list returns before anything else, so the digital assets list is not
    // refreshed either.
    if (cloudItems == null || cloudItems.size() == 0) {
      return;
    }

    // All items are taken to belong to the account of the first item. The special lists below
    // (digital assets, asset search, home, shared, favorites) are built for that account only.
    String serverAccountId = cloudItems.get(0).getServerAccountId();

    // Local optimization to eliminate double inclusion of parent IDs in the set items.
    boolean updateFavorites = false;
    boolean updateHomeAndShared = false;
    boolean updateAssetSearch = false;

    Set<ResourceId> itemSet = new HashSet<ResourceId>(cloudItems.size());
    for (Item cloudItem : cloudItems) {
      // The flags are ORed across all items, so each special list is invalidated at most once,
      // however many items match.
      updateAssetSearch = updateAssetSearch || ("asset".equals(cloudItem.getType()) || "content_item".equals(cloudItem.getType()));
      updateFavorites = updateFavorites || cloudItem.isFavorite();

      if (cloudItem.getItemStatus() != null) {
        updateHomeAndShared = updateHomeAndShared || cloudItem.getItemStatus().isDirectShare();
      }
      // Don't generate a spurious message to invalidate 'null' if the parent
      // element is not set.
      if (cloudItem.getParentResourceId() == null) {
        continue;
      } else {
        // If the parent id has a path-based alias, both the alias and the parent are invalidated.
        // The HashSet drops repeats when several items share a parent.
        ResourceId copyOfParentResourceId = lookupPathBasedId.get(cloudItem.getParentResourceId());
        if (copyOfParentResourceId != null) {
          itemSet.add(copyOfParentResourceId);
        }
      }
      itemSet.add(cloudItem.getParentResourceId());
    }

    invalidateItemListsInternal(serverAccountId, itemSet, shouldRefreshDAMURL, updateFavorites, updateHomeAndShared, updateAssetSearch);
  }

  /**
   * Version changes never set the home/shared or asset-search flags. When the parent id is null,
   * only the digital assets and favorites lists can be invalidated.
   */
  public static void invalidateItemLists(FileVersion fileVersion, boolean shouldRefreshDAMURL) {
    String serverAccountId = fileVersion.getServerAccountId();

    // Local optimization to eliminate double inclusion of parent IDs in the set items.
    boolean updateFavorites = false;
    boolean updateHomeAndShared = false;
    boolean updateAssetSearch = false;

    updateFavorites = updateFavorites || fileVersion.isFavorite();

    Set<ResourceId> itemSet = new HashSet<ResourceId>();
    ResourceId parentResourceId = fileVersion.getParentResourceId();
    if (parentResourceId != null) {
      ResourceId copyOfParentResourceId = lookupPathBasedId.get(parentResourceId);
      if (copyOfParentResourceId != null) {
        itemSet.add(copyOfParentResourceId);
      }
      itemSet.add(parentResourceId);
    }
    invalidateItemListsInternal(serverAccountId, itemSet, shouldRefreshDAMURL, updateFavorites, updateHomeAndShared, updateAssetSearch);
  }

  /**
   * This adds the digital assets and asset-search ids to the caller's set. Both callers pass a set
   * they just created.
   */
  private static void invalidateItemListsInternal(String serverAccountId, Set<ResourceId> itemSet, boolean shouldRefreshDAMURL,
                                                  boolean updateFavorites, boolean updateHomeAndShared, boolean updateAssetSearch) {

    if (shouldRefreshDAMURL) {
      itemSet.add(new ResourceId(serverAccountId, "@digitalAssets"));
    }

    if (updateAssetSearch) {
      itemSet.add(new ResourceId(serverAccountId, "@assetSearchListId"));
    }

    for (ResourceId parentResourceId : itemSet) {
      invalidateItemList(parentResourceId);
      // The id itself is already invalidated before this lookup. Any failure here, including
      // getting no client for the account, is only logged at FINEST, and aliases of other ids are
      // still processed.
      try {
        LOGGER.log(Level.FINEST, "Finding all aliases that correspond to this parent id");
        for (String folderAlias : SyncClientManager.getClient(parentResourceId.serverAccountId)
            .getItemsService().reverseLookupFolderAliases(parentResourceId.id)) {
          invalidateItemList(new ResourceId(parentResourceId.serverAccountId, folderAlias));
        }
      } catch (Exception ex) {
        LOGGER.log(Level.FINEST, "Getting SyncClient for the account '" + parentResourceId.serverAccountId + "' exceptioned, " + ex.getMessage() +
            ", can not invalidate the item list for any of the item's parent ID aliases");
      }
    }

    if (updateHomeAndShared) {
      invalidateItemList(new ResourceId(serverAccountId, "@cloudHome"));
      invalidateItemList(new ResourceId(serverAccountId, "@sharedWithMe"));
    }

    if (updateFavorites) {
      invalidateItemList(new ResourceId(serverAccountId, "athena-favorites-folder-id"));
    }
  }


  // Notify all of the attached list managers that the data set has changed.
  private static void notifyAllActiveListsDataSetChanged() {
    for (AbstractItemListManager itemListManager : itemListManagersInUse.values()) {
      itemListManager.notifyDataSetChanged();
    }
  }

  /**
   * Each monitor id is recorded so that onIndexStatusObtained reacts only to monitors started by
   * this class.
   */
  protected static IndexingStatusMonitor getIndexingStatusMonitor() {
    IndexingStatusMonitor monitor = new IndexingStatusMonitor();
    monitorIds.add(monitor.getId());
    return monitor;
  }

  // Bus event handlers
  private static final class BusEventHandler {

    @Subscribe
    public void onItemFavorited(ItemFavoritedEvent itemFavoritedEvent) {
      // This expects a non-empty items list. An empty list throws IndexOutOfBoundsException.
      String serverAccountId = itemFavoritedEvent.items.get(0).getServerAccountId();
      invalidateItemList(new ResourceId(serverAccountId, "athena-favorites-folder-id"));
    }

    @Subscribe
    public void onItemCreated(ItemCreatedEvent itemCreatedEvent) {
      invalidateItemList(itemCreatedEvent.item);
    }

    @Subscribe
    public void onItemDeleted(ItemsDeletedEvent itemsDeletedEvent) {
      // The trash list and then the parents of the deleted items are invalidated, all for the
      // first item's account.
      String serverAccountId = itemsDeletedEvent.items.get(0).getServerAccountId();
      invalidateItemList(new ResourceId(serverAccountId, "@trash"));
      invalidateItemLists(itemsDeletedEvent.items);
    }

    @Subscribe
    public void onItemsCopied(ItemsCopiedEvent itemsCopied) {
      invalidateItemList(itemsCopied.targetFolderId);
    }

    @Subscribe
    public void onItemsMoved(ItemsMovedEvent itemsMoved) {
      // Both the destination folder and every source parent change after a move.
      invalidateItemList(itemsMoved.targetFolderId);
      invalidateItemLists(itemsMoved.sourceItems);
    }

    @Subscribe
    public void onSignout(SignoutEvent signoutEvent) {
      release();
    }

    @Subscribe
    public void onItemConversationCreatedEvent(ItemConversationCreatedEvent itemConversationCreatedEvent) {
      invalidateItemList(itemConversationCreatedEvent.updatedItem);
    }

    @Subscribe
    public void onItemRenamed(ItemsUpdatedEvent itemsUpdatedEvent) {
      // Only GENERAL_UPDATE actions are handled. Other update actions invalidate nothing.
      if (itemsUpdatedEvent.action == ItemsUpdatedEvent.UpdateActionEnum.GENERAL_UPDATE) {
        boolean isDigitalAssetsListVisible = false;
        // Visibility is checked for the last accessed account, not the account of the updated
        // items.
        ResourceId digitalAssetsResourceId = new ResourceId(ServerAccountManager.getLastAccessedAccountId(), "@digitalAssets");
        if (itemListManagersInUse.get(digitalAssetsResourceId) != null) {
          isDigitalAssetsListVisible = true;
        }
        // Don't refresh the digital assets list while it's visible
        invalidateItemLists(itemsUpdatedEvent.items, !isDigitalAssetsListVisible);

        // A visible digital assets list is refreshed only after indexing reports back. If none of
        // the updated items is a file, no monitor starts and that list is not refreshed.
        if (isDigitalAssetsListVisible) {
          // If digital assets list is visible then need to refresh it after completing indexing process
          // DAM should contain only files and hence filter out any folder.
          List<File> filesOnly = new ArrayList<>();
          for (Item item : itemsUpdatedEvent.items) {
            if (item.isFile()) {
              filesOnly.add((File) item);
            }
          }
          if (filesOnly.size() > 0) {
            ItemListManagersAdministrator.getIndexingStatusMonitor().startMonitoring(filesOnly);
          }
        }
      }
    }

    @Subscribe
    public void onIndexStatusObtained(IndexStatusObtainedEvent indexStatusObtainedEvent) {
      // Removing the id first means a repeated status event for the same monitor triggers no
      // second refresh.
      if (monitorIds.contains(indexStatusObtainedEvent.monitorID)) {
        monitorIds.remove(indexStatusObtainedEvent.monitorID);
        // Refresh the digital assets list in case it's visible
        ResourceId digitalAssetsResourceId = new ResourceId(ServerAccountManager.getLastAccessedAccountId(), "@digitalAssets");
        AbstractItemListManager itemListManager = itemListManagersInUse.get(digitalAssetsResourceId);
        if (itemListManager != null) {
          itemListManager.refresh();
        }
      }
    }

    /**
     * What to do when members have been added.
     *
     * @param membersUpdatedEvent the members updated event
     */
    @Subscribe
    public void onMembersAdded(MembersUpdatedEvent membersUpdatedEvent) {
      // The Item form invalidates the list of the folder's parent. The ResourceId form invalidates
      // the folder's own list.
      invalidateItemList(membersUpdatedEvent.folder);
      invalidateItemList(membersUpdatedEvent.folder.getResourceId());
    }

    @Subscribe
    public void onVersionDeletedEvent(VersionDeletedEvent versionDeletedEvent) {
      String serverAccountId = versionDeletedEvent.version.getResourceId().serverAccountId;
      invalidateItemList(new ResourceId(serverAccountId, "@trash"));
      // Deleting an older version leaves the parent listing unchanged, so only deleting the
      // current version invalidates it.
      if (versionDeletedEvent.version.isCurrentVersion()) {
        invalidateItemLists(versionDeletedEvent.version, true);
      }
    }

    @Subscribe
    public void onVersionPromotedEvent(VersionPromotedEvent versionPromotedEvent) {
      invalidateItemList(versionPromotedEvent.updatedFile);
    }
  }
}

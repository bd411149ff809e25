/*
 * Shows the properties of one document item (file, folder or other type) and drives its options
 * menu. onCreate reads the item, request context, custom actions, DAM flag and collection from the
 * fragment arguments. refreshMetadata asks ItemCache for the item asynchronously, and results come
 * back on the scoped event bus to the inner EventHandler registered in the constructor. A
 * retrieved shortcut triggers a second fetch for its target, and the real item replaces the shown
 * one through updateMetadata, which notifies the activity, requests folder paths, redisplays
 * properties and rebuilds the menu. Custom actions become menu entries whose ids map back to
 * action ids in onOptionsItemSelected.
 */
package com.oracle.ccs.documents.android.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.oracle.ccs.documents.android.AbstractPropertiesFragment;
import com.oracle.ccs.documents.android.DocsBaseFragment;
import com.oracle.ccs.documents.android.OnFragmentItemChangedListener;
import com.oracle.ccs.documents.android.actionfmwk.AFApplicationManager;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTask;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTaskResponse;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.file.VersionPromotedEvent;
import com.oracle.ccs.documents.android.item.async.ItemFavoritedEvent;
import com.oracle.ccs.documents.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsMovedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.ccs.documents.android.item.async.UpdateOverlayEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractItemPropertiesFragment
        extends AbstractPropertiesFragment {

    private static final Logger LOGGER = LogUtil.getLogger(AbstractItemPropertiesFragment.class);

    /**
     * Set only while attached to an activity that implements the listener, and cleared in
     * onDetach, so item-change callbacks never reach a detached activity.
     */
    protected OnFragmentItemChangedListener fragmentChangedListener = null;
    
    protected RequestContext requestContext = null;

    /**
     * When true, location is hidden and the DAM context is passed on to every ItemActions call.
     */
    protected boolean invokedFromDAM = false;

    protected CollectionFolder collectionFolder = null;

    /**
     * The item on display, replaced by updateMetadata when newer data arrives; the event handlers
     * and menu code dereference it, so onCreate must have set it before they run.
     */
    protected Item item = null;

    /**
     * Last shortcut retrieved for this item; preview and the DAM collection conversation view act
     * on it instead of item.
     */
    protected Item shortcutItem;

    /**
     * Resource id of the first real (non-shortcut) item retrieved; while it is null, each
     * retrieved shortcut triggers a fetch of its target.
     */
    private ResourceId realItemResourceId;

    /**
     * Filled by ItemLinksRetrievedEvent; the create-link menu action only opens the link screen
     * once this is non-null.
     */
    private PublicLinkList publicLinksList = null;

    /**
     * Computed once in onCreate: false when the sync client is not initialized or the network is
     * down.
     */
    protected boolean docsServerAvailable = true;

    /**
     * Custom actions from the arguments or from an AFGetActionsTask response; while null, the
     * first accepted real item triggers a request for them.
     */
    private ArrayList<AFAction> afCustomActions = null;

    /**
     * Maps each custom action's menu item id, which is its position in afCustomActions, to the
     * action id.
     */
    private Map<Integer, String> actionToMenuIds = new HashMap<Integer, String>();


    public AbstractItemPropertiesFragment() {
        // Registering in the constructor lets bus events reach this instance from creation on;
        // every handler matches events against item.
        scopedBus.register(new EventHandler());
    }


    @Override
    public void onAttach(
            final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnFragmentItemChangedListener) {
            fragmentChangedListener = (OnFragmentItemChangedListener) activity;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        fragmentChangedListener = null;
    }


    @Override
    public void onCreate(
            final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        docsServerAvailable = SyncClientManager.isInitialized()
                && ConnectivityUtils.isNetworkConnected(this.getActivity());

        Bundle bundle = this.getArguments();
        // The item extra is read without a containsKey check; the other extras are optional and
        // leave their fields at the defaults when absent.
        item = (Item) bundle.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        if (bundle.containsKey("oracle.wcc.intent.extra.REQUEST_CONTEXT")) {
            requestContext = (RequestContext) bundle.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        }
        if (bundle.containsKey("oracle.wcc.intent.extra.AF_ACTION_LIST")) {
            this.afCustomActions = (ArrayList<AFAction>) bundle.getSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST");
        }
        // getBoolean yields false when the key is missing.
        invokedFromDAM = bundle.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM");
        if (bundle.containsKey("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION")) {
            collectionFolder = (CollectionFolder) bundle.getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under the same key that onCreate reads from the arguments.
        if (afCustomActions != null) {
            bundle.putSerializable("oracle.wcc.intent.extra.AF_ACTION_LIST", afCustomActions);
        }
    }


    @Override
    protected void refreshMetadata() {
        // Parameterless refresh counts as not user-triggered; the move and version-promote
        // handlers use it.
        refreshMetadata(false);
    }


    /**
     * Refreshes the metadata for the selected file or folder
     *
     * @param onUserRefresh true when triggered by user; otherwise false
     */
    public void refreshMetadata(
            final boolean onUserRefresh) {

        // A user-triggered refresh requests fields value 8, any other refresh 7.
        int fields = onUserRefresh ? 8 : 7;

        // 0 for folders, 1 for files, 3 for anything else
        int type = item.isFolder() ? 0
                : StringUtils.equals(item.getType(), "file") ? 1 : 3;

        // The answer arrives later as ItemsRetrievedCallback or ItemsRetrievedErrorEvent on the
        // bus.
        ItemCache.instance().getItemAsync(item.getResourceId(), type, fields, requestContext);

        // Tags come from a separate task and arrive as TagsFetchedEvent.
        if (isTagsSectionEnabled()) {
            TagsFetchTask.createAndExecute(item, this.requestContext);
        }
    }


    @Override
    public void onCreateOptionsMenu(
            final Menu menu,
            final MenuInflater menuInflater) {

        super.onCreateOptionsMenu(menu, menuInflater);

    	// Custom actions appear only in the fragment's own activity and only once a real,
    	// non-shortcut item is loaded.
    	if (fragmentDisplayedInOwnActivity && hasDataBeenObtained()) {
            // Add a menu item for each custom action
            if (afCustomActions != null) {
                // Ids follow list order, so the third action gets menu id 2, and actionToMenuIds
                // maps 2 to its action id; a blank or whitespace display name falls back to the
                // action name.
                int i = 0;
                for (AFAction afAction : afCustomActions) {
                    menu.add(0,
                            i,
                            0, StringUtils.stripToNull(afAction.getDisplayName()) != null ? afAction.getDisplayName() : afAction.getName());
                    actionToMenuIds.put(i, afAction.getId());
                    i++;
                }
            }
    	}
    }


    @Override
    public final void onPrepareOptionsMenu(
            Menu menu) {
        // Outside its own activity the fragment leaves the options menu alone; onCreateInlineMenu
        // applies the same visibility rules to the inline menu.
        if (fragmentDisplayedInOwnActivity) {
            super.onPrepareOptionsMenu(menu);
            ItemActions.setPropertiesAndPreviewMenuItemsVisibility(
                    getMenuForActionButtons(menu),
                    item,
                    requestContext,
                    docsServerAvailable,
                    invokedFromDAM, collectionFolder, false);
        }
    }


    @Override
    public void onCreateInlineMenu(
            final Menu menu,
            final MenuInflater menuInflater) {
        super.onCreateInlineMenu(menu, menuInflater);
        ItemActions.setPropertiesAndPreviewMenuItemsVisibility(
                menu,
                item,
                requestContext,
                docsServerAvailable,
                invokedFromDAM, collectionFolder, false);
    }


    @Override
    public boolean onOptionsItemSelected(
            final int itemId) {

        // Special cases are checked first: folder members, link creation once links are loaded,
        // and the link listing; anything else goes to the generic handlers.
        if ((itemId == R.id.share_menu_action_members)
                && item.isFolder()) {
            return ItemActions.viewMembers(this.getActivity(), this, item, requestContext);
        }
        // Before publicLinksList has loaded, this action falls through to ItemActions.handle.
        if (itemId == R.id.athena_id_share_link_create && publicLinksList != null) {
            invokeCreateEditPublicLinkScreen();
            return true;
        }
        if (itemId == R.id.share_link_manage_existing_list_button) {
            return ItemActions.handleGoToLinksListing(this.getActivity(), this, item, requestContext);
        }

        // Preview, and the conversation view for a DAM collection, run against the shortcut item when there is one.
        Item temporaryItem = shortcutItem != null && itemId == R.id.athena_id_action_preview
            ? shortcutItem
            : invokedFromDAM
                && collectionFolder != null
                     && itemId == R.id.osn_actionbar_id_view_conversation
                           ? shortcutItem != null
                                ? shortcutItem
                                : item
                           : item;

        boolean handled = ItemActions.handle(this.getActivity(), temporaryItem, itemId, requestContext, invokedFromDAM, collectionFolder);
        if (handled) {
            return handled;
        }

        // Ids not claimed by ItemActions are looked up as custom actions; an id missing from the
        // map passes a null action id to AFApplicationManager.
        if (actionToMenuIds != null) {
            String actionId = actionToMenuIds.get(itemId);
            return AFApplicationManager.onActionSelected(this.getActivity(), actionId, item, requestContext);
        }
        return false;
    }


    @Override
    protected boolean hasDataBeenObtained() {
        // A shortcut doesn't count; data is only obtained once the real item is there.
        return null != item && !item.isShortcut();
    }


    @Override
    protected void updateDataInAdapter(
            final BaseDetailsSummaryAdapter baseAdapter) {
        ((AbstractItemSummaryAdapter) baseAdapter).updateItem(item);
    }


    /**
     * Opens the link screen with the current links and link configuration; called from the menu
     * and again when links arrive.
     */
    private void invokeCreateEditPublicLinkScreen() {
        if (publicLinksList != null) {
            ShareLinkActivity.create(getActivity(),
                    item,
                    (ArrayList) publicLinksList.getLinks(),
                    publicLinksList.getLinksConfig(), requestContext, false);
        }
    }

    protected void updateMetadata(Item updatedItem) {
        // A null item is ignored; otherwise the order is store, notify the activity, request
        // folder paths, redisplay, rebuild the menu.
        if (updatedItem != null) {
            this.item = updatedItem;
            if (fragmentChangedListener != null) {
                fragmentChangedListener.onFragmentItemChanged(updatedItem);
            }
            // refresh folder path information
            if (isLocationEnabled()) {
                ItemCache.instance().getItemFolderPathsAsync(item.getResolvedResourceId(), requestContext);
            }
            displayProperties();
            invalidateOptionsMenu();
        }
    }

    // No location for items from DAM or for assets/content items
    protected boolean isLocationEnabled() {
        // Dereferences item, so it must not be null.
        return !invokedFromDAM && !StringUtils.equals(item.getType(), "asset") && !StringUtils.equals(item.getType(), "content_item");
    }

    private Menu getMenuForActionButtons(Menu menu) {
        return menu;
    }

    // ============
    // Event Bus
    // ============
    private final class EventHandler {

        @Subscribe
        public void onItemsRetrieved(
                ItemsRetrievedCallback callback) {
            // Only entries whose resolved id matches the shown item's resolved id are considered.
            for (Item retrievedItem : callback.items) {
                if (!retrievedItem.getResolvedResourceId().equals(item.getResolvedResourceId())) {
                    continue;
                }
                // A shortcut is kept for preview; its target is fetched with type 1 and fields 7
                // unless a real item has already been seen.
                if (retrievedItem.isShortcut()) {
                    LOGGER.log(Level.FINE, "Item Retrieved from server/cache : file is a shortcut");
                    shortcutItem = retrievedItem;

                    if (realItemResourceId == null) {
                        LOGGER.log(Level.FINE, "Item Retrieved from server/cache : file is a shortcut - not yet got the real item, getting it from the server/cache");
                        ItemCache.instance().getItemAsync(shortcutItem.getResolvedResourceId(), 1, 7, requestContext);
                    }
                } else {
                    LOGGER.log(Level.FINE, "Item Retrieved from server/cache : file is a real item, updating UI");
                    // Recorded before canReplace is checked, so later shortcuts stop triggering
                    // fetches even when this item is not accepted.
                    realItemResourceId = retrievedItem.getResourceId();
    
                    // The first real item accepted by canReplace ends the loop after updating the
                    // display and, if none are known yet, requesting custom actions for menus.
                    if (retrievedItem.canReplace(item)) {
                        updateMetadata(retrievedItem);
                        if (afCustomActions == null) {
                            AFGetActionsTask.getCustomActions(getActivity(), item, true);
                        }
                        break;
                    }
                }
            }
        }

        @Subscribe
        public void onItemsRetrievedError(
                ItemsRetrievedErrorEvent response) {
            // The failure object reports itself as a toast on the hosting activity.
            response.failure.showToast(AbstractItemPropertiesFragment.this.getActivity());
        }

        @Subscribe
        public void onItemsUpdatedOnServer(
                final ItemsUpdatedOnServerEvent response) {
            for (Item updatedItem : response.items) {
                // The first updated item that updateDisplayedMetadata accepts replaces the shown
                // one, and the rest are ignored.
                if (DocsBaseFragment.updateDisplayedMetadata(item, updatedItem)) {
                    updateMetadata(updatedItem);
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsUpdated(
                ItemsUpdatedEvent response) {
            for (Item updatedItem : response.items) {
                // Local updates follow the same rule as server updates.
                if (DocsBaseFragment.updateDisplayedMetadata(item, updatedItem)) {
                    updateMetadata(updatedItem);
                    break;
                }
            }
        }

        @Subscribe
        public void onItemFavorited(
                ItemFavoritedEvent response) {
            for (Item favoritedItem : response.items) {
                if (item.isSame(favoritedItem)) {
                    // Only the favorite flag is copied into the existing item, then the menu is
                    // rebuilt; no reload happens.
                    item.setFavorite(favoritedItem.isFavorite());
                    invalidateOptionsMenu();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemNewVersionCreated(
                ItemNewVersionCreatedEvent response) {
            // A new version replaces the item directly, without a server fetch.
            if (item.isSame(response.item)) {
                updateMetadata(response.item);
            }
        }

        @Subscribe
        public void onUpdateOverlayEvent(
                UpdateOverlayEvent response) {
            for (Item overlayItem : response.items) {
                if (item.isSame(overlayItem)) {
                    // An overlay change affects only menu state, so only the menu is rebuilt.
                    invalidateOptionsMenu();
                    break;
                }
            }
        }

        @Subscribe
        public void onItemsMoved(
                ItemsMovedEvent response) {
            for (Item updatedItem : response.sourceItems) {
                if (item.isSame(updatedItem)) {
                    // A moved item is reloaded, which through updateMetadata also requests the new
                    // folder paths.
                    refreshMetadata();
                }
            }
        }

        @Subscribe
        public void onVersionPromoted(
                VersionPromotedEvent versionPromotedEvent) {
            if (item.isSame(versionPromotedEvent.updatedFile)) {
                refreshMetadata();
            }
        }

        @Subscribe
        public void onFolderPathsRetrieved(
                FolderPathsRetrievedEvent folderPathsRetrievedEvent) {
            // No item check: any folder-paths event updates the Location row of this fragment's
            // adapter.
            AbstractItemSummaryAdapter adapter = (AbstractItemSummaryAdapter) getSummaryAdapter();
            adapter.setFolderPaths(folderPathsRetrievedEvent.getParentFolderPaths());
        }

        @Subscribe
        public void onItemLinksRetrieved(
                ItemLinksRetrievedEvent event) {
            // The link screen opens as soon as links arrive, finishing the create-link request
            // that needed them.
            publicLinksList = event.linksList;
            invokeCreateEditPublicLinkScreen();
        }

        @Subscribe
        public void onPublicLinksUpdatedEvent(
                PublicLinksUpdatedEvent event) {
            // The link is sent only for a newly created link flagged for immediate use.
            if (event.updateReason == PublicLinksUpdatedEvent.UpdateReason.CREATED && event.useNewLinkImmediately) {
                ItemActions.sendLink(getActivity(), event.item, event.newLink.getURL());
            }
        }
        
        @Subscribe
        public void onCustomActionsRetrieved(
                final AFGetActionsTaskResponse response) {
            // Responses not meant for menus, or for another item id, are ignored.
            if (response.forMenus && StringUtils.equals(response.item.getId(), item.getId())) {
                afCustomActions = response.actions;
                invalidateOptionsMenu();
            }
        }
        
        @Subscribe
        public void onTagsUpdatedEvent(
                TagsUpdatedEvent event) {
            if (StringUtils.equals(event.updatedItem.getResolvedId(), item.getResolvedId())) {
                // Tags go into both the item and the adapter so the row and later reads of item
                // agree.
                item.setTags(event.updatedItem.getTags());
                ((AbstractItemSummaryAdapter)getSummaryAdapter()).setTags(event.updatedItem.getTags());
            }
        }
        
        @Subscribe
        public void onTagsFetchedEvent(
                TagsFetchedEvent event) {
            if (StringUtils.equals(event.item.getResolvedId(), item.getResolvedId())) {
                // Fetched tags match by resolved id, like tag updates.
                item.setTags(event.tags);
                ((AbstractItemSummaryAdapter)getSummaryAdapter()).setTags(event.tags);
            }
        }
    }

}

package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.oracle.ccs.documents.android.AbstractRecyclerViewActionModeHandler;
import com.oracle.ccs.documents.android.AbstractRecyclerViewDataManagerFragment;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.documents.android.actionfmwk.AFApplicationManager;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTask;
import com.oracle.ccs.documents.android.actionfmwk.AFGetActionsTaskResponse;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.item.async.ItemFavoritedEvent;
import com.oracle.ccs.documents.android.item.async.ItemNewVersionCreatedEvent;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedOnServerEvent;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractSelectableRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.SortHandlerDocs;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractDOCSItemListFragment extends AbstractRecyclerViewDataManagerFragment {

    protected final String SORT_PREF_KEY = "online-files-sort";

    /**
     * Handler for item related events posted on the scoped bus
     */
    private final Object eventHandler = new Object() {

        @Subscribe
        public void onItemFavorited(ItemFavoritedEvent ev) {
            // This works to update the data set if this list item is displayed
            // If not displayed - the data set will be refreshed next time user
            // switches to this list
            getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onItemNewVersionCreated(ItemNewVersionCreatedEvent ev) {
            getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onItemsUpdatedOnServer(ItemsUpdatedOnServerEvent ev) {
            getListAdapter().notifyDataSetChanged();
        }

        @Subscribe
        public void onItemLinksRetrieved(ItemLinksRetrievedEvent ev) {
            ShareLinkActivity.create(getActivity(), ev.item, (ArrayList)ev.linksList.getLinks(),
                    ev.linksList.getLinksConfig(), requestContext, false);
        }

        @Subscribe
        public void onPublicLinksUpdatedEvent(PublicLinksUpdatedEvent ev) {
            if (ev.updateReason == PublicLinksUpdatedEvent.UpdateReason.CREATED) {
                ItemActions.sendLink(getActivity(), ev.item, ev.newLink.getURL());
            }
        }

        @Subscribe
        public void onItemConversationsObtained(ItemConversationsObtainedEvent ev) {
            // Zero means no pinned conversation. It stays zero when the pinned id is blank or the
            // pin is inherited. Long.parseLong throws NumberFormatException if the id is not a
            // decimal number.
            long pinnedConvId = 0;
            if (ev.conversations != null
                    && StringUtils.stripToNull(ev.conversations.getPinnedConversationId()) != null
                    && !ev.conversations.isPinnedConversationInherited()) {
                pinnedConvId = Long.parseLong(ev.conversations.getPinnedConversationId());
            }

            ItemActions.handleGoToFullScreenConvDetailsDOCS(getActivity(), ev.item,
                    pinnedConvId, null);
        }
    };

    protected RequestContext requestContext;

    private class ActionModeCallback extends AbstractRecyclerViewActionModeHandler {

        private List<AFAction> afCustomActions = null;
        // Flag used to denote if custom actions have been retrieved by
        // the corresponding AsyncTask
        private boolean customActionsObtained = false;
        // Flag used to denote if custom action items have been added to context
        private boolean customActionsAdded = false;
        private Map<Integer, String> actionToMenuIds = new HashMap<Integer, String>();

        ActionModeCallback(DocsBaseActivity activity, int[] menuIds) {
            super(activity, menuIds);
            // Registers the handler that receives the custom action replies for this callback.
            scopedBus.register(new EventHandler());
        }

        @Override
        protected AbstractSelectableRecyclerViewAdapter getRecyclerViewAdapter() {
            return getListAdapter();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)  {
            List<Item> selection = getCheckedObjects();
            boolean actionsVisible = setUpActionsVisibility(menu, selection);

            // Add custom actions now only if the request to retrieve those
            // has been made and the list of actions has been retrieved from
            // the server. Do this only if one item is selected (only single
            // selection is currently supported for custom actions menus).
            //
            // Note that onPrepareActionMode may be called more than once for the same
            // context menu instance. Because of that, customActionsAdded flag is used
            // to avoid multiple additions of the same action items to the menu
            if(selection.size() == 1) {
                // Custom actions are fetched once per action mode. The reply comes back on the bus
                // in onCustomActionsRetrieved, which stores the actions and invalidates the menu,
                // so this method runs again and takes the else branch.
                if(!customActionsObtained) {
                    Item item =  selection.get(0);
                    AFGetActionsTask.getCustomActions(getActivity(), item, true);
                }
                else if(afCustomActions != null) {
                    if(!customActionsAdded) {
                        int menuIdCounter = 0;
                        for (AFAction action : afCustomActions) {
                            // Menu ids run 0, 1, 2… in list order, so the third action gets id 2.
                            // The map turns a clicked id back into the action's id, and the
                            // removal loop below relies on this numbering.
                            menu.add(Menu.NONE, menuIdCounter, 0,
                                    StringUtils.stripToNull(action.getDisplayName()) != null ?
                                            action.getDisplayName() : action.getName());
                            actionToMenuIds.put(menuIdCounter, action.getId());
                            menuIdCounter++;
                        }
                        customActionsAdded = true;
                    }
                }
            }
            else if(actionToMenuIds.size() > 0) {
                // Remove custom action items and clear flags and helper map
                // (IDs of custom actions will be sequential starting from 0)
                for(int i=0; i < actionToMenuIds.size(); i++) {
                    menu.removeItem(i);
                }
                clearAFCustomActionSettings();
            }

            return actionsVisible;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            List<Item> selection = getCheckedObjects();
            boolean handled = handleLongClickAction(item.getItemId(), selection);
            if (handled) {
                // Ends the action mode only when the action was handled, so an unhandled click
                // keeps the selection.
                mode.finish();
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);

            // Clear flag and remove custom action items
            clearAFCustomActionSettings();
        }

        private void clearAFCustomActionSettings() {
            afCustomActions = null;
            customActionsObtained = false;
            customActionsAdded = false;
            actionToMenuIds.clear();
        }

        protected boolean handleLongClickAction(int menuItemId, List<Item> selectedItems) {
            boolean handled = actionHandled(menuItemId, selectedItems);
            // Built-in actions are matched first, and only unmatched ids are looked up among the
            // custom actions, for a single selection only. An id missing from the map passes a
            // null action id on.
            if(handled)
                return handled;
            else {
                // Check if the selected action is any of custom action menu items
                if(selectedItems.size() == 1 && actionToMenuIds != null) {
                    Item item = selectedItems.get(0);
                    String actionId = actionToMenuIds.get(menuItemId);
                    return AFApplicationManager.onActionSelected(getActivity(),
                            actionId, item, requestContext);
                }
                else
                    return false;
            }
        }

        private final class EventHandler {

            /**
             * The event bus handler for retrieval of custom menu actions.
             */
            @Subscribe
            public void onCustomActionsRetrieved(AFGetActionsTaskResponse event) {
                // Set even when the response is not for menus or is for another item. This stops
                // onPrepareActionMode from requesting again in this action mode, and in that case
                // afCustomActions stays null, so no custom actions are shown.
                customActionsObtained = true;
                if (event.forMenus) {
                    List<Item> selection = getCheckedObjects();
                    if (selection.size() == 1) {
                        Item item = selection.get(0);
                        // Drops a late response for an item that is no longer the single
                        // selection, so one item's actions are never shown for another.
                        if (StringUtils.equals(event.item.getId(), item.getId())) {
                            afCustomActions = event.actions;
                            invalidateOptionsMenu();
                        }
                    }
                }
            }
        }
    }

    protected abstract ResourceId getParentResourceId();

    @Override
    protected void showRowContextMenu(final PopupMenu popupMenu, final Menu menu, final int position) {
        final Item item = (Item) getListAdapter().getItem(position);
        if (item != null) {
            setUpContextMenuOptions(menu, item);
            popupMenu.show();
        }
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles showThumbnailsOnFileType = getThumbnailsForWhichFiles();
        return new ItemListAdapter(getActivity(), getItemListManager(), requestContext, clickListener, true, showThumbnailsOnFileType);
    }

    protected AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles getThumbnailsForWhichFiles() {
        // Subclasses override this to show thumbnails for other file types; by default only images
        // get them.
        return AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.IMAGES_ONLY;
    }

    @Override
    protected AbstractRecyclerViewActionModeHandler getActionModeCallback(final Context context, final int [] menuIds) {
        // Uses getActionModeMenuIds() rather than the menuIds argument, so the long-click menu is
        // what subclasses return from that method.
        return new ActionModeCallback((DocsBaseActivity) getActivity(), getActionModeMenuIds());
    }

    @Override
    public AbstractDataManager getDataManager() {
        // Created lazily. Only the first call applies the current sort, so a manager reused from
        // the administrator picks up this fragment's sort; later calls return the cached manager
        // unchanged.
        if (null == listDataManager) {
            // reuse the list data manager held by the administrator
            listDataManager = ItemListManagersAdministrator.getItemListManager(getParentResourceId());

            if (null == listDataManager) {
                // or create a new one if needed
                listDataManager = onCreateListDataManager();
            }

            // handle sorting
            if (listDataManager instanceof AbstractItemListManager && sortHandler != null) {
                ((AbstractItemListManager) listDataManager).setSort((OrderByParam) sortHandler.getSort());
            }
        }
        return listDataManager;
    }

    public AbstractItemListManager getItemListManager() {
        return (AbstractItemListManager) getDataManager();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortHandler = new SortHandlerDocs(getContext(), getDefaultSort(), getSortPrefKey()) {
            @Override
            protected void onSortChanged(OrderByParam sort) {
                // With no manager yet nothing happens here, and getDataManager applies the
                // handler's sort when it creates one. Otherwise the refresh spinner is shown
                // before the new sort is handed over.
                if (listDataManager != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    if (listDataManager instanceof AbstractItemListManager) {
                        ((AbstractItemListManager) listDataManager).setSort(sort);
                    }
                }
            }
        };

        // The item event handlers receive nothing until registered here; they use getListAdapter
        // and getActivity.
        scopedBus.register(eventHandler);
        // Computed once at creation and passed to ItemActions when deciding which actions are
        // visible.
        serverAvailable = SyncClientManager.isInitialized() && ConnectivityUtils.isNetworkConnected(getActivity());
    }

    protected OrderByParam getDefaultSort()
    {
        // Default order when no other sort is chosen: by name, ascending.
        return OrderByParam.valueOf("name:asc");
    }

    /**
     * Sets up the visibility of the context menu options for the given item.
     */
    private boolean setUpContextMenuOptions(Menu menu, Item item) {
        // Row menus use the same visibility rules as the action mode, with a one-item selection.
        return setUpActionsVisibility(menu, Collections.singletonList(item));
    }

    protected boolean setUpActionsVisibility(Menu menu, List<Item> selectedItems) {
        boolean checkSharedAndOwner = getCheckSharedAndOwner();
        return ItemActions.setActionsVisibility(menu, selectedItems, checkSharedAndOwner, requestContext, this.serverAvailable, isDAMListing(), getCollectionFolder(), true);
    }

    protected void showItemProperties(Item item) {
        // Items in the trash open nothing, matching onItemClick.
        if (!item.isInTrash()) {
            final boolean isDAMListing = this.isDAMListing();
            startActivity(ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntentDOCS(
                    getActivity(), item, requestContext, isDAMListing, getCollectionFolder(), -1));
        }
    }

    @Override
    protected void addActionBarActions(Menu menu) {
        super.addActionBarActions(menu);

        addAction(menu, ActionButton.SORT_BY);
        addAction(menu, ActionButton.REFRESH);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The action applies only to the row last selected for the popup menu, wrapped as a
        // single-item selection.
        final Item selectedItem = (Item) getListAdapter().getItem(m_lastSelectedPosition);
        return actionHandled(item.getItemId(), Collections.singletonList(selectedItem));
    }

    @Override
    public void onRowSingleClicked(int position) {
        final Item item = (Item)getListAdapter().getItem(position);
        if (null != item) {
            onItemClick(item);
        }
    }

    protected void onItemClick(final Item item) {
        if (!item.isInTrash()) {
            if (item.isFolder()) {
                showFolderFromList((Folder) item);
            } else if (item.isFile()) {
                showFileFromList(item);
            }
        }
    }

    protected abstract void showFolderFromList(final Folder folder);

    protected final void showFileFromList(final Item item) {

        final boolean isDAMListing = this.isDAMListing();
        final boolean isDAMFile = !StringUtils.equals(item.getType(), "file");

        // A blank name gives nothing to preview by, so the details screen opens instead.
        if (StringUtils.stripToNull(item.getName()) == null) {
            // No name - show item details instead.
            startActivity(ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntentDOCS(
                    getActivity(), item, requestContext, isDAMListing, getCollectionFolder(), -1));
        } else {
            // Both branches cast the item to File; onItemClick reaches this only for items where
            // isFile() is true.
            final Intent previewIntent = supportsPaginatedPreview() ?
                    DocsIntentGenerator.buildPaginatedPreviewIntent(getActivity(), (File) item,
                            getItemListManager().getFolderResourceId(),
                            requestContext, isDAMListing, getCollectionFolder(), isDAMFile) :
                    DocsIntentGenerator.buildSingleDOCSFilePreviewLatestRevisionIntent(getActivity(),
                            (File) item, requestContext, isDAMListing, getCollectionFolder(), -1);
            getActivity().startActivity(previewIntent);
        }
    }

    /**
     * @return True if this fragment displays DAM content - This method basically checks whether the source folder is "@digitalAssets"
     */
    protected boolean isDAMListing() {
        // Compares ids null-safely, so a null parent folder id gives false; getParentFolder()
        // itself must not return null here.
        return StringUtils.equals(
                getItemListManager().getParentFolder().getId(),
                "@digitalAssets");
    }

    public boolean getCheckSharedAndOwner() {
        return false;
    }

    public CollectionFolder getCollectionFolder() {
        return null;
    }

    /**
     * Triggers an async task to obtain the conversation for the given item.
     */
    protected static void getConversationForItem(final Item item) {
        GetItemConversationsTask.createAndExecuteTask(item);
    }

    /**
     * Handles the specified action on the item.
     *
     * @param itemId The id of the action
     * @param selection the selected items
     */
    protected boolean actionHandled(final int itemId, List<Item> selection) {
        boolean handled = false;

        // Handle View Conversation immediately since it will cause an async task
        // to be initiated to obtain the conversation (in which case the handle function
        // cannot return the value)
        if (selection.size() == 1 && (itemId == R.id.osn_actionbar_id_view_conversation)) {
            final Item item = selection.get(0);
            getConversationForItem(item);
            handled = true;
        }
        else {
            final boolean isDAMListing = this.isDAMListing();
            handled = ItemActions.handle(getActivity(), selection, itemId, requestContext,
                    getListAdapter().getListViewMode(), isDAMListing, getCollectionFolder());
        }

        return handled;
    }

    @Override
    protected int [] getActionModeMenuIds() {
        return new int[] { R.menu.docs_item_list_long_click_menu };
    }

    @Override
    protected int [] getRowContextMenuIds() {
        return new int[] { R.menu.docs_item_list_context_menu };
    }

    /**
     * Sub classes can override this method to handle any logic related to
     * supporting (or not supporting) paginated preview.
     *
     * @return True if paginated preview is supported on the content.
     */
    protected boolean supportsPaginatedPreview() {
        return true;
    }

    /**
     * @return The Preferences Key used for storing the Sort Order for this fragment.
     * By default, Online Files are used.
     */
    protected String getSortPrefKey() {
        return "online-files-sort";
    }

}

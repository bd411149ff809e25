/*
 * Lists an account's trash as a flat item list, loaded by TrashItemListManager for the "@trash"
 * resource and sorted newest-modified first by default. The list adapter gets trash-specific empty
 * and offline messages. An observer refreshes the options menu whenever the data changes, which
 * keeps Empty Trash shown only while items exist. Selection menus hide Restore when a selected
 * file is infected or blocked. Tapping an item opens TrashItemDetailsActivity, and folders are
 * never browsed into.
 */
package com.oracle.ccs.documents.android.trash;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.item.AbstractDOCSItemListFragment;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.rest.OrderByParam;

/**
 * Fragment displaying the trash items
 *
 */
public final class TrashFragment extends AbstractDOCSItemListFragment {

    public static final int TRASH_FRAGMENT_FILTER = R.id.documents_filter_trash;

    private final String TRASH_SORT_PREF_KEY = "trash-files-sort";
    /**
     * Built on the first call to getParentResourceId and reused afterwards. It keeps the account
     * id read at that first call.
     */
    private ResourceId parentResourceId;

    private ItemListAdapter currentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared sort fields with trash-specific labels.
        sortHandler.setSortFields(R.array.sort_fields, R.array.trash_sort_labels);
    }
   @Override
    protected String getSortPrefKey() {
        return TRASH_SORT_PREF_KEY;
    }

    @Override
    protected OrderByParam getDefaultSort(){
        // Default order: most recently modified first.
        return OrderByParam.valueOf("modifiedTime:desc");
    }


    @Override
    protected ResourceId getParentResourceId() {
        if (parentResourceId == null) {
            // "@trash" is the pseudo id of the trash container, the same one TrashItemListManager
            // is built for.
            parentResourceId = new ResourceId(getAccountId(), "@trash");
        }
        return parentResourceId;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.navigation_and_screen_title_trash;
    }

    @Override
    protected AbstractItemListManager onCreateListDataManager() {
        return new TrashItemListManager(getActivity(), getAccountId());
    }

    /**
     * Each data change invalidates the menu, so isActionVisible runs again and Empty Trash follows
     * the item count.
     */
    private final RecyclerView.AdapterDataObserver trashFragItemListObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            invalidateOptionsMenu();
        }
    };

    /**
     * Detaches the observer from the current adapter, if any, so a replaced adapter stops
     * invalidating this fragment's menu.
     */
    private void unregisterAdapterObserver() {
        if (currentAdapter != null) {
            currentAdapter.unregisterDataSetObserver(trashFragItemListObserver);
        }
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        // A new adapter may replace an earlier one. The observer is moved rather than registered
        // twice.
        unregisterAdapterObserver();
        currentAdapter = super.onCreateItemListAdapter();
        currentAdapter.setNoItemsImage(R.drawable.boilerplate_trash);
        currentAdapter.setNoItemsString(getString(R.string.no_items_in_trash));
        // Both offline messages embed the generic reason string in the trash-specific wording.
        currentAdapter.setNoNetworkString(
                getString(R.string.trash_no_connection, getString(R.string.no_connection_no_internet)));
        currentAdapter.setServerUnreachableString(
                getString(R.string.trash_no_connection, getString(R.string.no_connection_server_unavailable)));
        currentAdapter.registerDataSetObserver(trashFragItemListObserver);
        return currentAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the adapter no longer calls back into a destroyed
        // fragment.
        unregisterAdapterObserver();
    }

    @Override
    protected void addActionBarActions(Menu menu) {
        super.addActionBarActions(menu);
        // Always placed in the action bar. isActionVisible decides whether it actually shows.
        addAction(menu, ActionButton.EMPTY_TRASH, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected boolean isActionVisible(ActionButton action) {
        switch (action) {
            case EMPTY_TRASH:
                // Shown only when the list has at least one item.
                return getListAdapter().getItemCount() > 0;
            default:
                return super.isActionVisible(action);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
        switch (action) {
            case EMPTY_TRASH:
                // Only opens the confirmation. The task runs once OK is pressed.
                EmptyTrashTask.showEmptyTrashConfirm(getActivity(), getAccountId());
                return true;
            default:
                return super.onOptionsItemSelected(item, action);
        }
    }

    @Override
    protected int[] getActionModeMenuIds() {
        return new int[] {R.menu.docs_trash_context_menu};
    }

    @Override
    protected int[] getRowContextMenuIds() {
        return new int[] {R.menu.docs_trash_list_context_menu};
    }

    @Override
    protected boolean setUpActionsVisibility(Menu menu, List<Item> selectedItems) {
        // Starts false, so an empty selection or a selection of folders leaves Restore visible.
        boolean isInfectedOrBlocked = false;
        for (Item item : selectedItems) {
            // Files that the details screen counts as infected or blocked count. The loop stops at
            // the first one, so a single such file hides Restore for the whole selection.
            isInfectedOrBlocked = item.isFile() && VirusScanStatus.isInfectedOrBlocked((File) item);
            if (isInfectedOrBlocked) {
                break;
            }
        }

        MenuUtil.setVisible(menu, R.id.athena_id_action_restore, !isInfectedOrBlocked);
        // Returns true after adjusting visibility.
        return true;
    }

    @Override
    public final void onItemClick(Item item) {
        showItemProperties(item);
    }

    @Override
    protected void showItemProperties(Item item) {
        // Items that are neither files nor folders open nothing.
        if (item.isFolder()
                || item.isFile()) {
            // The intent builder validates that the item is in the trash and throws otherwise.
            startActivity(TrashItemDetailsActivity.buildTrashItemDetailsIntent(getActivity(), item));
        }
    }

    @Override
    protected void showFolderFromList(Folder folder) {
        // do nothing - it is not possible to browse trash contents
    }

}

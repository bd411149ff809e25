/*
 * Lists the offline (synced) files for getAccountId() through a CursorLoader over
 * InternalFilesContentProvider, ordered by the sort handler's current choice; a sort change
 * restarts that loader. While resumed, the fragment listens for sync activity and for changes
 * under the last accessed account's Uri, so the action bar and the sync-message banner stay
 * current; onPause removes both listeners, so onResume and onPause must stay paired. Row taps, the
 * row context menu and multi-select action mode all go through handleOptionClicked. That method
 * finds its target files from the adapter's selected positions or from m_lastSelectedPosition,
 * then hands the work to FileSyncService or SyncUtil.
 */
package com.oracle.ccs.documents.android.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.oracle.ccs.documents.android.AbstractRecyclerViewActionModeHandler;
import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.database.offline.InternalFilesContentProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesTable;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.sync.service.SyncUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractSelectableRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.SortHandlerDocs;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.StringUtils;

/**
 * Sync menu that shows the list of all synced (offline) files.
 */
public final class SyncFilesListFragment extends AbstractRecyclerViewFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SyncStatusObserver {

    public static final int OFFLINE_FRAGMENT_FILTER = R.id.documents_filter_offline;

    /**
     * Handle returned by addStatusChangeListener in onResume and passed back in onPause to remove
     * this listener.
     */
    private Object syncCPStatusChangeHandle;
    private TextView syncIssueView;
    /**
     * Preference key under which SortHandlerDocs keeps the chosen sort; getSortPrefKey returns it.
     */
    private final String SYNC_SORT_PREF_KEY = "offline-files-sort";

    // Listen to account changes for sync error
    private final ContentObserver accountSyncErrorObserver = new ContentObserver(null) {
        // The one-argument callback delegates to the two-argument form with a null Uri, so both
        // paths share one handler.
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        // The observer was built with a null Handler, so this callback is not bound to the main
        // thread; the banner update touches views and is therefore posted to the UI thread.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Run the refresh code on the main thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideOrDisplaySyncMessage();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler starts from getDefaultSort() and remembers the choice under
        // getSortPrefKey(); each change restarts loader 0, so onCreateLoader builds a new query
        // with the new order.
        sortHandler = new SortHandlerDocs(getContext(), getDefaultSort(), getSortPrefKey()) {
            @Override
            protected void onSortChanged(OrderByParam newValue) {
                getLoaderManager().restartLoader(0, null, SyncFilesListFragment.this);
            }
        };
    }

    protected OrderByParam getDefaultSort() {
        // Ascending by name until the user picks another sort.
        return OrderByParam.valueOf("name:asc");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the same id restarted by the sort handler; initLoader reuses an existing
        // loader with that id and otherwise calls onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.docs_sync_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner used by hideOrDisplaySyncMessage and onOptionsItemSelected; both need it
        // assigned here first.
        syncIssueView = (TextView) view.findViewById(R.id.sync_issue_layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes both listeners added in onResume, so no sync or account callback reaches the
        // fragment while it is paused.
        ContentResolver.removeStatusChangeListener(syncCPStatusChangeHandle);
        getActivity().getContentResolver().unregisterContentObserver(accountSyncErrorObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if server & connection is available
        serverAvailable = SyncClientManager.isInitialized() && ConnectivityUtils.isNetworkConnected(getActivity());
        // The observer is registered with notifyForDescendants true, so any change under this
        // account's Uri re-evaluates the sync message.
        String accountId = ServerAccountManager.getLastAccessedAccountId();
        Uri accountUri = AccountProvider.getAccountUri(accountId);
        getActivity().getContentResolver().registerContentObserver(accountUri, true, accountSyncErrorObserver);
        // isActionVisible reads serverAvailable, so the bar is rebuilt after it is recomputed.
        invalidateOptionsMenu();
        // SYNC_OBSERVER_TYPE_ACTIVE reports syncs starting and stopping; onStatusChanged then
        // rebuilds the bar so SYNC and SYNC_CANCEL swap.
        syncCPStatusChangeHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                this);
        // Sets the initial banner state, since the account observer only reports later changes.
        hideOrDisplaySyncMessage();
    }

    @Override
    protected AbstractRecyclerViewAdapter onCreateItemListAdapter() {
        // The adapter starts with a null cursor; onLoadFinished swaps in the loaded one.
        return new SyncFilesListAdapter(getActivity(), null, R.string.no_items_sync,
                R.drawable.boilerplate_recommendations, clickListener);
    }

    private SyncFilesListAdapter getSyncListAdapter() {
        // The cast holds because onCreateItemListAdapter always creates a SyncFilesListAdapter.
        return (SyncFilesListAdapter) getListAdapter();
    }

    @Override
    protected AbstractRecyclerViewActionModeHandler getActionModeCallback(Context contextToInflateFrom, int[] menuIds) {
        // The passed context and menu ids are not used; the callback is built from the host
        // activity, cast to DocsBaseActivity, and from getActionModeMenuIds().
        return new ActionModeCallback((DocsBaseActivity) getActivity(), getActionModeMenuIds());
    }

    private void hideOrDisplaySyncMessage() {
        // StringUtils.isEmpty treats null and "" alike, so both hide the banner with GONE, which
        // also frees its space.
        final String message = ServerAccountManager.getLastAccessedAccount().getSyncMessage();

        if (!StringUtils.isEmpty(message)) {
            syncIssueView.setText(message);
            syncIssueView.setVisibility(View.VISIBLE);
        } else {
            syncIssueView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAndRefreshListLayoutManager() {
        // The wrapped adapters get the new row layout before the superclass refreshes the layout
        // manager.
        getSyncListAdapter().updateWrappedAdaptersResourceLayout();
        super.setAndRefreshListLayoutManager();
    }

    /**
     * Sets up long click context menu for a list item
     */
    @Override
    protected void showRowContextMenu(PopupMenu contextMenu, Menu menu, int position) {
        // get the selected file
        OfflineFile file = OfflineFilesProvider.instance((Cursor) getListAdapter().getItem(m_lastSelectedPosition));

        // check that the file isn't null and setup the context menu
        if (file != null) {
            // add all possible commands to context menu based on
            // the file selected
            setUpLongClickOptions(menu, new ArrayList<>(Arrays.asList(file)));
            // The menu is shown only when the cursor at m_lastSelectedPosition yields a file; the
            // position argument is not read.
            contextMenu.show();
        }
    }

    /**
     * Handles when options are chosen from context menu
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // perform proper action based on option chosen in context menu
        return handleOptionClicked(item, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton) {

        // Connectivity is rechecked on every action-bar tap; without a network, every action,
        // including SORT_BY and superclass actions, is consumed here and only the banner changes.
        serverAvailable = ConnectivityUtils.isNetworkConnected(getActivity());
        if (!serverAvailable) {
            syncIssueView.setVisibility(View.VISIBLE);
            syncIssueView.setText(R.string.sync_no_connection_server_unavailable);
            return true;
        }

        switch (actionButton) {
        case SYNC:
            syncIssueView.setVisibility(View.GONE);
            // Hides the banner, requests a sync for this account and rebuilds the bar, so
            // isActionVisible can swap SYNC for SYNC_CANCEL.
            FileSyncService.requestSync(getActivity(), getAccountId(), true);
            invalidateOptionsMenu();
            return true;

        case SYNC_CANCEL:
            syncIssueView.setVisibility(View.VISIBLE);
            syncIssueView.setText(R.string.file_sync_cancelled);
            // The banner reports the cancellation before cancelSync is called; the bar is then
            // rebuilt from the new sync state.
            FileSyncService.cancelSync(getActivity(), getAccountId());
            invalidateOptionsMenu();
            return true;

        case SYNC_STOP:
            // Stopping all files goes through SyncUtil's confirmation dialog rather than acting
            // directly.
            SyncUtil.showStopSyncAllConfirmDialog(getActivity(), getAccountId());
            invalidateOptionsMenu();
            return true;

        default:
            return super.onOptionsItemSelected(item, actionButton);
        }
    }

    @Override
    protected void addActionBarActions(Menu menu) {
        super.addActionBarActions(menu);

        // Both are added as always-shown buttons, but isActionVisible keeps them exclusive: SYNC
        // needs no active sync and a server, and SYNC_CANCEL needs an active sync.
        addAction(menu, ActionButton.SYNC, MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAction(menu, ActionButton.SYNC_CANCEL, MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAction(menu, ActionButton.SYNC_STOP);
        addAction(menu, ActionButton.SORT_BY);
    }

    @Override
    protected boolean isActionVisible(ActionButton actionButton) {
        // Queried on every menu rebuild, which happens on resume, on load finish and on each sync
        // status change.
        boolean syncActive = FileSyncService.isSyncActive(getActivity(), getAccountId());
        switch (actionButton) {

        case SYNC:
            return !syncActive && serverAvailable;

        case SYNC_CANCEL:
            return syncActive;

        case SYNC_STOP:
            // Stop-all needs at least one listed file and a reachable server.
            return getListAdapter().getItemCount() > 0 && serverAvailable;

        case SORT_BY:
            return true;

        default:
            return super.isActionVisible(actionButton);
        }
    }

    @Override
    public void onRowSingleClicked(int position) {
        // Records the tapped row so getOfflineFile(false) resolves it, then opens the file with
        // ACTION_VIEW.
        m_lastSelectedPosition = position;
        executeExternalActivity(false, Intent.ACTION_VIEW, getString(R.string.action_open));

    }

    /**
     * Call an external activity to open or send a file
     *
     * @param fromActionMode true if multi-select context menu, false otherwise
     * @param action         the action to perform: {@link Intent#ACTION_SEND} or {@link Intent#ACTION_VIEW}
     * @param actionTitle    the user-facing title of the action to be performed
     */
    private void executeExternalActivity(boolean fromActionMode, String action, String actionTitle) {
        // The cursor-backed OfflineFile is also converted to a sync File, and both are passed to
        // SyncUtil.
        OfflineFile offlineFile = getOfflineFile(fromActionMode);
        File file = OfflineFilesProvider.getFileFromOfflineFile(offlineFile);
        SyncUtil.invokeActivityForFile(getActivity(), offlineFile, file, action, actionTitle);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Selects all columns of the rows whose account id matches getAccountId(), ordered by the
        // SQL that InternalFilesContentProvider derives from the current sort; the id and Bundle
        // arguments are unused because there is only loader 0.
        return new CursorLoader(getActivity(), InternalFilesContentProvider.getDirectoryUri(), null,
                OfflineFilesTable.ACCOUNT_ID_SELECTION, new String[] { getAccountId() },
                InternalFilesContentProvider.getOrderBy((OrderByParam) sortHandler.getSort()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // The menu is rebuilt because SYNC_STOP depends on the item count of the new cursor.
        getSyncListAdapter().swapCursor(cursor);
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's reference to the old cursor when the loader resets, before that
        // cursor is closed.
        getSyncListAdapter().swapCursor(null);
    }

    @Override
    public void onStatusChanged(int which) {
        // The sync framework calls this outside the UI thread, so the menu rebuild is posted to
        // it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    // returns the OfflineFile the mActionMode is working on, if available
    private OfflineFile getOfflineFile(boolean fromActionMode) {
        // In action mode the first selected position wins, e.g. selections [4, 1] give row 4; with
        // no selection or outside action mode, the last tapped row is used. Returns null when the
        // adapter gives no cursor.
        List<Integer> selectedItems = getListAdapter().getSelectedItems();
        Cursor c = null;
        if (fromActionMode && selectedItems.size() > 0) {
            c = (Cursor) getListAdapter().getItem(selectedItems.get(0));
        } else {
            c = (Cursor) getListAdapter().getItem(m_lastSelectedPosition);
        }
        return (c != null ? OfflineFilesProvider.instance(c) : null);
    }

    /**
     * Returns the ids of all files currently selected in the client
     *
     * @param fromActionMode true if multi-select context menu, false otherwise
     * @return checked ids not null
     */
    private List<String> getCheckedIds(boolean fromActionMode) {
        // In action mode, one id per selected position in selection order, e.g. positions 2 and 5
        // give two ids; otherwise a one-element list from the last tapped row.
        List<String> checkedIds;
        if (fromActionMode) {
            List<Integer> selectedItems = getListAdapter().getSelectedItems();
            checkedIds = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                checkedIds.add(OfflineFilesProvider.getId((Cursor) getListAdapter().getItem(selectedItems.get(i))));
            }
        } else {
            OfflineFile offlineFile = getOfflineFile(fromActionMode);
            checkedIds = new ArrayList<>(1);
            checkedIds.add(offlineFile.getId());
        }

        return checkedIds;
    }

    /**
     * Applies the same selection rules as getCheckedIds but returns OfflineFile objects, which
     * setUpLongClickOptions needs to check local existence.
     */
    private List<OfflineFile> getCheckedOfflineFiles(boolean fromActionMode) {
        List<OfflineFile> checkedIds = new ArrayList<>();
        if (fromActionMode) {
            List<Integer> selectedItems = getListAdapter().getSelectedItems();
            for (int i = 0; i < selectedItems.size(); i++) {
                checkedIds.add(OfflineFilesProvider.instance((Cursor) getListAdapter().getItem(selectedItems.get(i))));
            }
        } else {
            checkedIds.add(getOfflineFile(fromActionMode));
        }

        return checkedIds;
    }

    /**
     * Handles the resync of one file or of selected files in the checkbox list
     *
     * @param fromActionMode true if multi-select context menu, false otherwise
     */
    private void handleResync(boolean fromActionMode) {
        // Retrieve the list of all ids currently checked
        List<String> collabIds = getCheckedIds(fromActionMode);
        // All chosen ids go to FileSyncService in one request for this account.
        FileSyncService.startResyncFiles(getActivity(), getAccountId(), collabIds);
    }

    /**
     * Handles stop syncing single or multiple files.
     *
     * @param fromActionMode true if multiple files selected, false otherwise
     */
    private void handleStopSync(boolean fromActionMode) {
        List<String> collabIds = getCheckedIds(fromActionMode);
        // More than one id selects the plural message with the count, e.g. 3 ids give the
        // multiple-items text with 3; one id names the file from getOfflineFile. The dialog
        // carries out the stop.
        String message = (collabIds.size() > 1) ? getString(R.string.confirmation_stop_syncing_multiple, collabIds.size())
                : getString(R.string.confirmation_stop_syncing_item, getOfflineFile(fromActionMode).getName());

        SyncUtil.showStopSyncConfirmDialog(getActivity(), message, getAccountId(), collabIds);
    }

    /**
     * Opens the details screen for the offline file.
     *
     * @param fromActionMode is called from action mode
     */
    private void showItemProperties(boolean fromActionMode) {
        OfflineFile offlineFile = getOfflineFile(fromActionMode);
        String offlineThumbnailUri = offlineFile.getThumbnailUri();
        File file = OfflineFilesProvider.getFileFromOfflineFile(offlineFile);
        Uri thumbnailUri = null;
        // Files without a stored thumbnail pass a null Uri into the details intent.
        if (offlineThumbnailUri != null) {
            thumbnailUri = Uri.parse(offlineThumbnailUri);
        }

        startActivity(SyncItemDetailsActivity.buildSyncItemDetailsIntent(getActivity(), file, thumbnailUri));
    }

    /**
     * Sets the appropriate menu options. If more than one item is checked, then properties, send and
     * open are hidden. If only one item is checked, then properties is shown and send and open are
     * shown only if the file exists locally. Resync and stop sync are shown if the server is available.
     *
     * @return always true
     */
    private boolean setUpLongClickOptions(Menu menu, List<OfflineFile> checkedOfflineFiles) {
        // With zero files neither branch runs, so properties, send and open keep the visibility
        // they had; resync and stop-sync always follow serverAvailable.
        if (checkedOfflineFiles.size() > 1) {
            MenuUtil.setVisible(menu, R.id.athena_id_action_properties, false);
            MenuUtil.setVisible(menu, R.id.athena_id_action_send, false);
            MenuUtil.setVisible(menu, R.id.athena_id_action_open, false);
        } else if (checkedOfflineFiles.size() == 1) {
            MenuUtil.setVisible(menu, R.id.athena_id_action_properties, true);
            boolean fileExists = SyncUtil.checkFileExists(checkedOfflineFiles.get(0));
            MenuUtil.setVisible(menu, R.id.athena_id_action_send, fileExists);
            MenuUtil.setVisible(menu, R.id.athena_id_action_open, fileExists);
        }

        MenuUtil.setVisible(menu, R.id.athena_id_action_resync, serverAvailable);
        MenuUtil.setVisible(menu, R.id.athena_id_action_stop_sync, serverAvailable);

        // Returning true tells the action mode that the menu was updated.
        return true;
    }

    /**
     * Perform operation based on option selected
     *
     * @param operation       is the MenuItem to handle
     * @param fromActionMode true if selected file(s) from long click context menu
     */
    private boolean handleOptionClicked(MenuItem operation, boolean fromActionMode) {
        // Item ids matching no branch fall through and still return true, so every click counts as
        // handled.
        if (operation.getItemId() == R.id.athena_id_action_send) {
            // send file with external applications
            executeExternalActivity(fromActionMode, Intent.ACTION_SEND, getString(R.string.action_send));
        } else if (operation.getItemId() == R.id.athena_id_action_open) {
            executeExternalActivity(fromActionMode, Intent.ACTION_VIEW, getString(R.string.action_open));
        } else if (operation.getItemId() == R.id.athena_id_action_resync) {
            handleResync(fromActionMode);
        } else if (operation.getItemId() == R.id.athena_id_action_stop_sync) {
            handleStopSync(fromActionMode);
        } else if (operation.getItemId() == R.id.athena_id_action_properties) {
            showItemProperties(fromActionMode);
        }
        return true;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.navigation_and_screen_title_sync;
    }

    @Override
    protected int[] getActionModeMenuIds() {
        // The same menu resource serves both action mode and the row context menu, so
        // setUpLongClickOptions and handleOptionClicked serve both.
        return new int[] { R.menu.docs_sync_file_listing_context_menu };
    }

    @Override
    protected int[] getRowContextMenuIds() {
        return new int[] { R.menu.docs_sync_file_listing_context_menu };
    }

    /**
     * Action mode handler for multi-selection of synced files
     */
    private class ActionModeCallback extends AbstractRecyclerViewActionModeHandler {

        ActionModeCallback(DocsBaseActivity activity, int[] menuIds) {
            super(activity, menuIds);
        }

        @Override
        protected AbstractSelectableRecyclerViewAdapter getRecyclerViewAdapter() {
            // Gives the base handler the list's adapter so it can track the selection.
            return getListAdapter();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Runs each time the action mode is prepared, so the options follow the current
            // selection count.
            List<OfflineFile> checkedIds = getCheckedOfflineFiles(true);
            return setUpLongClickOptions(menu, checkedIds);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The action mode is finished after any item, handled or not, so one action ends
            // multi-select.
            boolean clickHandled = handleOptionClicked(item, true);
            // finish the action mode to close it
            mode.finish();
            return clickHandled;
        }
    }

    protected String getSortPrefKey() {
        return SYNC_SORT_PREF_KEY;
    }
}

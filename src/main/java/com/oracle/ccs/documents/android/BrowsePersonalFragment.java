/*
 * Shows the top of the user's document listing under one of three filters (all files, owned by me,
 * shared with me). Each filter maps to a folder alias, and the alias with the account id forms the
 * parent resource id that the folder list manager loads. The filter is chosen from the fragment
 * arguments in onCreate and can change later through handleFilterChanged, which clears the cached
 * parent id and rebuilds the data manager. Every resume may start a background sync, limited to
 * one every five minutes. Coach marks are worked out each time items arrive on the bus, or
 * replayed from saved state on the first resume after the activity is created, and stored
 * preference flags decide whether each set still shows.
 */
package com.oracle.ccs.documents.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.coachmark.CenterTarget;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.RecyclerViewListTarget;
import com.oracle.ccs.documents.android.coachmark.ScreenCornerTarget;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.coachmark.ViewTarget;
import com.oracle.ccs.documents.android.folder.AbstractDOCSAdditiveItemListFragment;
import com.oracle.ccs.documents.android.folder.BrowseFilterAdapter.BrowseFilter;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.FolderItemListManager;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedEvent;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Implements CoachMarkSupportCallback so the coach mark manager can reach the hosting activity,
 * and so dismissing the marks resets the pending coach mark state held here.
 */
public final class BrowsePersonalFragment extends AbstractDOCSAdditiveItemListFragment implements CoachMarkSupportCallback {

    /**
     * Saved-state keys. The navigation index is always written, but the three coach mark keys are
     * written only when some coach mark set was pending at save time, and onActivityCreated reads
     * them back.
     */
    private final static String EXTRA_SELECTED_NAVIGATION_INDEX = "athena.browse.selectedNavigationIndex";
    private final static String EXTRA_DISPLAY_MAIN_COACH_MARKS = "athena.browse.display.main.coachMarks";
    private final static String EXTRA_DISPLAY_CONTENTS_COACH_MARKS = "athena.browse.display.contents.coachMarks";
    private final static String EXTRA_NUM_ROWS_COACH_MARKS = "athena.browse.coachMarks.numRows";

    /**
     * Filter ids are view resource ids. FilterType stores them, and getFilterTypeFromId maps an
     * incoming id back to its constant.
     */
    public static int FILTER_ALL_FILES = R.id.documents_filter_all;

    private static int FILTER_OWNED_BY_ME = R.id.documents_filter_owned_by_me;

    private static int FILTER_SHARED_WITH_ME = R.id.documents_filter_shared_with_me;

    /**
     * Argument key written by newInstance and read in onCreate, so the chosen filter survives
     * fragment recreation.
     */
    private static final String EXTRA_SELECTED_FILTER = "athena.browse.selectedFilter";

    /**
     * Static, so it is built on the first getFilters call and then shared by every instance.
     */
    private static List<ListViewFilter> m_filters = null;

    /**
     * An id that matches no FilterType is still stored; onCreate then records it in
     * m_fragmentFilterId but leaves m_filter at ALL.
     */
    public static BrowsePersonalFragment newInstance(final int filter) {
        final BrowsePersonalFragment fragment = new BrowsePersonalFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_SELECTED_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built lazily by getParentResourceId and reset to null on each filter change, so the next
     * call rebuilds it from the new alias.
     */
    private ResourceId parentResourceId;

    public enum FilterType implements BrowseFilter {

        ALL(FILTER_ALL_FILES, "@cloudHome", R.string.browse_tab_option_all_files),
        YOURS(FILTER_OWNED_BY_ME, "@me", R.string.browse_tab_option_owned_by_you),
        SHARED_WITH_YOU(FILTER_SHARED_WITH_ME, "@sharedWithMe", R.string.browse_tab_option_shared_with_you);

        private final int id;
        private final String folderAlias;
        @StringRes
        private final int label;

        private FilterType(int id, String folderAlias, @StringRes int label) {
            this.id = id;
            this.folderAlias = folderAlias;
            this.label = label;
        }

        @Override
        public String getFolderAlias() {
            return this.folderAlias;
        }

        /**
         * Widens the int resource id to long. getFilters casts it back to int, and the int
         * comparisons elsewhere widen the other side.
         */
        @Override
        public long getId() {
            return this.id;
        }

        @Override
        public int getLabel() {
            return this.label;
        }

    }

    /**
     * Stays ALL until onCreate finds a known filter in the arguments or a filter change replaces
     * it.
     */
    private BrowseFilter m_filter = FilterType.ALL;

    public BrowsePersonalFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args != null && args.containsKey(EXTRA_SELECTED_FILTER)) {
            this.m_fragmentFilterId = this.getArguments().getInt(EXTRA_SELECTED_FILTER);
            BrowseFilter browseFilter = this.getFilterTypeFromId(this.m_fragmentFilterId);
            if (browseFilter != null)
                this.m_filter = browseFilter;
        }
        // The filter is resolved before super.onCreate runs, so the base class's creation step
        // already sees the chosen filter instead of the default.
        super.onCreate(savedInstanceState);
    }

    /*
     * --- Coach Mark stuff ---
     */
    // coach marks to display at next resume
    private boolean activityNewlyCreated = false;
    /**
     * Coach mark sets waiting to be shown, and the row count they were worked out for. They are
     * filled when items arrive or when saved state is restored, and cleared by
     * onCoachMarksDismissed, which sets the row count to -1.
     */
    private boolean showMainCoachMarks = false;
    private boolean showContentsCoachMarks = false;
    private int coachMarkNumRows;

    @Override
    public void onResume() {
        super.onResume();
        // display the coach marks pending since the activity was created
        if (activityNewlyCreated) {
            // The flag is cleared afterwards so that later resumes, for example after returning
            // from a child folder, do not show the marks again.
            this.displayCoachMarks(showMainCoachMarks, showContentsCoachMarks, coachMarkNumRows);
            activityNewlyCreated = false;
        }

        // Runs on every resume; requestSync itself skips the request when a sync is already
        // running or the last one is recent.
        this.requestSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final FragmentActivity activity = getActivity();

        outState.putInt(EXTRA_SELECTED_NAVIGATION_INDEX, getSupportActionBar().getSelectedNavigationIndex());
        // save shown flags into outBundle
        if (showMainCoachMarks || showContentsCoachMarks) {
            // Saves the stored preference values rather than the fields, defaulting to true when a
            // key is absent. A set whose preference has been set to false is therefore not
            // replayed after recreation.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean showMain = prefs.getBoolean(getCoachMarkPreferenceKeyMain(), true);
            boolean showContents = prefs.getBoolean(getCoachMarkPreferenceKeyContents(), true);
            outState.putBoolean(EXTRA_DISPLAY_MAIN_COACH_MARKS, showMain);
            outState.putBoolean(EXTRA_DISPLAY_CONTENTS_COACH_MARKS, showContents);
            outState.putInt(EXTRA_NUM_ROWS_COACH_MARKS, coachMarkNumRows);
        }
    }

    /*
     * --- Data management foo ---
     */

    private final Object eventHandler = new Object() {
        // Registered in the instance initializer, so it handles every retrieval from construction
        // on. Each event recomputes the coach marks. The first retrieval after the application
        // starts logs the time elapsed since its start time, then clears the flag so this is
        // logged only once.
        @Subscribe
        public void onItemRetrievedEvent(final ItemsRetrievedEvent event) {
            displayCoachMarksAfterItemsRetrieved();

            // log first retrieval
            if (((BaseApplication) getActivity().getApplication()).firstItemRetrieval) {
                final long duration = System.currentTimeMillis() - ((BaseApplication) getActivity().getApplication()).m_startTime;
                LogUtil.PERF_LOGGER.log(Level.INFO, "Documents initialization took  {0} ms", duration);

                ((BaseApplication) getActivity().getApplication()).firstItemRetrieval = false;
            }
        }
    };

    {
        // The anonymous object is what gets registered; Otto looks for @Subscribe methods on the
        // registered object's class.
        scopedBus.register(eventHandler);
    }

    @Override
    public AbstractItemListManager onCreateListDataManager() {
        // Uses getParentResourceId, so the manager loads the current filter's root, and passes
        // along the request context.
        final FolderItemListManager folderItemListManager = new FolderItemListManager(getActivity(), getParentResourceId());
        folderItemListManager.setRequestContext(requestContext);
        return folderItemListManager;
    }

    @Override
    protected ResourceId getParentResourceId() {
        // For example, SHARED_WITH_YOU yields ResourceId(accountId, "@sharedWithMe"). The value is
        // cached until onFilterChanged nulls it.
        if (parentResourceId == null) {
            //This may be @me in some cases but here also we want just the default view
            this.parentResourceId = new ResourceId(getAccountId(), m_filter.getFolderAlias());
        }
        return this.parentResourceId;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore the coach mark state
        if (savedInstanceState != null) {
            // Bundle.getBoolean returns false and getInt returns 0 when a key is absent, which
            // happens when no set was pending at save time. Nothing is then replayed.
            this.showMainCoachMarks = savedInstanceState.getBoolean(EXTRA_DISPLAY_MAIN_COACH_MARKS);
            this.showContentsCoachMarks = savedInstanceState.getBoolean(EXTRA_DISPLAY_CONTENTS_COACH_MARKS);
            this.coachMarkNumRows = savedInstanceState.getInt(EXTRA_NUM_ROWS_COACH_MARKS);
        }
        // coach marks are displayed on the next resume
        activityNewlyCreated = true;
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        final ItemListAdapter adapter = super.onCreateItemListAdapter();
        // The no-network and server-unreachable messages share one format string and differ only
        // in the reason inserted into it.
        adapter.setNoItemsImage(R.drawable.boilerplate_no_documents);
        this.setNoItemsString(adapter);
        adapter.setNoNetworkString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string
                .no_connection_no_internet)));
        adapter.setServerUnreachableString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string
                .no_connection_server_unavailable)));
        return adapter;
    }

    private void setNoItemsString(AbstractRecyclerViewAdapter adapter) {
        final String noItems;
        // Keyed off m_fragmentFilterId, not m_filter. The shared view omits the create hint, in
        // line with canCreateFolder returning false for it.
        if (m_fragmentFilterId == FilterType.SHARED_WITH_YOU.getId()) {
            noItems = getString(R.string.no_items_shared_with_you);
        } else {
            noItems = getString(R.string.boilerplate_no_files_or_folders) + getString(R.string.no_items_create_hint);
        }
        adapter.setNoItemsString(noItems);
    }

    @Override
    protected boolean canCreateFolder() {
        // Also decides, together with canCreateFile, whether the add-button coach mark points at
        // the visible button or at the screen corner.
        return m_fragmentFilterId != FilterType.SHARED_WITH_YOU.getId();
    }

    @Override
    protected Folder getCreateTargetFolder() {
        //In this case we really do want to have the actual folder info, not just a resource id
        return new Folder(getAccountId(), m_filter.getFolderAlias());
    }

    /**
     * Requests to sync an account, but only if the account was not synced in the previous 5 minutes.
     */
    @SuppressWarnings("boxing")
    private void requestSync() {
        FileSyncService.log("requestSync");

        // Nothing is requested when there is no last-accessed account or when a sync is already
        // running for its account.
        final ConnectionProfile profile = ServerAccountManager.getLastAccessedAccount();
        if (null != profile && !FileSyncService.isSyncActive(getActivity(), profile.getDOCSAccountId())) {

            final long currentTime = System.currentTimeMillis();
            final long lastSyncTime = profile.getLastSyncTime();

            // A last sync time of -1 means no sync has happened yet. Otherwise the interval is
            // 5*60*1000 = 300000 ms, so with a last sync at 1,000,000 a sync is requested only
            // once the current time exceeds 1,300,000.
            boolean needsSync = false;
            if (lastSyncTime == -1) {
                // app never synced
                needsSync = true;
            } else {
                // refresh interval passed
                needsSync = currentTime > lastSyncTime + 5 * 60 * 1000;
            }

            if (needsSync) {

                if (lastSyncTime == -1) {
                    FileSyncService.log("NEVER synced, sync now...");
                } else {
                    FileSyncService.log("Auto sync - refresh internal passed");
                }

                FileSyncService.requestSync(getActivity(), profile.getDOCSAccountId(), false);

            }
        }
    }

    /*
     * --- FolderEvents ---
     */

    @Override
    protected void showFolderFromList(Folder folder) {
        // The breadcrumb list starts with the current root, given a readable name, so the child
        // screen can show a path back. The request context and the current list view mode are
        // passed on so the child listing behaves the same way.
        ArrayList<Folder> parentFolders = new ArrayList<Folder>();
        //Add the selected root folder with its display name, as it is addressed by its alias
        Folder selectedRootFolder = new Folder(getAccountId(), getParentResourceId().id);
        selectedRootFolder.setName(getString(R.string.navigation_files));
        parentFolders.add(selectedRootFolder);

        final Intent restoreIntent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(getActivity(), folder, parentFolders, requestContext, this.getListAdapter().getListViewMode());
        this.getBaseActivity().slideInNewActivity(restoreIntent);
    }

    /*
     * --- Filtering stuff ---
     */

    public static List<ListViewFilter> getFilters() {
        // Lazily fills the static list in the order ALL, YOURS, SHARED_WITH_YOU, casting each long
        // id back to int for ListViewFilter.
        if (null == m_filters) {
            m_filters = new ArrayList<ListViewFilter>();
            m_filters.add(new ListViewFilter((int) FilterType.ALL.getId(), FilterType.ALL.getLabel()));
            m_filters.add(new ListViewFilter((int) FilterType.YOURS.getId(), FilterType.YOURS.getLabel()));
            m_filters.add(new ListViewFilter((int) FilterType.SHARED_WITH_YOU.getId(), FilterType.SHARED_WITH_YOU.getLabel()));
        }
        return m_filters;
    }

    @Override
    public boolean handleFilterChanged(int filterId) {
        // The base class gets the first chance. Only an id it did not handle is matched against
        // FilterType, and an unknown id returns the base result.
        boolean filterChanged = super.handleFilterChanged(filterId);
        if (!filterChanged) {
            BrowseFilter browseFilter = this.getFilterTypeFromId(filterId);
            if (browseFilter != null) {
                onFilterChanged(browseFilter);
                return true;
            }

        }
        return filterChanged;
    }

    /**
     * Returns null for an id matching no constant, and callers then keep the current filter.
     */
    private BrowseFilter getFilterTypeFromId(int filterId) {
        BrowseFilter browseFilter = null;
        if (filterId == FilterType.ALL.getId()) {
            browseFilter = FilterType.ALL;
        } else if (filterId == FilterType.YOURS.getId()) {
            browseFilter = FilterType.YOURS;
        } else if (filterId == FilterType.SHARED_WITH_YOU.getId()) {
            browseFilter = FilterType.SHARED_WITH_YOU;
        }
        return browseFilter;
    }

    private void onFilterChanged(BrowseFilter browseFilter) {

        m_filter = browseFilter;

        // Must come before recreateListDataManager; otherwise onCreateListDataManager would reuse
        // the previous filter's cached root.
        parentResourceId = null;
        this.setNoItemsString(this.getListAdapter());

        reloadSortPreference();

        invalidateOptionsMenu();

        recreateListDataManager();
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_documents;
    }

    /**
     * Callback to get called once items were retrieved.
     */
    private void displayCoachMarksAfterItemsRetrieved() {
        //Since we are now loaded, we can check on the number of entries

        //isEmpty: Don't display the set of coach marks related to rows that include the "more" icon
        coachMarkNumRows = this.getDataManager().size();

        // Missing preferences count as true, so both sets show until a stored false turns them
        // off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        showMainCoachMarks = prefs.getBoolean(getCoachMarkPreferenceKeyMain(), true);
        // Row-related marks need at least one row. For example, with 0 rows only the main set can
        // show.
        showContentsCoachMarks = prefs.getBoolean(getCoachMarkPreferenceKeyContents(), true) && coachMarkNumRows > 0;

        displayCoachMarks(showMainCoachMarks, showContentsCoachMarks, coachMarkNumRows);

    }

    /**
     * Displays the main and row-related coach marks.
     *
     * @param showMainCoachMarks     true, if main coach marks should be shown.
     * @param showContentsCoachMarks true, if rows-related coach marks should be shown.
     * @param coachMarkNumRows       the number of rows to display the row-related coach marks for.
     */
    private void displayCoachMarks(final boolean showMainCoachMarks, final boolean showContentsCoachMarks, final int coachMarkNumRows) {

        // Nothing is built when coach marks are globally disabled or when neither set is pending.
        // Both callers pass the field values, which the target builders also read.
        final boolean displayCoachMarks = !CoachMarkManager.isDisabled() && (showMainCoachMarks || showContentsCoachMarks);
        if (displayCoachMarks) {
            final CoachMarkManager coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);

            final List<Target> mainTargets = getCoachMarkTargetsMain();
            final List<Target> rowTargets = getCoachMarkTargetsRow(coachMarkNumRows);

            // Skipping is allowed for the main set only when no row set follows it. For example,
            // with contents pending and 3 rows, row targets exist and this is false.
            final boolean allowSkipMain = !showContentsCoachMarks || rowTargets.size() < 1;

            if (showMainCoachMarks) {
                coachMarkManager.addCoachMarkContainerView(allowSkipMain, mainTargets, getCoachMarkPreferenceKeyMain());
            }
            // Row targets exist only when the contents flag is set and rows > 0, so this also
            // covers the case where the main set shows alone.
            if (rowTargets.size() > 0) {
                coachMarkManager.addCoachMarkContainerView(true, rowTargets, getCoachMarkPreferenceKeyContents());
            }
            coachMarkManager.displayCoachMarks();
        }
    }

    /**
     * Gets the preference key to store whether to suppress main coach marks.
     */
    private String getCoachMarkPreferenceKeyMain() {
        // Passed to CoachMarkManager with the main set, and read here with a default of true.
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_BROWSE_MAIN_TUTORIAL.getId();
    }

    /**
     * Gets the preference key to store whether to suppress content-row coach marks.
     */
    private String getCoachMarkPreferenceKeyContents() {
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_BROWSE_CONTENTS_TUTORIAL.getId();
    }

    /**
     * Gets a list containing main tutorial coach mark targets.
     */
    private List<Target> getCoachMarkTargetsMain() {
        final List<Target> result = new ArrayList<Target>();
        if (this.showMainCoachMarks) {

            Target mainTarget;
            // When the button is hidden, the mark points at the bottom-right corner where it would
            // sit. With a hypothetical 56 px size and 16 px margin, the edge offset is 72 and the
            // second value is 28.
            final boolean fabVisible = this.canCreateFolder() || this.canCreateFile();
            if (fabVisible) {
                final String coachMarkTextFolderAdd = getString(R.string.coach_marks_folder_listing_add_icon_visible);
                mainTarget = new ViewTarget(coachMarkTextFolderAdd, fabHandler.getFAB(), ViewTarget.CoachMarkLocationEnum.TOP_MIDDLE_OF_VIEW);
            } else {
                final float fabSize = this.getResources().getDimension(R.dimen.md_fab_size);
                final float fabEdgeOffset = fabSize + this.getResources().getDimension(R.dimen.md_fab_margin);
                final String coachMarkTextFolderAdd = getString(R.string.coach_marks_folder_listing_add_icon_missing);
                mainTarget = new ScreenCornerTarget(coachMarkTextFolderAdd, ScreenCornerTarget.ScreenLocationEnum.BOTTOM_RIGHT,
                        Math.round(fabEdgeOffset), Math.round(fabSize / 2));
            }

            result.add(mainTarget);
        }
        return result;
    }

    /**
     * Gets a list containing row-related coach marks.
     *
     * @param coachMarkNumRows the number of rows to display the row-related coach marks for.
     * @return the list of targets to display coach marks for.
     */
    private List<Target> getCoachMarkTargetsRow(final int coachMarkNumRows) {
        final List<Target> result = new ArrayList<Target>();
        if (this.showContentsCoachMarks && coachMarkNumRows > 0) {

            // In right-to-left layouts each left/right placement below is mirrored.
            final boolean layoutLTR = this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
            // Points at the second row (index 1) when there are several rows, and at the only row
            // otherwise. For example, 1 row uses index 0 with text below it, and 5 rows use index
            // 1 with text above it.
            final int viewPosition = coachMarkNumRows != 1 ? 1 : 0;

            // coach mark - tapping on thumbnail
            ViewTarget.CoachMarkLocationEnum coachMarkTextLocationEnum;
            String coachMarkTextThumbnailMain;
            // coach mark - general target - generic information vs. showing actual row position in list - show specific info if not empty
            Target coachMarkRowTarget;
            ViewTarget thumbnailTarget;
            ViewTarget moreIconTarget;

            // specific handling for one row
            if (coachMarkNumRows == 1) {
                // bottom row
                coachMarkTextLocationEnum = layoutLTR ? ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW;
            } else {
                // top row
                coachMarkTextLocationEnum = layoutLTR ? ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.TOP_RIGHT_OF_VIEW;
            }

            coachMarkTextThumbnailMain = getString(R.string.coach_marks_listings_thumbnail);
            thumbnailTarget = new RecyclerViewListTarget(coachMarkTextThumbnailMain, this.listView, viewPosition, coachMarkTextLocationEnum,
                    this.getListAdapter());

            // coach mark - tapping on more icon
            if (coachMarkNumRows == 1) {
                // bottom row
                coachMarkTextLocationEnum = layoutLTR ? ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW;
            } else {
                // top row
                coachMarkTextLocationEnum = layoutLTR ? ViewTarget.CoachMarkLocationEnum.TOP_RIGHT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW;
            }

            final String coachMarkText = getString(R.string.coach_marks_folder_listing_more_icon);
            moreIconTarget = new RecyclerViewListTarget(coachMarkText, this.listView, viewPosition, coachMarkTextLocationEnum, this.getListAdapter());
            moreIconTarget.setClearTarget(true);

            // With more than one row, the row mark points at an actual row. With exactly one row,
            // generic text centred on the screen is shown instead.
            if (coachMarkNumRows > 1) {
                coachMarkRowTarget = new RecyclerViewListTarget(getString(R.string.coach_marks_folder_listing_row), this.listView, viewPosition, ViewTarget.CoachMarkLocationEnum.BOTTOM_MIDDLE_OF_VIEW, this.getListAdapter());
            } else {
                // single row - show the generic text instead
                coachMarkRowTarget = new CenterTarget(getString(R.string.coach_marks_folder_listing_row_general), 1.5f);
            }

            // Added in the order thumbnail, more icon, then row.
            result.add(thumbnailTarget);
            result.add(moreIconTarget);
            result.add(coachMarkRowTarget);
        }
        return result;
    }

    @Override
    public void onCoachMarksDismissed() {
        // Clearing these means onSaveInstanceState saves nothing for coach marks; -1 marks the row
        // count as no longer valid.
        this.showMainCoachMarks = false;
        this.showContentsCoachMarks = false;
        this.coachMarkNumRows = -1;
    }

    @Override
    public Activity getCoachMarkActivity() {
        return this.getActivity();
    }

    @Override
    public boolean getCheckSharedAndOwner() {
        return true;
    }

}

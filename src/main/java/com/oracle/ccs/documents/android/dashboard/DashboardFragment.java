/*
 * Shows a grid dashboard of tiles: approval and workflow task counts, flags or mentions, quick
 * links to favourites, and document quota. The static DASHBOARD_ITEMS array chooses the tiles and
 * their order, and populateDashboardItems turns it into the adapter's data set with section
 * headers added. onResume and refreshDashboard start the fetches. Approvals use an RxJava Single,
 * workflow tasks use DataWorkflowTasks callbacks, and flags, mentions and quota use sync tasks
 * kept in asyncTaskList. Sync task results come back as bus events to EventHandler, which updates
 * the tile and drops the task from the list. The swipe spinner stops once no sync task is pending
 * and the approvals flag is clear.
 */
package com.oracle.ccs.documents.android.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oracle.ccs.documents.android.DocsBaseFragment;
import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.ar.approvals.ApprovalsActivity;
import com.oracle.ccs.documents.android.ar.workflow.DataWorkflowTasks;
import com.oracle.ccs.documents.android.ar.workflow.WorkflowTasksActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.users.InviteUserActivity;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.conversation.ConversationListCursorActivity;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.flags.FlagsListActivity;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.mentions.list.HasNewMentionsRetrievedEvent;
import com.oracle.ccs.mobile.android.mentions.list.HasNewMentionsTask;
import com.oracle.ccs.mobile.android.mentions.list.MarkAllMentionsReadTask;
import com.oracle.ccs.mobile.android.mentions.list.MentionsListActivity;
import com.oracle.ccs.mobile.android.mentions.list.MentionsMarkedAsReadEvent;
import com.oracle.ccs.mobile.android.navigation.async.FlagCountRetrievedEvent;
import com.oracle.ccs.mobile.android.navigation.async.FlagCountTask;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetContentItemsInReviewTotalCount;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

/**
 * Dashboard provides a simple way for the user to see information on any outstanding flags, approvals or Quicklinks.
 */
public final class DashboardFragment extends DocsBaseFragment implements DashboardListAdapter.ItemClickListener {

    /**
     * The messaging handler for this fragment
     */
    private final class EventHandler {

        /**
         * Maps the failed task's callback id to its task class so that task leaves asyncTaskList
         * and the spinner can stop; ids not matched here are ignored and leave the list unchanged.
         */
        @Subscribe
        public void onSyncAsyncTaskFailure(SyncAsyncTaskFailure event) {
            int taskId = event.getTaskId();
            if (taskId == R.id.osn_callback_id_asynctask_get_quota) {
                removeTaskAndUpdateSwipeRefreshingLayout(GetQuotaInfoTask.class);
            } else if (taskId == R.id.osn_callback_id_asynctask_get_flag_count) {
                removeTaskAndUpdateSwipeRefreshingLayout(FlagCountTask.class);
            } else if (taskId == R.id.osn_callback_id_asynctask_get_has_new_mentions) {
                removeTaskAndUpdateSwipeRefreshingLayout(HasNewMentionsTask.class);
			}
		}

		/**
		 * A retrieved flag count first redraws the flags tile from the application-wide count,
		 * then releases the pending FlagCountTask.
		 */
		@Subscribe
		public void onFlagCountRetrievedEvent(FlagCountRetrievedEvent event) {
			// And update the tile with the new number of flags
			updateFlagCount();
			removeTaskAndUpdateSwipeRefreshingLayout(FlagCountTask.class);
		}

        /**
         * Quota results arrive as a QuotaInfo posted on the bus rather than a wrapper event; the
         * tile is only redrawn if the values differ.
         */
        @Subscribe
        public void onQuotaInfoObtained(QuotaInfo quotaInfo) {
            updateQuotaTile(quotaInfo);
            removeTaskAndUpdateSwipeRefreshingLayout(GetQuotaInfoTask.class);
        }

        /**
         * The new-mentions state is read back from CloudDocumentsApplication inside
         * updateMentionsTile, not from the event itself.
         */
        @Subscribe
        public void onHasNewMentionsRetrievedEvent(HasNewMentionsRetrievedEvent event) {
            updateMentionsTile();
            removeTaskAndUpdateSwipeRefreshingLayout(HasNewMentionsTask.class);
		}

		/**
		 * No task is removed here because MarkAllMentionsReadTask, started from onItemClick, is
		 * never added to asyncTaskList.
		 */
		@Subscribe
		public void onMentionsMarkedAsReadEvent(MentionsMarkedAsReadEvent event) {
			updateMentionsTile();
		}

	}

	// Set to true if you would like to see the test action in the actionbar
	private static boolean TEST_ACTION = false;

	/**
	 * Prepended to every message written by log().
	 */
	public static String LOG_PREFIX = "[Approvals] ";

	// Our preferences cache
	static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();

	/**
	 * Used both for log() output and for warnings and errors that are written regardless of the
	 * verbose preference.
	 */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	// The tiles that will be shown in the dashboard
	public static final DashboardItem APPROVALS_TILE = new DashboardItem(R.id.dashboard_approvals, R.string.dashboard_approvals,
			R.drawable.ic_ico_dashboard_approvals_drawable, AbstractDashboardItem.Type.APPROVALS);

    /**
     * Count tile for workflow tasks; it is only added to the data set when
     * displayWorkflowTasksTile is true.
     */
    public static final DashboardItem WORKFLOW_TASKS_TILE = new DashboardItem(R.id.dashboard_workflow_tasks, R.string.dashboard_workflow_tasks,
        R.drawable.ic_ico_dashboard_workflows_drawable, AbstractDashboardItem.Type.WORKFLOW_TASKS);

	public static final DashboardItem FLAGS_TILE = new DashboardItem(R.id.dashboard_flags, R.string.dashboard_flags, R.drawable.ic_ico_dashboard_flags_drawable, AbstractDashboardItem.Type.FLAGS);

	/**
	 * The mentions tile carries a has-new flag rather than a numeric count.
	 */
	public static final DashboardItemMentions MENTIONS_TILE = new DashboardItemMentions(R.id.dashboard_mentions, R.string.dashboard_mentions, R.drawable.ic_ico_dashboard_mentions_drawable);

    /**
     * Quick-link tiles open filtered lists; populateDashboardItems places a header before
     * FAVORITE_DOCS, so the two quick links form one section.
     */
    public static final DashboardItemQuickLink FAVORITE_DOCS_TILE = new DashboardItemQuickLink(R.id.dashboard_favorite_docs,
            R.string.dashboard_favorite_docs, R.drawable.ic_ico_documents, AbstractDashboardItem.Type.FAVORITE_DOCS);

    public static final DashboardItemQuickLink FAVORITE_CONVERSATIONS_TILE = new DashboardItemQuickLink(R.id.dashboard_favorite_conversations,
            R.string.dashboard_favorite_conversations, R.drawable.ic_ico_forum, AbstractDashboardItem.Type.FAVORITE_CONVERSATIONS);

    /**
     * The quota tile spans the full grid width and is preceded by its own header.
     */
    public static final DashboardItemQuota QUOTA_TILE = new DashboardItemQuota(R.id.dashboard_docs_quota, R.string.dashboard_header_quota);

    /**
     * Shared by every instance and reassigned by setDashboardItems; its order is the tile order on
     * screen.
     */
    public static AbstractDashboardItem[] DASHBOARD_ITEMS;

    private boolean workflowNotAvailable = false;

    private DashboardListAdapter listAdapter;

    /**
     * Count seen at the last onCreate or onPause, given to the tile as its old count so the
     * previous value can be shown next to the new one.
     */
    private int oldFlagCount;

    private int oldApprovalsCount;

    private int oldWorkflowTasksCount;

    protected ContentManagementClient managementClient;

    /**
     * Flag indicating per asset repositories tile should be displayed (web approvals and web content approvals)
     */
    private boolean displayApprovalsTile;

    /**
     * Flag indicating Workflow tasks tile should be displayed (task-master)
     */
    private boolean displayWorkflowTasksTile;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Guards iteration and removal in isTaskInTaskList and
     * removeTaskAndUpdateSwipeRefreshingLayout, and the spinner check in
     * updateSwipeRefreshingLayout.
     */
    private final Object asyncTaskMutex = new Object();

    /**
     * Sync tasks started by this fragment and not yet finished; an empty list means no flag,
     * mentions or quota fetch is pending. The 2 is only the initial capacity.
     */
    private ArrayList<SyncClientAsyncTask> asyncTaskList = new ArrayList<SyncClientAsyncTask>(2);

    /**
     * Set just before a count request starts and cleared by its success or error handling; these
     * are separate from asyncTaskList because those requests are not sync tasks.
     */
    private boolean bApprovalsTaskInProgress;
    private boolean bWorkflowTasksInProgress;

    /**
     * Builds the fragment with the given arguments; the constructor it calls also rebuilds
     * DASHBOARD_ITEMS.
     */
    public static DashboardFragment newInstance(final Bundle bundle) {
        final DashboardFragment dashboardFragment = new DashboardFragment();
        dashboardFragment.setArguments(bundle);
        return dashboardFragment;
    }

    /**
     * Returns true if the verbose login is enabled in the preferences.
     *
     * @return True if the preference was set; false if not.
     */
    public static boolean isVerboseLoginEnabled() {
        // Reads the advanced debug preference that controls whether log() writes anything.
        return s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_APPROVALS);
    }

    /**
     * Log a message.
     *
     * @param msg
     *            The message to log.
     */
    public static void log(final String msg) {
        // Messages are dropped entirely unless the verbose preference is set.
        if (isVerboseLoginEnabled()) {
            s_logger.info(LOG_PREFIX + msg);
        }
    }



	/**
	 * Each new instance recomputes the shared tile list from the current feature flags.
	 */
	public DashboardFragment() {
		super();
        setDashboardItems();
    }

    private void setDashboardItems() {
        // There are three layouts. Mentions enabled and its dashboard visible gives six tiles with
        // mentions first. Mentions enabled but hidden gives five tiles with neither mentions nor
        // flags. Mentions disabled gives six tiles with flags instead of mentions.
        DASHBOARD_ITEMS = (FeatureFlag.isMentionsFeatureEnabled()) ? (FeatureFlag.isMentionsDashboardVisible()) ? new AbstractDashboardItem[] { MENTIONS_TILE, APPROVALS_TILE, WORKFLOW_TASKS_TILE,
                FAVORITE_DOCS_TILE, FAVORITE_CONVERSATIONS_TILE, QUOTA_TILE } :
                new AbstractDashboardItem[] { APPROVALS_TILE, WORKFLOW_TASKS_TILE, FAVORITE_DOCS_TILE, FAVORITE_CONVERSATIONS_TILE, QUOTA_TILE }
                : new AbstractDashboardItem[] { APPROVALS_TILE, WORKFLOW_TASKS_TILE, FLAGS_TILE, FAVORITE_DOCS_TILE, FAVORITE_CONVERSATIONS_TILE, QUOTA_TILE };
    }

	/**
	 * Created lazily from the last accessed account. It stays null when no account exists, so
	 * every later call tries again.
	 */
	private ContentManagementClient getManagementClient() {
		if (managementClient == null) {
			ConnectionProfile connectionProfile = ServerAccountManager.getLastAccessedAccount();
			if (connectionProfile != null) {
				managementClient = connectionProfile.getContentManagementClient();
			}
		}
		return managementClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When connected, tile visibility comes from what the sync manager reports as available;
		// otherwise it falls back to the values held by the application.
		this.displayApprovalsTile = CloudDocumentsApplication.getDOCSConnectionStatus() == ConnectionState.CONNECTED ? SyncClientManager.getAssetReposAvailable()
				: CloudDocumentsApplication.showApprovalTile();
        this.displayWorkflowTasksTile = CloudDocumentsApplication.getDOCSConnectionStatus() == ConnectionState.CONNECTED ? SyncClientManager.getWorkflowTasksAvailable()
            : CloudDocumentsApplication.showWorkflowTile();

		// Since we are showing action items on the ActionBar, be sure to enable a menu
		setHasOptionsMenu(true);
		// Register for desired events
		scopedBus.register(new EventHandler());

		// Keep track of the old count values so that we can see when they changed
        if (!FeatureFlag.isMentionsFeatureEnabled()) {
        // The flags snapshot is only taken when flags can be on the dashboard, that is, when
        // mentions are disabled.
        this.oldFlagCount = CloudDocumentsApplication.getFlagCount();
        }
		this.oldApprovalsCount = CloudDocumentsApplication.getApprovalsCount();
        this.oldWorkflowTasksCount = CloudDocumentsApplication.getWorkflowTasksCount();

        CloudDocumentsApplication.getCurrentConfigSettings(getBaseActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
        // Paired with enterOSNScreen in onResume.
        BackChannelService.exitOSNScreen();

        if (!FeatureFlag.isMentionsFeatureEnabled()) {
        // Keep track of the old count values so that we can see when they changed
            this.oldFlagCount = CloudDocumentsApplication.getFlagCount();
        }
		// These snapshots become the old counts applied to the tiles on the next onResume, so a
		// change that happened while the screen was away shows up as a difference.
		this.oldApprovalsCount = CloudDocumentsApplication.getApprovalsCount();
        this.oldWorkflowTasksCount = CloudDocumentsApplication.getWorkflowTasksCount();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.docs_generic_list, container, false);

		// A pull gesture runs the same refreshDashboard used by the refresh action.
		this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		this.swipeRefreshLayout.setEnabled(true);
		this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDashboard();
			}
		});

        ArrayList<AbstractDashboardItem> dataSet = new ArrayList<AbstractDashboardItem>();
        // The returned index of the quota tile is given to the adapter, which needs it in addition
        // to the data set.
        int positionOfQuotaInfo = populateDashboardItems(dataSet);

        // Grab the RecyclerView component
        RecyclerView recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setBackground(getContext().getResources().getDrawable(R.drawable.background_pattern_tile, null));

        // Set the CustomAdapter as the adapter for the RecyclerView.
        listAdapter = new DashboardListAdapter(getContext(), dataSet, positionOfQuotaInfo);
        listAdapter.setClickListener(this);
        recyclerView.setAdapter(listAdapter);

        // Fixed here from device size and orientation; the span lookup below closes over this
        // value.
        final int numColumns = getNumOfColumns();

        // Define a GridLayoutManager with appropriate the number of columns
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numColumns);
        // Set our custom span size for the full-width view types (3, 4 and 5), so that they take up all columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers, quota and quick links take the whole row, and every other tile takes
                // one column. On a landscape tablet with both count tiles there are 3 columns, so
                // the one-span tiles sit three to a row.
                int itemType = listAdapter.getItemViewType(position);
                return ((itemType == DashboardListAdapter.VIEW_TYPE_QUOTA)
                        || (itemType == DashboardListAdapter.VIEW_TYPE_HEADER)
                        || (itemType == DashboardListAdapter.VIEW_TYPE_QUICK_LINKS))
                    ? numColumns : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // With clipping off, list content scrolls through the top and bottom padding instead of
        // being cut at it.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, getContext().getResources().getDimensionPixelSize(R.dimen.dashboard_grid_padding_top), 0,
            getContext().getResources().getDimensionPixelSize(R.dimen.dashboard_grid_padding_bottom));

        return view;
    }

    private int populateDashboardItems(List<AbstractDashboardItem> dataSet) {
        // Stays -1 when DASHBOARD_ITEMS contains no QUOTA item.
        int positionOfQuotaInfo = -1;
        for (AbstractDashboardItem dashboardItem : DASHBOARD_ITEMS) {
            switch (dashboardItem.getType()) {
                // Count tiles receive both the snapshot and the current application-wide value,
                // which lets the tile compare them.
                case FLAGS:
                    dataSet.add(dashboardItem);
                    ((DashboardItem) dashboardItem).setOldCount(this.oldFlagCount);
                    ((DashboardItem) dashboardItem).setCount(CloudDocumentsApplication.getFlagCount());
                    break;
                case APPROVALS:
                    // A hidden tile is simply not added, so every later position lookup shifts up
                    // by one.
                    if (displayApprovalsTile) {
                        dataSet.add(dashboardItem);
                        ((DashboardItem) dashboardItem).setOldCount(this.oldApprovalsCount);
                        ((DashboardItem) dashboardItem).setCount(CloudDocumentsApplication.getApprovalsCount());
                    }
                    break;
                case WORKFLOW_TASKS:
                    if (displayWorkflowTasksTile) {
                        dataSet.add(dashboardItem);
                        ((DashboardItem) dashboardItem).setOldCount(this.oldWorkflowTasksCount);
                        ((DashboardItem) dashboardItem).setCount(CloudDocumentsApplication.getWorkflowTasksCount());
                    }
                    break;
                case MENTIONS:
                    dataSet.add(dashboardItem);
                    ((DashboardItemMentions) dashboardItem).setHasNewMentions(CloudDocumentsApplication.getHasNewMentions());
                    break;
                case FAVORITE_DOCS:
                    // A fresh header object is built on each pass, and it always sits directly
                    // before the favourite documents tile.
                    DashboardItem headerQuickLinks = new DashboardItem(R.id.dashboard_header, R.string.dashboard_header_quicklinks, -1,
                        AbstractDashboardItem.Type.HEADER);
                    dataSet.add(headerQuickLinks);
                    dataSet.add(dashboardItem);
                    break;
                case FAVORITE_CONVERSATIONS:
                    dataSet.add(dashboardItem);
                    break;
                case QUOTA:
                    DashboardItem headerQuotaInfo = new DashboardItem(R.id.dashboard_header, R.string.dashboard_header_quota, -1,
                        AbstractDashboardItem.Type.HEADER);
                    dataSet.add(headerQuotaInfo);
                    // Read before the add, so this is the quota tile's own index. With six tiles,
                    // mentions first and both count tiles shown, the list runs mentions 0,
                    // approvals 1, workflow 2, header 3, docs 4, conversations 5 and header 6, so
                    // the quota tile gets 7.
                    positionOfQuotaInfo = dataSet.size();
                    dataSet.add(dashboardItem);
                    ((DashboardItemQuota) dashboardItem).setDocsQuotaInformation(CloudDocumentsApplication.getDocsQuotaInformation());
                    break;
                default:
                    break;
            }
        }
        return positionOfQuotaInfo;
    }

    protected int getNumOfColumns() {
        // Only tablets in landscape get several columns: one, plus one for each count tile shown.
        // With both tiles that is 3; any phone or portrait layout gets 1.
        boolean isTablet = DeviceUtil.isTabletBySize();
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isTablet && isLandscape) {
            // One column plus one for each count tile shown
            int numColumns = 1;
            if (displayApprovalsTile) {
                numColumns++;
            }
            if (displayWorkflowTasksTile) {
                numColumns++;
            }
            return numColumns;
        } else {
            return 1;
        }
    }

    /**
     * Returns the default display's width in pixels, or 0 when the lookup throws.
     */
    private int getDeviceWidth() {
        int deviceWidth = 0;
        try {
            // Get the window manager
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Get the screen width in pixels.
            deviceWidth = displayMetrics.widthPixels;
        } catch (Exception ex) {
            s_logger.log(Level.SEVERE, "Unable to determine the screen size of this device; defaulting number of columns", ex);
            // Do nothing
        }
        return deviceWidth;
    }

    /**
	 * Set the action we would like to display and the visibility.
	 */
	@Override
	protected boolean isActionVisible(ActionButton actionButton) {
        // Every action button requested by addActionBarActions is shown.
        return true;
	}

    @Override
    public void onResume() {
        super.onResume();

        // Initialize Dashboard items based on Mentions feature flag required before other SYNC calls
        if (((FeatureFlag.isMentionsFeatureEnabled()) && (Arrays.asList(DASHBOARD_ITEMS)
            .contains(FLAGS_TILE))) || ((!FeatureFlag.isMentionsFeatureEnabled()) && (!Arrays.asList(DASHBOARD_ITEMS)
            .contains(FLAGS_TILE)))) {
            setDashboardItems();
            // Reset the tiles
            ArrayList<AbstractDashboardItem> dataSet = new ArrayList<AbstractDashboardItem>();
            int positionOfQuotaInfo = populateDashboardItems(dataSet);
            listAdapter.setData(dataSet, positionOfQuotaInfo);
        }

        BackChannelService.enterOSNScreen();

        if (displayApprovalsTile) {
            // Get the current count from the ApplicationInfo on the CloudDocumentsApplication!
            int position = getPositionForTile(AbstractDashboardItem.Type.APPROVALS);
            DashboardItem approvalsTile = (DashboardItem) listAdapter.getItem(position);
            approvalsTile.setOldCount(this.oldApprovalsCount);
            approvalsTile.setCount(CloudDocumentsApplication.getApprovalsCount());
            refreshApprovalsCount(true);
        }

        if (displayWorkflowTasksTile) {
            int posTile = getPositionForTile(AbstractDashboardItem.Type.WORKFLOW_TASKS);
            DashboardItem workflowTasksTile = (DashboardItem) listAdapter.getItem(posTile);
            workflowTasksTile.setOldCount(this.oldWorkflowTasksCount);
            workflowTasksTile.setCount(CloudDocumentsApplication.getWorkflowTasksCount());
            refreshWorkflowTasksCount(true);
        }

        if (!FeatureFlag.isMentionsFeatureEnabled()) {
            // Added without checking for an earlier pending FlagCountTask; its completion event
            // removes every FlagCountTask of that class at once.
            FlagCountTask flagCountTask = FlagCountTask.createAndExecute();
            asyncTaskList.add(flagCountTask);
        }

        if (!FeatureFlag.isMentionsFeatureEnabled()) {
		// Only the old count is set here; the current count is filled in later by updateFlagCount
		// when the task's event arrives.
		int position = getPositionForTile(AbstractDashboardItem.Type.FLAGS);
		DashboardItem flagsTile = (DashboardItem) listAdapter.getItem(position);
		flagsTile.setOldCount(this.oldFlagCount);
        }

        if (FeatureFlag.isMentionsDashboardVisible()) {
            // As this is a List and not a MAP we check if the job is already present
            // and only trigger it when not present
            if (!isTaskInTaskList(HasNewMentionsTask.class)) {
                HasNewMentionsTask hasNewMentionsTask = HasNewMentionsTask.createAndExecute();
                asyncTaskList.add(hasNewMentionsTask);
            }
        }

        // Skipped while an earlier quota task is pending. If the server is not initialised,
        // nothing is added to the list, so the spinner is not held open by it.
        if (!isTaskInTaskList(GetQuotaInfoTask.class)) {
            try {
                GetQuotaInfoTask getQuotaInfoTask = GetQuotaInfoTask.createAndExecute();
                asyncTaskList.add(getQuotaInfoTask);
            } catch (ServerNotInitializedException snie) {
                s_logger.log(Level.WARNING, "Unable to get the quota information, server not available");
            }
        }

        // Several tiles may have been changed above without per-item notification, so the whole
        // adapter is refreshed.
        listAdapter.notifyDataSetChanged();
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Actions are only added while the fragment is attached to an activity.
		if (getActivity() != null) {
			// Create all actions that we want to display.
			addActionBarActions(menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	protected void addActionBarActions(Menu menu) {
		// The test action is only added when the static TEST_ACTION switch is turned on.
		if (TEST_ACTION) {
			addAction(menu, ActionButton.TEST, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
        addAction(menu, ActionButton.REFRESH, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Handle ActionBar menu items using the unique ActionButton names.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item, final ActionButton actionKey) {
		switch (actionKey) {
            case REFRESH: {
            	// The spinner is turned on by hand because this path, unlike a pull gesture, does
            	// not start it.
            	swipeRefreshLayout.setRefreshing(true);
            	refreshDashboard();
                return true;
            }
            case TEST: {
                testAction();
                return true;
            }
            default: {
                // The item id and the action name are joined into the single {0} placeholder.
                s_logger.log(Level.WARNING, "Unable to handle the ActionBar menu item ID ''{0}''", item.getItemId() + ", with name " + actionKey.name());
                return false;
            }
        }
    }

    /**
     * Returns true if any approvals are already being refreshed by a task.
     * 
     * @return
     */
    public boolean isApprovalsRefreshInProgress() {
        // True while any sync task is pending, not only approvals, so a pending flag or quota
        // fetch also holds back an approvals refresh.
        return (!asyncTaskList.isEmpty() || bApprovalsTaskInProgress);
    }

	/**
	 * Refresh the Dashboard tiles.
	 */
	public void refreshDashboard() {

		// Approvals are refetched only when no sync task is pending and no approvals request is
		// running.
		if (!isApprovalsRefreshInProgress()) {
			// Update the APPROVALS tiles, as needed
			if (displayApprovalsTile) {
				refreshApprovalsCount(false);
			}
		}
        // Workflow tasks have their own guard, independent of asyncTaskList.
        if (!bWorkflowTasksInProgress) {
            // Update the WORKFLOW_TASKS tiles, as needed
            if (displayWorkflowTasksTile) {
                refreshWorkflowTasksCount(false);
            }
        }

		// The sync fetches start only when none are pending, so repeated pulls do not stack
		// duplicate tasks.
		if (asyncTaskList.isEmpty()) {
            // Refresh flags on the dashboard.
            if (!FeatureFlag.isMentionsFeatureEnabled()) {
            FlagCountTask flagCountTask = FlagCountTask.createAndExecute();
            asyncTaskList.add(flagCountTask);
            }

            // Mentions are fetched only when the feature is on and its tile is part of the
            // dashboard.
            if (FeatureFlag.isMentionsFeatureEnabled() && FeatureFlag.isMentionsDashboardVisible()) {
                HasNewMentionsTask hasNewMentionsTask = HasNewMentionsTask.createAndExecute();
                asyncTaskList.add(hasNewMentionsTask);
            }

            try {
                GetQuotaInfoTask getQuotaInfoTask = GetQuotaInfoTask.createAndExecute();
                asyncTaskList.add(getQuotaInfoTask);
            } catch (ServerNotInitializedException snie) {
                s_logger.log(Level.WARNING, "Unable to get the quota information, server not available");
            }
		}
	}

    private void refreshWorkflowTasksCount(final boolean refreshFromServer) {
        // With no client, the in-progress flag is left untouched and the tile keeps its current
        // count.
        ContentManagementClient client = getManagementClient();
        if (client == null) {
            DataWorkflowTasks.logSevere("failed to get management client, no workflow tasks count");
            return;
        }
        bWorkflowTasksInProgress = true;
        DataWorkflowTasks data = DataWorkflowTasks.getInstance(client);
        // The cache is cleared first so the count request returns a fresh value.
        data.clearCache();
        // Success goes through onWorkflowTasksCountObtained. Failure clears the in-progress flag
        // and stores -1 as the tile's count.
        data.getWorkflowTaskListCount(
            this::onWorkflowTasksCountObtained,
            (e) -> {
                bWorkflowTasksInProgress = false;
                DataWorkflowTasks.logSevere("Error getting workflow tasks count:" + String.valueOf(e));
                updateWorkflowTasksTile(-1);
            }

        );
    }

	private void refreshApprovalsCount(final boolean refreshFromServer) {
        ContentManagementClient client = getManagementClient();
        if (client == null) {
            DataWorkflowTasks.logSevere("failed to get management client, no approvals count");
            return;
        }
        // Cleared again in updateApprovalCountUI or approvalsProcessorError, which are the only
        // ways the approvals part of the spinner condition is released.
        bApprovalsTaskInProgress = true;

        // The count request runs on the io scheduler, and both the result and any error are
        // delivered on the main thread, where the tile and spinner can be touched.
        Single.create(new GetContentItemsInReviewTotalCount(client))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onApprovalsCountObtained, this::onGetDataError);
    }

	@Override
	public void onItemClick(View view, int position) {
		// Header and quota items match no case below, so clicking them leaves intent null and
		// nothing starts.
		AbstractDashboardItem item = listAdapter.getItem(position);
		Intent intent = null;

        switch (item.getType()) {
            case FLAGS:
                // When a flag tile has been clicked, go the flags list.
                intent = new Intent(getContext(), FlagsListActivity.class);
                break;
            case APPROVALS:
                // When a approval tile has been clicked, go the approvals list.
                intent = new Intent(getContext(), ApprovalsActivity.class);
                break;
            case WORKFLOW_TASKS:
                // When a workflow tasks tile has been clicked, go the workflow list.
                intent = new Intent(getContext(), WorkflowTasksActivity.class);
                break;
            case MENTIONS:
                // When mentions have been opened (hasNewMentions has been reset by MarkAllMentionsReadTask)
                MarkAllMentionsReadTask.createAndExecute();
                // When a mentions tile has been clicked, go the mentions list.
                intent = new Intent(getContext(), MentionsListActivity.class);
                break;
            case FAVORITE_DOCS:
                // Start the Documents UI with the 'Favorites' filter
                intent = DocsIntentGenerator.buildDocumentsHomeIntent(getContext(), R.id.documents_filter_favorites);
                break;
            case FAVORITE_CONVERSATIONS:
                // Start the Conversations UI with the 'Favorites' filter
                intent = new Intent(getContext(), ConversationListCursorActivity.class);
                // The conversations list reads its starting filter from this extra.
                intent.putExtra("osn.intent.list.filter.id", R.id.osn_tab_conversations_favorites);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
	}

	/**
	 * The application-wide count is stored even when unchanged, but the adapter is only notified
	 * on a real change. For example, a tile showing 3 that receives 3 again is not redrawn.
	 */
	private void updateApprovalsTile(final int numberOfApprovals) {
		// Get the dashboard item that is for approvals and update the count
		int position = getPositionForTile(AbstractDashboardItem.Type.APPROVALS);
		DashboardItem approvalsTile = (DashboardItem) listAdapter.getItem(position);

		// Keep track of the count that we will now show so that we can see when it changes
		CloudDocumentsApplication.setApprovalsCount(numberOfApprovals);

		// Verify that it actually changed so that we don't keep on spamming the adapter!
		if (approvalsTile.getCount() != numberOfApprovals) {
			approvalsTile.setCount(numberOfApprovals);
			listAdapter.notifyItemChanged(position);
		}
	}

    /**
     * The -1 stored by the workflow error path is saved and shown the same way as a real count.
     */
    private void updateWorkflowTasksTile(final int numberOfWorkflowTasks) {
        int position = getPositionForTile(AbstractDashboardItem.Type.WORKFLOW_TASKS);
        DashboardItem workflowTasksTile = (DashboardItem) listAdapter.getItem(position);

        // Keep track of the count that we will now show so that we can see when it changes
        CloudDocumentsApplication.setWorkflowTasksCount(numberOfWorkflowTasks);

        // Verify that it actually changed so that we don't keep on spamming the adapter!
        if (workflowTasksTile.getCount() != numberOfWorkflowTasks) {
            workflowTasksTile.setCount(numberOfWorkflowTasks);
            listAdapter.notifyItemChanged(position);
        }
    }

    private void updateQuotaTile(final QuotaInfo quotaInfo) {
        int position = getPositionForTile(AbstractDashboardItem.Type.QUOTA);
        DashboardItemQuota quotaTile = (DashboardItemQuota) listAdapter.getItem(position);

        // Verify that it actually changed so that we don't keep on spamming the adapter!
        if (!quotaTile.getDocsQuotaInformation()
            .hasSameValues(quotaInfo)) {
            quotaTile.setDocsQuotaInformation(quotaInfo);
            listAdapter.notifyItemChanged(position);
        }
    }

	/**
	 * Unlike the approvals and workflow updates, this always notifies, and it reapplies the stored
	 * old count along with the application-wide current count.
	 */
	public void updateFlagCount() {
		// Get the dashboard item that is for flags and update the count
		int position = getPositionForTile(AbstractDashboardItem.Type.FLAGS);
		DashboardItem flagsTile = (DashboardItem) listAdapter.getItem(position);

		// Keep track of the old count / count for future comparison
		flagsTile.setOldCount(this.oldFlagCount);
		flagsTile.setCount(CloudDocumentsApplication.getFlagCount());
		listAdapter.notifyItemChanged(position);
	}

	/**
	 * Reads the shared has-new-mentions state and always redraws the tile.
	 */
	public void updateMentionsTile() {
		// Get the dashboard item that is for mentions and update the count
		int position = getPositionForTile(AbstractDashboardItem.Type.MENTIONS);
		DashboardItemMentions mentionsTile = (DashboardItemMentions) listAdapter.getItem(position);
		mentionsTile.setHasNewMentions(CloudDocumentsApplication.getHasNewMentions());
		listAdapter.notifyItemChanged(position);
	}

	/**
	 * Find the position of the dashboard tile that is represented by the given
	 * type.
	 *
	 * @param type
	 * @return
	 */
	public int getPositionForTile(AbstractDashboardItem.Type type) {
	    // Returns the first item of the given type, or NO_POSITION (-1) when that tile is not in
	    // the adapter.
	    int returnValue = RecyclerView.NO_POSITION;
		int count = listAdapter.getItemCount();
        for (int x = 0; x < count; x++) {
            if (listAdapter.getItem(x)
                .getType() == type) {
                returnValue = x;
                break;
            }
        }

        return returnValue;
    }

	private void refreshNewMentionsAvailable(boolean hasNewTags) {
	}

	private final void updateSwipeRefreshingLayout() {
		// Stops the spinner only when no sync task is pending and no approvals request is running;
		// the workflow flag is not part of this check.
		synchronized (asyncTaskMutex) {
            if (!isApprovalsRefreshInProgress()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * isInstance also matches subclasses of the given class.
	 */
	private boolean isTaskInTaskList(final Class taskClass) {
		synchronized (asyncTaskMutex) {
			for (AsyncTask task : asyncTaskList) {
				if (taskClass.isInstance(task)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Removes every task of the class, not just one, then checks the spinner after releasing the
	 * lock, since updateSwipeRefreshingLayout takes the same lock itself.
	 */
	private void removeTaskAndUpdateSwipeRefreshingLayout(final Class taskClass) {
		synchronized (asyncTaskMutex) {
			for (Iterator<SyncClientAsyncTask> it = asyncTaskList.iterator(); it.hasNext();) {
				Object object = it.next();
				if (taskClass.isInstance(object)) {
					it.remove();
				}
			}
		}

		updateSwipeRefreshingLayout();
	}

    /**
     * The count comes from the response's total results. A null response or a null total takes the
     * error path, which clears the in-progress flag without touching the tile.
     */
    protected void onApprovalsCountObtained(PaginatedListResponse response) {
        log("Dashboard | Got Approvals Count, updating UI");
        if (response != null) {
            Integer approvalsCount = response.getTotalResults();
            if (approvalsCount != null) {
                updateApprovalCountUI(approvalsCount);
                return;
            }
        }
        approvalsProcessorError();
    }

    /**
     * The workflow count comes from getCount rather than getTotalResults. The flag is cleared
     * first, so even a null response stops blocking refreshDashboard, although in that case the
     * spinner is not rechecked.
     */
    protected void onWorkflowTasksCountObtained(PaginatedListResponse response) {
        bWorkflowTasksInProgress = false;
        if (response != null) {
            Integer tasksCount = response.getCount();
            log("Dashboard | Got Workflow tasks Count, updating UI:" + String.valueOf(tasksCount));
            if (tasksCount != null) {
                updateWorkflowTasksCountUI(tasksCount);
            }
        }
    }

    /**
     * Any failure of the approvals Single ends up here and is handled the same way as a missing
     * count.
     */
    protected void onGetDataError(Throwable e) {
        approvalsProcessorError();
    }

    /**
     * Called when there's an error for approvals. Clears the approvals in-progress flag and updates the refresh indicator.
     */
    public void approvalsProcessorError() {
        bApprovalsTaskInProgress = false;
        updateSwipeRefreshingLayout();
    }

    /**
     * The flag is cleared before the spinner check so that this request no longer keeps the
     * spinner running.
     */
    private void updateApprovalCountUI(int approvalCount) {
        bApprovalsTaskInProgress = false;
		// Update the approvals tile
        updateApprovalsTile(approvalCount);

		// Stop other refresh-related tasks
		updateSwipeRefreshingLayout();
	}

    private void updateWorkflowTasksCountUI(int workflowTasksCount) {
        bWorkflowTasksInProgress = false;
        // Update the workflow tasks tile
        updateWorkflowTasksTile(workflowTasksCount);

        // Stop other refresh-related tasks
        updateSwipeRefreshingLayout();
    }

	private void testAction() {
        InviteUserActivity.show(getActivity(), "test.invitee@mail.example");
    }
}

package com.oracle.ccs.documents.android.folder;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.FolderItemListManager;
import com.oracle.ccs.documents.android.item.FolderPathsRetrievedEvent;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentContainer;
import com.oracle.ccs.documents.android.ui.BreadcrumbControl;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Fragment allowing the browsing of a folder
 * and the items within it.
 *
 */
public final class FolderChildrenFragment extends AbstractDOCSAdditiveItemListFragment implements BreadcrumbControl.OnNavigateListener, DocsBaseListActivity.OnBackClickListener {

	private static final String FOLDER_RESOURCE_ID = "folderResourceId"; //$NON-NLS-1$
	private static final String FOLDER_STACK = "folderStack"; //$NON-NLS-1$

	private static final Logger LOG = LogUtil.getLogger(FolderChildrenFragment.class);

	private Folder browsedFolder;
	private ResourceId browsedFolderResourceId;

	// Whether the current folder has been set from the data manager
	private boolean folderSetFromServer = false;

	private BreadcrumbControl breadcrumbs = null;
	private ArrayList<Folder> browsedFolderPaths = new ArrayList<Folder>();

	private Stack<FolderNavData> folderNavStack = new Stack<FolderNavData>();
	private DocsBaseListActivity.BackButtonHandlerInterface backButtonHandler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // The host activity must implement BackButtonHandlerInterface, or this cast throws
        // ClassCastException. Registering here lets onBackClick step back through folderNavStack
        // before the activity handles the press.
        backButtonHandler = (DocsBaseListActivity.BackButtonHandlerInterface)activity;
        backButtonHandler.addBackClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (folderNavStack != null){

			// Both keys are written together because onCreate restores only when both are present.
			outState.putSerializable(FOLDER_STACK, folderNavStack);
			outState.putSerializable(FOLDER_RESOURCE_ID, browsedFolderResourceId);
		}

	}
	@Override
	public void onDetach() {
        super.onDetach();
		// This undoes the registration from onAttach. The field is cleared so the detached
		// fragment no longer holds the activity.
		backButtonHandler.removeBackClickListener(this);
		backButtonHandler = null;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Intent intent = getActivity().getIntent();
		final Bundle extras = intent.getExtras();

		final Uri intentData = intent.getData();
		// The intent must carry a data URI, because the account and folder id are parsed from it.
		// Validate.notNull throws if it is missing.
		Validate.notNull(intentData);
		ActionUri uri = new ActionUri(intentData);

		setAccountId(uri.accountId);
		browsedFolderResourceId = new ResourceId(getAccountId(), uri.id);
		this.requestContext = (RequestContext) extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

		ArrayList<Folder> folderPaths = null;
		try {
		    // The folder path extra is optional. A missing or wrongly typed value leaves
		    // folderPaths null, which later falls back to an async path request.
		    folderPaths = (ArrayList<Folder>) extras.getSerializable("oracle.wcc.intent.extra.FOLDER_PATH");
		} catch (Exception e) {}

		// Recreate from the last onSaveInstanceState
		if (savedInstanceState != null && savedInstanceState.containsKey(FOLDER_STACK) && savedInstanceState.containsKey(FOLDER_RESOURCE_ID)) {

			Serializable value = savedInstanceState.getSerializable(FOLDER_STACK);
			Stack<FolderNavData> folderHirarchy = null;

			// The saved stack is accepted either as a Stack or as an ArrayList of the same
			// entries. Any other type leaves the current stack in place.
			if (value instanceof Stack) {
				folderHirarchy = (Stack<FolderNavData>)value;
			} else if (value instanceof ArrayList<?>) {
				folderHirarchy = new Stack<FolderNavData>();
				folderHirarchy.addAll((ArrayList<FolderNavData>)value);
			}

			if (folderHirarchy != null && !folderHirarchy.isEmpty()) {
				this.folderNavStack = folderHirarchy;
				// The paths from the top of the restored stack replace those from the intent.
				folderPaths = folderHirarchy.peek().folderPaths;
			}
			// The restored resource id wins over the one parsed from the intent URI, even when the
			// saved stack was empty.
			browsedFolderResourceId = (ResourceId) savedInstanceState.getSerializable(FOLDER_RESOURCE_ID);
		}

		// The account id, browsed folder id and request context are assigned before this call,
		// because onCreateListDataManager reads them.
		super.onCreate(savedInstanceState);

		// Get the view mode specified in the Intent
		if (extras.containsKey("extra.list_view_mode")) {
			AbstractRecyclerViewAdapter.ListViewMode listViewMode = (AbstractRecyclerViewAdapter.ListViewMode) extras.get("extra.list_view_mode");
			if (listViewMode != null) {
				getListAdapter().setListViewMode(listViewMode);
			}
		}

		// Registration comes before getItemFolderPathsAsync below, so this fragment is already
		// subscribed when FolderPathsRetrievedEvent arrives.
		scopedBus.register(this);

		ItemCache.Entry entry = ItemCache.instance().get(browsedFolderResourceId);
		if (entry != null) {

			Item item = entry.getItem();
			// A cached entry that is deleted, empty or not a folder ends the activity. The early
			// return also skips the path request.
			if (entry.isDeleted() || item == null || !item.isFolder()) {
				Toast.makeText(getActivity(), R.string.browse_error_folder_not_found, Toast.LENGTH_LONG).show();
				LOG.log(Level.INFO, "Folder {0} was deleted", browsedFolderResourceId);
				getActivity().finish();
				return;
			}

	        browsedFolder = (Folder)entry.getItem();
		}

		// If we still don't have the current folder try and fall back to the parent folder
		// from the data manager since that might have been already retrieved for us
		if (browsedFolder == null){
			browsedFolder = getItemListManager().getParentFolder();
		}

            // In case where we have folder paths try and use them to populate the parent and
            // ancestors of the current folder. However, first check that we have the full path,
            // i.e. is the immediate parent folder of the browsed folder included? Owned folders
            // are always treated as complete.
            if (!isPathsComplete(folderPaths)) {
                folderPaths = null;
            }

		// Update the folders parents in this layer of navigation
		if (folderPaths != null) {
		    // Paths passed with the intent hold only the ancestors, so the browsed folder is
		    // appended as the last breadcrumb.
		    setFolderPaths(folderPaths, true);
		} else if (SyncClientManager.isInitialized(getAccountId())) {
			// Grab the paths to the parent folders from the server in an async fashion. We handle
			// finding the immediate parent separately since (in an ideal world) this information
			// will be populated via the ItemListManager.
			ItemCache.instance().getItemFolderPathsAsync(browsedFolderResourceId, this.requestContext);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.docs_folder_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		breadcrumbs = (BreadcrumbControl) view.findViewById(R.id.breadcrumb_layout);
		breadcrumbs.setOnNavigateListener(this);

		// Paths may have arrived before the view existed. updateBreadcrumbs skips while
		// breadcrumbs is null, so they are applied here.
		updateBreadcrumbs();
	}

	@Override
	public AbstractItemListManager onCreateListDataManager() {
		// The manager is bound to the current browsedFolderResourceId. navigateToFolder recreates
		// it after changing that id.
		FolderItemListManager ret = new FolderItemListManager(getActivity(), getParentResourceId());
		ret.setRequestContext(this.requestContext);
		return ret;
	}

	@Override
	public AbstractDataManager getDataManager() {
		// Overriding because the item list manager may be created without setting the request context
		if (listDataManager == null) {
			((FolderItemListManager) super.getDataManager()).setRequestContext(this.requestContext);
		}
		return this.listDataManager;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.docs_item_list_parent_menu, menu);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (browsedFolder != null) {
			// Menu actions are shown only once the browsed folder is known, and they are computed
			// for that folder alone.
			ItemActions.setActionsVisibility(menu, Collections.singletonList((Item) browsedFolder), true, requestContext,
					serverAvailable, isDAMListing(), getCollectionFolder(),
					true);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton) {
        // try local activity's actions. If no actions were handled, pass this control to base fragment
        boolean actionHandled = actionHandled(item.getItemId(), Collections.singletonList((Item) browsedFolder));
        if (!actionHandled) {
            actionHandled = super.onOptionsItemSelected(item, actionButton);
        }
        return actionHandled;
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.share_menu_action_members) {
            Item selectedItem = (Item)getListAdapter().getItem(m_lastSelectedPosition);
            return ItemActions.viewMembers(getActivity(), null, selectedItem, requestContext);
        }

		return super.onMenuItemClick(item);
	}

    /**
     * Checks whether the stipulated list contains the full or complete list of
     * folder paths (checks the immediate parent of the linked
     * {@link #browsedFolder current folder} is in the list which may be
     * truncated for example)
     *
     * @param folderPaths
     *            a list of complete folder paths (may be <code>null</code>)
     *
     * @return <code>true</code> if there is at least one entry in the paths
     *         which represents the immediate parent folder of the browsed
     *         folder
     */
    private boolean isPathsComplete(ArrayList<Folder> folderPaths) {
        if (folderPaths == null || folderPaths.isEmpty()) {
            return false;
        }

        // Without a browsed folder neither ownership nor the parent id can be checked, so the
        // paths count as incomplete.
        if (browsedFolder == null) {
            return false;
        } else {

            boolean isOwned = browsedFolderResourceId.equals(new ResourceId(getAccountId(), "@cloudHome"));
            if (!isOwned){
                if (browsedFolder.getItemStatus() != null && browsedFolder.getItemStatus().isOwnedByMe()){
                    isOwned = true;
                }
            }

            if (isOwned) {
                // Owned folder is always a complete folder/path
                return true;
            }
        }

        // Search the paths for folder which matches the parent folder ID of our
        // current folder.
        String currentParent = browsedFolder.getParentId();

        for (Folder currentPath : folderPaths) {
            if (currentPath.getId().equals(currentParent)) {
                return true;
            }
        }

        return false;
    }

	@Override
	public void onResume() {
		super.onResume();

		// Calling onChanged first applies a parent folder the manager already holds. The observer
		// stays registered only between onResume and onPause.
		folderChildrenFragItemListObserver.onChanged();
		getDataManager().registerDataSetObserver(folderChildrenFragItemListObserver);

		// Once the folder has been loaded, it is re-read from the cache on resume. If it was
		// deleted meanwhile, the fragment steps back one level or goes to the documents home.
		if (this.folderSetFromServer){
			ItemCache.Entry entry = ItemCache.instance().get(browsedFolderResourceId);
			if (entry != null && !entry.isDeleted() && entry.getItem() != null && entry.getItem().isFolder()) {

		        browsedFolder = (Folder)entry.getItem();
		        // Grab the paths to the parent folders from the server in an async fashion. We handle
				// finding the immediate parent separately since (in an ideal world) this information
				// will be populated via the ItemListManager.
				ItemCache.instance().getItemFolderPathsAsync(browsedFolder.getResourceId(), this.requestContext);
		        setFolderNameInActionBar();
			} else if (entry != null && entry.isDeleted()){
				if (folderNavStack.size() > 0){
		        	FolderNavData navData = folderNavStack.pop();
		        	navigateToFolder(navData.folder, navData.folderPaths);
				} else {
					goToBrowsePersonal();
				}
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getDataManager().unregisterDataSetObserver(folderChildrenFragItemListObserver);
	}

	// Handles data refresh for the list activity - e.g. the folder name and parents breadcrumbs
	private final DataSetObserver folderChildrenFragItemListObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// The manager's parent folder is the folder being listed. It stays null until the
			// listing has loaded it.
			Folder folder = getItemListManager().getParentFolder();
			if (folder != null) {
				setFolder(folder);
			}
		}

		@Override
		public void onInvalidated() {
		}
	};

	/**
	 * Update the action bar title with the current browsed folder name and remove any subtitle.
	 */
	private void setFolderNameInActionBar() {
		setActionBarTitle(browsedFolder.getName());
		getSupportActionBar().setSubtitle(null);
	}

	protected View externalUserBanner = null;
	protected ImageView externalUserBannerClose = null;
	protected TextView externalUserTextView = null;

	private void showExternalUserWarning(int resId){
		// A negative id means no warning applies.
		if (resId < 0){
			return;
		}

		ViewStub stub = (ViewStub)getView().findViewById(R.id.osn_stub_id_external_user);
		// Android removes a ViewStub from the hierarchy after inflate, so a later lookup returns
		// null. This keeps the banner from being inflated more than once.
		if (stub == null){
			return;
		}

		externalUserBanner = stub.inflate();
		externalUserBannerClose = (ImageView)externalUserBanner.findViewById(R.id.external_user_close);
		externalUserBannerClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only hides the banner, and it stays inflated.
				externalUserBanner.setVisibility(View.GONE);

			}
		});

        externalUserTextView = (TextView)externalUserBanner.findViewById(R.id.external_user_banner_text);
        externalUserTextView.setText(resId);
        externalUserTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setFolder(Folder folder) {
		browsedFolder = folder;
		// This flag switches onResume to re-checking the cache for this folder.
		folderSetFromServer = true;

		if (!CloudDocumentsApplication.isExternalUserWarningDisabled(getBaseActivity())){
			int externalUserTextNum = FilePreviewFragmentContainer.getExternalAccessWarningId(this.browsedFolder);
			showExternalUserWarning(externalUserTextNum);
		}

		// Get the full set of folder paths to our folder from the server
    	// so that we can present the current parents as breadcrumbs
    	ItemCache.instance().getItemFolderPathsAsync(folder.getResourceId(), this.requestContext);
		setFolderNameInActionBar();

		final AbstractRecyclerViewAdapter adapter = getListAdapter();
		adapter.setNoItemsImage(R.drawable.boilerplate_no_documents);
		// File creation uses the same WRITE check, so one flag decides whether the empty-list hint
		// is shown.
		boolean showCreateHint = canCreateFolder() || canCreateFile();
		adapter.setNoItemsString(getNoItemsString(showCreateHint));
		adapter.setNoNetworkString(getNoNetworkString());
		adapter.setServerUnreachableString(getServerUnavailableString());
		invalidateOptionsMenu();
	}

	private String getNoItemsString(boolean showCreateHint) {
		String message = getString(R.string.no_items_in_folder);
		if (showCreateHint){
			message += getString(R.string.no_items_create_hint);
		}
		return message;
	}

	private String getNoNetworkString() {
		String networkError = getString(R.string.no_connection_no_internet);
		return getString(R.string.unable_to_browse_folder_no_connection, networkError);
	}

	private String getServerUnavailableString() {
		String networkError = getString(R.string.no_connection_server_unavailable);
		return getString(R.string.unable_to_browse_folder_no_connection, networkError);
	}

	@Subscribe
    public void onFolderPathsRetrieved(FolderPathsRetrievedEvent e) {
		setFolderPaths(e.fullFolderPaths, false);
    }

	private void setFolderPaths(List<Folder> fullFolderPaths, boolean addBrowsedFolder) {
        browsedFolderPaths.clear();
        // The list is cleared and refilled rather than replaced, so fullFolderPaths must not be
        // null.
        browsedFolderPaths.addAll(fullFolderPaths);
        if (addBrowsedFolder) {
            browsedFolderPaths.add(browsedFolder);
        }

        updateBreadcrumbs();
	}

    private void updateBreadcrumbs() {
        if (breadcrumbs != null && browsedFolderPaths != null) {
            breadcrumbs.setBreadcrumbData(new FolderBreadcrumbData(browsedFolderPaths));
        }
    }

	@Override
	protected ResourceId getParentResourceId() {
		return browsedFolderResourceId;
	}

	@Override
	protected boolean canCreateFolder() {
		return browsedFolder != null && browsedFolder.getCapability(CapabilityEnum.WRITE);
	}

	@Override
	protected boolean canCreateFile() {
		return canCreateFolder();
	}

	@Override
	protected Folder getCreateTargetFolder() {
		return browsedFolder;
	}

	private void navigateToFolder(Folder folder, ArrayList<Folder> folderPaths) {
		// Update the current browsed folder resource id
		this.browsedFolderResourceId = folder.getResourceId();
		this.browsedFolder = folder;
		// The field is replaced rather than cleared, so a list already pushed onto folderNavStack
		// keeps its contents.
		this.browsedFolderPaths = folderPaths == null ? new ArrayList<Folder>() : folderPaths;

		// The observer moves from the old manager to the recreated one, so only the new folder's
		// updates call setFolder.
		getDataManager().unregisterDataSetObserver(folderChildrenFragItemListObserver);

		recreateListDataManager();

		getDataManager().registerDataSetObserver(folderChildrenFragItemListObserver);

		forceRefreshListActivity();

        // This is reached only after onViewCreated has set breadcrumbs.
        breadcrumbs.setBreadcrumbData(new FolderBreadcrumbData(this.browsedFolderPaths));

	}

	@Override
	protected void showFolderFromList(Folder folder) {
		// The current folder and paths are pushed so that onBackClick can return to them.
		folderNavStack.push(new FolderNavData(browsedFolder, browsedFolderPaths));
		navigateToFolder(folder, null);
	}

    @Override
    public void onNavigateAncestor(int depth) {

    	// Depth 0 is the root crumb. It opens the documents home in a new task unless the path
    	// list is empty.
    	if (depth == 0){
            // If top-most level then go to the documents home
            if (browsedFolderPaths.size() == 0) {
                // Already root folder, don't need to navigate
                return;
            }

            goToBrowsePersonal();
    	}else if (canNavigateBreadcrumbs(this.browsedFolderPaths)){

    		FolderNavData data = new FolderNavData(browsedFolder, browsedFolderPaths);
    		folderNavStack.push(data);

    		{
        		// The range includes the entry at depth. For example, depth 2 with paths [A, B, C,
        		// D] gives [A, B, C] and navigates to C. The list is copied so that it is
        		// independent of browsedFolderPaths.
        		List<Folder> list = new ArrayList<Folder>(browsedFolderPaths.subList(0, depth + 1));
                Folder folder = list.get(list.size()-1);

                navigateToFolder(folder, (ArrayList<Folder>) list);
    		}
    	}
    }

	/**
	 * Instances are saved in the instance-state bundle along with the stack, so every field must
	 * stay serializable.
	 */
	protected static class FolderNavData implements Serializable {

		private static final long serialVersionUID = 1L;
		final Folder folder;
		final ArrayList<Folder> folderPaths;

		FolderNavData(Folder folder, ArrayList<Folder> folderPaths){
			this.folder = folder;
			this.folderPaths = folderPaths;
		}
	}


	private boolean canNavigateBreadcrumbs(List<Folder> folderPaths){

		if (folderPaths.isEmpty()){
			return false;
		}

		// A blank id on the last entry blocks ancestor navigation.
		if (StringUtils.stripToNull(folderPaths.get((folderPaths.size()-1)).getId()) == null){
			return false;
		}

		return true;
	}

	@Override
	public boolean onBackClick() {

		// Returning true consumes the back press. Returning false, once the stack is empty, lets
		// the activity handle it.
		if (folderNavStack != null && folderNavStack.size() > 0){
        	FolderNavData navData = folderNavStack.pop();
        	navigateToFolder(navData.folder, navData.folderPaths);

			return true;
		}

		return false;
	}

	private void goToBrowsePersonal(){
		Intent intent = DocsIntentGenerator.buildDocumentsHomeIntentClearingTask(ContentApplication.appCtx());
		getBaseActivity().slideInNewActivity(intent);
	}
}

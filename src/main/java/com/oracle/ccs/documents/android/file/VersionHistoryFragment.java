/*
 * Shows a file's version history in a list: a VersionHistoryLoader, run through the loader manager
 * under VH_LOADER_ID, fetches the versions, and onLoadFinished hands them to a
 * VersionHistoryAdapter that also supplies the empty-list boilerplate. onCreate reads the
 * arguments written by newInstance, registers the bus handlers and builds the adapter, and
 * onCreateView then binds that adapter to the list. onResume asks ItemCache for the file. Each
 * matching ItemsRetrievedCallback, VersionPromotedEvent or VersionDeletedEvent, and the refresh
 * action, restarts the loader. Tapping a row opens a preview of that revision.
 */
package com.oracle.ccs.documents.android.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oracle.ccs.documents.android.DocsBaseFragment;
import com.oracle.ccs.documents.android.OnFragmentItemChangedListener;
import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.item.ItemsRetrievedCallback;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * {@code VersionHistoryFragment} implements version history for a file selected from a list.
 *
 */
public class VersionHistoryFragment extends DocsBaseFragment {

    /**
     * restartLoader with this ID discards any earlier load and builds a new VersionHistoryLoader
     * through vhLoaderCallbacks.
     */
    private static final int                     VH_LOADER_ID = 45;

    /**
     * Read from the arguments in onCreate; every bus handler compares incoming items against it.
     */
    private File                                 filePassedIn;

    /**
     * Taken from filePassedIn in onCreate and used only for the ItemCache lookup in onResume.
     */
    private ResourceId                           resourceId;

    /**
     * Stays null unless the arguments carry the request-context key, which newInstance never
     * writes.
     */
    protected RequestContext requestContext = null;

    /**
     * Set only when the host activity implements the interface and cleared in onDetach; while it
     * is null, refresh does nothing.
     */
    protected OnFragmentItemChangedListener fragmentChangedListener = null;

    /**
     * Indicates whether or not the call into ActDoc user interface is invoked from Digital Asset Management (DAM).
     */
    protected boolean invokedFromDAM = false;

    /**
     * Forwarded unchanged to the revision preview intent when a row is tapped.
     */
    protected CollectionFolder collectionFolder = null;
    private ListView                             listView;

    private VersionHistoryAdapter                adapter;

    /**
     * Creates a new instance of this fragment.
     * @param filePassedIn   the file
     * @param invokedFromDAM True if this fragment is opened from DAM
     * @param resourceFolder Collection folder the file is opened from
     * @return The new {@code VersionHistoryFragment} instance.
     */
    public static VersionHistoryFragment newInstance(File filePassedIn, boolean invokedFromDAM,
                                                     CollectionFolder resourceFolder) {
        // These keys must match the ones onCreate reads back.
        final Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", filePassedIn);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM", invokedFromDAM);
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION", resourceFolder);

        VersionHistoryFragment fragment = new VersionHistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that don't implement the interface leave the listener null, so item and promotion
        // events never reload the list for them.
        if(activity instanceof OnFragmentItemChangedListener) {
            fragmentChangedListener = (OnFragmentItemChangedListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        fragmentChangedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the @Subscribe handlers below with the fragment's scoped bus.
        scopedBus.register(this);

        Bundle args = getArguments();

        filePassedIn = (File) args.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");

        resourceId = filePassedIn.getResourceId();

        if (args.containsKey("oracle.wcc.intent.extra.REQUEST_CONTEXT")) {
            requestContext = (RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        }

        // getBoolean yields false when the key is absent.
        invokedFromDAM = args.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM");

        if (args.containsKey("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION")) {
            collectionFolder = (CollectionFolder) args
                               .getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
        }

        // Created here so it exists before onCreateView binds it; its constructor starts it in the
        // loading boilerplate state.
        adapter = new VersionHistoryAdapter(getActivity(), filePassedIn);
        
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.docs_item_details_version_history_tab, container, false);

        BoilerplateView boilerplate = (BoilerplateView) root.findViewById(android.R.id.empty);
        // The boilerplate takes its image and text from the adapter's boilerplate methods.
        boilerplate.setData(adapter);

        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // The list switches to this view whenever the adapter's count is zero, which happens on
        // load failure, while loading, and when fewer than two versions come back.
        listView.setEmptyView(boilerplate);
        // Lets the focusable more-actions button in each row work alongside the row click.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(rowClickListener);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The answer comes back over the bus as an ItemsRetrievedCallback, which onItemsRetrieved
        // matches against this file.
        ItemCache.instance().getItemAsync(resourceId, 1, 16);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Add the refresh action overflow menu item.
        addAction(menu, ActionButton.REFRESH, 2);
    }

    @Override
    protected boolean isActionVisible(ActionButton actionButton) {
        switch (actionButton) {
            case REFRESH:
                return true;

            default:
                return super.isActionVisible(actionButton);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem, ActionButton actionButton) {

        switch (actionButton) {
          case REFRESH:
              // Puts the loading text and image in the boilerplate; versions already held stay
              // listed until onLoadFinished replaces them.
              adapter.setVersionsFromLoadResults(null);
              refreshVersionHistory();
              return true;

          default:
              break;
        }

        return super.onOptionsItemSelected(menuItem, actionButton);
    }

    /**
     * Handles row item clicks.
     */
    private final AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View clickedView, int position,
                                long rowId) {
            ListView   listView    = (ListView) parentView;
            // getItemAtPosition returns the adapter's FileVersion for this row.
            FileVersion selectedVersion = (FileVersion) listView.getItemAtPosition(position);

            Intent intent = DocsIntentGenerator.buildRevisionPreviewIntent(getActivity(),
                    selectedVersion.getResourceId(), selectedVersion.getRevisionId(), // resource id and revision id
                    null, invokedFromDAM, collectionFolder, // request context, invokedFromDAM, and resource folder
                    false, -1);
            getActivity().startActivity(intent);
        }
    };

    private void refresh(Item item) {
        // Without a listener, the loader is not restarted either.
        if (fragmentChangedListener == null) {
            return;
        }

        refreshVersionHistory();
        // Passes the refreshed item up to the host activity.
        fragmentChangedListener.onFragmentItemChanged(item);
    }

    private void refreshVersionHistory() {
        getLoaderManager().restartLoader(VH_LOADER_ID, null, vhLoaderCallbacks);
    }

    @Subscribe
    public void onItemsRetrieved(ItemsRetrievedCallback message) {
        for(Item item : message.items) {
            // Stops at the first item that matches the file.
            if(item.isSame(filePassedIn)) {
                refresh(item);
                return;
            }
        }
    }

    @Subscribe
    public void onVersionPromotedEvent(VersionPromotedEvent event) {
        if(event.updatedFile.isSame(filePassedIn)) {
            refresh(event.updatedFile);
        }
    }

    @Subscribe
    public void onVersionDeleted(VersionDeletedEvent event) {
        // Compares the deleted version's resource ID with either of the file's IDs, then only
        // reloads the list without notifying the activity.
        if (filePassedIn.isSameEitherId(event.version.getResourceId())) {
            refreshVersionHistory();
        }
    }

    private final SyncClientDataLoader.Callbacks<List<FileVersion>> vhLoaderCallbacks = new SyncClientDataLoader.Callbacks<List<FileVersion>>() {

        @Override
        public VersionHistoryLoader onCreateLoader(int id, Bundle bundle) {
            // Each restart gets a fresh loader for the same file.
            return new VersionHistoryLoader(getActivity(), filePassedIn.getResourceId());
        }

        @Override
        public void onLoadFinished(SyncClientDataLoader.Result<List<FileVersion>> result) {

            // Replaces the versions on success or sets the error or no-versions boilerplate, then
            // notifies the list.
            adapter.setVersionsFromLoadResults(result);

            // Rebuild the options menu.
            VersionHistoryFragment.this.invalidateOptionsMenu();

            View root = getView();
            // getView returns null once the view is destroyed; otherwise the boilerplate's data is
            // set again so it picks up the new text and image.
            if(root != null) {
                BoilerplateView boilerplate = (BoilerplateView) root.findViewById(android.R.id.empty);
                boilerplate.setData(adapter);
            }
        }
    };
}

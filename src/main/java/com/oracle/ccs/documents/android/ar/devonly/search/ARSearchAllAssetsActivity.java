/*
 * Hosts the all-assets search list fragment, which it finds by the tag "list_fragment", and
 * forwards to it each filter, repository, file-picker and back event. The toolbar filter list is
 * rebuilt from the fragment's getFilters whenever filters are requested or repositories arrive.
 * onFilterChanged remembers the filter that was in effect before each change, unless that filter
 * was 5, so that cancelling a repository-only picker can switch back to it. Adding picked files to
 * a repository bypasses the fragment and runs as a task.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.ccs.documents.android.folder.FilePickerDialog;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Repository;

public final class ARSearchAllAssetsActivity extends DocsBaseListActivity implements
        ARSearchAllAssetsFilterFragment.OnAssetsFilterListener,
        ARSearchAllAssetsFragment.OnAssetFragmentListener,
        RepositoryPickerDialog.Callback,
        FilePickerDialog.Callback {

    /**
     * Set true by onUserInteraction and never cleared in this class, so after the first
     * interaction isUserInteracting keeps returning true.
     */
    private boolean isUserInteracting;

    /**
     * Filter id in effect before the latest change, skipped when that id was 5; it starts at 0 and
     * is the id that onRepositoryPickerCancelled switches back to.
     */
    private int previousFilterID;

    @Override
    protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState) {
        return new ARSearchAllAssetsFragment();
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_ar_search_all_assets;
    }

    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }

    @Override
    public boolean isFilterable() {
        return true;
    }

    @Override
    public int getInitialFilterId() {
        return -1;
    }

    @Override
    public int getToolbarResourceId() {
        return R.layout.toolbar_spinner_always_fire_events;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUserInteracting = true;
    }

    @Override
    public boolean isUserInteracting() {
        return isUserInteracting;
    }

    @Override
    public void onFilterOptionsSelected(AssetsFilterOptions options) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "list_fragment");
        if (fragment != null) {
            ((ARSearchAllAssetsFragment) fragment).onFilterOptionsSelected(options);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "list_fragment");
        // Back first tries to close the fragment's drawer. The default back action runs only when
        // there is no fragment or closeDrawer returns false.
        if (fragment == null || !((ARSearchAllAssetsFragment) fragment).closeDrawer()) {
            super.onBackPressed();
        }
    }

    @Override
    public void addFilters() {
        // Asking for filters takes the same path as a repository refresh, so both build the list
        // from the fragment.
        onRepositoriesFetched();
    }

    @Override
    public void onRepositoriesFetched() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "list_fragment");
        if (fragment != null) {
            List<ListViewFilter> filters = ((ARSearchAllAssetsFragment) fragment).getFilters();
            // The old filters are cleared before the fragment's list is checked, so a null or
            // empty list leaves no filters rather than stale ones.
            m_filters.clear();
            if (filters != null && !filters.isEmpty()) {
                addFilters(filters);
            }
        }
    }

    @Override
    public void onFilterChanged(int filterId) {
        // m_iFilterId still holds the old id because super.onFilterChanged has not run yet. For
        // example, going from 2 to 5 saves 2, and then going from 5 to 3 keeps 2 saved.
        if (m_iFilterId != 5) {
            previousFilterID = m_iFilterId;
        }
        // The base class updates its state before the fragment is told, so the fragment handles
        // the change after m_iFilterId already holds the new id.
        super.onFilterChanged(filterId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "list_fragment");
        if (fragment != null) {
            ((ARSearchAllAssetsFragment) fragment).handleFilterChanged(filterId);
        }
    }

    @Override
    public void onRepositorySelected(Repository selectedRepository) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "list_fragment");
        if (fragment != null) {
            ((ARSearchAllAssetsFragment) fragment).onRepositorySelected(selectedRepository);
        }
    }

    @Override
    public void onRepositorySelectedForItems(Repository repository, List<File> items) {
        // The repository and files go straight to a task, without passing through the list
        // fragment.
        AddFilesToRepositoryTask.createAndExecute(repository, items);
    }

    @Override
    public void onRepositoryPickerCancelled(boolean justUpdateParent) {
        // Only a repository-only picker restores the earlier filter. It goes through
        // onFilterChanged, so the fragment is told as well.
        if (justUpdateParent) {
            onFilterChanged(previousFilterID);
        }
    }

    @Override
    public void onFilesSelected(List<File> items, RequestContext requestContext) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "list_fragment");
        if (fragment != null) {
            ((ARSearchAllAssetsFragment) fragment).onFilesSelected(items);
        }
    }
}

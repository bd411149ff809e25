package com.oracle.ccs.documents.android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.folder.FavoritesFragment;
import com.oracle.ccs.documents.android.sync.SyncFilesListFragment;
import com.oracle.ccs.documents.android.trash.TrashFragment;
import com.oracle.ccs.mobile.android.navigation.NavigationCategory;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * The Files home. Its filter spinner offers the personal browse filters (all files, owned by me,
 * shared with me), favorites, offline files and trash; each has its own list fragment. The first
 * filter can be chosen with the intent extra "osn.intent.list.filter.id".
 */
public final class DocumentsActivity extends DocsBaseListActivity {

    /**
     * @return the list fragment shown for the filter; ids that are no filter of this screen give all
     * files
     */
    private static AbstractRecyclerViewFragment createFragment(int filterId) {
        if (filterId == FavoritesFragment.FAVORITES_FRAGMENT_FILTER) {
            return new FavoritesFragment();
        } else if (filterId == SyncFilesListFragment.OFFLINE_FRAGMENT_FILTER) {
            return new SyncFilesListFragment();
        } else if (filterId == TrashFragment.TRASH_FRAGMENT_FILTER) {
            return new TrashFragment();
        }
        for (ListViewFilter filter : BrowsePersonalFragment.getFilters()) {
            if (filter.getId() == filterId) {
                return BrowsePersonalFragment.newInstance(filterId);
            }
        }
        return BrowsePersonalFragment.newInstance(BrowsePersonalFragment.FILTER_ALL_FILES);
    }

    /** The filter id is already taken from the intent when the fragment is made. */
    @Override
    protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState) {
        return createFragment(m_iFilterId);
    }

    @Override
    public int getInitialFilterId() {
        return BrowsePersonalFragment.FILTER_ALL_FILES;
    }

    @Override
    public void addFilters() {
        addFilters(BrowsePersonalFragment.getFilters());
        addFilter(FavoritesFragment.FAVORITES_FRAGMENT_FILTER, R.string.titlebar_favorites);
        addFilter(SyncFilesListFragment.OFFLINE_FRAGMENT_FILTER, R.string.navigation_and_screen_title_sync);
        addFilter(TrashFragment.TRASH_FRAGMENT_FILTER, R.string.navigation_and_screen_title_trash);
    }

    /**
     * The shown fragment gets the first chance (personal browse switches its own filters in place);
     * otherwise the fragment for the filter replaces it.
     */
    @Override
    public void onFilterChanged(int filterId) {
        super.onFilterChanged(filterId);

        if (m_bFilterChanged) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            if (!(fragment instanceof AbstractRecyclerViewFragment)
                || !((AbstractRecyclerViewFragment) fragment).handleFilterChanged(filterId)) {
                getSupportFragmentManager().beginTransaction()
                                           .replace(m_activityContentView.getId(), createFragment(filterId), LIST_FRAGMENT_TAG)
                                           .commit();
            }
        }
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_documents;
    }

    @Override
    protected NavigationCategory getNavigationCategory() {
        return NavigationCategory.FILES;
    }

    @Override
    public boolean isFilterable() {
        return true;
    }

    /** Offline files stay reachable without a signed-in client, as on the dashboard. */
    @Override
    protected boolean isLoginRequiredForActivity() {
        return false;
    }
}

/*
 * Shows the admin list of content repositories. The base fragment obtains an
 * ARRepositoriesDataManager from onCreateListDataManager and an ARRepositoriesAdapter over that
 * same manager from onCreateItemListAdapter, so row positions in the adapter and the click
 * handlers match. A single click and the context menu show toasts. A long click opens an action
 * mode whose callback reads the checked rows from this fragment's adapter.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.oracle.ccs.documents.android.AbstractRecyclerViewActionModeHandler;
import com.oracle.ccs.documents.android.AbstractRecyclerViewDataManagerFragment;
import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractSelectableRecyclerViewAdapter;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;

public final class ARRepositoriesListFragment extends AbstractRecyclerViewDataManagerFragment
{
    /**
     * Menu item id of the repositories filter.
     */
    public static int FILTER_REPOSITORIES = R.id.asset_repos_filter_repositories;

    @Override
    protected AbstractRecyclerViewAdapter onCreateItemListAdapter()
    {
        // The cast depends on getDataManager returning the manager made by
        // onCreateListDataManager; clickListener is inherited from the base fragment.
        ARRepositoriesAdapter resultsAdapter = new ARRepositoriesAdapter(getActivity(), (ARRepositoriesDataManager) getDataManager(), clickListener);
        resultsAdapter.setNoItemsImage(R.drawable.watermark_folder_home);
        resultsAdapter.setNoItemsString(R.string.ar_search_no_repos_error);
        return resultsAdapter;
    }

    @Override
    protected AbstractDataManager onCreateListDataManager()
    {
        return new ARRepositoriesDataManager(getActivity());
    }

    @Override
    protected void onRowSingleClicked(int rowPosition)
    {
        // The row position is used directly as the data manager index, matching the adapter's
        // binding.
        final ContentRepository repos = (ContentRepository) getDataManager().get(rowPosition);
        Toast.makeText(getContext(), "Row Clicked : Repos Name = " + repos.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void showRowContextMenu(PopupMenu popupMenu, Menu menu, int rowPosition)
    {
        // The popup menu and row position are not used, so the menu gets no entries.
        Toast.makeText(getContext(), "Show Row Context Menu", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected AbstractRecyclerViewActionModeHandler getActionModeCallback(Context context, int[] longClickMenuIds)
    {
        // The context and menu ids passed in are not used. The activity is cast to
        // DocsBaseActivity, which throws in any other host, and a one-element array holding
        // ar_mgmt_row_long_click_menu is always passed.
        return new RepositoriesLongClickCallback((DocsBaseActivity) getActivity(), new int[]{R.menu.ar_mgmt_row_long_click_menu});
    }

    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.asset_repos_title;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Returning false reports the popup menu click as not handled.
        return false;
    }

    /**
     * Inner class so it can use the outer fragment's adapter, where the checked rows are kept.
     */
    private class RepositoriesLongClickCallback extends AbstractRecyclerViewActionModeHandler
    {
        RepositoriesLongClickCallback(final DocsBaseActivity activity, final int[] longClickMenuIds)
        {
            super(activity, longClickMenuIds);
        }

        @Override
        protected AbstractSelectableRecyclerViewAdapter getRecyclerViewAdapter()
        {
            // Throws ClassCastException if the list adapter is not an
            // AbstractSelectableRecyclerViewAdapter.
            return (AbstractSelectableRecyclerViewAdapter) ARRepositoriesListFragment.this.getListAdapter();
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
        {
            getCheckedObjects();

            // Returning true asks Android to redraw the action mode menu.
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
        {
            getCheckedObjects();

            Toast.makeText(ARRepositoriesListFragment.this.getContext(), "Long Click Action Clicked : Repos : TODO: HANDLE", Toast.LENGTH_SHORT).show();

            // Returning true marks the item as handled; the action mode stays open because finish
            // is not called.
            return true;
        }
    }
}

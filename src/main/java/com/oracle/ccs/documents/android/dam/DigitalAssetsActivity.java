/*
 * Activity that hosts the digital assets list and forwards filter changes, back presses and
 * collection picker results to it. Each forward goes to the fragment found under the tag
 * "list_fragment". The filter list starts with an "all collections" entry with id 0. Whenever the
 * fragment has filters of its own, the list is rebuilt with that entry followed by them. Filter id
 * 5 never overwrites previousFilterID, so cancelling a selection-only collection picker can return
 * to the filter that was active before.
 */
package com.oracle.ccs.documents.android.dam;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;

public final class DigitalAssetsActivity extends DocsBaseListActivity
    implements DigitalAssetsFilterFragment.OnDigitalAssetsFilterListener, DigitalAssetsListFragment.OnDAMFragmentListener,
               CollectionPickerDialog.Callback
{
    // Hosts the digital assets list.
    @Override
    protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState)
    {
        return new DigitalAssetsListFragment();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Set on the first user interaction and never cleared within this class.
        this.isUserInteracting = true;
    }

    @Override
    public boolean isUserInteracting()
    {
        return this.isUserInteracting;
    }


    @Override
    public void onFilterOptionsSelected(DigitalAssetsFilterOptions options)
    {
        // findFragmentByTag returns null before the fragment is added, and each forwarding method
        // here then does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("list_fragment");
        if(null != fragment)
        {
            ((DigitalAssetsListFragment)fragment).onFilterOptionsSelected(options);
        }
    }

    @Override
    public void onBackPressed()
    {
        boolean bDoDefault = true;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("list_fragment");
        if(null != fragment)
        {
            DigitalAssetsListFragment listFrag = (DigitalAssetsListFragment)fragment;
            // closeDrawer reports whether it closed a drawer. The default back behaviour runs only
            // when it did not, or when no list fragment is found.
            bDoDefault = !listFrag.closeDrawer();
        }

        if(bDoDefault)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void addFilters()
    {
        // The base entry is added first. onCollectionsFetched clears the filters and re-adds the
        // base entry before appending the fragment's filters, so the base entry appears once.
        addBaseFilters();
        onCollectionsFetched();
    }

    private void addBaseFilters()
    {
        addFilter(new ListViewFilter(
            0,
            R.string.digital_assets_all_collections));
    }

    @Override
    public void onCollectionsFetched()
    {
        // When collections arrive, the filter list is rebuilt from scratch, leaving one base entry
        // followed by the fragment's current filters. A null or empty list from the fragment
        // leaves the existing filters as they are.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("list_fragment");
        if(null != fragment)
        {
            List<ListViewFilter> filters = ((DigitalAssetsListFragment)fragment).getFilters();

            if(null != filters && !filters.isEmpty())
            {
                this.m_filters.clear();
                addBaseFilters();
                super.addFilters(filters);
            }
        }
    }

    @Override
    public void onFilterChanged(int iFilterId) {
        // previousFilterID is read from m_iFilterId before calling super. For example, going from
        // filter 2 to 5 stores 2, and going from 5 to 3 leaves it at 2.
        if (this.m_iFilterId != 5) {
            this.previousFilterID = this.m_iFilterId;
        }

        super.onFilterChanged(iFilterId);

        // The fragment is notified when m_bFilterChanged is set, and always for id 5, even if the
        // base class flagged no change.
        if (m_bFilterChanged || iFilterId == 5) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("list_fragment");

            if (fragment != null) {
                DigitalAssetsListFragment list = (DigitalAssetsListFragment) fragment;
                list.handleFilterChanged(iFilterId);
            }
        }
    }

    @Override
    public void onCollectionSelected(CollectionFolder coll)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("list_fragment");
        if(null != fragment)
        {
            DigitalAssetsListFragment listFrag = (DigitalAssetsListFragment)fragment;
            listFrag.onCollectionSelected(coll);
        }
    }

    // Adds the given items to the chosen collection.
    @Override
    public void onCollectionSelectedForItems(CollectionFolder coll, List<Item> items)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("list_fragment");
        if(null != fragment)
        {
            DigitalAssetsListFragment listFrag = (DigitalAssetsListFragment)fragment;
            listFrag.onCollectionSelectedForItems(coll, items);
        }
    }

    // Falls back to the previous filter when a selection-only picker is cancelled.
    @Override
    public void onCollectionPickerCancelled(boolean dialogSelectionOnly)
    {
        if(dialogSelectionOnly)
        {
            // Going back through onFilterChanged, rather than just setting a field, also notifies
            // the list fragment when the base class flags a change.
            onFilterChanged(previousFilterID);
        }
    }

    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.titlebar_digital_assets;
    }

    @Override
    public int getToolbarResourceId()
    {
        return R.layout.toolbar_spinner_always_fire_events;
    }

    @Override
    public boolean isFilterable()
    {
        return true;
    }

    @Override
    protected boolean isLoginRequiredForActivity()
    {
        return false;
    }

    private boolean isUserInteracting;
    // Filter to restore when the collection picker is cancelled.
    private int previousFilterID;

}

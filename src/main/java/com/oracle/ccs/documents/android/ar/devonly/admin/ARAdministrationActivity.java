/*
 * Hosts one list fragment at a time in the activity content view, always under the tag
 * "list_fragment". The fragment shown depends on the activity filter: repositories, publishing
 * channels, localization policies or content types. onCreate swaps in the matching fragment only
 * when the current filter is not the repositories default. onFilterChanged first offers a change
 * to the current list fragment and swaps only if that fragment declines. swapFragment adds when no
 * tagged fragment exists and replaces otherwise, so the tag always names the list on screen.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.ccs.mobile.android.navigation.NavigationCategory;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * An activity to list administration objects: repositories, publishing channels, localization policies
 * and content types, selectable by filter.
 */
public final class ARAdministrationActivity extends DocsBaseListActivity
{
  /**
   * Read together with m_bFilterChanged in onFilterChanged, and reset to false whenever that
   * branch runs.
   */
  private boolean handleInitialFilterChange = false;

  @Override
  protected NavigationCategory getNavigationCategory() {
    return NavigationCategory.AR_ASSET_ADMINISTRATION;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The root fragment from onCreateFragment is the repositories list, so a swap is needed only
    // when the filter held after super.onCreate names another list.
    if (m_iFilterId != getInitialFilterId())
    {
      handleFilterChanged(m_iFilterId);
    }
  }

  /**
   * Returns the root fragment, the repositories listing.
   *
   * @param savedInstanceState bundled variables
   * @return the root fragment for this activity.
   */
  @Override
  protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState)
  {
    return new ARRepositoriesListFragment();
  }

  @Override
  public int getInitialFilterId()
  {
    return ARRepositoriesListFragment.FILTER_REPOSITORIES;
  }

  @Override
  public void addFilters()
  {
    addFilter(ARRepositoriesListFragment.FILTER_REPOSITORIES, R.string.asset_repos_repositories);
    addFilter(ARPublishingChannelsListFragment.FILTER_PUBLISHING_CHANNELS, R.string.asset_repos_publishing_channels);
    addFilter(ARLocalizationListFragment.FILTER_LOCALIZATION_POLICIES, R.string.asset_repos_localization);
    addFilter(ARContentTypesListFragment.FILTER_CONTENT_TYPES, R.string.asset_repos_content_types);
  }

  @Override
  public void onFilterChanged(int iLastSelectedFilterId)
  {
    super.onFilterChanged(iLastSelectedFilterId);

    if (handleInitialFilterChange || m_bFilterChanged)
    {
      handleInitialFilterChange = false;
      AbstractRecyclerViewFragment listFragment = (AbstractRecyclerViewFragment) getSupportFragmentManager().findFragmentByTag("list_fragment");

      // The current list gets the first chance at the new filter; when it returns true it has
      // handled the change itself, and no fragment swap happens.
      if (!listFragment.handleFilterChanged(iLastSelectedFilterId))
      {
        handleFilterChanged(iLastSelectedFilterId);
      }
    }
  }

  private void handleFilterChanged(int iLastSelectedFilterId)
  {
    Fragment newFrag;

    // Ids that match none of the three branches fall through to the repositories list.
    if (iLastSelectedFilterId == ARPublishingChannelsListFragment.FILTER_PUBLISHING_CHANNELS)
    {
      newFrag = new ARPublishingChannelsListFragment();
      swapFragment(newFrag);
    }
    else if (iLastSelectedFilterId == ARLocalizationListFragment.FILTER_LOCALIZATION_POLICIES)
    {
      newFrag = new ARLocalizationListFragment();
      swapFragment(newFrag);
    }
    else if (iLastSelectedFilterId == ARContentTypesListFragment.FILTER_CONTENT_TYPES)
    {
      newFrag = new ARContentTypesListFragment();
      swapFragment(newFrag);
    }
    else
    {
      // This must be FILTER_REPOSITORIES so do default here.
      newFrag= new ARRepositoriesListFragment();
      swapFragment(newFrag);
    }
  }

  private void swapFragment(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();

    Fragment existingListFragment = fragmentManager.findFragmentByTag("list_fragment");
    // With no tagged fragment yet, add creates one; otherwise replace removes the tagged one.
    // Either way the new fragment carries the same tag, which onFilterChanged looks up.
    if(null == existingListFragment)
    {
      fragmentManager.beginTransaction()
              .add(m_activityContentView.getId(), fragment, "list_fragment")
              .commit();
    }
    else
    {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(m_activityContentView.getId(), fragment, "list_fragment");
      transaction.commit();
    }
  }

  @Override
  protected int getActionBarTitleResourceId() {
    return R.string.asset_repos_title;
  }

  @Override
  public boolean isFilterable() {
    return true;
  }

  @Override
  protected boolean isLoginRequiredForActivity() {
    return false;
  }
}

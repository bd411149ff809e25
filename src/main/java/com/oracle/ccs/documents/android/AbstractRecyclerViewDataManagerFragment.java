package com.oracle.ccs.documents.android;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewDataManagerAdapter;
import com.oracle.ccs.documents.android.util.NetworkStatusChangeEvent;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

/**
 * A fragment that can handle different states that an {@link AbstractDataManager} can be
 * in.
 *
 * <p>This fragment possesses a {@link AbstractDataManager} and a {@link
 * AbstractRecyclerViewDataManagerAdapter}. The data manager is created lazily through
 * {@link #onCreateListDataManager()}.
 *
 * <p>Operations that affect the data provided within the data manager (e.g. clearing or
 * updating) are coordinated using the provided {@link #getDataManager()} method.
 *
 * <p>List operations such as users pulling down to refresh list are handled here.
 */
public abstract class AbstractRecyclerViewDataManagerFragment extends AbstractRecyclerViewFragment {

  /**
   * Updates the refresh and loading indicators when the data set changes.
   */
    private final DataSetObserver fragmentListObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change ends the pull-to-refresh spinner. The list replaces the loading bar
            // only once the first fetch is done.
            swipeRefreshLayout.setRefreshing(false);

            if (getDataManager().isFirstFetchDone()) {
                listViewLoadingProgressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, the list is shown even if no fetch has completed.
            swipeRefreshLayout.setRefreshing(false);

            listViewLoadingProgressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    };

  protected AbstractDataManager listDataManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    scopedBus.register(eventHandler);
  }

  /**
   * Provides a listener for the corresponding {@link com.squareup.otto.Bus} posted events on {@link
   * com.squareup.otto.Bus} and manages any {@link AbstractRecyclerViewDataManagerFragment} related
   * events.
   */
  private final Object eventHandler =
      new Object() {
        // Only network restoration is acted on; losing the network is ignored here.
        @Subscribe
        public void onNetworkStatusChanged(NetworkStatusChangeEvent event) {
          if (event.isNetworkRestored()) {
            onNetworkRestored();
          }
        }
      };

  public AbstractDataManager getDataManager() {
    if (listDataManager == null) {
      listDataManager = onCreateListDataManager();
    }
    return listDataManager;
  }

  /** Method to unregister listeners and force regeneration of a {@link AbstractDataManager}. */
  protected void recreateListDataManager() {
    // The observer is detached from the old manager before it is dropped, so stale callbacks stop.
    if (listDataManager != null && isResumed()) {
      listDataManager.unregisterDataSetObserver(fragmentListObserver);
    }
    listDataManager = null;
    // Because the field is now null, this builds a fresh manager, which the adapter is then
    // pointed at.
    AbstractDataManager lazyListDataManager = getDataManager();
    ((AbstractRecyclerViewDataManagerAdapter) getListAdapter())
        .setRecyclerViewDataManager(lazyListDataManager);
    // The observer is only registered while the fragment is resumed.
    if (isResumed()) {
      lazyListDataManager.registerDataSetObserver(fragmentListObserver);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    boilerplateView.setOnButtonClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBoilerplateButtonClick();
          }
        });

    swipeRefreshLayout.setColorSchemeResources(
        R.color.oracle_swipe_refresh_gray,
        R.color.oracle_swipe_refresh_blue,
        R.color.oracle_swipe_refresh_yellow,
        R.color.oracle_swipe_refresh_red);

    swipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {

          @Override
          public void onRefresh() {
            AbstractRecyclerViewDataManagerFragment.this.forceRefreshListActivity();
          }
        });

    // Disabled until the first scroll; this check then re-enables it.
    swipeRefreshLayout.setEnabled(false);
    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Pull-to-refresh is enabled only while the first laid-out child's top is at or below
            // the list's top edge. An empty list counts as 0, which enables it.
            int topRowVerticalPosition =
                    (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
            boolean enable = topRowVerticalPosition >= 0;
            swipeRefreshLayout.setEnabled(enable);
        }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // Syncs the indicators with the current state before registering, since changes during the
    // pause were not observed.
    fragmentListObserver.onChanged();
    getDataManager().registerDataSetObserver(fragmentListObserver);

    if (isRefreshOnResume()) {
      // Resume passes true; swipe, menu and login refreshes pass false through
      // forceRefreshListActivity.
      refreshListActivity(true);
    }
  }

  /** Unregisters the data set observer. */
  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume.
    getDataManager().unregisterDataSetObserver(fragmentListObserver);
  }

  protected void forceRefreshListActivity() {
    refreshListActivity(false);
  }

  protected void refreshListActivity(boolean isReloadData) {
    getDataManager().refresh(isReloadData);
  }

  /** Defaults to refresh list action. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton) {
    switch (actionButton) {
      case REFRESH:
        // The spinner is shown by hand for the menu action; the observer turns it off when data
        // changes.
        swipeRefreshLayout.setRefreshing(true);
        forceRefreshListActivity();
        return true;
      default:
        return super.onOptionsItemSelected(item, actionButton);
    }
  }

  /** Factory method providing the custom instance implementation of {@link AbstractDataManager} */
  protected abstract AbstractDataManager onCreateListDataManager();

  /**
   * Reloads the list when the network comes back while the data manager is in the no network state.
   */
  private void onNetworkRestored() {
    // Only a list stuck in the no-network state is reloaded.
    if (getDataManager().getState() == AbstractDataManager.State.NO_NETWORK) {
      loginAndRefreshList();
    }
  }

  /** Callback method for overridable entire boilerplate button onClick behaviours. */
  protected void onBoilerplateButtonClick() {
    loginAndRefreshList();
  }

  /**
   * Login if needed and reset the state of the list.
   */
  private void loginAndRefreshList() {
    // On a credentials error the client is cleared before the initialization check below.
    if (getDataManager().getState() == AbstractDataManager.State.CREDENTIALS_ERROR) {
      SyncClientManager.setClient(null);
    }
    // The list is cleared before either a login or a refresh.
    getDataManager().clear();
    if (!SyncClientManager.isInitialized()) {
      // Without an initialized client the login screen is opened instead of refreshing.
      GeneralIntentGenerator.invokeLogin(getActivity(), true);
    } else {
      forceRefreshListActivity();
    }
  }

  /** Primitive to be able to flag if data refresh should be triggered upon on resume event. */
  protected boolean isRefreshOnResume() {
      return true;
  }
}

/*
 * Base fragment that shows a RecyclerView of items as either a linear list or a staggered grid,
 * with optional sorting, per-row popup menus and a selection (action) mode. The adapter is built
 * lazily by getListAdapter from the subclass hook onCreateItemListAdapter. The adapter's
 * ListViewMode decides which of the two layout managers is attached. onCreate restores the mode
 * from the saved bundle, but onResume re-resolves it from shared preferences, rebuilds the grid
 * manager, reapplies any saved grid scroll state and then attaches the matching manager.
 * Action-bar buttons switch the mode or the grid details, store the choice in preferences and
 * refresh the list. Row taps go to the selection handler while selection mode is active, and
 * otherwise to the subclass.
 */
package com.oracle.ccs.documents.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IActionButtonClickListener;
import com.oracle.ccs.documents.android.ui.lists.SortHandler;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.device.DeviceType;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

public abstract class AbstractRecyclerViewFragment extends DocsBaseFragment implements PopupMenu.OnMenuItemClickListener {
  /**
   * Bundle key for the grid layout manager's state; onSaveInstanceState writes it and
   * onActivityCreated reads it back into restoredGridListState.
   */
  private static final String GRID_LAYOUT_MANAGER_STATE = "extra.grid.layout.manager.state";

  protected CustomRecyclerView listView = null;
  protected BoilerplateView boilerplateView;
  protected SwipeRefreshLayout swipeRefreshLayout;
  protected ProgressBar listViewLoadingProgressBar = null;

  protected boolean serverAvailable = true;
  protected int m_fragmentFilterId;
  /**
   * Position of the row whose action button last opened a popup menu; this fragment is the popup's
   * item-click listener, so its menu handling can read which row was meant.
   */
  protected int m_lastSelectedPosition;
  protected AbstractRecyclerViewAdapter listAdapter;
  /**
   * Stays null until the first onResume builds it and is replaced on every resume, which is why
   * the save and pause paths check for null.
   */
  protected RecyclerView.LayoutManager gridLayoutManager;
  private RecyclerView.LayoutManager linearLayoutManager;
  /**
   * Grid scroll state carried across pauses and configuration changes. It is filled from the
   * bundle in onActivityCreated or from the live grid manager in onPause, and applied to the newly
   * built grid manager in onResume.
   */
  private Parcelable restoredGridListState;
  protected IActionButtonClickListener moreButtonClickListener;
  protected AbstractRecyclerViewActionModeHandler actionModeHandler;
  /**
   * Subclasses assign this; while it is null, supportSort is false and every sort call here does
   * nothing.
   */
  protected SortHandler sortHandler;

  @Override
  protected int getLayoutResourceId() {
    return R.layout.docs_generic_list;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // getListAdapter creates the adapter if it does not exist yet, so the mode can always be read
    // here.
    outState.putSerializable("extra.list_view_mode", getListAdapter().getListViewMode());

    if (gridLayoutManager != null) {
      outState.putParcelable(GRID_LAYOUT_MANAGER_STATE, gridLayoutManager.onSaveInstanceState());
    }

    if (supportSort()) {
      sortHandler.onSaveInstanceState(outState);
    }
  }

  public void setSort(Object sort) {
    if (supportSort()) {
      sortHandler.setSort(sort);
    }
  }

  public void reloadSortPreference() {
    if (supportSort()) {
      sortHandler.reloadSortPreference();
    }
  }

  protected boolean supportSort() {
    return sortHandler != null;
  }

  /**
   * Only records the filter id and returns false, meaning the change was not handled here;
   * subclasses can override to react.
   */
  public boolean handleFilterChanged(int filterId) {
    m_fragmentFilterId = filterId;

    // don't handle anything
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // When the host activity is not filterable, the fragment puts its own title in the action bar.
    if (!getBaseActivity().isFilterable()) {
      getBaseActivity().m_actionBar.setTitle(getActionBarTitle());
      getBaseActivity().m_actionBar.setDisplayShowTitleEnabled(true);
    }

    // The state is only kept here, not applied, because the grid manager does not exist until
    // onResume.
    if (savedInstanceState != null && savedInstanceState.containsKey(GRID_LAYOUT_MANAGER_STATE)) {
      restoredGridListState = savedInstanceState.getParcelable(GRID_LAYOUT_MANAGER_STATE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onCreateOptionsMenu is called and the list/grid toggle buttons get added.
    setHasOptionsMenu(true);

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("extra.list_view_mode")) {
        AbstractRecyclerViewAdapter.ListViewMode listViewMode = (AbstractRecyclerViewAdapter.ListViewMode) savedInstanceState.get("extra.list_view_mode");
        if (listViewMode != null) {
          // onResume later replaces this mode with the one resolved from preferences or
          // getInitialListViewMode.
          getListAdapter().setListViewMode(listViewMode);
        }
      }
      // The sort state is restored only if a subclass has already assigned sortHandler by this
      // point; otherwise it is skipped.
      if (supportSort()) {
        sortHandler.onRestoreInstanceState(savedInstanceState);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

    listView = view.findViewById(android.R.id.list);
    listViewLoadingProgressBar = view.findViewById(R.id.docs_lists_loading_progress_bar);
    // Built after listView is found because the manager is given the list view; it is created once
    // per view, unlike the grid manager.
    linearLayoutManager = new CustomLinearLayoutManager(getContext(), listView);

    listView.setItemAnimator(new DefaultItemAnimator());
    boilerplateView = view.findViewById(android.R.id.empty);
    boilerplateView.setData(getListAdapter());

    // The boilerplate view gets the adapter's data and is registered as the list's empty view.
    listView.setEmptyView(boilerplateView);
    listView.setAdapter(getListAdapter());
    // getRecyclerViewActionModeHandler builds the handler through the subclass's
    // getActionModeCallback only on the first call and reuses it afterwards.
    actionModeHandler = getRecyclerViewActionModeHandler();
  }

  @Override
  public void onPause() {
    super.onPause();

    if (gridLayoutManager != null) {
      // The scroll position is captured now because onResume replaces the grid manager with a new
      // instance.
      restoredGridListState = gridLayoutManager.onSaveInstanceState();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The order matters. The mode is set first, then a new grid manager is built and given the
    // saved state, and only then is the manager for the mode attached.
    getListAdapter().setListViewMode(getResolvedListViewMode());
    initGridLayoutManager();
    if (restoredGridListState != null) {
      gridLayoutManager.onRestoreInstanceState(restoredGridListState);
    }

    setListLayoutManager();
  }

  /**
   * Stored preferences are used only when the subclass supports switching layouts and the key
   * exists. The stored boolean is true for LIST, so a stored false yields GRID. In every other
   * case getInitialListViewMode decides, which returns LIST unless a subclass overrides it.
   */
  protected AbstractRecyclerViewAdapter.ListViewMode getResolvedListViewMode() {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

    boolean containsGridListPreference = sharedPref.contains(getListGridViewPreferenceId());
    boolean useListView;
    if (supportSwitchingListViewLayouts() && containsGridListPreference) {
      useListView = sharedPref.getBoolean(getListGridViewPreferenceId(), true);
      return useListView ? AbstractRecyclerViewAdapter.ListViewMode.LIST : AbstractRecyclerViewAdapter.ListViewMode.GRID;
    } else {
      return getInitialListViewMode();
    }
  }

  protected AbstractRecyclerViewAdapter.ListViewMode getInitialListViewMode(){
    return AbstractRecyclerViewAdapter.ListViewMode.LIST;
  }

  /**
   * Subclasses can override this to keep a separate list/grid setting for their own list.
   */
  public String getListGridViewPreferenceId() {
    return InternalPreference.DISPLAYING_LISTS_AS_LIST_PREFERENCE.getId();
  }

  protected void initGridLayoutManager() {
    boolean isTabletMode = DeviceUtil.getDeviceType() == DeviceType.TABLET;

    final int orientation = getResources().getConfiguration().orientation;
    boolean isLandscapeMode = orientation == Configuration.ORIENTATION_LANDSCAPE;

    // Both branches overwrite this value. A tablet gets 4 columns in landscape and 3 in portrait;
    // any other device gets 3 in landscape and 2 in portrait.
    int columnCount = 2;
    if (isTabletMode) {
      columnCount = isLandscapeMode ? 4 : 3;
    } else {
      columnCount = isLandscapeMode ? 3 : 2;
    }

    gridLayoutManager = new CustomStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL, listView);
  }

  private void setListLayoutManager() {
    // Any mode other than LIST selects the grid manager.
    RecyclerView.LayoutManager layoutManager = getListAdapter().getListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.LIST ? linearLayoutManager : gridLayoutManager;
    listView.setLayoutManager(layoutManager);
  }

  /**
   * Saves the choice and swaps the layout manager, but unlike setAndRefreshListLayoutManager it
   * neither rebinds the adapter nor invalidates item decorations.
   */
  protected void updateListLayout(AbstractRecyclerViewAdapter.ListViewMode listViewMode) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    boolean listViewPreference = listViewMode == AbstractRecyclerViewAdapter.ListViewMode.LIST;
    sharedPref.edit().putBoolean(getListGridViewPreferenceId(), listViewPreference).apply();

    getListAdapter().setListViewMode(listViewMode);
    invalidateOptionsMenu();

    setListLayoutManager();
  }

  protected void setAndRefreshListLayoutManager(AbstractRecyclerViewAdapter.ListViewMode listViewMode) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    boolean listViewPreference = listViewMode == AbstractRecyclerViewAdapter.ListViewMode.LIST;
    sharedPref.edit().putBoolean(getListGridViewPreferenceId(), listViewPreference).apply();

    getListAdapter().setListViewMode(listViewMode);
    setAndRefreshListLayoutManager();
  }

  /**
   * Rebinding the adapter lets the rows redraw for the new mode, and invalidating the decorations
   * recomputes their spacing. Invalidating the options menu makes isActionVisible re-evaluate
   * which toggle buttons are shown.
   */
  protected void setAndRefreshListLayoutManager() {
    setListLayoutManager();
    getListAdapter().notifyDataSetChanged();
    listView.invalidateItemDecorations();

    invalidateOptionsMenu();
  }

  /**
   * Every access goes through this method because it can be called before onViewCreated, as in
   * onCreate. The row action listener is attached only when the adapter is first created.
   */
  protected AbstractRecyclerViewAdapter getListAdapter() {
    if (listAdapter == null) {
      listAdapter = onCreateItemListAdapter();

      IActionButtonClickListener actionButtonClickListener = getActionButtonsClickListener();
      if (actionButtonClickListener != null) {
        listAdapter.setRowActionsViewClickListener(actionButtonClickListener);
      }
    }
    return listAdapter;
  }

  protected AbstractRecyclerViewActionModeHandler getRecyclerViewActionModeHandler() {
    if (actionModeHandler == null) {
      actionModeHandler = getActionModeCallback(getActivity(), getActionModeMenuIds());
    }
    return actionModeHandler;
  }

  protected IActionButtonClickListener getActionButtonsClickListener() {
    if (moreButtonClickListener == null) {
      createMoreButtonClickListener();
    }
    return moreButtonClickListener;
  }

  protected void createMoreButtonClickListener() {
    // Opens a popup menu anchored to the tapped button. Every menu resource from
    // getRowContextMenuIds is inflated into that popup, so the default empty array gives an empty
    // menu. The subclass's showRowContextMenu then handles the popup for that row.
    moreButtonClickListener = new IActionButtonClickListener() {
      @Override
      public void onActionButtonClicked(View v, int position) {
        m_lastSelectedPosition = position;
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(AbstractRecyclerViewFragment.this);
        int[] menuIds = getRowContextMenuIds();
        for (int menuId : menuIds) {
          popup.inflate(menuId);
        }
        Menu menu = popup.getMenu();
        showRowContextMenu(popup, menu, position);
      }
    };
  }

  protected abstract AbstractRecyclerViewActionModeHandler getActionModeCallback(Context context, int[] menuIds);

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Nothing is added while the fragment has no activity.
    if (getActivity() != null) {
      addActionBarActions(menu);
      super.onCreateOptionsMenu(menu, inflater);
    }
  }

  protected void addActionBarActions(Menu menu) {
    // Both list/grid toggles are added, and isActionVisible then shows only the toggle for the
    // mode not currently in use.
    if (showSwitchingListViewAction()) {
      addAction(menu, ActionButton.VIEW_LIST_AS_LIST, MenuItem.SHOW_AS_ACTION_ALWAYS);
      addAction(menu, ActionButton.VIEW_LIST_AS_GRID, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    if (supportSwitchingListViewLayouts()) {
      addAction(menu, ActionButton.SHOW_GRID_DETAILS, MenuItem.SHOW_AS_ACTION_ALWAYS);
      addAction(menu, ActionButton.HIDE_GRID_DETAILS, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
  }

  @Override
  protected boolean isActionVisible(ActionButton action) {
    // For example, in GRID mode with details displayed, VIEW_LIST_AS_LIST and HIDE_GRID_DETAILS
    // are visible while VIEW_LIST_AS_GRID and SHOW_GRID_DETAILS are hidden. Any other action stays
    // visible.
    switch (action) {
      case VIEW_LIST_AS_LIST:
        return getListAdapter().getListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.GRID;
      case VIEW_LIST_AS_GRID:
        return getListAdapter().getListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.LIST;
      case SHOW_GRID_DETAILS:
        return getListAdapter().getListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.GRID && !getListAdapter().isDisplayInfo();
      case HIDE_GRID_DETAILS:
        return getListAdapter().getListViewMode() == AbstractRecyclerViewAdapter.ListViewMode.GRID && getListAdapter().isDisplayInfo();
    }

    return true;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
    // The grid-details toggle flips the adapter flag, rebinds the rows, refreshes the menu and
    // still returns the base class's result. SORT_BY returns true even when there is no sort
    // handler.
    switch (action) {
      case VIEW_LIST_AS_LIST:
        setAndRefreshListLayoutManager(AbstractRecyclerViewAdapter.ListViewMode.LIST);
        break;
      case VIEW_LIST_AS_GRID:
        setAndRefreshListLayoutManager(AbstractRecyclerViewAdapter.ListViewMode.GRID);
        break;
      case SHOW_GRID_DETAILS:
      case HIDE_GRID_DETAILS:
        boolean isDisplayInfo = getListAdapter().isDisplayInfo();
        getListAdapter().setDisplayInfo(!isDisplayInfo);
        getListAdapter().notifyDataSetChanged();
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item, action);
      case SORT_BY:
        if (supportSort()) {
          sortHandler.createAndShowSortDialog();
        }
        break;
      default:
        return super.onOptionsItemSelected(item, action);
    }
    return true;
  }

  /**
   * Both switching flags default to false, so subclasses must opt in to get the toggle buttons and
   * the preference-based mode.
   */
  public boolean showSwitchingListViewAction() {
    return false;
  }

  public boolean supportSwitchingListViewLayouts() {
    return false;
  }

  protected int[] getActionModeMenuIds() {
    return new int[] {R.menu.docs_item_list_long_click_menu};
  }

  protected int[] getRowContextMenuIds() {
    // The default is no menus, which leaves the row popup empty.
    return new int[0];
  }

  protected abstract AbstractRecyclerViewAdapter onCreateItemListAdapter();
  protected abstract void onRowSingleClicked(int position);
  protected abstract void showRowContextMenu(PopupMenu popup, Menu menu, int position);

  /**
   * While selection mode is active, taps go to the selection handler instead of opening the row.
   * Without a handler, a long click returns false and the event is not consumed.
   */
  protected AbstractViewHolderRecyclerView.ClickListener clickListener = new AbstractViewHolderRecyclerView.ClickListener() {
    @Override
    public void onItemClicked(View view, int position) {
      if (actionModeHandler != null && actionModeHandler.isInSelectionMode()) {
        actionModeHandler.onRowClicked(position);
      } else {
        onRowSingleClicked(position);
      }
    }

    @Override
    public boolean onItemLongClicked(View view, int position) {
      if (actionModeHandler != null) {
        return actionModeHandler.onRowLongClicked(position);
      } else {
        return false;
      }
    }
  };
}

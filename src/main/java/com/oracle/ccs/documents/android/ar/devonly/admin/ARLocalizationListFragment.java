/*
 * Shows the localization policies list for the administration activity, pairing
 * ARLocalizationAdapter with ARLocalizationDataManager. Row clicks, row context menus and
 * long-click action items currently only show toasts. The nested action mode callback uses this
 * fragment's adapter, so selection during action mode matches the rows on screen.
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

import oracle.cloud.mobile.cec.sdk.management.localization.LocalizationPolicy;

public final class ARLocalizationListFragment extends AbstractRecyclerViewDataManagerFragment
{
  /**
   * The activity compares the selected filter with this resource id to decide when to swap in this
   * fragment.
   */
  protected static int FILTER_LOCALIZATION_POLICIES = R.id.asset_repos_filter_localization;

  @Override
  protected AbstractRecyclerViewAdapter onCreateItemListAdapter() {
    // The cast relies on onCreateListDataManager below returning an ARLocalizationDataManager.
    ARLocalizationAdapter adapter = new ARLocalizationAdapter(getActivity(), (ARLocalizationDataManager) getDataManager(), clickListener);
    // Watermark and message shown when no policies come back.
    adapter.setNoItemsImage(R.drawable.watermark_folder_home);
    adapter.setNoItemsString(R.string.ar_no_localization_found);
    return adapter;
  }

  @Override
  protected AbstractDataManager onCreateListDataManager()
  {
    return new ARLocalizationDataManager(getActivity());
  }

  @Override
  protected void onRowSingleClicked(int position)
  {
    // Reads the clicked policy straight from the data manager by adapter position.
    LocalizationPolicy item = (LocalizationPolicy)getDataManager().get(position);
    Context context = getContext();
    Toast.makeText(context,"Row Clicked : Localization Name = " + item.getName(),Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void showRowContextMenu(PopupMenu popupMenu, Menu menu, int rowIndex)
  {
    Context context = getContext();
    Toast.makeText(context,"Show Row Context Menu",Toast.LENGTH_SHORT).show();
  }

  @Override
  protected AbstractRecyclerViewActionModeHandler getActionModeCallback(Context context, int[] menuIds)
  {
    // The context and menuIds arguments are not used; the callback always gets the shared
    // management long-click menu.
    return new LocalizationLongClickCallback((DocsBaseActivity)getActivity(), new int[] { R.menu.ar_mgmt_row_long_click_menu });
  }

  @Override
  protected int getActionBarTitleResourceId() {
    return R.string.asset_repos_title;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Returning false leaves popup menu clicks unconsumed by this fragment.
    return false;
  }

  /**
   * ActionMode implementation for handling Long Click during selection operations.
   */
  private class LocalizationLongClickCallback extends AbstractRecyclerViewActionModeHandler
  {
    LocalizationLongClickCallback(DocsBaseActivity activity, int[] actionModeItemViewIds)
    {
      super(activity, actionModeItemViewIds);
    }

    @Override
    protected AbstractSelectableRecyclerViewAdapter getRecyclerViewAdapter()
    {
      // Returns the outer fragment's adapter, so the action mode sees the same checked rows.
      return ARLocalizationListFragment.this.getListAdapter();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
      getCheckedObjects();
      // Returning true tells the framework the action mode was prepared.
      return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

      getCheckedObjects();
      Context context = ARLocalizationListFragment.this.getContext();
      Toast.makeText(context,"Long Click Action Clicked : Localization : TODO: HANDLE",Toast.LENGTH_SHORT).show();
      // Returning true marks the action item as handled, so the click goes no further.
      return true;
    }
  }    // class LocalizationLongClickCallback

}

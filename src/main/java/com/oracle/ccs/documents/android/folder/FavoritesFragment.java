/*
 * Lists the current account's favorite items by supplying favorites-specific parts to the shared
 * item list fragment. The parent id is a fixed pseudo-folder id under the account and is created
 * lazily. The list data comes from a FavoriteItemListManager. The adapter gets favorites-specific
 * messages for an empty list, no network and an unreachable server. Tapping a folder opens its
 * children screen through the application's intent generator.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Intent;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.item.AbstractDOCSItemListFragment;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.FavoriteItemListManager;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;

public final class FavoritesFragment extends AbstractDOCSItemListFragment {

   public static final int FAVORITES_FRAGMENT_FILTER = R.id.documents_filter_favorites;

   ResourceId parentResourceId;

   @Override
   protected ResourceId getParentResourceId() {
      if (parentResourceId == null) {
         // Built on first use and then cached, so later calls return this same id even if
         // getAccountId would now return a different value.
         parentResourceId = new ResourceId(getAccountId(), "athena-favorites-folder-id");
      }

      return parentResourceId;
   }

   @Override
   protected AbstractItemListManager onCreateListDataManager() {
      return new FavoriteItemListManager(getActivity(), getAccountId());
   }

   @Override
   protected ItemListAdapter onCreateItemListAdapter() {
      ItemListAdapter adapter = super.onCreateItemListAdapter();

      adapter.setNoItemsImage(R.drawable.boilerplate_no_favorites);
      adapter.setNoItemsString(getString(R.string.no_favorites));
      // The shared unable-to-browse message takes the reason as its argument: no internet here,
      // and server unavailable on the next line.
      adapter.setNoNetworkString(getString(R.string.unable_to_browse_favorites_no_connection, getString(R.string.no_connection_no_internet)));
      adapter.setServerUnreachableString(getString(R.string.unable_to_browse_favorites_no_connection, getString(R.string.no_connection_server_unavailable)));

      return adapter;
   }

   @Override
   protected void showFolderFromList(Folder folder) {
      // The intent is built from the folder's resolved resource id, the fragment's request context
      // and the adapter's current view mode, so the child screen opens in the same layout.
      ContentApplication ctx = ContentApplication.appCtx();

      // TODO: requestContext?
      Intent intent = ctx.getIntentGenerator().buildFolderChildrenIntent(getActivity(), folder.getResolvedResourceId(), requestContext, getListAdapter().getListViewMode());
      startActivity(intent);
   }

   @Override
   protected int getActionBarTitleResourceId() {
      return R.string.titlebar_favorites;
   }

   @Override
   public boolean getCheckSharedAndOwner() {
      return true;
   }

   @Override
   protected int[] getRowContextMenuIds() {
      // Rows use a single menu resource, the favorites-specific context menu.
      return new int[] { R.menu.docs_fav_item_list_context_menu };
   }
}

/*
 * Shows a dialog for creating a folder under a given parent. showNewFolderDialog stores the parent
 * id and the request context in the arguments and shows the dialog. onCreate reads the parent back
 * and sets the title, and the base dialog's validated submit calls editFolder, which starts a
 * CreateFolderTask.
 */
package com.oracle.ccs.documents.android.folder;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ResourceId;

public final class CreateFolderDialogFragment extends BaseEditFolderDialogFragment {

   public static void showNewFolderDialog(FragmentActivity context, ResourceId parent, RequestContext requestContext) {
      CreateFolderDialogFragment fragment = new CreateFolderDialogFragment();

      Bundle args = new Bundle();
      args.putSerializable("parentId", parent);
      // This is the same key the base class reads in its onCreate to fill requestContext.
      args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
      fragment.setArguments(args);
      fragment.show(context.getSupportFragmentManager(), "new_folder_dialog_fragment");
   }

   private ResourceId parentResourceId;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Read after super.onCreate, so requestContext is already loaded by the time editFolder uses
      // both values.
      parentResourceId = (ResourceId) getArguments().getSerializable("parentId");

      setTitle(R.string.create_new_folder);
   }
   
   @Override
   protected void editFolder(String name, String description) {
      CreateFolderTask.createFolder(name, description, parentResourceId, requestContext);
   }
}

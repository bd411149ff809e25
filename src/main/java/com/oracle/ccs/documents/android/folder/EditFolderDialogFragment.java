/*
 * Shows a dialog for renaming a folder or changing its description. newInstance stores the folder
 * and the request context in the arguments, and onCreate reads the folder back and sets the title.
 * onCreateView fills the base form with the folder's current values. A validated submit builds a
 * Folder that holds only the new name and description, and passes it to EditFolderTask together
 * with the original folder.
 */
package com.oracle.ccs.documents.android.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

public final class EditFolderDialogFragment extends BaseEditFolderDialogFragment {
   public static EditFolderDialogFragment newInstance(Folder folder, RequestContext requestContext) {
      EditFolderDialogFragment editFragment = new EditFolderDialogFragment();
      Bundle args = new Bundle();
      args.putSerializable("folder", folder);
      args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
      editFragment.setArguments(args);
      return editFragment;
   }

   private Folder folder;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      folder = (Folder) getArguments().getSerializable("folder");

      setTitle(R.string.edit_folder);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The name and description fields are assigned inside the base onCreateView, so they can be
      // filled only after this call.
      View v = super.onCreateView(inflater, container, savedInstanceState);

      name.setText(folder.getName());
      description.setText(folder.getDescription());

      return v;
   }

   @Override
   protected void editFolder(String name, String description) {
      // Only the name and description are set here; the task takes the id and the account from the
      // original folder.
      Folder newFolder = new Folder();
      newFolder.setName(name);
      newFolder.setDescription(description);

      EditFolderTask.editFolder(folder, newFolder, requestContext);
   }
}

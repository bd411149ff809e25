/*
 * Shows a trashed folder's details through the folder properties screen. The folder travels in the
 * arguments bundle under the same key the file variant uses. The screen swaps in the trash inline
 * menu and disables metadata refresh.
 */
package com.oracle.ccs.documents.android.trash;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.oracle.ccs.documents.android.folder.FolderPropertiesFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Folder;

/**
 * The fragment containing the actual details of a DOCS item.
 *
 */
public final class TrashFolderPropertiesFragment extends FolderPropertiesFragment {

    public static TrashFolderPropertiesFragment newInstance(Folder folder) {
        Bundle extras = new Bundle();
        extras.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", folder);

        TrashFolderPropertiesFragment result = new TrashFolderPropertiesFragment();
        result.setArguments(extras);
        return result;
    }

    @Override
    public void onCreateInlineMenu(Menu inlineMenu, MenuInflater inflater) {
        // Unlike the file variant, no virus-scan check hides Restore here.
        inflater.inflate(R.menu.docs_details_inline_menu_trash, inlineMenu);
    }

    @Override
    protected void refreshMetadata() {
        //intentionally empty
    }
}

/*
 * Shows a trashed file's details using the inherited file properties screen with a trash-specific
 * inline menu. newInstance stores the file in the arguments bundle under the content-item key, and
 * onCreate reads it back into item. The Restore action is hidden for files that VirusScanStatus
 * reports as infected or blocked. Metadata refresh is disabled.
 */
package com.oracle.ccs.documents.android.trash;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.oracle.ccs.documents.android.file.FilePropertiesFragment;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

/**
 * The fragment containing the actual details of a DOCS item.
 *
 */
public class TrashFilePropertiesFragment extends FilePropertiesFragment {

    public static TrashFilePropertiesFragment newInstance(File file) {
        Bundle extras = new Bundle();
        extras.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", file);

        TrashFilePropertiesFragment trashFileFragment = new TrashFilePropertiesFragment();
        trashFileFragment.setArguments(extras);

        return trashFileFragment;
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Depends on the arguments set by newInstance. Without them getArguments() returns null
		// and this line throws.
		item = (Item) getArguments().getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
    }

    @Override
    public void onCreateInlineMenu(Menu inlineMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.docs_details_inline_menu_trash, inlineMenu);
        // Infected or blocked files cannot be restored from the details screen.
        boolean canRestore = !VirusScanStatus.isInfectedOrBlocked(getFile());
        inlineMenu.findItem(R.id.athena_id_action_restore).setVisible(canRestore);
    }

    /**
     * Left empty, so metadata is never reloaded for a trashed file.
     */
    @Override
    protected void refreshMetadata() {
    }

}

/*
 * Details screen for one trashed item. It shows the trash file or trash folder properties fragment
 * and closes itself once the item leaves the trash. The intent builder and onCreate both reject
 * items not in the trash through Validate, which throws IllegalArgumentException. A handler
 * registered on the activity's scoped bus finishes the activity when a delete or restore event
 * lists the shown item.
 */
package com.oracle.ccs.documents.android.trash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AbstractDocsBaseDetailsActivity;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.item.ItemsDeletedCallback;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.Validate;

public final class TrashItemDetailsActivity extends AbstractDocsBaseDetailsActivity {

    public static Intent buildTrashItemDetailsIntent(Context context, Item item) {
        Validate.isTrue(item.isInTrash(), "Cannot build item details intent, item is not in trash");
        return DocsIntentGenerator.buildBaseItemDetailIntentDOCS(TrashItemDetailsActivity.class, context, item, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Validate.isTrue(item.isInTrash(), "Item is not in trash");

        // The handler is an inner class, so it reads this activity's current item when events
        // arrive.
        scopedBus.register(new TrashEventHandler());
    }

    @Override
    protected Fragment createDetailsFragment() {
        // Any item that is not a file is treated as a folder.
        return item.isFile() ?
                TrashFilePropertiesFragment.newInstance((File) item) : TrashFolderPropertiesFragment.newInstance((Folder) item);
    }

    private final class TrashEventHandler {

        @Subscribe
        public void onItemDeleted(ItemsDeletedCallback itemsDeletedCallback) {
            // The match relies on Item equality between the event's list and the shown item.
            if (itemsDeletedCallback.items.contains(item)) {
                finish();
            }
        }

        @Subscribe
        public void onItemRestored(ItemRestoredEvent itemRestoredEvent) {
            // Close this activity - restored item is not in trash anymore and therefore should not be available in the trash hierarchy.
            if (itemRestoredEvent.restoredItems.contains(item)) {
                finish();
            }
        }
    }

}

/*
 * Opens the details screen for a synced item. The static builder adds the offline thumbnail Uri to
 * the base detail intent, and createDetailsFragment reads it back to create
 * SyncItemPropertiesFragment for the item. A handler registered on scopedBus closes the screen
 * when a stop-sync or delete event names its item.
 */
package com.oracle.ccs.documents.android.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AbstractDocsBaseDetailsActivity;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

/**
 * Sync menu's details view for {@link SyncFilesListFragment}.
 */
public final class SyncItemDetailsActivity extends AbstractDocsBaseDetailsActivity {

    public static Intent buildSyncItemDetailsIntent (final Context context, final Item item, final Uri thumbnailUri) {
        
        final Intent intent = DocsIntentGenerator.buildBaseItemDetailIntentDOCS (
                SyncItemDetailsActivity.class, context, item, null);
        
        // The key must match the one read in createDetailsFragment; a null thumbnail Uri is stored
        // as a null extra.
        intent.putExtra("oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI", thumbnailUri);
        
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scopedBus.register(new SyncEventHandler());
    }

    @Override
    protected Fragment createDetailsFragment() {

        final Uri thumbnailUri = getIntent().getExtras().getParcelable("oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI");
        
        // The item is cast to File, so this screen needs an intent built for a File.
        return SyncItemPropertiesFragment.newInstance(
                        (File) this.item,
                        thumbnailUri);
    }

    /**
     * Login is not required to view synced item details.
     */
    @Override
    protected boolean isLoginRequiredForActivity () {
        return false;
    }

    private final class SyncEventHandler {

        @SuppressWarnings("unused")
        @Subscribe
        public void onStopSyncingItemsEvent (final StopSyncingItemsEvent stopSyncEvent)
        {
            // A stop-sync event matches on the resolved id, while a delete event matches either
            // the resource id or the resolved resource id; any match finishes the screen.
            if (stopSyncEvent.stopSyncIds.contains(item.getResolvedId())) {
                finish();
            }
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onSyncFileDeletedEvent (final SyncFileDeletedEvent deleteSyncEvent)
        {
            if (deleteSyncEvent.deletedIds.contains(item.getResourceId()) ||
                deleteSyncEvent.deletedIds.contains(item.getResolvedResourceId()))
            {
                finish();
            }
        }
    }
}

/*
 * Fetches a file's version history for SyncClientDataLoader. The constructor hands the superclass
 * the file's server account ID and a default error string. loadInBackground asks the items service
 * for the history, has the favorites service mark favorites on that list, and returns it. handle
 * swaps in a version-history message for access-denied failures.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Loader that loads version history for a file.
 *
 */
public final class VersionHistoryLoader extends SyncClientDataLoader<List<FileVersion>> {

    private final ResourceId resourceId;

    /**
     * Creates new instance of this loader.
     */
    public VersionHistoryLoader(Context ctx, ResourceId resourceId) {
        // The account ID picks which server's client runs loadInBackground.
        super(ctx, resourceId.serverAccountId, R.string.vh_boilerplate_load_error_cloud);

        this.resourceId = resourceId;
    }

    @Override
    public List<FileVersion> loadInBackground(SyncClient client) {

        final List<FileVersion> versions
            = client.getItemsService().getFileVersionHistory(resourceId.id);

        // Any return value is ignored; the same list is returned.
        client.getFavoritesService().markFavoritesFileVersions(versions);

        return versions;
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException e) {
        SyncAsyncTaskFailure error = super.handle(e);
        // Other failures keep the message the superclass produced.
        if (error.cause instanceof AccessDeniedException) {
            error.errorMsgText = getContext().getString(R.string.vh_boilerplate_load_error_cloud);
        }
        return error;
    }

}

/*
 * Fetches, off the main thread, the login name for the email held in a user resource id, using the
 * sync client of that id's server account.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientDataLoader;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ResourceId;

public final class GetSuggestedLoader extends SyncClientDataLoader<String> {

    /**
     * Full email user resource id.
     */
    private final ResourceId emailResourceId;

    public GetSuggestedLoader(final Context context, final ResourceId emailResourceId) {
        // The id's server account selects the sync client, and its id part is the email sent to
        // the lookup.
        super(context, emailResourceId.serverAccountId);
        this.emailResourceId = emailResourceId;
    }

    @Override
    public String loadInBackground(SyncClient syncClient) {
        return syncClient.getUserService().getLoginNameByEmail(emailResourceId.id);
    }

}

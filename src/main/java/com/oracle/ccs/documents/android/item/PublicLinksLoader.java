/*
 * Fetches, off the main thread, all public links of one item from the sync client's public link
 * service, for the server account named in the item's resource id. When a load fails, the base
 * loader's failure is kept, but an access-denied cause gets a no-access message in place of the
 * generic load error.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Loads all public links of an item from the public link service.
 *
 */
public final class PublicLinksLoader extends SyncClientDataLoader<PublicLinkList> {

    private final ResourceId resourceId;

    public PublicLinksLoader(Context context, ResourceId resourceId) {
        // The account id picks the server, and the string is the default error text for any failed
        // load.
        super(context, resourceId.serverAccountId, R.string.public_link_boilerplate_load_error);
        this.resourceId = resourceId;
    }

    @Override
    public PublicLinkList loadInBackground(SyncClient syncClient) {
        PublicLinkList links = syncClient.getPublicLinkService().getAllPublicLinksForItem(
                resourceId.id, null);
        return links;
    }

    @Override
    protected SyncAsyncTaskFailure handle(SyncException cause) {
        // Base handling builds the failure first; only access-denied causes have their text
        // replaced, and every other failure keeps the default message.
        SyncAsyncTaskFailure failure = super.handle(cause);

        if (failure.cause instanceof AccessDeniedException) {
            // the user may not see the links of this item
            failure.errorMsgText =
                    getContext().getString(R.string.public_link_boilerplate_no_access);
        }

        return failure;
    }
}

package com.oracle.ccs.documents.android.session;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.ItemsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.impl.IdMapper;

/**
 * Fetches the item behind a public link, with the link's access code if one is given. The result is
 * posted as a {@link PublicLinkPasswordEvent}: the item, or the exception (for instance
 * InvalidPasswordForLinkAccessException when the link needs another access code).
 */
public final class PublicLinkPasswordTask extends SyncClientAsyncTask<PublicLinkPasswordEvent> {

    private final ResourceId resourceId;

    /** Checks whether the link can be opened without an access code. */
    public PublicLinkPasswordTask(ResourceId resourceId, String publicLinkId) {
        this(resourceId, null, publicLinkId, null);
    }

    /** The location is the link to open. */
    public PublicLinkPasswordTask(ResourceId resourceId, String location, String password) {
        this(resourceId, location, location, password);
    }

    /**
     * @param location where the link came from; only the link id and password are sent
     */
    public PublicLinkPasswordTask(ResourceId resourceId, String location, String publicLinkId, String password) {
        super(R.string.public_link_pwd_error);
        this.resourceId = resourceId;
        setRequestContext(new RequestContext(resourceId.serverAccountId, publicLinkId, password, resourceId));
    }

    @Override
    protected PublicLinkPasswordEvent performOperation() throws SyncException {
        final ItemsService items = getClient().getItemsService();
        final Item item = IdMapper.isFolderId(resourceId.id) ? items.getFolder(resourceId.id)
                                                              : items.getFile(resourceId.id);
        return new PublicLinkPasswordEvent(item);
    }

    @Override
    protected void onPostExecuteFailure(SyncAsyncTaskFailure failure) {
        BusProvider.eventBus().post(new PublicLinkPasswordEvent(failure.cause));
    }
}

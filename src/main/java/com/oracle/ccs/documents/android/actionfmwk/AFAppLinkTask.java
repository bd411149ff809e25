/*
 * Creates an AppLink for an item, user and role on a given account's sync client, off the calling
 * thread. createAppLink builds the task and starts it. performOperation makes the service call and
 * lets SyncException propagate to the base task.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;

import oracle.webcenter.sync.data.AppLink;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Asynchronous task to create an AppLink for Action Framework.  The event bus
 * will be used to send the AppLink or failure back to our Activity.
 */
public final class AFAppLinkTask extends SyncClientAsyncTask<AppLink> {

    private final String accountId;
    private final String itemId;
    private final User user;
    private final String roleName;

    public static void createAppLink(final int errMsgId, final String accountId, final String itemId, final User user, final String roleName) {
        final AFAppLinkTask task = new AFAppLinkTask(errMsgId, accountId, itemId, user, roleName);
        // Returns at once; the link is produced later by performOperation.
        task.executeConcurrent();
    }

    public AFAppLinkTask(final int errMsgId, final String accountId, final String itemId, final User user, final String roleName) {
        super(errMsgId);
        this.accountId = accountId;
        this.itemId = itemId;
        this.user = user;
        this.roleName = roleName;
    }

    @Override
    protected AppLink performOperation() throws SyncException {
        // Uses the client for the stored account id, so the link is made on the account the caller
        // named.
        return SyncClientManager.getClient(accountId).getAppLinkService().createAppLink(itemId, user, roleName);
     }
}

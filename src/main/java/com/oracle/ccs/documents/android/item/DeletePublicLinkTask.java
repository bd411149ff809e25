package com.oracle.ccs.documents.android.item;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.PublicLinkService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Asynchronous task for deleting a public link. This task will spawn a {@link PublicLinksUpdatedEvent} containing the Item whose public links were updated.
 */

public final class DeletePublicLinkTask extends SyncClientAsyncTask<PublicLinksUpdatedEvent> {
    /**
     * Null when deleteAllPublicLinks is true; it is only read when deleting a single link.
     */
    private final PublicLink publicLink;
    private final boolean deleteAllPublicLinks;
    private final Item item;

    /**
     * Create a dialog confirming the deletion and then delete one public link.
     *
     * @param context               Context for creating a dialog
     * @param item                  Item for the link that we need to delete
     * @param publiclinkToBeDeleted Public link object to delete
     */
    public static void deletePublicLink(final Context context, final Item item, final PublicLink publiclinkToBeDeleted) {
        // Built before the dialog, but it only runs if the user presses OK; Cancel just closes the
        // dialog.
        final DeletePublicLinkTask task = new DeletePublicLinkTask(item, publiclinkToBeDeleted, false);

        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_public_links_one_title)
                .setMessage(R.string.delete_public_links_one_msg)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Create a dialog confirming the deletion and then delete all public links for a certain file.
     *
     * @param context               Context for creating a dialog
     * @param item                  Item whose public links will be deleted
     */
    public static void deleteAllPublicLinks(final Context context, final Item item) {
        // No link is passed because every link of the item is removed by its ID.
        final DeletePublicLinkTask task = new DeletePublicLinkTask(item, null, true);

        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_all_public_links_title)
                .setMessage(R.string.delete_all_public_links_msg)
                .setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(task, THREAD_POOL_EXECUTOR))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Delete one or all public links.
     *
     * @param item                   Item for the link that we need to delete
     * @param publiclinkToBeDeleted  Public link object to delete
     * @param deleteAllPublicLinks 	 true means that all public links of the item will be deleted
     */
    private DeletePublicLinkTask(final Item item, final PublicLink publiclinkToBeDeleted, final boolean deleteAllPublicLinks) {
        // The same error message is used for both single and bulk deletion.
        super(R.string.delete_public_links_error);
        this.publicLink = publiclinkToBeDeleted;
        this.deleteAllPublicLinks = deleteAllPublicLinks;
        this.item = item;
    }

    @Override
    protected PublicLinksUpdatedEvent performOperation() throws SyncException {

        final PublicLinkService publicLinkService = SyncClientManager.getClient(item.getServerAccountId()).getPublicLinkService();

        // Bulk deletion goes by the item's ID; single deletion goes by the link's own ID.
        if (deleteAllPublicLinks) {
            publicLinkService.deleteAllPublicLinksForItem(item.getId());
        } else {
            publicLinkService.deletePublicLink(publicLink.getId());
        }

        // The event carries only the item and the DELETED reason, not which link or links went.
        return new PublicLinksUpdatedEvent(item, PublicLinksUpdatedEvent.UpdateReason.DELETED);
    }
}

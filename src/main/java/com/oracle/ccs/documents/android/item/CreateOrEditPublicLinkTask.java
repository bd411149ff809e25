package com.oracle.ccs.documents.android.item;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.PublicLinkService;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.exception.PublicLinkExpiryInPastException;
import oracle.webcenter.sync.exception.PublicLinkInvalidPasswordException;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Asynchronous task for creating or editing a public link. This task will spawn a {@link PublicLinksUpdatedEvent} containing the Item whose public links were updated.
 */

public final class CreateOrEditPublicLinkTask extends SyncClientAsyncTask<PublicLinksUpdatedEvent> {
    /**
     * Set once from the link's ID in the constructor; it decides between the edit and create
     * calls.
     */
    private final PublicLink publicLinkToCreateOrEdit;
    private final Item item;
    private boolean editingExistingLink;
    private boolean useNewLinkImmediately;

    /**
     * Create and execute this task immediately
     */
    public static void createAndExecuteTask(final Item item, final PublicLink publicLinkToCreateOrEdit, final boolean useNewLinkImmediately) {
        // Runs the task at once through the base class's concurrent execution; the caller keeps no
        // handle to it.
        new CreateOrEditPublicLinkTask(item, publicLinkToCreateOrEdit, useNewLinkImmediately).executeConcurrent();
    }


    /**
     * Create or edit a public link.
     *
     * @param item                   Item the link belongs to
     * @param publicLinkToCreateOrEdit Public link object to create, or to edit if it already has an ID
     * @param useNewLinkImmediately if true, the link will be shared immeditaley upon creation
     */
    private CreateOrEditPublicLinkTask(final Item item, final PublicLink publicLinkToCreateOrEdit, final boolean useNewLinkImmediately) {
        // A null, empty or whitespace-only ID counts as "no ID", so the link is created; the
        // default error message follows the same test as editingExistingLink.
        super((StringUtils.stripToNull(publicLinkToCreateOrEdit.getId()) == null) 
        		? R.string.public_link_create_default_error : R.string.public_link_edit_default_error);
        Validate.notNull(item);
        Validate.notNull(publicLinkToCreateOrEdit);

        this.item = item;
        this.publicLinkToCreateOrEdit = publicLinkToCreateOrEdit;
        // True only when the trimmed ID is non-empty, e.g. "  " means create and "abc" means edit.
        this.editingExistingLink = StringUtils.stripToNull(publicLinkToCreateOrEdit.getId()) != null;
        this.useNewLinkImmediately = useNewLinkImmediately;
    }

    @Override
    protected PublicLinksUpdatedEvent performOperation() throws SyncException {
        final PublicLinkService publicLinkService = SyncClientManager.getClient(item.getServerAccountId()).getPublicLinkService();
        // Stays null on the edit path; only a create fills it with the link the service returned.
        PublicLink idOfCreatedLink = null;
        PublicLinksUpdatedEvent.UpdateReason updateReason = null;

        if (editingExistingLink) {
            publicLinkService.editPublicLink(publicLinkToCreateOrEdit);
            updateReason = PublicLinksUpdatedEvent.UpdateReason.EDITED;
        } else {
            // A new link also gets the item's name.
            idOfCreatedLink = publicLinkService.createPublicLink(publicLinkToCreateOrEdit, item.getName());
            updateReason = PublicLinksUpdatedEvent.UpdateReason.CREATED;
        }
        return new PublicLinksUpdatedEvent(item, updateReason, idOfCreatedLink, useNewLinkImmediately) ;
    }	

    /**
     * Maps public-link validation errors to specific messages and passes any other SyncException
     * to the base class.
     */
    @Override
    protected SyncAsyncTaskFailure handle(final SyncException syncException) {
        int messageId;
        if (syncException instanceof PublicLinkExpiryInPastException) {
            messageId = R.string.public_links_expiry_error;
        } else if (syncException instanceof PublicLinkInvalidPasswordException) {
            switch (((PublicLinkInvalidPasswordException)syncException).getReason()) {
                // Both length reasons share one message.
                case PASSWORD_TOO_SHORT:
                case PASSWORD_TOO_LONG:
                    // too long or too short
                    messageId = R.string.public_link_password_error_wrong_length;
                    break;
                // Every other password reason gets the general password message.
                default:
                    // string too general for other possible reasons - ignore
                    messageId = R.string.public_link_password_error_too_general;
            }
        } else {	
            return super.handle(syncException);
        }
        return new SyncAsyncTaskFailure(messageId, syncException);
    }

    @Override
    protected boolean noToast() {
    	return false;
    }
}

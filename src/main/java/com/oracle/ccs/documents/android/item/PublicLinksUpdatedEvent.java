package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PublicLink;

/**
 * Broadcast event sent out when the public links of an item change.
 */
public final class PublicLinksUpdatedEvent {
    /** Item whose links changed */
    public final Item item;

    /** Why the links changed */
    public final UpdateReason updateReason;

    /** If something was created, it may be described here */
    public final PublicLink newLink;

    /** Optimization: make this link visible */
    public final boolean useNewLinkImmediately;

    public PublicLinksUpdatedEvent(Item item, UpdateReason updateReason) {
        // No new link is carried, and immediate display is not requested.
        this(item, updateReason, null, false);
    }

    public PublicLinksUpdatedEvent(Item item, UpdateReason updateReason,
            PublicLink newLink, boolean useNewLinkImmediately) {
        this.item = item;
        this.updateReason = updateReason;
        // newLink is kept only for CREATED. Edits and deletes always carry null.
        this.newLink = updateReason == UpdateReason.CREATED ? newLink : null;
        this.useNewLinkImmediately = useNewLinkImmediately;
    }

    public static enum UpdateReason {CREATED, EDITED, DELETED}
}

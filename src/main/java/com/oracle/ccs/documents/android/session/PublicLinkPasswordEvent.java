/*
 * Carries the outcome of a public-link password step: the item on success or the exception on
 * failure, with the other field null.
 */
package com.oracle.ccs.documents.android.session;

import oracle.webcenter.sync.data.Item;

public final class PublicLinkPasswordEvent {
    public final Item item;
    public final Exception exception;

    public PublicLinkPasswordEvent(final Item item) {
        this.item = item;
        this.exception = null;
    }

    public PublicLinkPasswordEvent(final Exception ex) {
        item = null;
        exception = ex;
    }
}

package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.File;

/**
 * Broadcast event sent out once a file revision is retrieved.
 */
public final class RevisionRetrievedEvent {
    /** The retrieved revision */
    public final File revision;

    /**
     * Carries the retrieved revision to bus subscribers.
     */
    public RevisionRetrievedEvent(File revision) {
        this.revision = revision;
    }
}

package com.oracle.ccs.documents.android.file;

import oracle.webcenter.sync.data.File;

/**
* An event that indicates a file's current version was changed.
*
*/
public final class VersionPromotedEvent {
    /**
     * Subscribers match this against their own file with isSame before refreshing.
     */
    public File updatedFile;
    
    public VersionPromotedEvent(File updatedFile) {
        this.updatedFile = updatedFile;
    }
}

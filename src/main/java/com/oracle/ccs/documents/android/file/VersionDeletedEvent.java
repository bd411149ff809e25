package com.oracle.ccs.documents.android.file;

import oracle.webcenter.sync.data.FileVersion;

/**
 * This event is posted on the event bus when a version has been deleted.
 */
public final class VersionDeletedEvent
{
    /**
     * Subscribers read the deleted version directly from this field.
     */
    public FileVersion version;

    public VersionDeletedEvent(FileVersion version)
    {
        this.version = version;
    }
}

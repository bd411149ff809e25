/*
 * Result of the remove tasks, naming the folder whose members were changed.
 */
package com.oracle.ccs.documents.android.folder;

import oracle.webcenter.sync.data.Folder;

public final class MembersUpdatedEvent
{
    public final Folder folder;

    public MembersUpdatedEvent(Folder folder)
    {
        this.folder = folder;
    }
}

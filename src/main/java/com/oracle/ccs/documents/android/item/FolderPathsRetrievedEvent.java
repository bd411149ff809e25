package com.oracle.ccs.documents.android.item;

import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ResourceId;

/**
 * Simple event to notify listeners about updated folder names and paths for a file
 *
 */
public final class FolderPathsRetrievedEvent {
    public final ResourceId itemId;
    public final List<Folder> fullFolderPaths;

    /**
     * @param itemId       The ID of the file whose parent's paths were obtained
     */
    public FolderPathsRetrievedEvent(final ResourceId itemId, List<Folder> fullFolderPaths) {
        this.itemId = itemId;
        this.fullFolderPaths = fullFolderPaths;
    }

    /**
     * Returns null for an empty list. If the last folder is the item itself, e.g. [A, B, item],
     * the result is [A, B], a subList view backed by fullFolderPaths.
     */
    public List<Folder> getParentFolderPaths() {
        if (fullFolderPaths.size() > 0) {
            Folder lastFolder = fullFolderPaths.get(fullFolderPaths.size()-1);
            if (itemId.equals(lastFolder.getResourceId())) {
                return fullFolderPaths.subList(0, fullFolderPaths.size() - 1);
            } else {
                return fullFolderPaths;
            }
        }
        return null;
    }
}

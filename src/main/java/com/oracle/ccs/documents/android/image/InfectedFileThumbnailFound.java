package com.oracle.ccs.documents.android.image;

/**
 * Indicates that the thumbnail of a file should be replaced with another one, indicating that the file
 * is infected
 */
public final class InfectedFileThumbnailFound {
    /**
     * The ID of the file for which the thumbnail should be removed (and replaced)
     */
    public final String fileId;

    /**
     * The revision of the file for which the thumbnail should be removed (and replaced)
     */
    public final String fileRevision;

    /**
     * Creates event to inform that a file's thumbnail should be replaced with something indicating that it
     * is infected
     *
     * @param fileId      the ID of the file whose thumbnail it is
     * @param fileRevision the revision of the file whose thumbnail it is
     */
    InfectedFileThumbnailFound(String fileId, String fileRevision) {
        // The constructor is package-private, so only classes in this package can create this
        // event. Both values are stored as given.
        this.fileId = fileId;
        this.fileRevision = fileRevision;
    }

}

package oracle.webcenter.sync.data;

/**
 * Data class to wrap the response of a preview-info request
 */
public class PreviewTypeResponse {
    /**
     * Type of preview being used for the given file
     */
    private PreviewTypeEnum previewTypeEnum;

    /*
     *  For the HTML5 viewer only we place the URL of the HTML5 viewer here
     */
    private String HTMLPreviewURL = null;

    /**
     * In the case of the HTML5 viewer, this is set to null. In the case of rasterized preview
     * this is the status of the export, number of pages, thumbnails, errors etc
     */
    private PreviewStatus bitmapPreviewStatus = null;

    private boolean bitmapPreviewIsAlreadyStored = false;
    private String fileId;
    private String revisionId;

    /**
     * No preview kind is known here. The type is unknown, and both the URL and the bitmap status
     * stay null.
     */
    public PreviewTypeResponse(final String fileId, final String revisionId) {
        this.fileId = fileId;
        this.revisionId = revisionId;
        previewTypeEnum = PreviewTypeEnum.unknown;
        bitmapPreviewStatus = null;
        HTMLPreviewURL = null;
    }

    /**
     * HTML5 viewer case. Only the URL is set; the bitmap status stays null and the already-stored
     * flag stays false.
     */
    public PreviewTypeResponse(final String fileId, final String revisionId, final String htmlPreviewUrl) {
        this.fileId = fileId;
        this.revisionId = revisionId;
        previewTypeEnum = PreviewTypeEnum.html5;
        HTMLPreviewURL = htmlPreviewUrl;
        bitmapPreviewStatus = null;
    }

    /**
     * Rasterized preview case. The status and stored flag are set and the URL stays null. The
     * chosen constructor fixes the type, since it has no setter.
     */
    public PreviewTypeResponse(final String fileId, final String revisionId, final PreviewStatus bitmapPreviewStatus,
                               final boolean bitmapPreviewIsAlreadyStored) {
        this.fileId = fileId;
        this.revisionId = revisionId;
        previewTypeEnum = PreviewTypeEnum.image;
        this.bitmapPreviewStatus = bitmapPreviewStatus;
        this.bitmapPreviewIsAlreadyStored = bitmapPreviewIsAlreadyStored;
        HTMLPreviewURL = null;
    }

    public String getFileId() {
        return fileId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public PreviewTypeEnum getPreviewTypeEnum() {
        return previewTypeEnum;
    }

    public String getHTMLPreviewURL() {
        return HTMLPreviewURL;
    }

    public PreviewStatus getBitmapPreviewStatus() {
        return bitmapPreviewStatus;
    }

    public boolean isBitmapPreviewIsAlreadyStored() {
        return bitmapPreviewIsAlreadyStored;
    }
}

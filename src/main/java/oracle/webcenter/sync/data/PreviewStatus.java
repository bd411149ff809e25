/*
 * Turns a server preview-status response into an immutable, serializable snapshot. The constructor
 * reads flags, counters, the error strings and the virus-scan status from the binder through a
 * wrapper. It then builds three read-only page lists from the PAGE_INFO, THUMB_INFO and
 * THUMB_ERRORS result sets. After construction nothing changes, and callers only query the stored
 * values.
 */
package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.webcenter.sync.impl.IdcDataObjectWrapper;

public final class PreviewStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fileId;
    private final String revisionId;
    private final String errorMsg;
    private final String exportError;
    private final boolean exportInProgress;
    private final boolean noCachedImages;
    private final boolean previewStored;
    private final int numberOfCurrentPages;
    private final int numberOfCurrentImage;
    private final int numberOfCurrentThumbnails;
    private final int numberOfThumbnailErrors;
    private final boolean previewHasError;
    private final boolean previewNotAvailable;
    private final VirusScanEnum virusScanStatus;
    private final List<PreviewPageInfo> pagesInfo;
    private final List<PreviewPageInfo> thumbnailsInfo;
    private final List<PreviewPageInfo> thumbErrorInfo;

    /**
     * The file and revision ids come from the caller and are not read from the binder.
     */
    public PreviewStatus(final String fileId, final String revisionId, final DataBinder binder) {
        this.fileId = fileId;
        this.revisionId = revisionId;

        // Absent flags default to false and absent counters to 0. The error strings are used as
        // the wrapper returns them.
        IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper(binder);
        errorMsg = wrapper.getString("ErrorMsg");
        exportError = wrapper.getString("ExportError");
        exportInProgress = wrapper.getBoolean("ExportInProgress", false);
        noCachedImages = wrapper.getBoolean("NoCachedImages", false);
        previewStored = wrapper.getBoolean("PreviewIsStored", false);
        numberOfCurrentPages = wrapper.getInteger("NumberOfCurrentPages", 0);
        numberOfCurrentImage = wrapper.getInteger("NumberOfCurrentImage", 0);
        numberOfCurrentThumbnails = wrapper.getInteger("NumberOfCurrentThumbnails", 0);
        numberOfThumbnailErrors = wrapper.getInteger("NumberOfThumbnailErrors", 0);
        previewHasError = wrapper.getBoolean("PreviewHasError", false);
        previewNotAvailable = wrapper.getBoolean("PreviewNotAvailable", false);
        // The raw VirusScanStatus string is mapped to the enum here, so the stored value depends
        // on how VirusScanEnum parses it.
        virusScanStatus = VirusScanEnum.getVirusScanEnum(wrapper.getString("VirusScanStatus"));
        pagesInfo = pageInfoListFromResultSet(binder, "PAGE_INFO");
        thumbnailsInfo = pageInfoListFromResultSet(binder, "THUMB_INFO");
        thumbErrorInfo = pageInfoListFromResultSet(binder, "THUMB_ERRORS");
    }

    /**
     * Turns each row of the named result set into one PreviewPageInfo, keeping row order.
     */
    private List<PreviewPageInfo> pageInfoListFromResultSet(final DataBinder binder, final String resultName) {
        List<PreviewPageInfo> pageList = new ArrayList<>();

        for (final IdcDataObjectWrapper wrapper : IdcDataObjectWrapper.getResultSetRows(binder, resultName)) {
            pageList.add(new PreviewPageInfo(wrapper));
        }

        // Wrapped as unmodifiable so the page lists returned by the getters cannot be changed by
        // callers.
        return Collections.unmodifiableList(pageList);
    }

    public String getFileId() {
        return fileId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    /**
     * Ready means stored and not being exported. For example, previewStored true with
     * exportInProgress false gives true, while an export still in progress gives false even if a
     * stored preview exists.
     */
    public boolean isPreviewReady() {
        return !isExportInProgress() && previewStored;
    }

    public boolean isPreviewStored() {
        return previewStored;
    }

    public boolean isExportInProgress() {
        return exportInProgress;
    }

    public List<PreviewPageInfo> getPageRenditions() {
        return pagesInfo;
    }

    public List<PreviewPageInfo> getThumbnailRenditions() {
        return thumbnailsInfo;
    }

    public List<PreviewPageInfo> getThumbnailErrors() {
        return thumbErrorInfo;
    }

    public VirusScanEnum getVirusScanStatus() {
        return virusScanStatus;
    }

    /**
     * Reports the PreviewHasError flag and does not look at either error string.
     */
    public boolean hasExportError() {
        return previewHasError;
    }

    /**
     * Returns the value read from the ExportError key.
     */
    public String getExportErrorMessage() {
        return exportError;
    }

    /**
     * Returns the value read from the ErrorMsg key, not the ExportError key.
     */
    public String getExportError() {
        return errorMsg;
    }

    /**
     * The inverse of the PreviewNotAvailable flag, so a missing flag counts as available.
     */
    public boolean isPreviewAvailable() {
        return !previewNotAvailable;
    }

    @Override
    public String toString() {
        // Lists only the flags and counters. Ids, errors, scan status and page lists are left out.
        return "noCachedImages=" + noCachedImages + " exportInProgress=" + exportInProgress + " previewStored=" +
                previewStored + " numberOfCurrentImage=" + numberOfCurrentImage + " numberOfCurrentPages=" +
                numberOfCurrentPages + " numberOfCurrentThumbnails=" +
                numberOfCurrentThumbnails + " numberOfThumbnailErrors=" + numberOfThumbnailErrors;
    }
}

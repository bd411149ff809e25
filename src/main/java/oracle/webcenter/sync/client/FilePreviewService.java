/*
 * Contract for document previews: checking or requesting a preview, fetching page content or a
 * content stream, building an HTML5 preview URL, and reading page sizes and the PDF preview type.
 * Each operation comes as an overload pair, except the stream fetch; one form of each pair takes
 * an extra ucm flag.
 */
package oracle.webcenter.sync.client;

import java.util.Map;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.PreviewTypeResponse;
import oracle.webcenter.sync.exception.SyncException;

public interface FilePreviewService {

    PreviewStatus getDocumentPreviewStatus(String itemGuid, String revisionID, boolean isRepeat);

    PreviewStatus getDocumentPreviewStatus(String itemGuid, String revisionID, boolean isRepeat, boolean ucm);

    PreviewStatus requestDocumentPreview(String itemGuid, String revisionID);

    PreviewStatus requestDocumentPreview(String itemGuid, String revisionID, boolean ucm);

    FileContent getPreviewContent(String itemGuid, String revisionID, PreviewPageInfo pageInfo);

    FileContent getPreviewContent(String itemGuid, String revisionID, PreviewPageInfo pageInfo, boolean ucm);

    FileContent getPreviewContentStream(String itemGuid, String revisionID, boolean ucm);

    String getHTML5PreviewURL(String itemGUID, String revisionID, RequestContext context, boolean isMobile);

    String getHTML5PreviewURL(String itemGUID, String revisionID, RequestContext contextS, boolean isMobile, boolean ucm);

    /**
     * Page sizes come back as a map from an Integer key to an Integer array. Only these two
     * methods declare SyncException.
     */
    Map<Integer, Integer[]> getFilePreviewPageSizeInfo(String itemGUID, String revisionID) throws SyncException;

    Map<Integer, Integer[]> getFilePreviewPageSizeInfo(String itemGUID, String revisionID, boolean ucm) throws SyncException;

    PreviewTypeResponse getPDFPreviewType(String itemGUID, String revisionID);

    PreviewTypeResponse getPDFPreviewType(String itemGUID, String revisionID, boolean ucm);
}

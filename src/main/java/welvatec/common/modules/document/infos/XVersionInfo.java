/*
 * Describes one document version on top of XContentInfo: content-server identifiers, name, size,
 * MIME type, version and page numbers, trash and delete flags and a linked chat ID.
 * XDocumentInfo.HeadVersionInfo holds one, and XContentServerVersionInfo extends this class.
 */
package welvatec.common.modules.document.infos;

import welvatec.core.id.XObjectID;

/** DTO; ret XDocumentModule.getEnteredVersionsForUser, event notifyDocumentBusy */
public class XVersionInfo extends XContentInfo {

    private static final long serialVersionUID = 1L;

    public String ContentServerDocumentGUID;
    public String ContentServerDocumentVersion;
    public XObjectID ParentID;
    public String ContentName;
    /**
     * A long, as in the upload info, so sizes past Integer.MAX_VALUE fit.
     */
    public long ContentLength;
    public String ContentMimeType;
    public int VersionNumber;
    public int NumberOfPages;
    public boolean ModifiedByExternalUser;
    public boolean ModifiedOnBehalfOfIsOutsider;
    public String ContentServerHybridLinkID;
    public boolean DeletedPermanently;
    public boolean Trashed;
    public XObjectID AssociatedWithChatID;
    public String Android_AnnotationHeader;
}

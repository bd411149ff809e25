/*
 * Describes a document on a content server that associateDocumentWithoutStream links in without an
 * upload stream: its GUID and version, name, type, length, parent, a chat message and a conflict
 * choice.
 */
package welvatec.common.modules.document.infos;

import welvatec.common.modules.artifact.enums.XArtifactConflict;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XDocumentModule.associateDocumentWithoutStream */
public class XContentServerDocumentUploadInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean ContentStreamNotAvailable;
    public String ContentServerDocumentGUID;
    public String ChatMessage;
    public String ContentType;
    /**
     * A long, so lengths past Integer.MAX_VALUE fit.
     */
    public long ContentLength;
    public String Name;
    public String ContentServerDocumentVersion;
    public XArtifactConflict HandleConflict;
    public XObjectID ParentID;
}

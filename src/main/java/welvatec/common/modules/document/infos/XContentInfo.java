/*
 * Extends XArtifactInfo with content-server fields, and XVersionInfo builds on it. CSAdapterType
 * can be only COPY or null, since XCSAdapterType has that one constant.
 */
package welvatec.common.modules.document.infos;

import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.cs.enums.XCSAdapterType;
import welvatec.core.id.XObjectID;

/** DTO (public fields, gson) */
public class XContentInfo extends XArtifactInfo {

    private static final long serialVersionUID = 1L;

    public String CSAndroidExternalViewLink;
    public XCSAdapterType CSAdapterType;
    public String CSCopiedFromBrowseURL;
    public XObjectID CSCopiedFromCSServerID;
}

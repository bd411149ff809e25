/*
 * An XArtifactInfo plus its head XVersionInfo; XFileInfo extends this class without adding fields.
 */
package welvatec.common.modules.document.infos;

import welvatec.common.modules.artifact.infos.XArtifactInfo;

/** DTO; event notifyDocumentBusy */
public class XDocumentInfo extends XArtifactInfo {

    private static final long serialVersionUID = 1L;

    public XVersionInfo HeadVersionInfo;
}

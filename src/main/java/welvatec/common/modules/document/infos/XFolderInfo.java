/*
 * Adds no fields to XArtifactInfo, so only its class differs from the parent.
 */
package welvatec.common.modules.document.infos;

import welvatec.common.modules.artifact.infos.XArtifactInfo;

/** DTO (public fields, gson) */
public class XFolderInfo extends XArtifactInfo {

    private static final long serialVersionUID = 1L;

}

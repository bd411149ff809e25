/*
 * Adds no fields of its own; it places artifacts under the tagable info type.
 */
package welvatec.common.modules.artifact.infos;

import welvatec.common.modules.tag.infos.XTagableInfo;

/** Base of documents/versions/folders */
public class XArtifactInfo extends XTagableInfo {

    private static final long serialVersionUID = 1L;

}

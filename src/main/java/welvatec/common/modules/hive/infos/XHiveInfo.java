/*
 * Bundles a hive's name, GUID, hash string and several object IDs, including the scaled and
 * profile pictures, as public fields. Pictures are referenced by ID, not carried as image data.
 */
package welvatec.common.modules.hive.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; event notifyHiveConfigurationUpdated */
public class XHiveInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Name;
    public XObjectID ScaledPictureID;
    public XObjectID ProfilePictureID;
    public String GUID;
    public String Hash;
    public XObjectID SystemUserID;
    public XObjectID ID;
}

/*
 * One server entry from getServersPublic, holding its XObjectID and a DisplayName string.
 */
package welvatec.common.modules.cs.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XCSModule.getServersPublic */
public class XCSServerPublicInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID CSServerObjectID;
    public String DisplayName;
}

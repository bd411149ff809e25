/*
 * GroupType can be only PUBLIC_OPEN or null, since XGroupType has that one constant.
 */
package welvatec.common.modules.group.infos;

import welvatec.common.modules.group.enums.XGroupType;
import welvatec.core.info.XDTO;

/** DTO; arg XGroupModule.createGroup */
public class XGroupCreateInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XGroupType GroupType;
    public String Name;
}

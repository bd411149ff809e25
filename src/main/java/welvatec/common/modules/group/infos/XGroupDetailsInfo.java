/*
 * Wraps an XGroupInfo together with a GroupManageable flag.
 */
package welvatec.common.modules.group.infos;

import welvatec.core.info.XDTO;

/** DTO; ret XGroupModule.getGroupDetails */
public class XGroupDetailsInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean GroupManageable;
    public XGroupInfo GroupInfo;
}

/*
 * A single name/value pair of strings, with no validation of either part.
 */
package welvatec.common.modules.properties.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XChatModule.editChat, event notifyPropertiesChanged */
public class XPropertyInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String PropertyName;
    public String PropertyValue;
}

/*
 * Wraps the one object ID that addContact takes.
 */
package welvatec.common.modules.contact.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XContactModule.addContact */
public class XContactAddInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ContactID;
}

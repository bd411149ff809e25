/*
 * Wraps the contact list getContacts returns, one XContactInfo per contact.
 */
package welvatec.common.modules.contact.infos;

import java.util.List;
import welvatec.core.info.XDTO;

/** DTO; ret XContactModule.getContacts */
public class XContactsInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XContactInfo> ContactInfos;
}

/*
 * Pairs a contact's user info with the conversations and versions that contact has entered.
 * XContactsInfo holds these in a list.
 */
package welvatec.common.modules.contact.infos;

import java.util.List;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.info.XDTO;

/** DTO; ret XContactModule.addContact */
public class XContactInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XUserInfo ContactUserInfo;
    public List<XConversationGetInfo> EnteredConversationInfos;
    public List<XVersionInfo> EnteredVersionInfos;
}

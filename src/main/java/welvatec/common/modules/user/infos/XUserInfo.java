/*
 * Extends the member record with a session list, e-mail, last connection date, title, verification
 * flag, realm ID, and online and offline status messages. The subclass XUserSearchInfo builds on
 * it.
 */
package welvatec.common.modules.user.infos;

import java.util.Date;
import java.util.List;

import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.id.XObjectID;

/** DTO; ret XLikeModule.getLikersPaged, ret XUserModule.getUser, event hashTagFollowAdded. */
public class XUserInfo extends XMemberInfo {

    private static final long serialVersionUID = 1L;

    public List<XUserSessionInfo> UserSessionInfos;
    public String EMailAddress;
    public Date LastConnectedDate;
    public String Title;
    public boolean Verified;
    public XObjectID RealmID;
    public String OfflineStatusMessage;
    public String OnlineStatusMessage;
}

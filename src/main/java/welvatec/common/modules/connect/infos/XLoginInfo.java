/*
 * Describes the session after login: the user, hive and tenant, where the back channel lives, API
 * and server versions, file size settings, help and support text, and flag limits.
 */
package welvatec.common.modules.connect.infos;

import java.util.List;
import welvatec.common.modules.device.enums.XDeviceType;
import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XConnectModule.getLoginInfo, ret XConnectModule.login */
public class XLoginInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String BackChannelPath;
    public XObjectID UserID;
    public List<XDeviceType> PushEnabled;
    public String LogoutURL;
    public int APIVersion;
    public XUserInfo UserInfo;
    public XHiveInfo HiveInfo;
    public String ClientHelpURL;
    /**
     * FlagAllLimitSoft and FlagAllLimitHard are two separate int thresholds for the same limit.
     */
    public int FlagAllLimitSoft;
    public int FlagAllLimitHard;
    public boolean MaximumFileSizeEnabled;
    /**
     * Declared long, so sizes beyond the int range still fit.
     */
    public long MaximumFileSize;
    public String BackChannelServletName;
    public String SupportDescription;
    public String Version;
    public String RevisionDate;
    public String APIRandomID;
    public String TenantID;
    public int APIVersionMinimum;
    public boolean Tenant;
}

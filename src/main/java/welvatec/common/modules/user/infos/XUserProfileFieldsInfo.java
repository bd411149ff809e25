/*
 * Five flags saying which profile parts may be edited; each is a primitive boolean, so an unset
 * flag reads false.
 */
package welvatec.common.modules.user.infos;

import welvatec.core.info.XDTO;

/** DTO; ret XUserModule.getProfileFieldsInfo */
public class XUserProfileFieldsInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean AllowEditPhoneNumber;
    public boolean AllowEditMail;
    public boolean AllowEditAddress;
    public boolean AllowEditFullName;
    public boolean AllowEditTitle;
}

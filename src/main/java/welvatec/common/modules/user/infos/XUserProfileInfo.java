/*
 * Profile details of one user: pictures, contact data, biography, expertise, link, address, phone
 * numbers, organization and company. Some member fields are declared again here, such as picture
 * IDs, e-mail, title, and the external and stub flags. That is because the class extends XDTO
 * directly rather than XMemberInfo.
 */
package welvatec.common.modules.user.infos;

import java.util.List;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XUserModule.getProfile, ret XUserModule.updateMyProfile, event notifyUserProfileUpdated. */
public class XUserProfileInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ScaledPictureID;
    public XObjectID ProfilePictureID;
    public boolean IsExternalUser;
    public String EMailAddress;
    public String Title;
    public String Biography;
    public String Expertise;
    public String Link;
    public XUserAddressInfo Address;
    public String FullName;
    public String Organization;
    public String Company;
    public List<XUserPhoneNumberInfo> PhoneNumbers;
    /** A user known by name only, not yet provisioned. */
    public boolean IsStubUser;

    /**
     * Bean-style getter for the public IsStubUser field, matching the one on XMemberInfo.
     */
    public boolean isStubUser() {
        return IsStubUser;
    }
}

/*
 * Adds a group external ID, an e-mail address, a realm ID and a group origin type to the inherited
 * member fields.
 */
package welvatec.common.modules.member.infos;

import welvatec.core.id.XObjectID;

/** DTO; ret XMemberModule.findMembers, ret XMemberModule.findMembersWithLimit. */
public class XMemberSearchInfo extends XMemberInfo {

    private static final long serialVersionUID = 1L;

    public String GroupExternalID;
    public String EMailAddress;
    public XObjectID RealmID;
    public String GroupOriginType;
}

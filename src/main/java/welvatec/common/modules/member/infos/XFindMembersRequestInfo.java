/*
 * Holds a member search string, a result count and a flag marking the string as complete.
 */
package welvatec.common.modules.member.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XMemberModule.findMembers */
public class XFindMembersRequestInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String SearchString;
    public int NumResults;
    public boolean SearchStringComplete;
}

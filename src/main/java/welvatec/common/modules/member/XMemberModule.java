package welvatec.common.modules.member;

import java.util.List;
import welvatec.common.modules.member.infos.XFindMembersRequestInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.member.infos.XMemberSearchInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XMemberModule remote module: calls on {@link Server} go to the server as {"module":"XMemberModule","method":...}.
 */
public final class XMemberModule {

    private XMemberModule() {
    }

    /** Server methods, called through {@code XAPI.call(XMemberModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XMemberInfo getMember(XObjectID memberID);

        List<XMemberSearchInfo> findMembers(XFindMembersRequestInfo request);

        List<XMemberSearchInfo> findMembersWithLimit(String query, int limit, boolean includeGroups);
    }
}

/*
 * A page of XConversationMemberInfo records plus EndOfData, the same page shape as
 * XConversationDetailInfo.
 */
package welvatec.common.modules.conversation.infos;

import java.util.List;
import welvatec.core.info.XDTO;

/** DTO; ret XConversationModule.getConversationMembershipSortedPaged */
public class XConversationMembersSortedPagedInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XConversationMemberInfo> MemberInfos;
    public boolean EndOfData;
}

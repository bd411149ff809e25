/*
 * Selects which members of one conversation getConversationMembers returns, with a sort field, a
 * sort direction, an offset and a page size.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.common.modules.conversation.enums.XConversationMemberSortField;
import welvatec.common.modules.conversation.enums.XConversationMemberType;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XConversationModule.getConversationMembers */
public class XConversationMembersFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ConversationID;
    public int NumResults;
    public XConversationMemberSortField SortField;
    public int FirstResult;
    /**
     * Takes ALL_USER_MEMBERS or ALL_DIRECT_MEMBERS, the two XConversationMemberType constants, or
     * stays null if unset.
     */
    public XConversationMemberType MemberType;
    public boolean SortOrderDescending;
}

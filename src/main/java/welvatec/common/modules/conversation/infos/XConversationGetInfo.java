/*
 * Gives the calling user's view of one conversation: the XConversationInfo itself, read state, the
 * user's role, followup count and mute and new flags.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.core.info.XDTO;

/** DTO; ret XConversationModule.getConversation, ret XConversationModule.getConversationByPrimaryExternalID */
public class XConversationGetInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean New;
    public XChatReadInfo ReadInfo;
    /**
     * Compared by ring, e.g. CONTRIBUTOR (4).isGreaterThanOrEqualTo(VIEWER (2)) is true.
     */
    public XConversationRole ConversationRole;
    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    public Boolean ShowMembershipMessages;
    public XConversationInfo ConversationInfo;
    public int FollowupCount;
    public boolean ConversationMuted;
}

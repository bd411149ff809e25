/*
 * Wraps one XConversationGetInfo so it can sit as an element of
 * XConversationDetailInfo.ConversationInfos.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XConversationDetailConversationInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XConversationGetInfo Conversation;
}

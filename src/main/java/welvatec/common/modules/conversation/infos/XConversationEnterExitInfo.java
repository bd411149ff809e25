/*
 * Pairs the IDs of one user and one conversation with their display names and the conversation's
 * object type as a String.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; event notifyConversationEntered */
public class XConversationEnterExitInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID UserID;
    public XObjectID ConversationID;
    public String ConversationObjectType;
    public String ConversationName;
    public String UserName;
}

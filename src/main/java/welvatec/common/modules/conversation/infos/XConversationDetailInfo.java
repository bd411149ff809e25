/*
 * Holds one getConversationsDetail result page: wrapped conversation records, a separate list of
 * XObjectIDs, and the boolean EndOfData.
 */
package welvatec.common.modules.conversation.infos;

import java.util.List;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XConversationModule.getConversationsDetail */
public class XConversationDetailInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public List<XConversationDetailConversationInfo> ConversationInfos;
    public boolean EndOfData;
    public List<XObjectID> ConversationIDs;
}

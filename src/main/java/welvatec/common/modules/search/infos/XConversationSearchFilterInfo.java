/*
 * Adds a list of conversation types to the inherited filter; XSearchConversationType declares the
 * single constant CONVERSATION.
 */
package welvatec.common.modules.search.infos;

import java.util.List;
import welvatec.common.modules.search.enums.XSearchConversationType;

/** DTO; arg XSearchModule.searchConversations */
public class XConversationSearchFilterInfo extends XAbstractSearchFilterInfo {

    private static final long serialVersionUID = 1L;

    public List<XSearchConversationType> ConversationTypes;
}

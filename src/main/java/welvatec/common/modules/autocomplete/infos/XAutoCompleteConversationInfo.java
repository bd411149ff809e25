/*
 * Extends the base autocomplete hit with conversation details: name, state, type gadget and two
 * flags, alongside the inherited name, type and IDs.
 */
package welvatec.common.modules.autocomplete.infos;

import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.core.id.XObjectID;

/** DTO (public fields, gson) */
public class XAutoCompleteConversationInfo extends XAutoCompleteInfo {

    private static final long serialVersionUID = 1L;

    public String ConversationName;
    public XObjectID TypeGadgetID;
    public XConversationState State;
    public boolean IsDiscoverable;
    public boolean IsScoped;
}

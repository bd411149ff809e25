/*
 * Holds the fields shared by every autocomplete hit; the conversation, document, group, tag and
 * user result types extend it.
 */
package welvatec.common.modules.autocomplete.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; ret XAutoCompleteModule.autoCompleteUsingInfo */
public class XAutoCompleteInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Name;
    public String ObjectType;
    public XObjectID ID;
    public XObjectID ConversationID;
    public String GroupOriginType;
}

/*
 * Carries the query for user suggestions within one conversation; unlike the artifact variant, the
 * scope is given as an object ID.
 */
package welvatec.common.modules.autocomplete.infos;

import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XAutoCompleteModule.autoCompleteConversationUsers */
public class XAutoCompleteConversationUsersRequestInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean IncludeDisabled;
    public int NumResultsUsers;
    public String SearchString;
    public String SortField;
    public XObjectID ConversationID;
}

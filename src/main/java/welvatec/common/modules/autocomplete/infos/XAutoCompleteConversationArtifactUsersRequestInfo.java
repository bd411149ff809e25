/*
 * Carries the query for user suggestions tied to an artifact, which is named by a string ID and a
 * type string rather than an object ID.
 */
package welvatec.common.modules.autocomplete.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XAutoCompleteModule.autoCompleteConversationArtifactUsers */
public class XAutoCompleteConversationArtifactUsersRequestInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String ArtifactID;
    public boolean IncludeDisabled;
    public int NumResultsUsers;
    public String SearchString;
    public String SortField;
    public String ArtifactType;
}

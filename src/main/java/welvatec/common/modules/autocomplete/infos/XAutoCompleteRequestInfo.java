/*
 * Carries one search string across several kinds of object, with a separate NumResults cap for
 * each kind, so one call can ask for different counts of conversations, documents, folders,
 * groups, users and hash tags.
 */
package welvatec.common.modules.autocomplete.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XAutoCompleteModule.autoCompleteUsingInfo */
public class XAutoCompleteRequestInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean LimitToStarred;
    public int NumResultsConversations;
    public int NumResultsDocuments;
    public int NumResultsFolders;
    public int NumResultsGroups;
    public int NumResultsUsers;
    public String SearchString;
    public int NumResultsHashTags;
    public boolean SortByActivityRank;
}

/*
 * Adds separate result counts for conversations, users and groups beside the inherited NumResults;
 * each primitive count defaults to 0.
 */
package welvatec.common.modules.search.infos;


/** DTO; arg XSearchModule.searchSummary */
public class XSummarySearchFilterInfo extends XAbstractSearchFilterInfo {

    private static final long serialVersionUID = 1L;

    public int NumResultsConversations;
    public int NumResultsUsers;
    public int NumResultsGroups;
}

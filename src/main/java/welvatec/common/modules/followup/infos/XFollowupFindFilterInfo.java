/*
 * Filters findFollowups by state, read status, assignee or assigner side and type, then sorts and
 * pages the matches with FirstResult and NumResults.
 */
package welvatec.common.modules.followup.infos;

import java.util.List;
import welvatec.common.modules.followup.enums.XFollowupFindSortField;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.core.info.XDTO;

/** DTO; arg XFollowupModule.findFollowups */
public class XFollowupFindFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public int FirstResult;
    public int NumResults;
    public boolean IncludeClosed;
    public boolean IncludeOpen;
    public boolean IncludeRead;
    public boolean IncludeUnread;
    public boolean IncludeAssignee;
    public boolean IncludeAssigner;
    public XFollowupFindSortField SortField;
    public boolean SortOrderDescending;
    /**
     * Holds XFollowupType constants, whose stored int values are 0, 1 and 2; valueOf(int) returns
     * null for any other value.
     */
    public List<XFollowupType> IncludeTypes;
}

/*
 * Paging, type restriction, open and closed inclusion, sort and gadget options for listing stars.
 * IncludeOpen and IncludeClosed are separate primitive booleans, so both read false unless set.
 * LimitToType and LimitToGadgetID stay null when unused.
 */
package welvatec.common.modules.star.infos;

import java.util.List;
import welvatec.common.modules.star.enums.XStarSummarySortField;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XStarModule.getStars */
public class XStarSummaryFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public int FirstResult;
    public int NumResults;
    public List<String> LimitToType;
    public boolean IncludeClosed;
    public boolean IncludeOpen;
    public boolean SortOrderDescending;
    public XStarSummarySortField SortField;
    public boolean ExcludeGadgetedConversations;
    public XObjectID LimitToGadgetID;
}

/*
 * Six flags for getFollowupsCount: the same Include flags as XFollowupFindFilterInfo, without
 * paging, sorting or types. Any flag left unset is false.
 */
package welvatec.common.modules.followup.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XFollowupModule.getFollowupsCount */
public class XFollowupCountFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean IncludeAssignee;
    public boolean IncludeAssigner;
    public boolean IncludeClosed;
    public boolean IncludeOpen;
    public boolean IncludeRead;
    public boolean IncludeUnread;
}

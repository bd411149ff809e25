/*
 * Holds the whole query for getConversationsDetail: two optional conversation-ID limits, a single
 * gadget ID and a gadget-ID list, many include, exclude and limit flags, a sort choice, and a page
 * window of FirstResult and NumResults. The class has no logic of its own, so any combination of
 * flags, even contradictory ones, is passed on as set. Every primitive boolean left unset is false
 * and both ints start at 0.
 */
package welvatec.common.modules.conversation.infos;

import java.util.List;
import welvatec.common.modules.conversation.enums.XConversationDetailSortField;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XConversationModule.getConversationsDetail */
public class XConversationDetailFilterInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID LimitToContainedConversations;
    public XObjectID LimitToContainingConversations;
    public boolean ExcludeMuted;
    public boolean IncludeOpen;
    public boolean IncludeClosed;
    public boolean IncludeDiscoverable;
    public boolean ExcludeMembered;
    public boolean SortOrderDescending;
    public XConversationDetailSortField SortField;
    public boolean ExcludeConversationInfos;
    public boolean IncludeConversationIDs;
    /**
     * Zero-based offset of the first conversation to return, read together with NumResults as a
     * page window.
     */
    public int FirstResult;
    public int NumResults;
    public boolean IncludeStarredConversationIDs;
    public boolean ExcludeWalls;
    public boolean LimitToWalls;
    public boolean LimitToGroupWalls;
    public boolean LimitToUserWalls;
    public boolean ExcludeGadgetedConversations;
    public boolean ExcludeFullyRead;
    public boolean IncludeGadgetTrackables;
    public boolean LimitToMuted;
    public XObjectID LimitToGadgetID;
    public boolean ExcludeMembersWithSharingDisabled;
    public XObjectID CommonMemberID;
    public boolean ExcludeZeroPosts;
    public boolean ExcludeWallsWithZeroPosts;
    public boolean IncludeDisabled;
    public boolean IncludeEnabled;
    public boolean LimitToConferenceInProgress;
    public boolean LimitToGadgetedConversations;
    public boolean LimitToLiked;
    public boolean LimitToStarred;
    /**
     * Can hold several gadget IDs, next to the single LimitToGadgetID above; the class enforces no
     * rule between the two.
     */
    public List<XObjectID> LimitToGadgetIDs;
    public String LimitToGadgetExternalID;
    /**
     * Boxed, so it can stay null, unlike the primitive int paging fields, which always hold a
     * number.
     */
    public Integer LimitToNLikes;
    /**
     * Boxed like LimitToNLikes, so null is a possible value here too.
     */
    public Integer LimitToNStars;
}

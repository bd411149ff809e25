package com.oracle.ccs.mobile.android.util;

import welvatec.common.modules.conversation.enums.XConversationDetailSortField;
import welvatec.common.modules.conversation.infos.XConversationDetailFilterInfo;
import welvatec.common.modules.document.enums.XDocumentSearchOrder;
import welvatec.common.modules.hive.infos.XHiveSearchInfo;
import welvatec.core.id.XObjectID;

/** A factory class used to construct various conversation list filters. */
public final class RequestFilter
{
	/**
	 * Base filter: every Exclude flag is cleared and every Limit is cleared. Include flags are
	 * left alone, so each caller sets the ones it needs.
	 */
	private static final XConversationDetailFilterInfo newFilter() {
		XConversationDetailFilterInfo filter = new XConversationDetailFilterInfo();
		excludeNone(filter);
		noLimits(filter);
		return filter;
	}

	/**
	 * @param parentID The identifier of the parent conversation.
	 * @return A new filter for use in retrieving a list of all conversations related to the parent.
	 */
	public static XConversationDetailFilterInfo createRelatedConversationFilter(XObjectID parentID) {
		// The parent is set after newFilter, because noLimits clears
		// LimitToContainedConversations.
		XConversationDetailFilterInfo filter = newFilter();
		filter.LimitToContainedConversations = parentID;
		filter.LimitToContainingConversations = null;
		filter.ExcludeMuted = false;
		filter.IncludeOpen = true;
		filter.IncludeClosed = true;
		filter.IncludeDiscoverable = true;
		filter.ExcludeMembered = false;
		filter.SortOrderDescending = true;
		filter.SortField = XConversationDetailSortField.CONVERSATION_LAST_POST;		
		return filter;
	}

	/**
	 * @param parentID The identifier of the parent conversation.
	 * @return A new filter that will retrieve only the conversation IDs of conversations related to the parent.
	 */
	public static XConversationDetailFilterInfo createRelatedConversationIdsFilter(XObjectID parentID) {
		// Built without newFilter: it uses includeAll and excludeNone, but not noLimits, so only
		// the two containment limits are set here.
		XConversationDetailFilterInfo filter = new XConversationDetailFilterInfo();
		includeAll(filter);
		excludeNone(filter);
		// Returns conversation ids only, without the infos.
		filter.ExcludeConversationInfos = true;
		filter.IncludeConversationIDs = true;
		filter.LimitToContainedConversations = parentID;
		filter.LimitToContainingConversations = null;
        filter.FirstResult = 0;
        // At most 999 ids, starting at 0. Any beyond that are not returned.
        filter.NumResults = 999;
		filter.SortOrderDescending = true;
		filter.SortField = XConversationDetailSortField.CONVERSATION_LAST_POST;
		return filter;
	}


	/**
	 * @param parentID The identifier of the parent conversation.
	 * @return A new filter for use in retrieving a list of conversations that reference the parent.
	 */
	public static XConversationDetailFilterInfo createReferringConversationFilter(XObjectID parentID) {
        // Both containment fields are swapped so that only LimitToContainingConversations holds
        // the parent.
        XConversationDetailFilterInfo filter = createRelatedConversationFilter(parentID);
        filter.LimitToContainedConversations = null;
        filter.LimitToContainingConversations = parentID;
        return filter;
    }


    /**
     * @param parentID The identifier of the parent conversation.
     * @return A new filter for use in retrieving a list of conversation IDs that reference the parent conversation.
     */
    public static XConversationDetailFilterInfo createReferringConversationIdsFilter(XObjectID parentID) {
		XConversationDetailFilterInfo filter = createRelatedConversationIdsFilter(parentID);
		filter.LimitToContainedConversations = null;
		filter.LimitToContainingConversations = parentID;
        return filter;
    }


	/**
	 * Shared base for the cache filters. It returns ids and starred ids only, covers open
	 * conversations, sorts newest post first and caps the result at 999.
	 */
	private static XConversationDetailFilterInfo createCacheFilter() {
		XConversationDetailFilterInfo filter = newFilter();
		filter.ExcludeMuted = false;
		filter.IncludeClosed = false;
		filter.IncludeOpen = true;
		filter.IncludeDiscoverable = false;
		filter.ExcludeMembered = false;
		filter.SortOrderDescending = true;
		filter.SortField = XConversationDetailSortField.CONVERSATION_LAST_POST;
		filter.ExcludeConversationInfos = true;
		filter.IncludeConversationIDs = true;
        filter.FirstResult = 0;
        filter.NumResults = 999;
        filter.IncludeStarredConversationIDs = true;
		// Wall limits are set by the callers.
		return filter;
	}
	
    /**
     * Lifts the wall exclusion and limits the result to group walls.
     */
    public static XConversationDetailFilterInfo createGroupWallCacheFilter() {
        XConversationDetailFilterInfo filter = createCacheFilter();
		filter.ExcludeWalls = false;
        filter.LimitToWalls = false;
        filter.LimitToGroupWalls = true;
        return filter;
    }
	
	/**
	 * Open, unmuted group walls, sorted by name ascending rather than by last post.
	 */
	public static XConversationDetailFilterInfo createGroupWallFilter() {
		XConversationDetailFilterInfo filter = newFilter();
		filter.ExcludeMuted = true;
		filter.LimitToGroupWalls = true;
		filter.LimitToUserWalls = false;
		filter.ExcludeGadgetedConversations = true;
		filter.ExcludeFullyRead = false;
		filter.IncludeOpen = true;
		filter.IncludeClosed = false;
		filter.ExcludeMembered = false;
		filter.IncludeDiscoverable = false;
		filter.IncludeConversationIDs = false;
		filter.IncludeGadgetTrackables = false;
		filter.IncludeStarredConversationIDs = false;
		filter.SortOrderDescending = false;
		filter.SortField = XConversationDetailSortField.CONVERSATION_NAME;
		return filter;
	}

    /**
     * @return A new filter for use in retrieving a list of conversations that the currently
     * signed-on user has muted.
     */
	public static XConversationDetailFilterInfo createMutedCacheFilter() {
		// ExcludeMuted stays false so that it does not contradict LimitToMuted.
		XConversationDetailFilterInfo filter = createCacheFilter();
		filter.ExcludeMuted = false;
		filter.LimitToMuted = true;
		return filter;
	}

    public static XConversationDetailFilterInfo createWidgetCacheFilter(XObjectID gadgetID) {
        XConversationDetailFilterInfo filter = createCacheFilter();
        filter.ExcludeConversationInfos = true;
        filter.IncludeConversationIDs = true;
        // Narrows the cache filter to conversations of the given gadget.
        filter.LimitToGadgetID = gadgetID;
        return filter;
    }

	/**
	 * Main list: open, unmuted conversations, excluding walls and gadgeted conversations, sorted
	 * newest post first.
	 */
	public static XConversationDetailFilterInfo createConversationListFilter() {
		XConversationDetailFilterInfo filter = newFilter();		
		filter.ExcludeMuted = true;
		filter.IncludeClosed = false;
		filter.IncludeOpen = true;
		filter.IncludeDiscoverable = false;
		filter.ExcludeMembered = false;
		filter.ExcludeMembersWithSharingDisabled = true;
		filter.ExcludeWalls = true;
		filter.ExcludeGadgetedConversations = true;
		filter.IncludeConversationIDs = false;
		filter.IncludeStarredConversationIDs = false;
		filter.SortOrderDescending = true;
		filter.SortField = XConversationDetailSortField.CONVERSATION_LAST_POST;
		return filter;
	}

	/**
	 * Every search restriction is cleared and results are ordered by score, highest first.
	 */
	public static XHiveSearchInfo createSearchFilter() {
        XHiveSearchInfo filter = new XHiveSearchInfo();
        filter.FilterBeforeDate = null;
        filter.FilterConversationID = null;
        filter.FilterConversationIDs = null;
        filter.FilterCreatorID = null;
        filter.FilterCreatorIDs = null;
        filter.FilterLiked = false;
        filter.FilterObjectType = null;
        filter.FilterObjectTypes = null;
        filter.FilterSinceDate = null;
        filter.FilterStarred = false;
        filter.FilterTrackID = null;
        filter.FilterTrackIDs = null;
        filter.IncludeAllVersions = false;
        filter.LimitToContainedConversations = null;
        filter.LimitToContentFileTypes = null;
        filter.LimitToContentLengthGE = 0;
        filter.LimitToContentLengthLE = 0;
        filter.LimitToGadgetIDs = null;
        filter.ReturnTotalHitCount = false;
        filter.OrderBy = XDocumentSearchOrder.SCORE_DESC;
        return filter;
    }


	/**
	 * @param commonMemberID A common person with whom to limit the group conversation list.  If null, show all group conversations.
	 * @return A new group conversation filter for use in retrieving a list of groups in which the currently signed-on user and the optional common member both belong.
	 */
	public static XConversationDetailFilterInfo createGroupConversationsFilter(XObjectID commonMemberID) {
		// commonMemberID is set after newFilter, because excludeNone clears CommonMemberID.
		XConversationDetailFilterInfo filter = newFilter();		
		filter.IncludeClosed = true;
		filter.IncludeOpen = true;
		filter.ExcludeGadgetedConversations = true;
		filter.ExcludeWalls = true;
		filter.IncludeDiscoverable = true;
		filter.ExcludeMembered = false;
		filter.IncludeConversationIDs = false;
		filter.IncludeStarredConversationIDs = false;
		filter.SortOrderDescending = true;
		filter.SortField = XConversationDetailSortField.CONVERSATION_LAST_POST;
		filter.CommonMemberID = commonMemberID;
		return filter;
	}

	/**
	 * This also clears CommonMemberID, so any member restriction must be set after this call.
	 */
	public static void excludeNone(XConversationDetailFilterInfo filter) {
		filter.CommonMemberID = null;
		filter.ExcludeConversationInfos = false;
		filter.ExcludeFullyRead = false;
		filter.ExcludeGadgetedConversations = false;
		filter.ExcludeMembered = false;
		filter.ExcludeMuted = false;
		filter.ExcludeWalls = false;
		filter.ExcludeZeroPosts = false;
		filter.ExcludeWallsWithZeroPosts = false;
	} // excludeNone

	/**
	 * newFilter does not call this; only the id filters do.
	 */
	public static void includeAll(XConversationDetailFilterInfo filter) {
		filter.IncludeClosed = true;
		filter.IncludeDisabled = true;
		filter.IncludeDiscoverable = true;
		filter.IncludeEnabled = true;
		filter.IncludeOpen = true;
	} // includeAll

	/**
	 * This clears both containment limits, so any parent id must be set after this call.
	 */
	public static void noLimits(XConversationDetailFilterInfo filter) {
		filter.LimitToConferenceInProgress = false;
		filter.LimitToContainedConversations = null;
		filter.LimitToContainingConversations = null;
		filter.LimitToGadgetedConversations = false;
		filter.LimitToGadgetID = null;
        filter.LimitToGadgetIDs = null;
		filter.LimitToGadgetExternalID = null;
        filter.LimitToGroupWalls = false;
		filter.LimitToLiked = false;
		filter.LimitToMuted = false;
		filter.LimitToNLikes = null;
		filter.LimitToNStars = null;
		filter.LimitToStarred = false;
        filter.LimitToWalls = false;
        filter.LimitToUserWalls = false;
	} // noLimits
} // class RequestFilter

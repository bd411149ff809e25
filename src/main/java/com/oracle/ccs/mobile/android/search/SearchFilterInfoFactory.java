/*
 * Builds the default server-side filter object for each search filter. Each call returns a new
 * instance, so callers can change it freely. The result is typed as Object because each filter
 * uses a different info class, and callers cast it to the class they expect.
 */
package com.oracle.ccs.mobile.android.search;

import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;

import java.util.ArrayList;
import java.util.List;

import welvatec.common.modules.search.enums.XSearchConversationType;
import welvatec.common.modules.search.infos.XContentServerSearchFilterInfo;
import welvatec.common.modules.search.infos.XConversationSearchFilterInfo;
import welvatec.common.modules.search.infos.XGroupSearchFilterInfo;
import welvatec.common.modules.search.infos.XMessageSearchFilterInfo;
import welvatec.common.modules.search.infos.XSummarySearchFilterInfo;
import welvatec.common.modules.search.infos.XUserSearchFilterInfo;

/**
 * Factory to create XSearchFilterInfos for each of the different search filters
 *
 */
class SearchFilterInfoFactory
{
    static Object getDefaultSearchFilterInfo(SearchFilter filter)
    {
        Object info = null;
        switch (filter)
        {
            case GROUPS:
                info = getDefaultGroupSearchFilterInfo();
                break;
            case USERS:
                info = getDefaultUserSearchFilterInfo();
                break;
            case CONVERSATIONS:
                info = getDefaultConversationSearchFilterInfo();
                break;
            case DOCUMENTS:
            // Documents and folders share one content-server filter.
            case FOLDERS:
                info = getDefaultDocumentFilterInfo();
                break;
            case MESSAGES:
                info = getDefaultMessageFilterInfo();
                break;
            case ALL_RESULTS:
                info = getDefaultAllFilterInfo();
                break;
            // Any constant not listed above yields null.
            default:
                break;
        }
        return info;
    }

    static XGroupSearchFilterInfo getDefaultGroupSearchFilterInfo()
    {
        return new XGroupSearchFilterInfo();
    }

    static XUserSearchFilterInfo getDefaultUserSearchFilterInfo()
    {
        return new XUserSearchFilterInfo();
    }

    static XConversationSearchFilterInfo getDefaultConversationSearchFilterInfo()
    {
        XConversationSearchFilterInfo filterInfo = new XConversationSearchFilterInfo();
        // Conversation searches are limited to the CONVERSATION type.
        List<XSearchConversationType> conversationTypes = new ArrayList<>(1);
        conversationTypes.add(XSearchConversationType.CONVERSATION);
        filterInfo.ConversationTypes = conversationTypes;
        return filterInfo;
    }

    static XContentServerSearchFilterInfo getDefaultDocumentFilterInfo()
    {
        return new XContentServerSearchFilterInfo();
    }

    static XMessageSearchFilterInfo getDefaultMessageFilterInfo()
    {
        XMessageSearchFilterInfo filterInfo =  new XMessageSearchFilterInfo();
        List<XSearchConversationType> conversationTypes = new ArrayList<>(1);
        conversationTypes.add(XSearchConversationType.CONVERSATION);
        // Message searches only cover messages posted to conversations of the CONVERSATION type.
        filterInfo.PostedToConversationTypes = conversationTypes;
        return filterInfo;
    }

    static XSummarySearchFilterInfo getDefaultAllFilterInfo()
    {
        XSummarySearchFilterInfo filterInfo = new XSummarySearchFilterInfo();
        // The summary search asks for 4 conversations and 4 users, the same per-type count the
        // instant search uses.
        filterInfo.NumResultsConversations = 4;
        filterInfo.NumResultsUsers = 4;

        // The group count is set only when groups search is enabled in the advanced preferences.
        // Otherwise it keeps the info class's default.
        if (AdvancedFragment.isGroupsSearchEnabled())
        {
            filterInfo.NumResultsGroups = 4;
        }
        return filterInfo;
    }
}

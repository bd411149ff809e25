package com.oracle.ccs.mobile.android.search;

import com.oracle.ccs.mobile.android.ui.actionbar.FilterAction;
import com.oracle.ccs.mobile.android.ui.actionbar.IGeminiAction;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.EnumSet;

/*
 Helper class for the different search filters present in the search fragments at Search & Conv levels
  */
public enum SearchFilter
{
    /**
     * Action ids should be distinct, because findTypeById returns the first match in declaration
     * order.
     */
    ALL_RESULTS(R.id.osn_tab_search_all, R.string.tabbar_tab_search_all),

    DOCUMENTS(R.id.osn_tab_search_documents, R.string.tabbar_tab_search_documents),
    CONVERSATIONS(R.id.osn_tab_search_conversations, R.string.tabbar_tab_search_conversations),
    MESSAGES(R.id.osn_tab_search_messages, R.string.tabbar_tab_search_messages),
    USERS(R.id.osn_tab_search_users, R.string.tabbar_tab_search_users),
    GROUPS(R.id.osn_tab_search_groups, R.string.tabbar_tab_search_groups),
    FOLDERS(R.id.osn_tab_search_folders, R.string.tabbar_tab_search_folders);

    private IGeminiAction filterAction;

    SearchFilter(int resourceId, int titleResourceId)
    {
        filterAction = new FilterAction(resourceId, titleResourceId);
    }

    SearchFilter(int resourceId, String title)
    {
        filterAction = new FilterAction(resourceId, title);
    }

    public IGeminiAction getGeminiAction()
    {
        return filterAction;
    }


    /**
     * Finds the filter whose action id matches the given resource id.
     * @param resourceId the action id to look for
     * @return the matching filter, or null if none matches
     */
    public static final SearchFilter findTypeById(int resourceId)
    {
        // Linear scan, since EnumSet.allOf iterates in declaration order. Returns null for an id
        // no constant uses.
        for (SearchFilter type : EnumSet.allOf(SearchFilter.class))
        {
            if (type.getGeminiAction().getId() == resourceId)
            {
                return type;
            }
        }


        return null;
    }
}

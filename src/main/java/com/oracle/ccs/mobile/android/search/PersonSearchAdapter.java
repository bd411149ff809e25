/*
 * Adapts the member search-and-add list so people are picked by a single tap. It hides each row's
 * checkbox, and it fills the list from an autocomplete server call instead of the parent's user
 * lookup. Each returned entry is wrapped in a SearchMember so the parent's row rendering can be
 * reused.
 */
package com.oracle.ccs.mobile.android.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.people.MemberSearchAddAdapter;
import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.core.api.XAPI;

/**
 * Search Adapter used for Adding A Person from All Conversations Feed or inside a Conversation
 */
public class    PersonSearchAdapter extends MemberSearchAddAdapter
{
    public PersonSearchAdapter(Context context, View.OnClickListener rowClickListener, List<SearchMember> selected)
    {
        super(context, rowClickListener, selected, null, false, null, null);
    }

    /**
     * Create a row view.  This is overriding the parent so we can remove the checkbox from the list.
     */
    @Override
    public View newView(Context context, int position, ViewGroup viewGroup)
    {
        // The parent builds the row and stores a MemberViewHolder as the view's tag, which gives
        // access to the checkbox.
        View view = super.newView(context, position, viewGroup);

        MemberViewHolder memberViewHolder = (MemberViewHolder) view.getTag();
        // GONE, rather than INVISIBLE, also frees the checkbox's space in the row.
        memberViewHolder.RowCheck.setVisibility(View.GONE);

        return view;
    }

    /**
     * Parent method to perform API call to find persons.
     */
    @Override
    protected List<SearchMember> searchBatchRequestAllUsers(String sQuery)
    {
        List<SearchMember> results = null;
        List<XAutoCompleteInfo> autoCompleteInfos = null;
        boolean mHasException = false;

        // Blank queries return null without calling the server.
        if(StringUtil.isBlank(sQuery)) {
            return null;
        }

        try
        {
            // Initialize goodies
            XAPI api = Welvatec.getAPI();

            // create an autocomplete filter
            XAutoCompleteRequestInfo autoCompleteRequestInfo = new XAutoCompleteRequestInfo();
            autoCompleteRequestInfo.SearchString = sQuery;
            // Asks for up to 20 users.
            autoCompleteRequestInfo.NumResultsUsers = 20;

            XAutoCompleteModule.Server server = api.call(XAutoCompleteModule.Server.class);
            autoCompleteInfos = server.autoCompleteUsingInfo(autoCompleteRequestInfo);
        }
        catch (Exception e)
        {
            mHasException = true;
            s_logger.log(Level.SEVERE, e.getMessage(), e);
        }

        // A failed call returns null, the same as a blank query, so callers cannot tell the two
        // apart.
        if(mHasException) {
            return null;
        }

        // create SearchMembers to reuse the member adapter
        if(autoCompleteInfos != null){
            // Sized to the response, so no resizing is needed while wrapping.
            results = new ArrayList<SearchMember>(autoCompleteInfos.size());

            for(XAutoCompleteInfo info : autoCompleteInfos){
                // Every entry is cast to XAutoCompleteUserInfo before it is wrapped.
                SearchMember searchMember = new SearchMember((XAutoCompleteUserInfo) info);
                results.add(searchMember);
            }
        }

        // Null is returned when the server gave no list.
        return results;
    }
}

/*
 * Supplies @mention suggestions limited to one conversation, whose id is fixed at construction.
 * performFiltering calls mentionsAutoComplete, which fills m_filterList with the conversation's
 * members when the constraint is empty, or otherwise with the server's auto-complete matches among
 * that conversation's users. Both replies are converted into MentionsResults, so the rest of the
 * adapter handles one shape. publishResults moves the list into m_resultList, which getCount,
 * getItem and getView read, and getView draws each row with a user or outsider icon.
 */
package com.oracle.ccs.mobile.android.mentions.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationUsersRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationMemberSortField;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersFilterInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public class AutoCompleteMentionsUsernamesAdapter2 
	extends ArrayAdapter<AutoCompleteMentionsUsernamesAdapter2.MentionsResults> 
	implements Filterable
{
	/**
	 * List backing the popup, replaced only when publishResults receives non-null values.
	 */
	private List<MentionsResults> m_resultList;
	/**
	 * Rebuilt on every call of mentionsAutoComplete, so it is not null once filtering has run.
	 */
	private List<MentionsResults> m_filterList;
	protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * Cap used for both the member listing and the auto-complete request.
	 */
	private static final int MAX_MENTIONS_RESULTS = 20;  // max number of results to return
	protected int m_iLayoutId = R.layout.mentions_autocomplete_list_row;
	/**
	 * Conversation whose members or users are searched; it is converted with XObjectID.valueOf for
	 * each request.
	 */
	protected long m_lConversationId;

	public AutoCompleteMentionsUsernamesAdapter2(Context context, long lConversationId)
	{
		super(context, R.layout.mentions_autocomplete_list_row);
		m_lConversationId = lConversationId;
	}
	
	@Override
    public Filter getFilter() 
	{
        Filter filter = new Filter() 
        {	 
        	@Override
        	protected FilterResults performFiltering(CharSequence constraint) 
        	{
        		 FilterResults filterResults = new FilterResults();
                 if (constraint != null) 
                 {
                	 mentionsAutoComplete(constraint.toString());
                     filterResults.values = m_filterList;
                     filterResults.count = m_filterList.size();
                 }
                 return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) 
			{
                if (results != null && results.values != null)
                {
                    m_resultList = (List<MentionsResults>) results.values;
                }
                // An empty result invalidates the list, and a non-empty one reports a change.
                if (results != null && results.count > 0) 
                {
                    notifyDataSetChanged();
                } 
                else 
                {
                    notifyDataSetInvalidated();
                }
			}
			
			@Override
            public CharSequence convertResultToString(Object resultValue) 
			{
				MentionsResults mentions = (MentionsResults) resultValue;
				StringBuilder builder = new StringBuilder();
				builder.append(MentionsConstants.MENTIONS_CHAR);
				// The selected entry is inserted as its display name with the mention character
				// before it, so the Name "ann_lee" gives "@ann_lee".
				builder.append(mentions.Name);
                return builder.toString();
            }
        };
        return filter;
    }
	
	@Override
	public int getCount() 
	{
		return m_resultList.size();
	}
	
	@Override
	public MentionsResults getItem(int position)
	{
		if (m_resultList != null) 
		{
			return m_resultList.get(position);
		}
		return null;
	}
	
	/*
	 * Talk to server to get list of autocomplete users and store that list in m_filterList,
	 * which is published to the auto-complete popup on the UI thread.
	 */
	private void mentionsAutoComplete(String search)
	{
		// The length is taken before the leading mention character is stripped, so only an empty
		// constraint reaches the member listing. A constraint of just "@" has length 1 and is sent
		// to auto-complete with an empty SearchString.
		int length = search.length();
		if(StringUtils.startsWith(search, String.valueOf(MentionsConstants.MENTIONS_CHAR)))
		{
			search = search.substring(1);
		}
		
		// A fresh list is created before the call, so a failure leaves it either empty or holding
		// the entries added before the exception.
		m_filterList = new ArrayList<MentionsResults>();
		
		try 
		{
			if( length == 0)	// Empty search text -- grab the member list instead of using string match
			{
				XAPI api = Welvatec.getAPI();
				XConversationMembersFilterInfo filterInfo = new XConversationMembersFilterInfo();
	
				filterInfo.ConversationID = XObjectID.valueOf(m_lConversationId);
				filterInfo.NumResults = MAX_MENTIONS_RESULTS;
				// Members come back sorted by display name, at most MAX_MENTIONS_RESULTS of them.
				filterInfo.SortField = XConversationMemberSortField.CONVERSATION_MEMBER_DISPLAY_NAME;
				
				List<XConversationMemberInfo> infos = api.call(XConversationModule.Server.class).getConversationMembers(filterInfo);
				
				// Convert the List to what our adapter needs, which contains 3 fields: ID, Name and IsOutsider
				for (XConversationMemberInfo conv : infos)
				{
					// Member entries carry the user's fields in MemberInfo.
					m_filterList.add(new MentionsResults( conv.MemberInfo.ID, conv.MemberInfo.DisplayName, conv.MemberInfo.IsOutsider));
				}
			}
			else
			{
				XAutoCompleteConversationUsersRequestInfo arinfo = new XAutoCompleteConversationUsersRequestInfo();
				arinfo.ConversationID = XObjectID.valueOf(m_lConversationId);
				arinfo.NumResultsUsers = MAX_MENTIONS_RESULTS;
				arinfo.SearchString = search;
				
				// Make call to AutoComplete server
				List<XAutoCompleteUserInfo> infos = Welvatec.getAPI().call(XAutoCompleteModule.Server.class).autoCompleteConversationUsers(arinfo);
				
				// Convert the List to what our adapter needs, which contains 3 fields: ID, Name and IsOutsider
				for (XAutoCompleteUserInfo conv : infos)
				{
					m_filterList.add(new MentionsResults( conv.ID, conv.DisplayName, conv.IsOutsider));
				}
			}
		} 
		catch (Exception e) 
		{
			// The exception is only logged; the popup then shows whatever m_filterList holds.
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v;
		ResultViewHolder holder;

		// Recycled rows keep their ResultViewHolder in the tag, so view lookups happen only when a
		// row is first inflated.
		if (convertView == null) 
		{
			LayoutInflater inf = LayoutInflater.from(getContext());
			v = inf.inflate(m_iLayoutId, null);
			holder = new ResultViewHolder(v);			
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (ResultViewHolder) v.getTag();
		}

		MentionsResults res = getItem(position);

		holder.RowImage.setImageResource(getImageResource(res));
		holder.RowText.setText(res.Name);

		return v;
	}

	private class ResultViewHolder
	{
		TextView RowText;
		ImageView RowImage;

		ResultViewHolder(View v)
		{
			RowImage = (ImageView) v.findViewById(R.id.row_icon);
			RowText = (TextView) v.findViewById(R.id.row_text);
		}
	}

	/**
	 * Every row shows the user placeholder unless the OUTSIDERS flag is enabled and the entry is
	 * marked IsOutsider, which selects the outsider placeholder.
	 */
	private int getImageResource(MentionsResults results)
	{
		int resid;
		resid = ImagePlaceholder.USER_LIST.getResourceId();
		if( FeatureFlag.OUTSIDERS.Enabled)
		{
			if( results.IsOutsider )
			{
				resid = ImagePlaceholder.OUTSIDER_LIST.getResourceId();
			}
		}
			
		return resid;
	}
	
	/**
	 * Common row model built from either server reply, holding the user's ID, display name and
	 * outsider flag.
	 */
	class MentionsResults
	{
		public XObjectID ID;
		public String Name;
		public boolean IsOutsider;
		
		public MentionsResults(XObjectID id, String name, boolean isOutsider)
		{
			ID = id;
			Name = name;
			IsOutsider = isOutsider;
		}
	}
}

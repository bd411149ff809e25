/*
 * Supplies @mention suggestions as XAutoCompleteInfo objects and draws each one as a row with an
 * icon and a name. performFiltering calls mentionsAutoComplete, which stores the server's reply in
 * m_pendingList. publishResults then makes that list m_resultList, which getCount, getItem and
 * getView read. getView reuses recycled rows through a ResultViewHolder kept in the row's tag and
 * picks the icon with getImageResource. Choosing a row inserts its name prefixed with the mention
 * character.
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

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecUtils;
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
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;

public class AutoCompleteMentionsUsernamesAdapter 
	extends ArrayAdapter<XAutoCompleteInfo> 
	implements Filterable
{
	/**
	 * Published list backing the popup; assigned only in publishResults.
	 */
	private List<XAutoCompleteInfo> m_resultList;
	/**
	 * Reply from the most recent server call, written on the filtering thread; it is not null
	 * after mentionsAutoComplete returns, because a failure stores an empty list.
	 */
	private List<XAutoCompleteInfo> m_pendingList;
	protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private static final int MAX_MENTIONS_RESULTS = 8;  // max number of results to return
	/**
	 * Row layout inflated by getView; the same layout id is passed to the superclass.
	 */
	protected int m_iLayoutId = R.layout.mentions_autocomplete_list_row;

	public AutoCompleteMentionsUsernamesAdapter(Context context) 
	{
		super(context, R.layout.mentions_autocomplete_list_row);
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
                	 // Runs on the Filter worker thread. m_pendingList is replaced here before its
                	 // size is read.
                	 mentionsAutoComplete(constraint.toString());
                	 List<XAutoCompleteInfo> list = m_pendingList;
                     filterResults.values = list;
                     filterResults.count = list.size();
                 }
                 return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) 
			{
                if (results != null && results.values != null)
                {
                    // The cast is unchecked; values is set only by performFiltering, from
                    // m_pendingList.
                    m_resultList = (List<XAutoCompleteInfo>) results.values;
                }
                // A count of zero, which includes the null-constraint case, invalidates the list
                // instead of reporting a change.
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
				XAutoCompleteInfo info = (XAutoCompleteInfo) resultValue;
				StringBuilder builder = new StringBuilder();
				builder.append(MentionsConstants.MENTIONS_CHAR);
				builder.append(info.Name);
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
	public XAutoCompleteInfo getItem(int position)
	{
		// Returns null before any results have been published.
		if (m_resultList != null) 
		{
			return m_resultList.get(position);
		}
		return null;
	}
	
	/*
	 * Talk to server to get list of autocomplete users and store that list in m_pendingList,
	 * which is published to the auto-complete popup on the UI thread.
	 */
	private void mentionsAutoComplete(String search)
	{
		
		// A leading mention character is removed before the search, so "@an" searches for "an".
		if(StringUtils.startsWith(search, String.valueOf(MentionsConstants.MENTIONS_CHAR)))
		{
			search = search.substring(1);
		}
		
		XAutoCompleteRequestInfo arinfo = new XAutoCompleteRequestInfo();
		arinfo.LimitToStarred = false;
		arinfo.NumResultsConversations = 0;
		arinfo.NumResultsDocuments = 0;
		arinfo.NumResultsFolders = 0;
		arinfo.NumResultsGroups = 0;
		// The request asks only for users, at most eight of them.
		arinfo.NumResultsUsers = MAX_MENTIONS_RESULTS;
		arinfo.SearchString = search;

		// Make call to AutoComplete server
		try 
		{
			// The server's list becomes the adapter's data when the results are published.
			m_pendingList = Welvatec.getAPI().call(XAutoCompleteModule.Server.class).autoCompleteUsingInfo(arinfo);
		} 
		catch (Exception e) 
		{
			// The failure is logged and replaced by an empty list, so performFiltering reads a
			// size of zero and the popup is invalidated.
			s_logger.log(Level.SEVERE, e.getMessage(), e);
			m_pendingList = new ArrayList<XAutoCompleteInfo>();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v;
		ResultViewHolder holder;

		// Rows are inflated once and then recycled; the holder stored in the tag saves repeated
		// view lookups.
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

		XAutoCompleteInfo info = getItem(position);

		holder.RowImage.setImageResource(getImageResource(info));
		holder.RowText.setText(info.Name);

		return v;
	}

	/**
	 * Caches the icon and text views of one row.
	 */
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
	 * Chooses the row icon from the server's object type: users get the user placeholder, or the
	 * outsider placeholder when the OUTSIDERS flag is on and the entry is an XAutoCompleteUserInfo
	 * marked IsOutsider. Groups get the IDCS or CEC group placeholder depending on
	 * WelvatecUtils.isIDCSGroup, and any other type gets the generic list placeholder.
	 */
	private int getImageResource(XAutoCompleteInfo info)
	{
		int resid;
		ObjectType ot = ObjectType.findTypeById(info.ObjectType);
		switch (ot)
		{
			case USER:
				resid = ImagePlaceholder.USER_LIST.getResourceId();
				if (info instanceof XAutoCompleteUserInfo)
				{
					XAutoCompleteUserInfo uinfo = (XAutoCompleteUserInfo)info;
					if (FeatureFlag.OUTSIDERS.Enabled && uinfo.IsOutsider)
					{
						resid = ImagePlaceholder.OUTSIDER_LIST.getResourceId();
					}
				}
			    break;
			case GROUP:
				resid = WelvatecUtils.isIDCSGroup(info) ? ImagePlaceholder.GROUP_IDCS_LIST.getResourceId() : ImagePlaceholder.GROUP_CEC_LIST.getResourceId();
				break;
			default:
				resid = R.drawable.list_item_generic_placeholder;
				break;
		}
			return resid;
	}
}

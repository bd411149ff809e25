/*
 * Supplies @mention suggestions to an Android auto-complete text view as plain name strings. The
 * filter's performFiltering runs mentionsAutoComplete, which asks the server for up to eight
 * matching users and leaves their names in m_filteredList. publishResults then moves that list
 * into m_resultList, which getCount and getItem serve in place of the ArrayAdapter's own storage.
 * A chosen name is written back into the text with the mention character in front.
 */
package com.oracle.ccs.mobile.android.mentions.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;

public class AutoCompleteMentionsAdapter 
	extends ArrayAdapter<String>
	implements Filterable
{
	/**
	 * List the popup shows; it is assigned only in publishResults, so it stays null until the
	 * first results are published.
	 */
	private ArrayList<String> m_resultList;
	/**
	 * Latest server result, written by mentionsAutoComplete on the filtering thread and read right
	 * after by performFiltering.
	 */
	private ArrayList<String> m_filteredList;
	protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private static final int MAX_MENTIONS_RESULTS = 8;  // max number of results to return
	
	public AutoCompleteMentionsAdapter(Context context) 
	{
		super(context, android.R.layout.simple_dropdown_item_1line);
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
                     filterResults.values = m_filteredList;
                     filterResults.count = m_filteredList.size();
                 }
                 return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) 
			{
                // A null constraint yields empty FilterResults, so values is null, m_resultList
                // keeps its previous contents, and the list is invalidated because the count is
                // zero.
                if (results != null && results.values != null)
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> published = (ArrayList<String>) results.values;
                    m_resultList = published;
                }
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
				// For example, the name jdoe becomes @jdoe, since MENTIONS_CHAR is '@'.
				String str = (String) resultValue;
				StringBuilder builder = new StringBuilder();
				builder.append(MentionsConstants.MENTIONS_CHAR);
				builder.append(str);
                return builder.toString();
            }
        };
        return filter;
    }
	
	/*
	 * Talk to server to get list of autocomplete users and store that list in m_filteredList,
	 * which is published to the auto-complete popup on the UI thread.
	 */
	private void mentionsAutoComplete(String search)
	{
		
		// Drops one leading mention character, so the constraint "@jo" is sent to the server as
		// "jo".
		if(StringUtils.startsWith(search, String.valueOf(MentionsConstants.MENTIONS_CHAR)))
		{
			search = search.substring(1);
		}
		
		ArrayList<String> resultList = null;
		XAutoCompleteRequestInfo arinfo = new XAutoCompleteRequestInfo();
		arinfo.LimitToStarred = false;
		// Only users are requested; every other category count is zero, and users are capped at
		// MAX_MENTIONS_RESULTS.
		arinfo.NumResultsConversations = 0;
		arinfo.NumResultsDocuments = 0;
		arinfo.NumResultsFolders = 0;
		arinfo.NumResultsGroups = 0;
		arinfo.NumResultsUsers = MAX_MENTIONS_RESULTS;
		arinfo.SearchString = search;

		// Make call to AutoComplete server
		try 
		{
			XAutoCompleteModule.Server s = Welvatec.getAPI().call(XAutoCompleteModule.Server.class);
			List<XAutoCompleteInfo> infos;
			infos = s.autoCompleteUsingInfo(arinfo);
			resultList = new ArrayList<String>(infos.size());
	
			// Iterate through resulting structure and store only the name in the resultList
			for (XAutoCompleteInfo info : infos)
			{
				resultList.add(info.Name);
			}
			m_filteredList = resultList;
		} 
		catch (Exception e) 
		{
			s_logger.log(Level.SEVERE, e.getMessage(), e);
			// If the failure came after resultList was built, the names gathered so far are kept;
			// otherwise an empty list lets performFiltering still read a size.
			m_filteredList = resultList != null ? resultList : new ArrayList<String>();
		}
	}

	/**
	 * Count and items come from m_resultList rather than from the list inherited from
	 * ArrayAdapter.
	 */
	@Override
	public int getCount() 
	{
		return m_resultList.size();
	}

	@Override
	public String getItem(int index) 
	{
		return m_resultList.get(index);
	}	
}

package com.oracle.ccs.mobile.android.hashtag;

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

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;

/**
 * Items live in m_resultList rather than the ArrayAdapter's own storage, so getCount and getItem
 * read that list.
 */
public class AutoCompleteHashAdapter extends ArrayAdapter<String> implements Filterable {

	private ArrayList<String> m_resultList; // This could a list of populous, groups, hashtags etc objects if we want to display users properties

	private ArrayList<String> m_filterList; // Built on the filter thread, handed to m_resultList in publishResults

	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	private final static int MAX_HASHTAG_RESULTS = 8; // Maximum number of hashtag results that should be displayed

	public AutoCompleteHashAdapter(final Context context, final int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public Filter getFilter() {

		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint yields count 0, so publishResults invalidates the list.
				if (constraint != null) {
					// Retrieve the autocomplete results.
					hashAutoComplete(constraint.toString());
					// Assign the data to the FilterResults
					filterResults.values = m_filterList;
					filterResults.count = m_filterList == null ? 0 : m_filterList.size();
				}
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (constraint != null && results != null) {
					m_resultList = (ArrayList<String>) results.values;
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};

	}

	/**
	 * Requests hashtags only, at most MAX_HASHTAG_RESULTS, and prefixes each name with '#'. If the
	 * call fails, m_filterList ends up null, or holds whatever was built before the failure.
	 */
	private void hashAutoComplete(String query) {
		List<XAutoCompleteInfo> items = null;
		ArrayList<String> m_retList = null;
		try {
			XAutoCompleteRequestInfo requestInfo = new XAutoCompleteRequestInfo();
			requestInfo.LimitToStarred = false;
			requestInfo.NumResultsConversations = 0;
			requestInfo.NumResultsDocuments = 0;
			requestInfo.NumResultsFolders = 0;
			requestInfo.NumResultsGroups = 0;
			requestInfo.NumResultsHashTags = MAX_HASHTAG_RESULTS;
			requestInfo.NumResultsUsers = 0;
			requestInfo.SearchString = query;
			requestInfo.SortByActivityRank = false;

			items = Welvatec.getAPI().call(XAutoCompleteModule.Server.class).autoCompleteUsingInfo(requestInfo);

			m_retList = new ArrayList<>(items.size());

			for (XAutoCompleteInfo item : items) {
				String name = item.Name;
				m_retList.add("#" + name);

			}
			m_filterList = m_retList;

		} catch (Exception e) {
			s_logger.log(Level.SEVERE, e.getMessage(), e);
		}

		m_filterList = m_retList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return m_resultList == null ? 0 : m_resultList.size();
	}

	@Override
	public String getItem(int position) {
		return m_resultList.get(position);
	}

}

/*
 * Backs a member-picker list with server search results, dropping anyone whose ID is already in
 * the supplied existing-member list. The Filter from getFilter runs search on the filter's
 * background thread and keeps the outcome in m_tempList. publishResults then copies it into
 * m_resultList, the same reference passed to the superclass constructor, and notifies the list. A
 * failed search returns null and posts a delayed toast through the shared Handler; any pending
 * post is removed first, so a burst of failures shows one toast with the latest query.
 * searchBatchRequestAllUsers is a batched variant that reads each reply slot by the request type
 * recorded at the same index.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.ui.adapters.MemberViewHolder;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.member.XMemberModule;
import welvatec.common.modules.member.infos.XMemberSearchInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;

/**
 * The adapter to display room join search results.
 */
public class MemberSearchAddAdapter
	extends MemberAddAdapter
	implements Filterable
{

	/**
	 * Parallel to m_batchedRequests: entry i names the kind of request at index i, and
	 * searchBatchRequestAllUsers uses it to decide how to read slot i of the reply array.
	 */
	protected final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType> (BATCHED_REQUEST_SIZE);

	protected List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);

	/**
	 * Only the initial capacity of the two batch lists; it does not cap how many entries they
	 * hold.
	 */
	protected static final int BATCHED_REQUEST_SIZE = 2;
	
	/**
	 * Sent to the server as the row limit. In the batched path it also caps the combined list
	 * while unregistered matches are appended.
	 */
	protected static final int SEARCH_RESULT_LIMIT = 20;
	
	/**
	 * Delay before the error toast appears; a further failure within this window replaces the
	 * pending toast rather than adding a second one.
	 */
	protected static final int TOAST_DELAY_MS = 800;
	
	/**
	 * Written by performFiltering and read by publishResults, which copies from this field rather
	 * than from results.values.
	 */
	private List<SearchMember> m_tempList;
	private Filter m_filter;

	private Handler handler = new Handler();

	/**
	 * A single reused instance, so removeCallbacks on it cancels whatever error toast is still
	 * pending before the next one is posted.
	 */
	private final AddMemberErrorRunnable m_executeSearchErrorRunnable = new AddMemberErrorRunnable();
	
	/**
	 * Mutated in place by publishResults and also used as the lock for that update.
	 */
	private List<SearchMember> m_resultList;
	
	/**
	 * IDs compared with each result's ID as a long; when null, no result is excluded.
	 */
	private List<Long> m_existingMemberIDs;
	
	
	public MemberSearchAddAdapter(Context context,
			View.OnClickListener onClickListener, List<SearchMember> resultList,
			List<SearchMember> selectedList, boolean bMultiSelector, 
			List<Long> existingMemberIDs, List<SearchMember> errorList) {
		
		super(context, onClickListener, resultList, selectedList, bMultiSelector, errorList);

		m_resultList = resultList;
		
		m_existingMemberIDs = existingMemberIDs;

		MembershipSettings.log ("!MemberSearchAdapter!");
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public SearchMember getItem(int position) {

		// Indexes m_resultList directly, so the position must be below getCount or List.get
		// throws.
		return (m_resultList != null) ? m_resultList.get(position) : null;
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		// Zero when no list was supplied, matching getItem's null case.
		return (m_resultList != null) ? m_resultList.size() : 0;
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent)
	{
		View row = super.newView(context, position, parent);
		// The cast relies on the superclass newView having stored a MemberViewHolder as the row
		// tag.
		MemberViewHolder holder = (MemberViewHolder) row.getTag();

		holder.RowLayout.setOnClickListener(m_onClickListener);
		// Position as of creation; getView overwrites it on every bind.
		holder.RowLayout.setTag(R.id.osn_tag_position, position);

		// Flags the row's checkbox under osn_tag_is_search; only the tag is set here.
		holder.RowCheck.setTag(R.id.osn_tag_is_search, true);
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		MemberViewHolder holder = (MemberViewHolder) row.getTag();

		// Recycled rows keep the tag from creation, so the current position is set on every bind.
		holder.RowLayout.setTag(R.id.osn_tag_position, position);
		return row;
	}

	
	@Override
	public Filter getFilter() {
	
		// Built on the first call and cached, so later calls return the same Filter.
		if (m_filter != null) {
			return m_filter;
		}
		m_filter = new Filter() {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();

				if (constraint != null)
				{
					// performFiltering runs off the UI thread, so the blocking search happens
					// here. A null constraint skips the search and leaves count at 0.
					m_tempList = search(constraint.toString());
					
					results.values = m_tempList;
					// search returns null for a blank query or on failure, and that becomes a
					// count of 0.
					results.count = (m_tempList == null) ? 0 : m_tempList.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{

				// Locking on the list object guards the clear-and-refill against other code
				// synchronizing on the same list.
				synchronized (m_resultList) {

					// Cleared first, so an empty or failed search leaves no stale rows behind.
					m_resultList.clear();

					// An empty result also takes the invalidated branch, for example when every
					// match was already an existing member.
					if ((results != null) && (results.count > 0))
					{
						if (m_tempList != null) {
							m_resultList.addAll(m_tempList);
						}
						
						notifyDataSetChanged();
					}
					else
					{
						// Tells the list the data is no longer valid, rather than merely changed.
						notifyDataSetInvalidated();
					}
				}

			}
		};
		return m_filter;
	}

	/**
	 * Blocking lookup of up to SEARCH_RESULT_LIMIT members. Returns null for a blank query or on
	 * any exception; otherwise returns the matches in server order, minus existing members.
	 */
	protected List<SearchMember> search(String query) {
	
    	MembershipSettings.log(">>>>MemberSearchAddAdapter:search NEW<<<");

		if (StringUtil.isBlank(query)) {
			return null;
		}
		
		List<XMemberSearchInfo> users = null;
	    boolean error = false;
	    try
	    {
		    users = ConversationMemberSearchAddAdapter.findMembersProxy(query, SEARCH_RESULT_LIMIT, false);
	    }
	    catch (Exception e)
	    {
	    	MembershipSettings.log ("ERROR fetching users:" + e);
	    	s_logger.log(Level.SEVERE, e.getMessage(), e);
	    	error = true;

			// Removing first is what keeps a burst of failures down to one toast carrying the
			// newest query text.
			handler.removeCallbacks(m_executeSearchErrorRunnable);
			m_executeSearchErrorRunnable.setQueryText(query);
			
			//Delay to only show error once all of the calls are complete
			//Should only occur on first error
			handler.postDelayed(m_executeSearchErrorRunnable, TOAST_DELAY_MS);
	    }

		if (error) {
			return null;
		}		
		
		
		List<SearchMember> resultMembers = new ArrayList<SearchMember>(users.size());
		
		MembershipSettings.log ("search result size:" + users.size());
		
	    for (XMemberSearchInfo member : users)
	    {
	    	SearchMember searchMember = new SearchMember(member);

	    	boolean memberExists = false;
	    	
	    	// A result with no ID is kept, as is every result when there is no exclusion list.
	    	// Example: existing IDs [5, 9] and results with IDs 5, 7 and null keep the 7 and the
	    	// null-ID entry.
	    	if (member.ID != null) {
	    		if (m_existingMemberIDs != null) {
	    			memberExists = m_existingMemberIDs.contains(member.ID.toLong());
	    		}
	    	}
	    	
	    	if (!memberExists) {
	    		resultMembers.add(searchMember);
	    	}
	    	
	    }

		return resultMembers;
	}			
	
	
	/**
	 * Queues a registered-user search in m_batchedRequests, sends every queued package in one API
	 * call, and walks the reply array, using m_requestTypes to decide how to read each slot.
	 */
	protected List<SearchMember> searchBatchRequestAllUsers(String query) {
		
    	MembershipSettings.log(">>>>MemberSearchAddAdapter:searchBatchRequestAllUsers<<<");
    	
		if (StringUtil.isBlank(query)) {
			return null;
		}

		List<SearchMember> resultMembers = null;
		Object [] resultArray = null;
	    boolean error = false;
	    try
	    {
		    XAPIPackage pkg = new XAPIPackage();
		    m_batchedRequests.add(pkg);
		    m_requestTypes.add(BatchedRequestType.SEARCH_REGISTERED_USERS);
	    	// The search is placed into pkg; the whole list of packages is sent by the call below.
	    	pkg.stuff(XMemberModule.Server.class).findMembersWithLimit(query, SEARCH_RESULT_LIMIT, false);
	    	
	    	// Slot i of the returned array is read as the answer to the request type at index i of
	    	// m_requestTypes.
	    	resultArray = Welvatec.getAPI().call(m_batchedRequests);
	    }
	    catch (Exception e)
	    {
	    	s_logger.log(Level.SEVERE, e.getMessage(), e);
	    	error = true;
	    }

		// An exception while building or sending the batch returns null without posting a toast,
		// unlike the per-slot failures handled below.
		if (error) {
			return null;
		}		
		
		List<XMemberSearchInfo> resultUsers = null;
	    
	    // Get result of request
        for (int i = 0; i < resultArray.length; i++) {
        	BatchedRequestType requestType = m_requestTypes.get(i);
        	Object resultObj = resultArray[i];
        	
        	switch (requestType) {
        		
        		case SEARCH_REGISTERED_USERS:
        		{
		        	// A failed slot comes back as an XExceptionInfo instead of a list; it is
		        	// logged and flagged, and one toast is posted after the loop.
		        	if (resultObj instanceof XExceptionInfo) {
		        		XExceptionInfo exceptionInfo = (XExceptionInfo) resultObj;
		                error = true;
		                s_logger.severe("Problem trying to fetch members " + exceptionInfo.StackTrace);
		        	}
		        	else
		        	{
					    resultUsers = (List<XMemberSearchInfo>) resultObj;
			    		
					    resultMembers = new ArrayList<SearchMember>(resultUsers.size());
			    	    for (XMemberSearchInfo member : resultUsers)
					    {
			    	    	SearchMember searchMember;
					    	searchMember = new SearchMember(member);

					    	boolean memberExists = false;
					    	
					    	if (member.ID != null) {
					    		if (m_existingMemberIDs != null) {
					    			memberExists = m_existingMemberIDs.contains(member.ID.toLong());
					    		}
					    	}
					    	
					    	if (!memberExists) {
					    		resultMembers.add(searchMember);
					    	}
					    	
					    }
		        	}
        		}
        		break;
        		
        		// Relies on the registered-users slot having filled resultMembers earlier. Only
        		// ID-less matches are appended, and appending stops once the list holds
        		// SEARCH_RESULT_LIMIT entries; for example, 18 registered matches leave room for
        		// 2.
        		case SEARCH_UNREGISTERED_USERS:
        		{
        			List<XMemberSearchInfo> unregisteredMembers = null;
		        	if (resultObj instanceof XExceptionInfo) {
		        		XExceptionInfo exceptionInfo = (XExceptionInfo) resultObj;
		                error = true;
		                s_logger.severe("Problem trying to fetch members " + exceptionInfo.StackTrace);
		        	}
		        	else
		        	{
					    unregisteredMembers = (List<XMemberSearchInfo>) resultObj;
			    		
					    for (XMemberSearchInfo member : unregisteredMembers)
					    {
					    	if (resultMembers.size() >= SEARCH_RESULT_LIMIT)
					    	{
					    		break;
					    	}
					    	
					    	SearchMember searchMember;
					    	searchMember = new SearchMember(member);
				    		
					    	if (member.ID == null) {
					    		resultMembers.add(searchMember);
					    	}
			    			
					    }
		        	}
        		}
        		break;
        	}
        
        }
        
		// Per-slot failures use the same debounced toast as search, yet the members collected from
		// other slots are still returned.
		if (error) {

			handler.removeCallbacks(m_executeSearchErrorRunnable);
			m_executeSearchErrorRunnable.setQueryText(query);
			
			//Delay to only show error once all of the calls are complete
			//Should only occur on first error
			handler.postDelayed(m_executeSearchErrorRunnable, TOAST_DELAY_MS);
		}
		
		return resultMembers;
	}
	
	/**
	 * Shows the search-failure toast with whichever query text was set last; one instance is
	 * reused so a pending post can be cancelled.
	 */
	private class AddMemberErrorRunnable implements Runnable {

		private String m_queryText;
		
		/**
		 * @param queryText the queryText to set
		 */
		public void setQueryText(String queryText) {
			m_queryText = queryText;
		}



		@Override
		public void run()
		{
			Toast.makeText(getContext(),
    				getContext().getString(R.string.error_conversation_add_members_search, m_queryText),
    				Toast.LENGTH_SHORT).show();
		}
	}
	
	
}

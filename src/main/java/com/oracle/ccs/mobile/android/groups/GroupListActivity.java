package com.oracle.ccs.mobile.android.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.WelvatecSort;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.RequestFilter;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.query.SortProperty;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationDetailSortField;
import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.wall.infos.XGroupWallInfo;
import welvatec.core.api.XAPI;

/**
 * Activity that displays a list of groups retrieved from the server.
 * 
 */
public class GroupListActivity extends LiveDataListActivity<XConversationDetailConversationInfo>
{
	/** The logger. */
	protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());


	
	/** The {@link WelvatecSort} representing the sorting of group items based on name, ascending. */
	public static final WelvatecSort GROUPS_NAME_ASC = new WelvatecSort(
			SortProperty.NAME,
			SortOrder.ASCENDING,
			GroupProvider.SQL_SORT_ORDER_ASC_GROUP_NAME,
			XConversationDetailSortField.CONVERSATION_NAME.name(),
			R.string.sort_name_asc,
			true);
	/** The {@link WelvatecSort} representing the sorting of group items based on number of members, descending. */
	public static final WelvatecSort GROUPS_MEMBERS_DESC = new WelvatecSort(
			SortProperty.TOTAL_MEMBERS,
			SortOrder.DESCENDING,
			GroupProvider.SQL_SORT_ORDER_MEMBERS_DESC,
			XConversationDetailSortField.CONVERSATION_N_ACCESSIBLE_USERS.name(),
			R.string.tabbar_tab_conversation_members,
			true);

	/** The sort options. */
	private static final List<WelvatecSort> s_staticSortOptions = new ArrayList<WelvatecSort> (2);

	// Static initializer for sort-list
	static
	{
		// getSorts returns this list itself, so every caller shares one instance, and the order of
		// these adds is the order of the list.
		s_staticSortOptions.add(GROUPS_NAME_ASC);
		s_staticSortOptions.add(GROUPS_MEMBERS_DESC);
	}

	/** The group list comparator. */
	private final GroupListComparator m_groupComparator;

	

	
	/**
	 * Instantiates a new group list activity.
	 */
	public GroupListActivity()
	{
		// The comparator holds no state, so one instance is reused for every batch this activity
		// sorts.
		m_groupComparator = new GroupListComparator();
	}

	/**
	 * Used for development.
	 *
	 * @param s the s
	 */
	public static void log(final String s) 
	{
		GroupDetailsActivity.log(s);
	}

	/**
	 * Returns the group name ascending sort parameter.
	 * 
	 * @return the default sort
	 */
	@Override
	protected WelvatecSort getDefaultSort()
	{
		return GROUPS_NAME_ASC;
	}

	/**
	 * Returns the group sorting options (by name and by number of members).
	 * 
	 * @return the sorts
	 */
	@Override
	protected List<WelvatecSort> getSorts()
	{
		return s_staticSortOptions;
	}

	/**
	 * Returns the shared preference key under which the group sort is stored.
	 * 
	 * @return the sort by shared preference key
	 */
	@Override
	protected String getSortSharedPreferenceKey()
	{
		return getString(R.string.osn_preference_key_group_sort);
	}

	/**
	 * Initialize the views in the activity.
	 */
	@Override
	protected void initializeViews()
	{
		super.initializeViews();
		
		log("initializeViews");
	}

	/** Adds the group list action bar items to the menu */
	@Override
	protected void addActionBarActions(final Menu menu)
	{
		super.addActionBarActions(menu);
		addAction(menu, ActionButton.GROUP_CREATE, MenuItem.SHOW_AS_ACTION_ALWAYS);
		addAction(menu, ActionButton.SORT_BY, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	/** 
	 * Determines if the specified {@link ActionButton} should be visible in the action bar.
	 * 
	 * @return true if the specified action button is visible 
	 */
	@Override
	protected boolean isActionVisible(final ActionButton actionButton)
	{
		final boolean visible;
		// GROUP_CREATE falls through to SORT_BY, so both are always visible on this screen; every
		// other button is left to the superclass.
		switch(actionButton)
		{
		// fall thru
		case GROUP_CREATE:
		case SORT_BY:
			visible = true;;
			break;
		default:
			visible = super.isActionVisible(actionButton);
			break;
		}
		return visible;
	}
	
	/**
	 * Called when an ActionBar {@link ActionButton} is selected
	 * 
	 * @param the selected MenuItem
	 * @param the selected ActionButton
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item, final ActionButton actionButton)
	{		
		// Starts true because both buttons handled here consume the selection; only the default
		// branch asks the superclass.
		boolean bHandled = true;
		
		switch(actionButton)
		{
		case GROUP_CREATE:
			final Intent createGroupIntent = new Intent(this, CreateGroupActivity.class);
			// Request code 949 must match the case in onActivityResult, or a newly created group
			// will not refresh the list.
			startActivityForResult(createGroupIntent, 949);
			break;
		case SORT_BY:    
			createAndShowSortDialog();
			break;
		default:
			bHandled = super.onOptionsItemSelected(item, actionButton);
			break;
		}
		
		return bHandled;
	}
	
	/**
	 * Retrieves list items from the server asynchronously.  A {@link AsyncTask} is launched to
	 * retrieve the items based on the specified parameters.
	 *
	 * @param iStartIndex the i start index
	 * @param iNumItems the i num items
	 */
	@Override
	protected void getListItemsAsynchronously(final int iStartIndex, final int iNumItems)
	{ 
		// only get items if already connected
		if(m_osnConnectionState == ConnectionState.CONNECTED)
		{
			// Only reached when connected. When not connected and iStartIndex is above zero,
			// nothing is fetched and the rows already shown stay as they are.
			super.getListItemsAsynchronously(iStartIndex, iNumItems);

			// launch a task to get group items
			new GroupListTask(iStartIndex, iNumItems).execute((Void)null);
		}
		else if(iStartIndex == 0)
		{
			// not connected, and first set of items.  hide all and display "No items"
			hideAllAndDisplayNoItemsText();
		}
	}

	/** 
	 * Opens the group detail for the clicked list item.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int iPosition, final long id)
	{
		// iPosition indexes m_backingList directly, which works because the adapter is built on
		// this same list.
		final XConversationDetailConversationInfo groupConversationDetailInfo = m_backingList.get(iPosition);
		
		final XGroupInfo groupInfo = getGroupInfo(groupConversationDetailInfo);
		
		// Both IDs come from the same item: the ID of the group and the ID of its group wall
		// conversation.
		startActivity(OSNIntentGenerator.buildIntentForGroupDetail(groupInfo.ID.toLong(), groupInfo.Name, 
				groupConversationDetailInfo.Conversation.ConversationInfo.ID.toLong()));         
	}



	/**
	 * Standard Android callback method where UI is normally initialized.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	                	    
		// Progress is shown before the first fetch; if not connected and the starting index is
		// zero, the fetch swaps it for the no-items text.
		hideListAndDisplayProgress();
    	getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);  
	}

	/**
	 * Deal with the case of an activity result; refreshes the list after a group was created.
	 * 
	 * @param iRequestCode the i request code
	 * @param iResultCode the i result code
	 * @param intent the intent
	 */
	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent intent)
	{
		log("onActivityResult=" + iRequestCode);
		
		switch(iRequestCode)
		{
		case 949:
			log("iResultCode=" + iResultCode);
			// Only a successful creation triggers a refresh; any other result leaves the list
			// unchanged.
			if(iResultCode == RESULT_OK)
			{
				this.refreshListActivity();
			}
			break;
		default:
			super.onActivityResult(iRequestCode, iResultCode, intent);
			break;
		}
	}

	/**
	 * Helper method that returns the {@link XGroupInfo} from a {@link XConversationDetailConversationInfo}.
	 * 
	 * @param groupConversationDetailInfo the group conversation detail info
	 * @return the group info
	 */
	static XGroupInfo getGroupInfo(
			final XConversationDetailConversationInfo groupConversationDetailInfo)
	{
		// Both casts assume the conversation is a group wall whose wall member is a group;
		// anything else throws ClassCastException. The adapter and GroupListComparator rely on
		// this too.
		final XGroupWallInfo groupWallInfo = (XGroupWallInfo)groupConversationDetailInfo.Conversation.ConversationInfo;
		return (XGroupInfo)groupWallInfo.WallMemberInfo;
	}


	
	/**
	 * Creates the group list adapter.
	 * 
	 * @return the {@link ArrayAdapter}
	 */
	@Override
	protected ArrayAdapter<XConversationDetailConversationInfo> initializeListAdapter()
	{
		return new GroupListAdapter(this, m_backingList);
	}




	@Override
	protected int getActionBarTitleResourceId()
	{
		return R.string.titlebar_groups_dev;
	}
	
	
	@Override
	protected boolean isNavigationMenuSupported()
	{
		return true;
	}

	

	/**
	 * Returns initial filter menu item.
	 * 
	 * @return the initial filter menu id
	 */
	@Override
	public int getInitialFilterId()
	{
		return R.id.osn_tab_groups_yours;
	}

	/**
	 * Returns the layout resource ID that is to be used for the activity
	 * @return the layout resource ID
	 */
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.generic_list;
	}

	/**
	 * Returns the resource ID of the "No Items" string that is to be displayed 
	 * @return the string resource ID
	 */
	@Override
	protected int getNoItemsStringId()
	{
		return R.string.no_items_groups;
	}

	@Override
	protected boolean isPaginatedList()
	{
		return false;
	}
	
	/**
	 * Get the ID on the list for caching purposes
	 * @return the sort cache ID
	 */
	@Override
	protected int getSortCacheId()
	{
		return R.id.osn_sort_id_groups;
	}

	/**
	 * Indicates whether or not the activity will display a filter menu
	 * @return true if the activity has a filter menu
	 */
	@Override
	public boolean isFilterable()
	{
		return false;
	}
	
	
	/**
	 * Asynchronous task to get the list of groups.
	 */
	private final class GroupListTask extends AsyncTask<Void, Void, List<XConversationDetailConversationInfo>> 
	{
		
		/** The start index. */
		protected int m_iStartIndex;

		/** The length. */
		protected int m_iLength;

		/**
		 * Instantiates a new group list task.
		 *
		 * @param iStartIndex the i start index
		 * @param iLength the i length
		 */
		GroupListTask(final int iStartIndex, final int iLength) 
		{
			m_iStartIndex = iStartIndex;
			m_iLength = iLength;
		}

	    /** 
	     * The system calls this to perform work in a worker thread and
	     * delivers it the parameters given to AsyncTask.execute()
	     * 
	     */
	    protected List<XConversationDetailConversationInfo> doInBackground(final Void... unused) 
	    {
	    	log("get group list!");
	    	
			List<XConversationDetailConversationInfo> groupWallsList = new ArrayList<XConversationDetailConversationInfo>();
			try
			{
				// On failure the empty list is returned, so onPostExecute shows the no-more-items
				// state. The error is raised only when the exception was not handled as a change
				// of network status.
				groupWallsList = getGroupWalls();
			}
			catch(final Exception e)
			{
				if(!WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e))
				{
					raiseException(e, R.string.error_groups_retrieval);
				}
			}
	    	return groupWallsList;
	    }
	    
		/**
		 * Retrieves the Groups from the server.
		 *
		 * @return list of groups, or null if there are none
		 * @throws Exception the exception
		 */
		private List<XConversationDetailConversationInfo> getGroupWalls () throws Exception
		{			
			// Call through the API to get the groups	    
			final XAPI api = Welvatec.getAPI();
			
		    final XConversationDetailFilterInfo groupWallsFilter = RequestFilter.createGroupWallFilter();
		    // The server is asked for the chosen sort; under the name sort each batch is then
		    // re-sorted by name in onPostExecute.
		    groupWallsFilter.FirstResult = m_iStartIndex;
		    groupWallsFilter.NumResults = m_iLength;
		    groupWallsFilter.SortOrderDescending = !m_sort.isAscending();
		    groupWallsFilter.SortField = XConversationDetailSortField.valueOf(m_sort.getWelvatecSortField());
	
		    log("getConversationDetail");
		    
		    final XConversationDetailInfo conversationDetailInfo = api.call(XConversationModule.Server.class).getConversationsDetail(groupWallsFilter);
		    // A null response counts both as end of data and as no groups.
		    if(conversationDetailInfo == null)
		    {
		    	log("details is null!");
		    	m_bEndOfDataOnServer = true;
		    	return null;
		    }
		    
	    	m_bEndOfDataOnServer = conversationDetailInfo.EndOfData;
	    	
		    log("details.ConversationInfos=" + conversationDetailInfo.ConversationInfos.size());
		    
		    // An empty result becomes null; onPostExecute treats null and empty the same way.
		    if(conversationDetailInfo.ConversationInfos.size() == 0)
		    {
		    	return null;
		    }
		    
	    	return conversationDetailInfo.ConversationInfos;
		}
	
	     
	    /** 
	     * The system calls this after the background work has completed.
	     * Adds the retrieved groups to the list adapter.
	     * 
		 * @param groupWalls the retrieved groups
		 */
	    protected void onPostExecute(final List<XConversationDetailConversationInfo> groupWalls) 
	    {
	        // Covers null, empty and failed fetches alike: the list is left unchanged and the
	        // no-more-items state is posted instead.
	        if (groupWalls == null || groupWalls.size() == 0)
	        {
	        	// need to run the "No Groups" on the UI thread
	        	m_handler.post(m_noMoreItemsRunnable);
	        }
	        else
	        {   	
		    	// A start index of zero means a refresh, so old rows are dropped and the counter
		    	// restarts before the new batch is added.
		    	if(m_iStartIndex == 0)
		    	{
		    		// this is a refresh operation.  clear the backing list
		    		m_backingList.clear();
		    		m_listAdapter.notifyDataSetChanged();
		    		
		    		m_startingIndex.set(0);
		    	}
		    	
		        // Advance the starting index by the number of returned items
		        m_startingIndex.addAndGet(groupWalls.size());
		    	
		    	// Under the name sort only this batch is sorted, by name and ignoring case; rows
		    	// already in m_backingList are not re-sorted. Other sorts keep the server's order.
		    	if (m_sort.getProperty() == SortProperty.NAME)
		    	{
		    		Collections.sort(groupWalls, m_groupComparator);
		    	}
		    	
		    	m_backingList.addAll(groupWalls);

		    	m_listAdapter.notifyDataSetChanged();
		    	
		    	// need to run the update on the UI thread
	        	m_handler.post(m_updateListRunnable);
	        }
	    }
	}
}

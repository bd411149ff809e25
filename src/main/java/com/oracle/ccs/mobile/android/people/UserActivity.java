/*
 * Shows a paginated, sorted list of the people related to one member: either the member's
 * followers or the users the member follows, chosen by a filter tab. A profile tab opens a
 * separate detail screen instead. Intent extras supply the member id, name, wall id and follow
 * state. A filter change clears the shared starting index and backing list. A
 * RelatedUsersRetrievalThread then fetches one page on a background thread and posts it to the
 * handler, which appends, sorts and redraws. Back-channel follower/following events add or remove
 * one person through BackChannelUpdateTask, but only while the matching tab is shown.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.FilterFactory;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserSearchInfo;
import welvatec.common.modules.wall.XWallModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

public class UserActivity extends LiveDataListActivity<XDTO>
{
    /**
     * Shared comparator; every path that changes the backing list (page posting and back-channel
     * updates) re-sorts with it, so the list keeps one order.
     */
    private static final PeopleComparator s_peopleComparator = new PeopleComparator();
    
    /**
     * Filled from the launching Intent in initializeIntentExtras. m_lMemberId is the person whose
     * followers or followed users are queried, and all four values are copied back into the
     * profile Intent when the profile tab is chosen.
     */
    private long m_lMemberId;
    private String m_sMemberName;
    private long m_lWallId;
    private int m_followStateOrdinal;
    private UserLocation m_lastLocationGoto = null;
    
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.generic_list;
    }
    
    @Override
    protected void initializeIntentExtras(Bundle extras)
    {
        super.initializeIntentExtras(extras);
        
        // Bundle getters return 0 for a missing long or int key and null for a missing string, so
        // an Intent without these extras queries member 0 and shows no title.
        m_lMemberId = extras.getLong("osn.intent.person.id");
        m_sMemberName = extras.getString("osn.intent.person.name");
        m_lWallId = extras.getLong("osn.intent.conversation.id");
        m_followStateOrdinal = extras.getInt("osn.intent.person.follow");
    }
    
    @Override
    protected int getActionBarTitleResourceId()
    {
        // The member name from getActionBarTitle() is used as the action bar title in this Activity.
        return 0;
    }
    
    @Override
    protected String getActionBarTitle()
    {                
        return m_sMemberName;
    }
    
    @Override
    protected boolean isPaginatedList()
    {
        return true;
    }
    
    @Override
    protected boolean isItemLongClickEnabled()
    {
        return true;
    }
    
    @Override
    protected ArrayAdapter<XDTO> initializeListAdapter()
    {
        // Initialize a custom list adapter for our particular ListView header and adapter views.
        return new PeopleListAdapter(this, m_backingList);
    }
    
    @Override
    protected String getNoItemsString()
    {
        String toReturn = null;
        
        // Only the followers and following tabs have a message; any other tab logs a warning and
        // returns null.
        switch (m_iFilterId)
        {
            case R.id.osn_tab_person_followers:
                toReturn = getApplicationContext().getString(R.string.no_items_followers_user, m_sMemberName);
                break;
            case R.id.osn_tab_person_following:
                toReturn = getApplicationContext().getString(R.string.no_items_people_follow_user, m_sMemberName);
                break;
            default:
                s_logger.log(Level.WARNING, "Unknown tab ID ''{0}'' is selected and does not have a valid No Items statement.", m_iFilterId);
                break;
        }
        
        return toReturn;
    }
    
    @Override
    public int getInitialFilterId()
    {
        // The followers tab is selected first, so the first page loaded is the member's followers.
        return R.id.osn_tab_person_followers;
    }
    
    @Override
    public void addFilters()
    {
        // The available tabs come from the factory, keyed by this member's wall id and the USER
        // object type.
        addFilters(FilterFactory.getFilters(m_lWallId, ObjectType.USER));
    }
    
    @Override
    public boolean isFilterable()
    {
        return true;
    }
    
    @Override
    public void onFilterChanged(int newFilterId)
    {
        super.onFilterChanged(newFilterId);
        
        Intent startProfileIntent = null;
        
        switch (m_iFilterId)
        {
            case R.id.osn_tab_person_profile:
                // The profile tab does not reload this list; it leaves toRun as null here and
                // launches PersonDetailActivity with the person extras further down.
                startProfileIntent = new Intent(this, PersonDetailActivity.class);
                break;
            default:
                // Reset the counter so polling threads start from scratch.
                m_startingIndex.set(0);
                
                // Clear the backing list.
                m_backingList.clear();
                
                // Notifying now shows the cleared list before the new first page arrives from the
                // retrieval thread.
                m_listAdapter.notifyDataSetChanged();
                
                // While offline no fetch is started; the no-items text is shown instead.
                if (m_osnConnectionState == ConnectionState.CONNECTED)
                {
                    getListItems(new RelatedUsersRetrievalThread());
                }
                else
                {
                    hideAllAndDisplayNoItemsText();
                }
                
                break;
        }
        
        // Only the profile case creates an Intent, so the list tabs end here.
        if (null == startProfileIntent)
        {
            return;
        }
        
        // The original extras go in first, so the explicit person and conversation extras below
        // overwrite any values with the same keys.
        injectOriginalIntentExtras(startProfileIntent);
        
        // Add conversation and person information into the Intent.
        startProfileIntent.putExtra("osn.intent.conversation.id", m_lWallId);
        startProfileIntent.putExtra("osn.intent.person.id", m_lMemberId);
        startProfileIntent.putExtra("osn.intent.person.name", m_sMemberName);
        startProfileIntent.putExtra("osn.intent.person.follow", m_followStateOrdinal);
        
        launchActivityWithoutAnimation(startProfileIntent);
    }
    
    @Override
    public void getListItemsAsynchronously(int startingIndex, int maxItems)
    {
        // Pagination requests fetch only while connected. The superclass is told about the request
        // first, then a thread fetches from the current m_startingIndex.
        if (m_osnConnectionState == ConnectionState.CONNECTED)
        {
            super.getListItemsAsynchronously(startingIndex, maxItems);
            getListItems(new RelatedUsersRetrievalThread());
        }
        // Hide the progress titlebar if we are not online and prevent this call from recursively triggering the MoreDataListAdapter
        // to call us again.
        else if (startingIndex == 0)
        {
            hideAllAndDisplayNoItemsText();
        }
    }
    
    @Override
    public void refreshListActivity()
    {
        // Neither m_startingIndex nor the backing list is reset here, so the fetch continues from
        // the current index and appends to the items already shown.
        hideProgressAndDisplayList();
        displayProgressTitleBar();
        
        getListItems(new RelatedUsersRetrievalThread());
    }
    
    /**
     * Runs off the UI thread. It reads m_iFilterId and m_startingIndex when it runs, and leaves
     * every change to m_backingList to runnables posted to m_handler.
     */
    private class RelatedUsersRetrievalThread extends Thread
    {
        @Override
        public void run()
        {
            boolean isCommExceptionEncountered = false;
            
            List<XUserSearchInfo> listOfUsers = null;
            
            try
            {
                XAPI api = Welvatec.getAPI();
                
                // Requests NUM_ITEMS users starting at m_startingIndex, from the followed-by list
                // for the followers tab or the following list for the following tab.
                switch (m_iFilterId)
                {
                    case R.id.osn_tab_person_followers:
                        listOfUsers = api.call(XWallModule.Server.class).getFollowedByUsers(
                                XObjectID.valueOf(m_lMemberId), m_startingIndex.get(), NUM_ITEMS);
                        break;
                    case R.id.osn_tab_person_following:
                        listOfUsers = api.call(XWallModule.Server.class).getFollowingUsers(
                                XObjectID.valueOf(m_lMemberId), m_startingIndex.get(), NUM_ITEMS);
                        break;
                    // An unknown tab leaves listOfUsers null, which leads to the no-more-items
                    // runnable below.
                    default:
                        s_logger.log(Level.WARNING, "Unknown tab ID ''{0}'' is selected.", m_iFilterId);
                        break;
                }
            }
            catch (Exception e)
            {
                // On failure the error is raised with the followers-retrieval message and nothing
                // is posted to the handler, so the list is left unchanged.
                raiseException(e, R.string.error_user_profile_followers_retrieval);
                isCommExceptionEncountered = true;
            }
            
            if (!isCommExceptionEncountered)
            {
                Runnable toRun;
                
                // A null result and an empty page are both treated as the end of the data.
                if ((null == listOfUsers) || (listOfUsers.size() == 0))
                {
                    // Post a runnable to notify the user there are no more objects and any further requests for data will not
                    // do anything while the adapter is in this state.
                    toRun = m_noMoreItemsRunnable;
                }
                else
                {
                    // Advance the counter by how many items have come back because that's how the XAPI knows where to start giving back results.
                    m_startingIndex.addAndGet(listOfUsers.size());
                    
                    // With a starting index of 0 and a page of 20 users, the index is now 20, so
                    // the next request asks from 20. Each XUserSearchInfo is converted to a Person
                    // here, before anything is handed to the handler thread.
                    List<Person> listOfPeople = new ArrayList<Person>(listOfUsers.size());
                    for (XUserSearchInfo person : listOfUsers)
                    {
                        Person addedPerson = Person.buildPerson(person);
                        listOfPeople.add(addedPerson);
                    }
                    
                    // A final copy so the anonymous runnable can capture the converted page.
                    final List<Person> fetchedPeople = listOfPeople;
                    toRun = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The new page is merged and then re-sorted, so its people may land
                            // among earlier entries rather than at the end.
                            m_backingList.addAll(fetchedPeople);
                            
                            // Executes on the handler's thread in order to keep the list in sorted order.
                            Collections.sort(m_backingList, s_peopleComparator);
                            
                            m_updateListRunnable.run();
                        }
                    };
                }
                
                // Both outcomes go through the handler, so the backing list and adapter are only
                // changed on the handler's thread.
                m_handler.post(toRun);
            }
        }
    }
    
    private void goToLocation(int position, UserLocation location)
    {
        Person person = (Person) m_backingList.get(position);
        if (person == null || location == null)
        {
            return;
        }
        Intent intent = null;
        
        switch (location.Type)
        {
            case CONVERSATION:
                Conversation conversation = location.EnteredConversation;
                intent = OSNIntentGenerator.buildIntentForConversationDetail(conversation.getId(), conversation.getName(), conversation.getObjectType());
                intent.putExtra("osn.intent.person.name", person.DisplayName);
                break;
            default:
                s_logger.log(Level.WARNING, "Unable to handle click event for presence location for the type ''{0}''", location.Type);
                break;
        }
        
        if (intent != null)
        {
            startActivity(intent);
        }
    }
    
    @Override
    public Bundle getSearchBundle()
    {
        // Limits search to the "User" type and sets the search screen's title resource.
        Bundle bundle = new Bundle();
        bundle.putStringArray("osn.intent.search.types", new String[] { "User" });
        bundle.putInt("osn.intent.search.actionbar.title.resource", R.string.titlebar_search_users);
        return bundle;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes straight into the sorted backing list; the person's detail screen
        // is opened from it.
        Person person = (Person) m_backingList.get(position);
        
        Intent profileIntent = OSNIntentGenerator.buildIntentForPersonDetail(person);
        
        startActivity(profileIntent);
    }
    
    @Override
    public void onFollowerChanged(XUserInfo changedFollower, boolean bIsAdded)
    {
        // A follower change only matters while the followers tab is shown; otherwise the event is
        // ignored.
        if (m_iFilterId == R.id.osn_tab_person_followers)
        {
            new BackChannelUpdateTask(bIsAdded).execute(changedFollower);
        }
    }
    
    @Override
    public void onFollowingChanged(XUserInfo followingUser, boolean bIsAdded)
    {
        // A following change only matters while the following tab is shown.
        if (m_iFilterId == R.id.osn_tab_person_following)
        {
            new BackChannelUpdateTask(bIsAdded).execute(followingUser);
        }
    }
    
    @Override
    protected int getNoMoreDataStringResourceId()
    {
        int toReturn;
        
        // An unknown tab logs a warning and falls back to the followers message.
        switch (m_iFilterId)
        {
            case R.id.osn_tab_person_followers:
                toReturn = R.string.osn_list_no_more_followers;
                break;
            case R.id.osn_tab_person_following:
                toReturn = R.string.osn_list_no_more_following;
                break;
            default:
                s_logger.log(Level.WARNING, "Unknown tab ID ''{0}'' is selected, unable to return correct toast string for followers/following.",
                        m_iFilterId);
                toReturn = R.string.osn_list_no_more_followers;
        }
        
        return toReturn;
    }
    
    /**
     * Builds one person in the background, then adds or removes it, re-sorts the list and notifies
     * the adapter on the UI thread.
     */
    private final class BackChannelUpdateTask extends PooledAsyncTask<XUserInfo, Void, Void>
    {
        /**
         * The default true is always replaced by the constructor argument.
         */
        private boolean m_bUserAdded = true;
        private Person m_person;
        
        protected BackChannelUpdateTask(boolean bUserAdded)
        {
            m_bUserAdded = bUserAdded;
        }
        
        @Override
        protected Void doInBackground(XUserInfo... params)
        {
            XUserInfo addedUser = params[0];
            // Only the first parameter is used; the Person is built off the UI thread.
            m_person = Person.buildPerson(addedUser);
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread after doInBackground.
            if (m_bUserAdded)
            {
                m_backingList.add(m_person);
            }
            else
            {
                // List.remove takes out the first element equal to m_person by Person.equals; if
                // none matches, the list is unchanged.
                m_backingList.remove(m_person);
            }
            
            // Re-sorting after an add keeps the new person in comparator order instead of at the
            // end.
            Collections.sort(m_backingList, s_peopleComparator);
            
            m_listAdapter.notifyDataSetChanged();
        }
    }
}

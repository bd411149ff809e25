/*
 * Shows the user's contacts, the people they follow and their followers as three tabs of one list,
 * each filled from a cache and sorted with a shared comparator. Changing the tab clears and
 * rebuilds the backing list, then sets the choice mode: only Contacts and Following allow
 * multi-select, for removing contacts or unfollowing. The floating button opens the add-contact
 * screen under request code 890. Its result runs a background task that adds each returned contact
 * and then reloads the tab. Follow events and async-task callbacks update or reload the current
 * tab.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AbstractListViewActionModeHandler;
import com.oracle.ccs.documents.android.ui.FloatingActionButtonHandler;
import com.oracle.ccs.documents.android.ui.IFloatingActionButtonHandler;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.ArrayAdapterRunnable;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.people.async.ContactManagementTask;
import com.oracle.ccs.mobile.android.people.async.ContactsRemovalTask;
import com.oracle.ccs.mobile.android.people.async.FollowManagementTask;
import com.oracle.ccs.mobile.android.people.async.StartOneOnOneTask;
import com.oracle.ccs.mobile.android.people.cache.FollowersCache;
import com.oracle.ccs.mobile.android.people.cache.FollowingCache;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.ListViewAnimationHelper;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import welvatec.common.modules.contact.XContactModule;
import welvatec.common.modules.contact.infos.XContactAddInfo;
import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

public final class PeopleListActivity  extends LiveDataListActivity<XDTO>
{
    /**
     * For each id in the "osn.intent.contacts.add" array, adds the contact and fetches that user
     * in one call, caches the contact, and joins the user's wall conversation when needed. When
     * all ids are done it reloads the current tab on the UI thread.
     */
    private final class AddNewContactsRefreshTask  extends PooledAsyncTask<Bundle, Void, Void>
    {

        @Override
        protected Void doInBackground(final Bundle... params) {
            final Bundle resultsBundle = params[0];
            final long [] longContactIds = resultsBundle.getLongArray("osn.intent.contacts.add");
            for (final long contactId : longContactIds) {
                try {
                    final XAPI api = Welvatec.getAPI();
                    final XContactAddInfo contactAddInfo = new XContactAddInfo();
                    contactAddInfo.ContactID = XObjectID.valueOf(contactId);
                    final XAPIPackage contactPackage = new XAPIPackage();
                    contactPackage.stuff(XContactModule.Server.class).addContact(contactAddInfo);
                    final XAPIPackage userPackage = new XAPIPackage();
                    userPackage.stuff(XUserModule.Server.class).getUser(XObjectID.valueOf(contactId));
                    // Results come back in package order: index 0 holds the addContact result and
                    // index 1 the getUser result, which the casts below rely on.
                    final Object[] results = api.call(contactPackage, userPackage);
                    final XContactInfo xContactInfo = (XContactInfo)results[0];
                    s_contactsCache.put(xContactInfo.ContactUserInfo);
                    final XUserInfo xUserInfoResponse = (XUserInfo)results[1];
                    final XConversationModule.Server conversationService = api.call(XConversationModule.Server.class);
                    final XConversationGetInfo xConversationGetInfo = conversationService.getConversationIfAccessible(xUserInfoResponse.WallID);
                    // Joins the wall when it is not accessible (null) or the current role ranks
                    // below CONTRIBUTOR. Otherwise the existing membership is left as it is.
                    if (xConversationGetInfo == null || xConversationGetInfo.ConversationRole.isLessThan(XConversationRole.CONTRIBUTOR)) {
                        api.call(XConversationModule.Server.class).joinDiscoverableConversation(xUserInfoResponse.WallID);
                    }
                } catch (final Exception e) {
                    // The catch sits inside the loop, so a failure for one id is logged and the
                    // remaining ids are still processed.
                    s_logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Rebuilding the tab from the caches replaces the progress view shown in
            // onActivityResult with the refreshed list or the no-items text.
            onFilterChanged(m_iFilterId);
        }
    }
    /**
     * Applies a follow or unfollow event to the visible list. The Person is built on the
     * background thread. The list change, re-sort and redraw happen in onPostExecute.
     */
    private final class BackChannelUpdateTask  extends PooledAsyncTask<XUserInfo, Void, Void>
    {
        protected BackChannelUpdateTask(final boolean bUserAdded)
        {
            m_bUserAdded = bUserAdded;
        }

        @Override
        protected Void doInBackground(final XUserInfo... params)
        {
            final XUserInfo userinfo = params[0];

            m_person = Person.buildPerson(userinfo);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // A true flag adds the person and a false flag removes it, so one task class serves
            // both started and stopped events.
            if (m_bUserAdded) m_backingList.add(m_person);
            else              m_backingList.remove(m_person);

            // Re-sorting keeps the same order that onFilterChanged gives the full tab.
            Collections.sort(m_backingList, s_peopleComparator);

            // Example: removing the last follower leaves the list at size 0, so the no-more-items
            // runnable is posted instead of the list update.
            final Runnable runnable = m_backingList != null && m_backingList.size() > 0
                    ? m_updateListRunnable
                    : m_noMoreItemsRunnable;

            m_handler.post(runnable);
        }

        private boolean m_bUserAdded = true;
        private Person m_person;
    }

    /**
     * Animates the removal of one row. The position is a child index counted from the first
     * visible row, the form findPositionInList returns, because getChildAt only covers rows on
     * screen.
     */
    private final class RemoveRowRunnable implements Runnable
    {
        public RemoveRowRunnable(final int iPosition) { m_iPosition = iPosition; }

        public void run()
        {
            final View v = m_listView.getChildAt(m_iPosition);

            m_animationHelper.animateRemoval(v);
        }

        private final int m_iPosition;
    }
    /**
     * Reloads the current tab from its cache when posted.
     */
    private final class InlineRefreshRunnable  implements Runnable
    {
        public void run()
        {
            onFilterChanged(m_iFilterId);
        }
    }
    /**
     * Contextual action mode for the multi-select list. It is attached only on the Contacts and
     * Following tabs.
     */
    private final class ItemListActionHandler  extends AbstractListViewActionModeHandler
    {

        ItemListActionHandler(BaseActivity activity, int menuResId)
        {
            super(activity, menuResId);
        }

        @Override
        protected AbsListView getListView()
        {
            return m_listView;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
        {
            // Shows only one action per tab: remove contact on Contacts and unfollow on Following.
            // Followers never reaches this, because its tab uses CHOICE_MODE_NONE.
            final boolean isContacts = (m_iFilterId == R.id.osn_tab_people_contacts) ? true : false;
            final boolean isFollowing = (m_iFilterId == R.id.osn_tab_people_following) ? true : false;
            final MenuItem contactItem = menu.findItem(R.id.osn_actionbar_id_contact_remove);
            contactItem.setVisible(isContacts);
            final MenuItem unfollowItem = menu.findItem(R.id.osn_actionbar_id_people_unfollow);
            unfollowItem.setVisible(isFollowing);
            return true;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
        {

            // The checked-positions array can keep false entries for rows that were unchecked.
            // Example: check 2 and 5, then uncheck 2, giving {2:false, 5:true}. Only position 5 is
            // collected.
            final SparseBooleanArray positions = m_listView.getCheckedItemPositions();
            m_selectedList.clear();
            for (int iIndex = 0; iIndex < positions.size(); iIndex++)
            {
                if (positions.valueAt(iIndex))
                {
                    final Person person = (Person)m_listView.getItemAtPosition(positions.keyAt(iIndex));
                    m_selectedList.add(person);
                }
            }
            switch (item.getItemId())
            {
            case R.id.osn_actionbar_id_contact_remove:
            {
                // The shared id list is cleared and refilled on each click, so the removal task
                // receives only the current selection.
                m_selectedIdList.clear();
                for  (final Person person : m_selectedList) {
                    m_selectedIdList.add(XObjectID.valueOf(person.UserId));
                }
                new ContactsRemovalTask(PeopleListActivity.this).execute(m_selectedIdList);
                break;
            }
            case R.id.osn_actionbar_id_people_unfollow:
            {
                // Unfollow goes through a confirmation dialog first. Remove contact starts its
                // task at once.
                processStopFollowingClick();
                break;
            }

            }

            return true;
        }
    }
    /**
     * Floating button tinted with the action bar colour. A click opens ContactAddActivity with
     * request code 890, the same code onActivityResult checks for.
     */
    private final class FABHandler extends FloatingActionButtonHandler {
        FABHandler(final ViewStub fabstub) {
            super(fabstub, ActionButton.FAB_NEW_CONTACTS, getResources().getColor(PeopleListActivity.this.getActionbarColor()));
        }
        @SuppressWarnings("synthetic-access")
        @Override
        public boolean handleFABonClick(final View view) {
            final Intent addIntent = new Intent(PeopleListActivity.this, ContactAddActivity.class);
            startActivityForResult(addIntent, 890);
            return true;
        }
        @Override
        public boolean isFABVisible () {
            // Visibility depends on the same rule as the action buttons, so the button shows only
            // when isActionVisible allows it.
            return isActionVisible(ActionButton.FAB_NEW_CONTACTS);
        }
    }
    @Override
    public void addFilters()
    {
        // The registration order here sets the tab order: Contacts, Following, Followers.
        addFilter(R.id.osn_tab_people_contacts,   R.string.tabbar_tab_contacts);
        addFilter(R.id.osn_tab_people_following,  R.string.tabbar_tab_follow);
        addFilter(R.id.osn_tab_people_followers,  R.string.tabbar_tab_followers);
    }

    @Override
    public int getInitialFilterId()
    {
        return R.id.osn_tab_people_contacts;
    }

    @Override
    public boolean isFilterable()
    {
        return false;
    }

    @Override
    public Bundle getSearchBundle()
    {
        // Limits search to the "User" type and gives the search screen a user-search title.
        final Bundle bundle = new Bundle();

        bundle.putStringArray("osn.intent.search.types", new String[] { "User" });
        bundle.putInt("osn.intent.search.actionbar.title.resource", R.string.titlebar_search_users);

        return bundle;
    }

    /**
     * After base setup, runs the full tab rebuild for the Following id. That refills the list from
     * the following cache and sets that tab's choice mode.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // force us to display based on the filter
        onFilterChanged(R.id.osn_tab_people_following);
    }

    /**
     * After a contact removal, contact change, follow or unfollow task reports back, closes the
     * action mode and selects the current tab again so the list reloads. Any other callback id
     * goes to the superclass.
     */
    @Override
    public void onAsyncTaskResponse(final int callbackId, final Bundle bundle)
    {
        switch (callbackId)
        {
        case R.id.osn_callback_id_asynctask_contact_removal:
        case R.id.osn_callback_id_asynctask_contact_management:
        case R.id.osn_callback_id_asynctask_user_follow:
        case R.id.osn_callback_id_asynctask_user_unfollow:
        {
              m_actionModeHandler.finish();
              onNavigationItemSelected(0, m_iFilterId);
              return;
        }
        default:         super.onAsyncTaskResponse(callbackId, bundle);
        }
    }

    /**
     * Rebuilds the list for a tab. It resets the position, clears the list, refreshes the menu,
     * fills from the matching cache, sorts, shows the list or the empty text, and sets the choice
     * mode.
     */
    @Override
    public void onFilterChanged(final int iFilterId)
    {
        super.onFilterChanged(iFilterId);

        // The start index is reset even though isPaginatedList returns false, because each tab is
        // loaded in full from its cache.
        m_startingIndex.set(0);

        m_backingList.clear();

        resetListToTop();

        // Re-evaluating the options menu lets the action and floating-button visibility follow the
        // new tab.
        invalidateOptionsMenu();

        ((PeopleListAdapter)m_listAdapter).setFilterId(iFilterId);

        // Each tab is filled from its cache. Any other id leaves the list empty and logs a
        // warning.
        switch (m_iFilterId)
        {
        case R.id.osn_tab_people_contacts:
            m_backingList.addAll(s_contactsCache.getContacts());
            break;
        case R.id.osn_tab_people_following:
            m_backingList.addAll(FollowingCache.instanceOf().getCachedPeople());
            break;
        case R.id.osn_tab_people_followers:
            m_backingList.addAll(FollowersCache.instanceOf().getCachedPeople());
            break;
        default:
        {
            s_logger.log(Level.WARNING, "Unknown filter ID ''{0}'' tried to have content fetched.", m_iFilterId);
            break;
        }
        }
        Collections.sort(m_backingList, s_peopleComparator);
        m_listAdapter.notifyDataSetChanged();

        m_startingIndex.set(0);

        // An empty list hides the list view and shows the text from getNoItemsStringId for the
        // current tab.
        if (m_backingList.size() > 0) hideProgressAndDisplayList();
        else                          { m_listView.setVisibility(View.INVISIBLE); hideAllAndDisplayNoItemsText(); }
        // Multi-select is enabled only where an action exists (Contacts and Following). The
        // long-click listener is cleared elsewhere so Followers has no selection mode.
        if (m_iFilterId == R.id.osn_tab_people_contacts || m_iFilterId == R.id.osn_tab_people_following ) {
            m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            m_listView.setMultiChoiceModeListener(m_actionModeHandler);
            m_listView.setOnItemLongClickListener(m_actionModeHandler);
        }
        else {
            m_listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            m_listView.setOnItemLongClickListener(null);
        }
    }
    @Override
    public void onFollowerChanged(final XUserInfo user, final boolean bStarted)
    {
        // Follower events change the list only while the Followers tab is shown.
        if (R.id.osn_tab_people_followers == m_iFilterId)
            new BackChannelUpdateTask(bStarted).execute(user);
    }

    @Override
    public void onFollowingChanged(final XUserInfo user, final boolean bStarted)
    {
        // Following events change the list only while the Following tab is shown.
        if (m_iFilterId == R.id.osn_tab_people_following)
            new BackChannelUpdateTask(bStarted).execute(user);
    }

    /**
     * Scans only the rows on screen and returns the match's offset from the first visible row, or
     * -1. Example: rows 10 to 17 are visible and the user is at index 12, so it returns 2.
     */
    @SuppressWarnings("unused")
    private int findPositionInList(final long lUserId)
    {
        int iIndex = 0;

        final int iFirstVisibleIndex = m_listView.getFirstVisiblePosition();
        final int iLastVisibleIndex = m_listView.getLastVisiblePosition();

        boolean bFound = false;

        for (int i = iFirstVisibleIndex; i <= iLastVisibleIndex; i++)
        {
            final Person person = (Person)m_backingList.get(i);

            if (person.UserId == lUserId)
            {
                // position relative to the first visible row
                iIndex = i - iFirstVisibleIndex;

                bFound = true;

                break;
            }
        }

        return (bFound) ? iIndex : -1;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        // The position indexes m_backingList directly. The tapped person's id and display name
        // start a one-on-one conversation task.
        final Person person = (Person)m_backingList.get(position);

        new StartOneOnOneTask(this, new XObjectID(person.UserId), person.DisplayName).execute();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item, final ActionButton button)
    {
        // No button is handled here, so every action falls through to the superclass.
        switch (button)
        {
        }

        return super.onOptionsItemSelected(item, button);
    }

    @Override
    public void onPresenceChanged(final XObjectID contactId, final String sDisplayName, final XObjectID objectId, final XObjectID sessionId, final boolean bIsOnline)
    {
        // only update if we're "Contacts"
        if (m_iFilterId == R.id.osn_tab_people_contacts)
        {
            // The superclass handles the presence change first. Then the posted runnable updates
            // the adapter with the shared comparator.
            super.onPresenceChanged(contactId, sDisplayName, objectId, sessionId, bIsOnline);

            m_handler.post(m_listUpdateRunnable);
        }
    }

    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.titlebar_people;
    }

    @Override
    protected int getBoilerplateImage()
    {
        return R.drawable.boilerplate_groups;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.generic_list;
    }

    @Override
    protected int getNoItemsStringId()
    {
        // A tab id not listed below returns 0.
        int iResourceId = 0;

        switch (m_iFilterId)
        {
        case R.id.osn_tab_people_contacts:  iResourceId = R.string.no_items_contact; break;
        case R.id.osn_tab_people_followers: iResourceId = R.string.no_items_followers; break;
        case R.id.osn_tab_people_following: iResourceId = R.string.no_items_people_follow; break;
        }

        return iResourceId;
    }

    @Override
    protected boolean isLoginRequiredForActivity()
    {
        return false;
    }

    @Override
    protected boolean isNavigationMenuSupported()
    {
        return false;
    }

    @Override
    protected boolean isPaginatedList()
    {
        return false;
    }

    @Override
    protected void initializeViews()
    {
        super.initializeViews();

        // The action handler is created after the base views are set up and uses the people
        // context menu, whose items onPrepareActionMode shows or hides.
        m_actionModeHandler = new ItemListActionHandler(this, R.menu.people_list_context_menu );
    }

    @Override
    protected ArrayAdapter<XDTO> initializeListAdapter()
    {
        // The adapter wraps m_backingList itself, so any change to that list appears after
        // notifyDataSetChanged. The animation helper and update runnable below use the same
        // adapter and list.
        final PeopleListAdapter adapter = new PeopleListAdapter(this, this, m_backingList, true);

        m_animationHelper = new ListViewAnimationHelper<XDTO>(adapter, m_listView, m_backingList);

        m_listUpdateRunnable = new ArrayAdapterRunnable<>(adapter, s_peopleComparator);

        return adapter;
    }

    @Override
    protected boolean isActionVisible(final ActionButton button)
    {
        switch (button)
        {
        case FAB_NEW_CONTACTS:
        {
            // The add-contacts button appears only while connected and only on the Contacts or
            // Following tab.
            return m_osnConnectionState == ConnectionState.CONNECTED && (m_iFilterId == R.id.osn_tab_people_contacts || m_iFilterId == R.id.osn_tab_people_following);
        }
        default:            return super.isActionVisible(button);
        }
    }

    /**
     * Builds the confirmation text: the person's name for one selection, the count for several. OK
     * unfollows the whole selection, and Cancel or dismissal does nothing.
     */
    private void processStopFollowingClick() {
        final String message;
        if (m_selectedList.size() == 1) {
            message = getString(R.string.person_detail_stop_follow_confirm, m_selectedList.get(0).DisplayName);
        }
        else {
            message = getString(R.string.people_stop_follow_confirm, m_selectedList.size());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.stop_following_confirm_dialog_title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        confirmUnfollow();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null).show();
    }

    private void confirmUnfollow() {
        // Passing false means people are only unfollowed and stay in contacts.
        confirmRemoveContact(false);
    }

    /**
     * Starts one unfollow task per selected person. When the flag is true, it also starts a
     * contact task for that person's id. Each task reports back through onAsyncTaskResponse.
     */
    private void confirmRemoveContact(final boolean bRemoveFromContacts)
    {
        for (final Person person : m_selectedList) {
            new FollowManagementTask(PeopleListActivity.this, person, false).execute();
            if (bRemoveFromContacts) {
                new ContactManagementTask(PeopleListActivity.this, false).execute(XObjectID.valueOf(person.UserId));
            }
        }
    }

    @Override
    @SuppressWarnings("synthetic-access")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only a successful result for request code 890 is handled. Its extras carry the ids read
        // by AddNewContactsRefreshTask. Progress stays up until that task reloads the tab.
        if (resultCode == RESULT_OK && requestCode == 890) {
            hideListAndDisplayProgress();
            new AddNewContactsRefreshTask().execute(data.getExtras());
        }
    }

    @Override
    protected IFloatingActionButtonHandler getFABHandler(final ViewStub fabstub) {
        // Created on the first call and then reused, so a stub passed on a later call is ignored.
        if (m_fabHandler == null)
        {
            m_fabHandler = new FABHandler(fabstub);
        }
        return m_fabHandler;

    }
    /**
     * Refilled from the checked rows on every action click and read later by the unfollow
     * confirmation and its tasks.
     */
    ArrayList<Person> m_selectedList = new ArrayList<Person>();
    ArrayList<XObjectID> m_selectedIdList = new ArrayList<XObjectID>();
    private ListViewAnimationHelper<XDTO> m_animationHelper;
    private Runnable m_listUpdateRunnable;
    private AbstractListViewActionModeHandler m_actionModeHandler;
    /**
     * One comparator shared by every sort and update in this activity, so all tabs use the same
     * ordering.
     */
    private final static PeopleComparator s_peopleComparator = new PeopleComparator();
}

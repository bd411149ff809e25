/*
 * Shows the direct members of one conversation as a paged list sorted by display name, and lets
 * users with a high enough role add or remove members. Intent extras supply the conversation id,
 * role and lock flags. onCreate registers an event handler and selects the members tab, which
 * starts ConversationMembersTask. That task batches a conversation lookup with one page of
 * members, stores the conversation and role on the activity, and appends the sorted rows on the UI
 * thread. Conversations tied to a document file or folder show a boilerplate panel instead, filled
 * in by EventHandler from item lookups.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AbstractListViewActionModeHandler;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.item.ItemsDeletedCallback;
import com.oracle.ccs.documents.android.item.ItemsRetrievedCallback;
import com.oracle.ccs.documents.android.item.async.ItemsRetrievedErrorEvent;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.FloatingActionButtonHandler;
import com.oracle.ccs.documents.android.ui.IFloatingActionButtonHandler;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.ConversationHelper;
import com.oracle.ccs.mobile.android.conversation.async.RemoveMemberTask;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationMemberSortField;
import welvatec.common.modules.conversation.enums.XConversationMemberType;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersFilterInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public final class ConversationMemberListActivity extends LiveDataListActivity<XConversationMemberInfo> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Request code for the add-members screen started by the floating button; onActivityResult
     * matches it to show the added-count toast.
     */
    static final int ADD_MEMBER_REQUEST = 1;

    /**
     * Starts as NONE and is replaced by the intent extra, then by each server reply; it gates the
     * add button and the remove menu item.
     */
    private XConversationRole m_conversationRole = XConversationRole.NONE;
    /**
     * Latest conversation reply from the member task; null until a batch returns it, so readers
     * check it before using ConversationInfo.
     */
    private XConversationGetInfo m_conversationGet;

    /**
     * When true, initializeList sets up no multi-select mode and isActionVisible hides the add
     * button.
     */
    private boolean m_membersLocked;
    private long m_lConversationId;
    /**
     * Set by ShowBoilerPlateRunnable from the external id prefix and read by EventHandler to pick
     * the file or folder message.
     */
    boolean bIsFile;
    private String m_sConversationName;

    /**
     * Zero means no scoping conversation; any positive id hides the add button.
     */
    private long m_lScopingConversationId = 0;
    /**
     * Passed to the adapter; in setUpContextMenuOptions a false value shows the remove item
     * whatever the role is.
     */
    private boolean m_bScopingSame;

    ArrayList<XObjectID> m_removeIdList = new ArrayList<XObjectID>();
    /**
     * Ids of the members picked in the action mode or the row popup; both paths clear and refill
     * it before removeMembers reads it.
     */
    ArrayList<XObjectID> m_selectedIdList = new ArrayList<XObjectID>();
    ArrayList<XMemberInfo> m_selectedList = new ArrayList<XMemberInfo>();

    private final ConversationMemberComparator m_memberComparator = new ConversationMemberComparator();
    
    /**
     * Row position of the last tapped "more" view, saved so the popup's later menu click can find
     * the same row.
     */
    private int m_lastSelectedPosition;
    AbstractListViewActionModeHandler m_actionModeHandler;
    private View.OnClickListener m_moreViewClickListener;
    private TextView m_boilerplateText;
    private Button m_boilerplateButton;

    @Override
    protected String getActionBarTitle() {
        // The name comes from the cache or the intent extra, and later from the server reply; it
        // can be null if none of these supplies it.
        return m_sConversationName;
    }

    @Override
    protected void initializeIntentExtras(Bundle extras) {
        super.initializeIntentExtras(extras);

        // A missing id extra reads as 0, which matches no conversation in the checks below.
        m_lConversationId = extras.getLong("osn.intent.conversation.id");
        // The role travels as its integer ring and is mapped back with valueOf; a missing extra
        // falls back to VIEWER.
        m_conversationRole = XConversationRole.valueOf(extras.getInt("osn.intent.conversation.role", XConversationRole.VIEWER.getRing()));
        // A name in the conversation cache takes precedence over the name passed in the intent.
        Conversation conversation = s_conversationCache.get(m_lConversationId);
        if (conversation != null) {
            m_sConversationName = conversation.getName();
        } else {
            m_sConversationName = extras.getString("osn.intent.conversation.name");
        }
        m_lScopingConversationId = extras.getLong("osn.intent.scoping.conversation.id", 0L);
        m_membersLocked = extras.getBoolean("osn.intent.conversation.members.locked", false);
        m_bScopingSame = extras.getBoolean("osn.intent.scoping.same", false);
    }

    @Override
    protected void initializeList() {
        super.initializeList();

        // Multi-choice selection and long-click handling are only wired when members are not
        // locked, so a locked list has no way to select several rows.
        if (!m_membersLocked) {
            m_actionModeHandler  = new ItemListActionHandler(this, R.menu.member_list_context_menu);
            m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            m_listView.setMultiChoiceModeListener(m_actionModeHandler);
            m_listView.setOnItemLongClickListener(m_actionModeHandler);
        }
    }

    @Override
    protected int getActionBarTitleResourceId() {
        // Empty, because the actionbar title comes from getActionBarTitle().
        return 0;
    }

    @Override
	protected ArrayAdapter<XConversationMemberInfo> initializeListAdapter() {
        // Must run before the adapter is built, because the adapter receives
        // m_moreViewClickListener and would otherwise get null.
        initializeMoreOptions();
		return new ConversationMemberListAdapter(this, m_backingList, null, m_bScopingSame, m_moreViewClickListener);
	}

    @Override
    public int getInitialFilterId() {
        return R.id.osn_tab_conversation_members;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.conversation_members;
    }

    @Override
    protected int getNoMoreDataStringResourceId() {
        return R.string.osn_list_no_more_members;
    }

    @Override
    protected int getOutsiderBannerParentLayoutId() {
        return R.id.conversation_members_outsiders_warning;
    }

    /**
     * Floating add button that opens the add-members screen and reports back through
     * ADD_MEMBER_REQUEST.
     */
    private final class FABHandler extends FloatingActionButtonHandler {

        FABHandler(ViewStub viewStub) {
            super(viewStub, ActionButton.FAB_CONVERSATION_ADD_MEMBER, getResources().getColor(getActionbarColor()));
        }

        @Override
        public boolean handleFABonClick(View v) {
        	// Collects the ids of the rows loaded so far; with paging, members on pages not yet
        	// fetched are not included.
        	long[] memberIds = new long[m_backingList.size()];
    		for(int i = 0 ; i < m_backingList.size(); i++){
    			memberIds[i] = m_backingList.get(i).MemberInfo.ID.toLong();
    		}
            Intent intent = OSNIntentGenerator.buildIntentForAddConversationMembers(m_lConversationId, memberIds, m_sConversationName);
            startActivityForResult(intent, ADD_MEMBER_REQUEST);
            return true;
        }

        @Override
        public boolean isFABVisible() {
            // Visibility follows the role, scope, lock and document checks in isActionVisible.
            return isActionVisible(ActionButton.FAB_CONVERSATION_ADD_MEMBER);
        }

    }

    @Override
    protected IFloatingActionButtonHandler getFABHandler(ViewStub viewStub) {
        return new FABHandler(viewStub);
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }


    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    protected boolean isOutsiderBannerSupported() {
        return false;
    }

    @Override
    protected boolean isPaginatedList() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ADD_MEMBER_REQUEST:
                // Only a successful result with extras and a positive count shows the toast; this
                // handler shows a message and adds no rows.
                if (resultCode == RESULT_OK && data != null) {
                    Bundle memberAddedBundle = data.getExtras();
                    if (memberAddedBundle != null) {
                        int memberAddedCount = memberAddedBundle.getInt("osn.intent.conversation.member.added.size");
                        if (memberAddedCount > 0) {
                            Toast.makeText(this, getString(R.string.conversation_members_adding_size, memberAddedCount), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }


    /**
     * ********* AsyncTask ***********
     */

    @Override
    protected void getListItemsAsynchronously(int iStartingIndex, int iNumberOfItemsToRetrieve) {
        // Fetches only while connected; when offline, a first-page request shows the no-items text
        // and later pages do nothing.
        if (m_osnConnectionState == ConnectionState.CONNECTED) {
            super.getListItemsAsynchronously(iStartingIndex, iNumberOfItemsToRetrieve);
            // The task reads the shared m_startingIndex counter and the fixed page size NUM_ITEMS,
            // not the two parameters.
            new ConversationMembersTask(m_startingIndex.get(), NUM_ITEMS).execute();
        } else if (iStartingIndex == 0) {
            hideAllAndDisplayNoItemsText();
        }
    }

    @Override
    protected boolean isActionVisible(ActionButton actionButton) {
        // The add button needs all four checks to pass; any failure breaks out to return false.
        // Example: CONTRIBUTOR role, scope 0, members unlocked and a null external id gives true.
        switch (actionButton) {
            case FAB_CONVERSATION_ADD_MEMBER:
                if (m_conversationRole.isLessThan(XConversationRole.CONTRIBUTOR)) {
                    break;
                }

                if (m_lScopingConversationId > 0 || m_membersLocked) {
                    break;
                }

                // Before the first reply m_conversationGet is null, so the document check is
                // skipped and the button can show until the reply arrives.
                if(m_conversationGet != null){
                    String externalId = m_conversationGet.ConversationInfo.PrimaryExternalID;
                    // External ids with these prefixes mark a conversation attached to a document
                    // file or folder, whose membership is not edited here.
                    if ((externalId != null) && (externalId.startsWith("oracle.documents.cloud.service.internal.file") || externalId.startsWith("oracle.documents.cloud.service.internal.folder"))) {
                        break;
                    }
                }
                return true;
            default:
                return super.isActionVisible(actionButton);
        }
        return false;
    }

    @Override
    public void addActionBarActions(Menu menu) {
        super.addActionBarActions(menu);

        // These scoped actions reach the default branch of isActionVisible, so the superclass
        // decides whether they show.
        addAction(menu, ActionButton.SCOPED_CONVERSATION_EDIT_MEMBERS);
        addAction(menu, ActionButton.SCOPED_CONVERSATION_SYNC_MEMBERS);
        addAction(menu, ActionButton.SCOPED_CONVERSATION_SELECT_MEMBERS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
        return super.onOptionsItemSelected(item, action);
    }

    @Override
    public void onFilterChanged(int selectedFilterId) {
        super.onFilterChanged(selectedFilterId);

        // Switches on m_iFilterId rather than the parameter. The members tab loads a page, the
        // posts tab opens the conversation detail screen with the original extras, and any other
        // id, including documents, only logs a warning.
        switch (m_iFilterId) {
            case R.id.osn_tab_conversation_members:
                getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
                break;
            case R.id.osn_tab_conversation_posts:
                Intent intent = OSNIntentGenerator.buildIntentForConversationDetail(m_lConversationId, ObjectType.CONVERSATION);
                injectOriginalIntentExtras(intent);
                launchActivityWithoutAnimation(intent);
                break;
            default:
                s_logger.log(Level.WARNING, "Unable to change filter to ''{0}''", m_iFilterId);
                break;
        }
    }

    @Override
    public void addFilters() {
        // Filters cached for this conversation are reused; otherwise the three default tabs are
        // added in the order posts, documents, members.
        List<ListViewFilter> filters = s_conversationFilterCache.get(m_lConversationId);
        if (filters != null && filters.size() > 0) {
            for (ListViewFilter filter : filters) {
                addFilter(filter.getId(), filter.getTitle());
            }
        } else {
            addFilter(R.id.osn_tab_conversation_posts, R.string.tabbar_tab_conversation_posts);
            addFilter(R.id.osn_tab_conversation_documents, R.string.tabbar_tab_conversation_documents);
            addFilter(R.id.osn_tab_conversation_members, R.string.tabbar_tab_conversation_members);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XConversationMemberInfo conversationMemberInfo = m_backingList.get(position);
        XMemberInfo memberInfo = conversationMemberInfo.MemberInfo;
        // Group rows open group detail and user rows open person detail; other object types do
        // nothing on click.
        ObjectType objectType = ObjectType.findTypeById(memberInfo.ObjectType);

        Intent intent;
        switch (objectType) {
            case GROUP:
                intent = OSNIntentGenerator.buildIntentForGroupDetail((XGroupInfo) memberInfo);
                startActivity(intent);
                break;
            case USER:
                intent = OSNIntentGenerator.buildIntentForPersonDetail(((XUserInfo) memberInfo).ID.toLong());
                getContext().startActivity(intent);
                break;
        }
    }


    @Override
    public Bundle getSearchBundle() {
        Bundle bundle = new Bundle();
        // Search from this screen is limited to users and uses the user-search title.
        bundle.putStringArray("osn.intent.search.types", new String[]{"User"});
        bundle.putInt("osn.intent.search.actionbar.title.resource", R.string.titlebar_search_users);
        return bundle;
    }

    @Override
    public void onConversationDirectMembersChanged(XConversationInfo conversation, List<XMemberInfo> addedMembers, List<XMemberInfo> removedMembers) {
        // Ignores changes for other conversations or while another tab is showing, then posts the
        // update to m_handler so the backing list is changed there rather than on the caller's
        // thread.
        if (conversation.ID.toLong() != m_lConversationId) return;

        if (m_iFilterId != R.id.osn_tab_conversation_members) return;

        final MembersChangedRunnable membersChangedRunnable = new MembersChangedRunnable(conversation, addedMembers, removedMembers);
        m_handler.post(membersChangedRunnable);
    }

    private void removeMembers() {
        // If the current user is among the selected members, a confirmation dialog comes first;
        // otherwise removal starts at once. Both paths pass the whole selection, so choosing
        // yourself and two others then answering yes removes all three.
        XObjectID currentUserId = Welvatec.getUser().ID;
        if (m_selectedIdList.contains(currentUserId)) {
            DialogInterface.OnClickListener selfRemovalClickListener = new SelfRemovalClickListener();
            String deleteDialogMessage = ConversationHelper.getStringWithType(R.string.conversation_members_remove_yourself);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.remove_confirmation_dialog_title)
                    .setMessage(deleteDialogMessage)
                    .setPositiveButton(R.string.button_yes, selfRemovalClickListener)
                    .setNegativeButton(R.string.button_no, selfRemovalClickListener)
                    .show();
        } else {
            XObjectID conversationId = XObjectID.valueOf(m_lConversationId);
            new RemoveMemberTask(this, conversationId, m_selectedIdList).execute();
        }
    }
    
    private final class SelfRemovalClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {

                XObjectID conversationId = XObjectID.valueOf(m_lConversationId);
                new RemoveMemberTask(ConversationMemberListActivity.this, conversationId, m_selectedIdList).execute();
            }
            dialog.cancel();
        }
    }

    @Override
    public void onAsyncTaskResponse(int callbackID, Bundle extras) {
        // When the remove task reports back, any open action mode is closed; every other callback
        // goes to the superclass.
        if (callbackID == R.id.osn_callback_id_asynctask_remove_members) {
            if (m_actionModeHandler != null) {
                m_actionModeHandler.finish();
            }
        } else {
            super.onAsyncTaskResponse(callbackID, extras);
        }
    }

    @Override
    public void onConversationAccessibilityChanged(XConversationInfo m_conversation, XConversationRole m_conversationRole) {
        // The parameters shadow the fields of the same names; only this.m_conversationRole updates
        // the field. The superclass is called before the conversation id check, so it sees every
        // conversation's change.
        super.onConversationAccessibilityChanged(m_conversation, m_conversationRole);
        if (m_lConversationId != m_conversation.ID.toLong()) return;
        // A null role is treated as NONE, and a non-discoverable conversation with role NONE shows
        // a no-access message and closes this screen.
        if (m_conversationRole == null) m_conversationRole = XConversationRole.NONE;
        this.m_conversationRole = m_conversationRole;
        if (!m_conversation.Discoverable && m_conversationRole == XConversationRole.NONE) {
            startActivity(OSNIntentGenerator.buildIntentForSystemMessageDialog(ConversationHelper.getStringWithType(R.string.conversation_no_access)));
            finish();
            return;
        }

    }

    @Override
    protected void launchActivityWithoutAnimation(Intent intent) {
        // Every screen launched this way receives the conversation id and the current tab id.
        intent.putExtra("osn.intent.conversation.id", m_lConversationId);
        intent.putExtra("osn.intent.list.filter.id", m_iFilterId);
        super.launchActivityWithoutAnimation(intent);
    }

    /**
     * ********* AsyncTask ***********
     */
    private class ConversationMembersTask extends AsyncTask<Void, Void, List<XConversationMemberInfo>> {
        /**
         * Capacity hint for the batch lists; doInBackground adds two requests.
         */
        protected static final int BATCHED_REQUEST_SIZE = 3;

        /**
         * Kept parallel to m_batchedRequests: the type at index i tells how to read the response
         * at index i, so both lists must be appended in the same order.
         */
        protected final List<BatchedRequestType> m_requestTypes;
        protected final List<XAPIPackage> m_batchedRequests;
        protected int m_startIndex;

        ConversationMembersTask(int startIndex, int numResult) {
            m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);
            m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);
            // Saved so onPostExecute can tell a first page, which replaces the rows, from a later
            // page, which appends.
            m_startIndex = startIndex;
        }

        @Override
        protected List<XConversationMemberInfo> doInBackground(Void... voids) {
            List<XConversationMemberInfo> result = null;
            XObjectID conversationId = XObjectID.valueOf(m_lConversationId);
            try {
                XAPI api = Welvatec.getAPI();

                XAPIPackage conversationPackage = new XAPIPackage();
                XAPIPackage memberPackage = new XAPIPackage();

                m_batchedRequests.add(conversationPackage);
                m_requestTypes.add(BatchedRequestType.CONVERSATION_RETRIEVAL);
                // Adds the conversation lookup to its package; nothing is sent until api.call
                // below.
                conversationPackage.stuff(XConversationModule.Server.class).getConversation(conversationId);

                m_batchedRequests.add(memberPackage);
                m_requestTypes.add(BatchedRequestType.CONVERSATION_MEMBERS);
                XConversationMembersFilterInfo filter = new XConversationMembersFilterInfo();
                filter.ConversationID = conversationId;
                // FirstResult reads the live m_startingIndex counter; the request asks for direct
                // members only, sorted ascending by display name.
                filter.FirstResult = m_startingIndex.get();
                filter.NumResults = NUM_ITEMS;
                filter.SortField = XConversationMemberSortField.CONVERSATION_MEMBER_DISPLAY_NAME;
                filter.MemberType = XConversationMemberType.ALL_DIRECT_MEMBERS;
                filter.SortOrderDescending = false;
                memberPackage.stuff(XConversationModule.Server.class).getConversationMembers(filter);

                // One round trip for both requests; the responses are read in the same order as
                // the packages.
                Object[] responses = api.call(m_batchedRequests);
                for (int i = 0; i < responses.length; ++i) {
                    BatchedRequestType requestType = m_requestTypes.get(i);
                    Object response = responses[i];
                    // An error entry is reported through raiseBatchedError and skipped, so a
                    // failed member request leaves result null.
                    if (response instanceof XExceptionInfo) {
                        XExceptionInfo exception = (XExceptionInfo) response;
                        raiseBatchedError(exception, requestType);
                        continue;
                    }

                    switch (requestType) {
                        case CONVERSATION_RETRIEVAL:
                            XConversationGetInfo conversationGet = (XConversationGetInfo) responses[i];
                            // setConversation runs on this worker thread and writes activity
                            // fields that the UI thread reads later.
                            setConversation(conversationGet);
                            break;
                        case CONVERSATION_MEMBERS:
                            result = (List<XConversationMemberInfo>) responses[i];
                            break;
                        default:
                            s_logger.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to get a conversation.", requestType);
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure resets the role to NONE and yields an empty list, but the check
                // below still returns null if no conversation reply has been stored yet.
                m_conversationRole = XConversationRole.NONE;
                result = new ArrayList<XConversationMemberInfo>(0);
                s_logger.log(Level.SEVERE, "Unable to retrieve conversation members", e);
            }

            // A null return tells onPostExecute to add no rows. This happens when the conversation
            // is unknown or backs a document; only a document's conversation shows the
            // boilerplate. An empty list means no more members.
            if(m_conversationGet == null || m_conversationGet.ConversationInfo == null){
                return null;
            }
            String externalId = m_conversationGet.ConversationInfo.PrimaryExternalID;
            if ((externalId != null) && (externalId.startsWith("oracle.documents.cloud.service.internal.file") || externalId.startsWith("oracle.documents.cloud.service.internal.folder"))) {
                return null;
            }
            if(result != null){
            	int memberCount = result.size();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<XConversationMemberInfo> members) {
            // The adapter gets the conversation on the UI thread, before any rows for this page
            // are added.
            if (members != null) {
                ConversationMemberListAdapter mlAdapter = (ConversationMemberListAdapter) m_listAdapter;
                mlAdapter.setConversation(m_conversationGet);
            }
            // For a document-backed conversation the boilerplate runnable is posted; a null list
            // for any other reason leaves the view unchanged here.
            if(members == null)
            {
            	String externalId = null;
            	if(m_conversationGet != null && m_conversationGet.ConversationInfo != null){
            		externalId = m_conversationGet.ConversationInfo.PrimaryExternalID;
                }            	
            	if ( (externalId != null) && (externalId.startsWith("oracle.documents.cloud.service.internal.file") || externalId.startsWith("oracle.documents.cloud.service.internal.folder"))) {
            		ShowBoilerPlateRunnable showBoilerPlateRunnable = new ShowBoilerPlateRunnable(externalId);
            		m_handler.post(showBoilerPlateRunnable);
            	}
            }
            else if (members.size() == 0) {
                m_handler.post(m_noMoreItemsRunnable);
            } else {
                // A first page clears the old rows and resets the counter to 0, so a reload
                // replaces the list instead of appending to it.
                if (m_startIndex == 0) {
                    m_backingList.clear();
                    m_listAdapter.notifyDataSetChanged();
                    m_startingIndex.set(0);
                }

                // Advances the counter by the rows received; for example a page of 25 fetched at
                // index 0 makes the next request start at 25.
                m_startingIndex.addAndGet(members.size());
                // Only the new page is sorted before it is appended; earlier rows keep their
                // place.
                Collections.sort(members, m_memberComparator);
                m_backingList.addAll(members);
                m_listAdapter.notifyDataSetChanged();

                m_handler.post(m_updateListRunnable);
            }
        }
    }

    private final class ItemListActionHandler extends AbstractListViewActionModeHandler {

        ItemListActionHandler(BaseActivity activity, int menuRessourceId) {
            super(activity, menuRessourceId);
        }

        @Override
        protected AbsListView getListView() {
            return m_listView;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItemId) {
            // The checked rows are copied into both selection lists before dispatch, and the
            // action mode is closed afterwards; the double cast is needed because the helper
            // returns List<Object>.
            List<Object> listSelected = ListViewUtil.getListViewCheckedItems(m_listView);
            m_selectedList.clear();
            m_selectedIdList.clear();
            for (XConversationMemberInfo xConversationMemberInfo : (List<XConversationMemberInfo>) (Object) listSelected) {
                XMemberInfo member = xConversationMemberInfo.MemberInfo;
                m_selectedIdList.add(member.ID);
                m_selectedList.add(member);
            }
            handleMenuItemClicks(menuItemId.getItemId());
            actionMode.finish();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // The remove item's visibility is recomputed from the role and lock each time the
            // action mode is prepared.
            List<Object> listSelected = ListViewUtil.getListViewCheckedItems(m_listView);
            return setUpContextMenuOptions(listSelected, menu);

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Uses the position saved when the popup opened, so only that one row is selected;
        // returning false leaves the event unconsumed.
        Object selectedObject = m_listView.getItemAtPosition(m_lastSelectedPosition);
        m_selectedList.clear();
        m_selectedIdList.clear();
        XMemberInfo member = (((XConversationMemberInfo) selectedObject).MemberInfo);
        m_selectedIdList.add(member.ID);
        m_selectedList.add(member);
                
        handleMenuItemClicks(item.getItemId());
        return false;
    }
    
    private void handleMenuItemClicks(int menuItemId)
    {
        // Only the remove item is handled; any other menu id is ignored.
        if(menuItemId == R.id.osn_actionbar_id_person_remove)
            removeMembers();
    
    }
    
    protected void initializeMoreOptions() {
        // One listener serves all rows; the row is found from the tapped view's position.
        m_moreViewClickListener = new View.OnClickListener() {
                    
            @Override
            public void onClick(View view) {
                m_lastSelectedPosition = m_listView.getPositionForView(view);
                PopupMenu popup = new PopupMenu(ConversationMemberListActivity.this.getContext(), view);
                popup.setOnMenuItemClickListener(ConversationMemberListActivity.this);
                popup.inflate(R.menu.member_list_context_menu);
                
                Menu menu = popup.getMenu();
                
                MenuItem removeMembers = menu.findItem(R.id.osn_actionbar_id_person_remove);
                // The remove item's title is replaced with the conversation-specific wording.
                removeMembers.setTitle(getString(R.string.menu_conversation_remove_member));
                
                Object selectedItem = m_listView.getItemAtPosition(m_lastSelectedPosition);
                // If the view no longer maps to a row, the popup is not shown.
                if(selectedItem != null)
                {
                    List<Object> objectList = new ArrayList<Object>();
                    objectList.add(selectedItem);
                    setUpContextMenuOptions(objectList, menu);
                    popup.show();
                }
            }
        };
    }
    
    protected boolean setUpContextMenuOptions(List<Object> checkedItems, Menu menu) {
        boolean isEditable = false;
            
        // Removal needs a loaded conversation that is not members-locked, plus either CONTRIBUTOR
        // role or higher, or m_bScopingSame false. Example: a VIEWER with m_bScopingSame false in
        // an unlocked conversation still sees it; before the first reply it is always hidden.
        // Returning true keeps the action mode shown.
        if ((m_conversationRole.isGreaterThanOrEqualTo(XConversationRole.CONTRIBUTOR) || !m_bScopingSame) && m_conversationGet != null && !m_conversationGet.ConversationInfo.MembersLocked) {
            isEditable = true;
        }

        // Remove Conversation Members
        MenuUtil.setVisible(menu, R.id.osn_actionbar_id_person_remove, isEditable);
        return true;
    }
    
    private void openProfile(int position) {
        XConversationMemberInfo xConversationMemberInfo = m_listAdapter.getItem(position);
        XMemberInfo member = xConversationMemberInfo.MemberInfo;
        Intent intent = OSNIntentGenerator.buildIntentForPersonDetail(member.ID.toLong());
        startActivity(intent);
    }

    private void setConversation(XConversationGetInfo conversationGet) {
        // A null reply is ignored and earlier values stay; otherwise the role and name are
        // overwritten, and the name becomes null if ConversationInfo is missing.
        if (conversationGet == null) return;
        m_conversationGet = conversationGet;
        m_conversationRole = conversationGet.ConversationRole;
        m_sConversationName = (conversationGet != null && conversationGet.ConversationInfo != null) ? conversationGet.ConversationInfo.ConversationName : null;
    }

    public final class MembersChangedRunnable implements Runnable {
        private final XConversationInfo m_conversation;
        private final List<XMemberInfo> m_addedMembers;
        private final List<XMemberInfo> m_removedMembers;

        public MembersChangedRunnable(XConversationInfo conversation, List<XMemberInfo> addedMembers, List<XMemberInfo> removedMembers) {
            super();
            m_conversation = conversation;
            m_addedMembers = addedMembers;
            m_removedMembers = removedMembers;
        }

        @Override
        public void run() {
            // Each added member gets a fresh row marked direct, HOST role, current date and the
            // conversation's lock flag, and then the whole list is re-sorted.
            if (m_addedMembers != null) {
                for (XMemberInfo member : m_addedMembers) {
                    XConversationMemberInfo memberinfo = new XConversationMemberInfo();
                    memberinfo.MemberConnected = false;
                    memberinfo.MemberDate = new Date();
                    memberinfo.MemberDirect = true;
                    memberinfo.MemberEntered = false;
                    memberinfo.MemberHidden = false;
                    memberinfo.MemberInfo = member;
                    memberinfo.MemberLocked = m_conversation.MembersLocked;
                    memberinfo.MemberRole = XConversationRole.HOST;
                    m_backingList.add(memberinfo);
                }
                Collections.sort(m_backingList, m_memberComparator);
                m_listAdapter.notifyDataSetChanged();
            }

            // Every row whose member id matches a removed member is dropped, including duplicates,
            // by scanning the full list once per removed member.
            if (m_removedMembers != null) {
                for (XMemberInfo member : m_removedMembers) {
                    Iterator<XConversationMemberInfo> i = m_backingList.iterator();
                    long memberId = member.ID.toLong();
                    while (i.hasNext()) {
                        XConversationMemberInfo agentClone = i.next();
                        XMemberInfo memberInfo = agentClone.MemberInfo;
                        if (memberInfo.ID.toLong() == memberId) {
                            i.remove();
                        }
                    }
                }
                m_listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reacts to item-cache events on the scoped bus and fills the boilerplate panel for
     * document-backed conversations.
     */
    private final class EventHandler {
        @Subscribe
        public void onItemsRetrieved(ItemsRetrievedCallback itemsRetireveCallback) {

            // Only the first retrieved item is examined.
            final Item itemRetrieved = itemsRetireveCallback.items.get(0);
            if(itemRetrieved.isFile()){
                // A file whose parent id passes these checks, or that is a shortcut, ends the
                // search with a fixed message and no button.
                final boolean bisMemberFile = StringUtils.startsWith(itemRetrieved.getParentResourceId().id.substring(12), "F:USER")?true:false;
                final boolean bisFolderLibrary = (itemRetrieved.getParentId() != null && itemRetrieved.getParentId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS")))?true:false;
                // Any other file leads to a lookup of its parent, which raises this event again,
                // so the search climbs until a folder or one of the stop cases is reached.
                if(bisMemberFile || bisFolderLibrary || itemRetrieved.isShortcut())
                {
                    m_progressBar.setVisibility(View.GONE);
                    // The root-file message is used only when the item is neither in the library
                    // folder nor a shortcut.
                    int  messageReference = ( !bisFolderLibrary && !itemRetrieved.isShortcut()) ? R.string.conversation_manage_members_root_file : R.string.conversation_manage_dam_members_file;
                    final String text_message = ConversationMemberListActivity.this.getString(messageReference);
                    m_boilerplateText.setText(Html.fromHtml(text_message));
                    m_boilerplateButton.setVisibility(View.GONE);
                }
                else
                {
                    // Walk up to the parent item
                    ItemCache.instance().getItemAsync(itemRetrieved.getParentResourceId(), 0, 7, null);
                }
            }else{
                m_progressBar.setVisibility(View.GONE);
                // bIsFile reflects the starting external id, so a folder reached by climbing from
                // a file still gets the file message.
                final String message = bIsFile ? getString(R.string.conversation_manage_members_file) : getString(R.string.conversation_manage_members_folder);
                if(m_boilerplateText != null){
                    m_boilerplateText.setText(Html.fromHtml(message));
                }
                m_boilerplateButton.setText(getString(R.string.conversation_associated_doc_view_members));
                m_boilerplateButton.setBackgroundResource(R.drawable.shared_button);
                m_boilerplateButton.setTextColor(Color.WHITE);
                m_boilerplateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button opens the detail screen of the folder that was retrieved.
                        Intent intentFileActivity = DocsIntentGenerator.buildItemDetailIntentDOCS(ConversationMemberListActivity.this, itemRetrieved, null, 3, null);
                        startActivity(intentFileActivity);
                    }
                });
                m_boilerplateButton.setVisibility(View.VISIBLE);
            }
            // Every branch, including the one that looks up a parent, shows the panel and hides
            // the list.
            m_boilerplateLayout.setVisibility(View.VISIBLE);
            m_listView.setVisibility(View.GONE);
        }

        @Subscribe
        public void onItemsRetrievedError(ItemsRetrievedErrorEvent itemsRetrievedErrorEvent) {
            m_progressBar.setVisibility(View.GONE);
            // Binds the panel views here if ShowBoilerPlateRunnable has not done so yet.
            if(m_boilerplateButton == null){
                m_boilerplateText = (TextView)m_boilerplateLayout.findViewById(R.id.boilerplate_text);
                m_boilerplateButton =(Button)m_boilerplateLayout.findViewById(R.id.boilerplate_button);
            }
            m_boilerplateButton.setVisibility(View.INVISIBLE);

            Exception exception = itemsRetrievedErrorEvent.failure.cause;
            // An item in the trash gets the trash message; any other failure shows the error text
            // carried by the event.
            if( (exception != null) && exception instanceof ResourceIsInTrashException) {
                m_boilerplateText.setText(Html.fromHtml(ConversationMemberListActivity.this.getString(R.string.conversation_manage_members_trash)));
            }else{
                m_boilerplateText.setText(itemsRetrievedErrorEvent.failure.errorMsgText);
            }
            m_boilerplateLayout.setVisibility(View.VISIBLE);
            m_listView.setVisibility(View.GONE);
        }

        @Subscribe
        public void onItemDeleted(ItemsDeletedCallback itemsParams) {
            // A deleted item shows the trash message with the button hidden.
            m_progressBar.setVisibility(View.GONE);
            m_boilerplateButton.setVisibility(View.INVISIBLE);
            m_boilerplateText.setText(Html.fromHtml(ConversationMemberListActivity.this.getString(R.string.conversation_manage_members_trash)));
            m_boilerplateLayout.setVisibility(View.VISIBLE);
            m_listView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Conversation conversation = s_conversationCache.get(m_lConversationId);

        // The handler is registered before any item lookup starts, so the cache's answers reach
        // it.
        scopedBus.register(new EventHandler());

        hideListAndDisplayProgress();

        // Selecting the members tab here loads the first page through getListItemsAsynchronously.
        onFilterChanged(R.id.osn_tab_conversation_members);
    }

    public final class ShowBoilerPlateRunnable implements Runnable {
        String sPrimaryExternalID;
        public ShowBoilerPlateRunnable(String primaryExternalID){
            sPrimaryExternalID = primaryExternalID;

        }

        @Override
        public void run() {
            // Binds the panel's image, text and button; these fields are what EventHandler writes
            // to later.
            ImageView boilerplateImage = (ImageView) m_boilerplateLayout.findViewById(R.id.boilerplate_image);
            boilerplateImage.setImageResource(R.drawable.watermark_people);
            m_boilerplateText = (TextView)m_boilerplateLayout.findViewById(R.id.boilerplate_text);
            m_boilerplateButton =(Button)m_boilerplateLayout.findViewById(R.id.boilerplate_button);

            // The prefix decides file versus folder, and the id is the last dot-separated segment,
            // for example "ABC" from "a.b.ABC".
            bIsFile = sPrimaryExternalID.startsWith("oracle.documents.cloud.service.internal.file");
            final String []str = sPrimaryExternalID.split("\\.");
            String sRESTID=str[str.length -1];

            if(bIsFile){
                // A bare GUID is converted to a file or folder id so the item cache can resolve
                // it.
                if(!IdMapper.isFileId(sRESTID)){
                    sRESTID = IdMapper.idFromFileGUID(sRESTID);
                }
            }else{
                if(!IdMapper.isFolderId(sRESTID)){
                    sRESTID = IdMapper.idFromFolderGUID(sRESTID);
                }
            }
            // The lookup uses the last accessed account; its result arrives through EventHandler's
            // onItemsRetrieved or onItemsRetrievedError.
            String accountId = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId()).getServerAccountId();
            ItemCache.instance().getItemAsync(new ResourceId(accountId, sRESTID), bIsFile ? 1 : 0, 7, null);

            // The floating button is refreshed now that m_conversationGet is set, so the document
            // check in isActionVisible can hide it.
            m_fabHandler.updateActionsVisibility();
        }

    }

}

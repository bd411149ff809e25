/*
 * Shows one group's detail screen: a header with the group's image, description and direct-member
 * count above a paginated list of its members, from which members of an active group can
 * multi-select and remove entries. On create, when connected, a background task finds the group
 * ID, deriving it from the wall's member info when only a conversation ID was passed, then fetches
 * the group details, fills the header and calls updateList. updateList resets the list and asks
 * for the first page, and the paged replies come back through handleBatchedResponse. That method
 * wraps each member as a user or group object, appends it to the inherited backing list and
 * advances the shared starting index. Membership and group callbacks, the results of the settings
 * and member-management screens, and the action mode handler all update the same fields (m_group,
 * m_groupDetails and m_bIsGroupMember), which also decide which action bar buttons are visible.
 */
package com.oracle.ccs.mobile.android.groups;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.android.people.cache.PresenceCache;
import com.oracle.ccs.documents.android.AbstractListViewActionModeHandler;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.WelvatecSort;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.FilterFactory;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.BaseAdapterRunnable;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ToastyRunnable;
import com.oracle.ccs.mobile.android.bc.IActivityCallback;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.conversation.adapter.SimpleConversationAdapter;
import com.oracle.ccs.mobile.android.conversation.async.RemoveGroupMemberTask;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.GroupProfileImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.people.ConversationMemberSearchAddAdapter;
import com.oracle.ccs.mobile.android.people.async.StartOneOnOneTask;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.query.SortProperty;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationDetailSortField;
import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.infos.XGroupDetailsInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.wall.infos.XWallInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * List activity over WelvatecObject wrappers. m_backingList, m_listAdapter, m_listView,
 * m_startingIndex, m_iFilterId, m_handler and m_osnConnectionState are inherited and are read and
 * written both here and in the base class.
 */
public final class GroupActivity extends LiveDataListActivity<WelvatecObject> {
    /*****************************
     *           FIELDS          *
     *****************************/
    private static final PresenceCache s_presenceCache = PresenceCache.instanceOf();
    /**
     * Logged by initializeIntentExtras when the extras carry neither a positive conversation ID
     * nor a positive group ID; the screen then shows a toast and finishes.
     */
    private static final String ERROR_MISSING_GROUP_ID = "Both the group ID and the group wall were not specified. At least one is required to display the details of a group.";

    /*
     * Sort options offered for the group conversation list
     */
    private static final WelvatecSort CONVERSATION_LAST_POST_DESC = new WelvatecSort(SortProperty.LAST_CHILD_CREATED, SortOrder.DESCENDING, ConversationProvider.SQL_SORT_ORDER_DESC_LAST_CHAT, XConversationDetailSortField.CONVERSATION_LAST_POST.name(), R.string.sort_dialog_conversation_chat_last_desc, true);
    /**
     * Each sort pairs a property and order with a provider SQL order clause, the server sort
     * field's name and a dialog label resource. The final flag is true for the two descending
     * activity sorts and false for both name sorts.
     */
    private static final WelvatecSort CONVERSATION_UNREAD_POSTS_DESC = new WelvatecSort(SortProperty.UNREAD_ITEMS, SortOrder.DESCENDING, ConversationProvider.SQL_SORT_ORDER_DESC_UNREAD_CHATS, XConversationDetailSortField.CONVERSATION_N_MESSAGES_UNREAD.name(), R.string.sort_dialog_conversation_chat_unread_desc, true);
    private static final WelvatecSort CONVERSATION_NAME_ASC = new WelvatecSort(SortProperty.NAME, SortOrder.ASCENDING, ConversationProvider.SQL_SORT_ORDER_ASC_CONVERSATION_NAME, XConversationDetailSortField.CONVERSATION_NAME.name(), R.string.sort_dialog_conversation_name_asc, false);
    private static final WelvatecSort CONVERSATION_NAME_DESC = new WelvatecSort(SortProperty.NAME, SortOrder.DESCENDING, ConversationProvider.SQL_SORT_ORDER_DESC_CONVERSATION_NAME, XConversationDetailSortField.CONVERSATION_NAME.name(), R.string.sort_dialog_conversation_name_desc, false);

    /**
     * The same list instance is returned by every getSorts call, so callers share it rather than
     * getting a copy.
     */
    private static final List<WelvatecSort> s_staticSortOptions = new ArrayList<>(8);

    static {
        // Entries are added in this order, so the last-post sort (also the default sort) comes
        // first in the list.
        s_staticSortOptions.add(CONVERSATION_LAST_POST_DESC);
        s_staticSortOptions.add(CONVERSATION_UNREAD_POSTS_DESC);
        s_staticSortOptions.add(CONVERSATION_NAME_ASC);
        s_staticSortOptions.add(CONVERSATION_NAME_DESC);
    }

    /**
     * Action-mode handler for multi-select on the member list. It gives the base handler this
     * activity's list view and routes the remove item to removeMembers.
     */
    private final class ItemListActionHandler extends AbstractListViewActionModeHandler {

        ItemListActionHandler(BaseActivity activity, int actionBarResourceId) {
            super(activity, actionBarResourceId);
        }

        @Override
        protected AbsListView getListView() {
            // Returns the activity's own list view, so the base handler and removeMembers read
            // checked positions from the same view.
            return m_listView;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // removeMembers reads the checked positions and starts removal, or first asks for
                // confirmation. The action mode is closed later, in onAsyncTaskResponse, when the
                // remove task reports back.
                case R.id.osn_actionbar_id_person_remove:
                    removeMembers();
                    break;
                default:
                    // Any other menu item is only logged; it still falls through to return true,
                    // so it is treated as consumed.
                    s_logger.log(Level.WARNING,
                            "[UI] The account list ActionBar received a click event for {0}" +
                                    " that it could not handle", menuItem.getItemId());
                    break;
            }
            return true;  // per the documentation of this method, "consume" the event - don't let
                          // anyone else handle it
        }


        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Nothing is changed when the mode is prepared; the menu is left as it was built.
            return true;
        }
    }

    /**
     * Created lazily by updateList or onFilterChanged, and only when the user is a member of an
     * active group. It stays null otherwise, which is why onAsyncTaskResponse checks it before
     * finishing the action mode.
     */
    AbstractListViewActionModeHandler m_actionModeHandler;
    /**
     * Wall (conversation) ID. It is read from the extras and then overwritten by setGroup with the
     * group's WallID; addFilters keys the tab filters on it.
     */
    private long m_lConversationId;
    private String m_sGroupName;
    /**
     * Group ID from the extras. When it is 0 or less, GroupRetrievalTask fills it in from the
     * wall's member info before fetching the group details.
     */
    private long m_lGroupId;
    /**
     * Defaults to true when the extra is absent. In that case the add-member action stays hidden
     * until an intent explicitly passes false.
     */
    private boolean m_bIsSubgroup;
    /**
     * True when the screen was opened from the editor. It hides every action bar button, and
     * tapping a subgroup then opens another GroupActivity that is also in editor mode.
     */
    private boolean m_bFromEditor;

    private final GroupMemberComparator m_memberComparator = new GroupMemberComparator();

    /**
     * Both fields stay null until GroupRetrievalTask succeeds. While either is null,
     * isActionVisible hides every action, and updateList and onFilterChanged return without
     * loading anything.
     */
    private XGroupInfo m_group = null;
    private XGroupDetailsInfo m_groupDetails = null;
    private ImageView m_groupImageView = null;
    private TextView m_groupDescriptionView = null;
    private TextView m_groupMemberCountView = null;
    /**
     * One downloader is chosen per group by WelvatecUtils.isIDCSGroup; the two differ only in the
     * placeholder each one is created with.
     */
    private GroupProfileImageDownloader m_groupCECProfileImageDownloader = null;
    private GroupProfileImageDownloader m_groupIDCSProfileImageDownloader = null;
    /**
     * Null when the layout has no group info container; the image view, description view and both
     * downloaders are then never set.
     */
    private View m_groupInfoContainerView = null;

    /**
     * Starts true. It becomes false when the member request is denied access, and true again when
     * the current user is among the added members of this group.
     */
    private boolean m_bIsGroupMember = true;
    private boolean m_bPaused;

    /**
     * Filled by removeMembers. It is kept as a field so that SelfRemovalClickListener can hand the
     * same IDs to the remove task once the user confirms.
     */
    ArrayList<XObjectID> m_removeIdList = new ArrayList<XObjectID>();

    /*****************************
     *  LIVE REQUEST REGISTRAR  *
     *****************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Data is fetched only when the activity is created while connected; otherwise neither the
        // header nor the list is loaded from here.
        super.onCreate(savedInstanceState);
        if (m_osnConnectionState == ConnectionState.CONNECTED) {
            fetchData();
        }
    }

    @Override
    protected void fetchData() {
        log("fetchData - get group");
        // Group details are fetched off the UI thread. onPostExecute then fills the header and
        // calls updateList, which starts the member paging.
        new GroupRetrievalTask().execute((Void[]) null);
    }

    /**
     * Look up the group header views and set up the group image downloaders.
     */
    @Override
    protected void initializeViews() {
        super.initializeViews();
        log("initializeViews");
        m_groupInfoContainerView = findViewById(R.id.group_info_container);
        if (m_groupInfoContainerView != null) {
            m_groupImageView = (ImageView) m_groupInfoContainerView.findViewById(R.id.group_image);
            m_groupDescriptionView = (TextView) m_groupInfoContainerView.findViewById(R.id.group_description);
            // The downloaders are created only when the container exists, because their only
            // targets are m_groupImageView and the container's header.
            m_groupCECProfileImageDownloader = GroupProfileImageDownloader.instanceOf(ImagePlaceholder.GROUP_CEC_PROFILE);
            m_groupIDCSProfileImageDownloader = GroupProfileImageDownloader.instanceOf(ImagePlaceholder.GROUP_IDCS_PROFILE);
        }
        // Unlike the header views, the member count view is looked up in the whole layout and not
        // inside the container.
        m_groupMemberCountView = (TextView) findViewById(R.id.group_members_count);
    }

    @Override
    protected void initializeIntentExtras(Bundle extras) {
        super.initializeIntentExtras(extras);

        // Both IDs default to 0 when the extra is absent, and 0 counts as "not given" in the check
        // below and in GroupRetrievalTask.
        m_lConversationId = extras.getLong("osn.intent.conversation.id", 0);
        m_sGroupName = extras.getString("osn.intent.group.name");
        m_lGroupId =  extras.getLong("osn.intent.group.id");
        m_bIsSubgroup = extras.getBoolean("osn.intent.group.is.subgroup", true);
        // The initial tab defaults to the members tab; getInitialFilterId returns this value.
        m_iFilterId = extras.getInt("osn.intent.group.tab.id", R.id.osn_tab_group_members);
        m_bFromEditor = extras.getBoolean("osn.intent.src.editor", false);

        // For example, conversation ID 0 with group ID 0 is rejected, while conversation ID 42
        // with group ID 0 passes and leaves GroupRetrievalTask to resolve the group from wall 42.
        if ((m_lConversationId <= 0) && (m_lGroupId <= 0)) {
            s_logger.log(Level.WARNING, ERROR_MISSING_GROUP_ID);
            final ToastyRunnable runnable = new ToastyRunnable(this, R.string.error_group_detail_id_missing, Toast.LENGTH_LONG);
            // The toast is posted to the handler and finish() is called right after it; the method
            // itself returns normally.
            m_handler.post(runnable);
            finish();
        }
    }


    @Override
    protected String getActionBarTitle() {
        // Falls back to the generic members title when no group name is known yet;
        // GroupRetrievalTask sets the real name once the details arrive.
        String groupName = m_sGroupName;
        if (StringUtil.isEmpty(groupName)) {
            groupName = getString(R.string.titlebar_group_members);
        }

        return groupName;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    @Override
    public void addActionBarActions(Menu menu) {
        super.addActionBarActions(menu);
        // Settings is always shown as an action, while add-member uses the default placement.
        // Whether either one is visible is decided by isActionVisible.
        addAction(menu, ActionButton.GROUP_SETTINGS, MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAction(menu, ActionButton.GROUP_ADD_MEMBER);
    }

    /**
     * Decide whether the given action should be shown for the current group and tab.
     */
    @Override
    protected boolean isActionVisible(ActionButton action) {
        /*
         * No actions for editor view
         */
        if (m_bFromEditor) {
            return false;
        }

        // Until both the group and its details are loaded, every action is hidden, including those
        // the base class would otherwise allow.
        if ((m_groupDetails != null) && (m_group != null)) {
            // A group counts as active only when it is enabled and not deleted.
            boolean isActive = (m_group.Enabled && (!m_group.Deleted));

            switch (action) {
                case SORT_BY:
                    // The sort action appears only on the conversations tab, since the sort
                    // options all order conversations.
                    return (m_iFilterId == R.id.osn_tab_group_conversations);
                case GROUP_SETTINGS:
                    // Settings needs an editable, active group and the current user to be a
                    // member.
                    if (m_group.GroupEditable && isActive) {
                        return m_bIsGroupMember;
                    } else {
                        return false;
                    }
                case GROUP_CREATE_CONVERSATION:
                    if (!isActive) {
                        return false;
                    } else {
                        return m_bIsGroupMember;
                    }
                case GROUP_ADD_YOURSELF:
                    // Add-yourself is offered only to a non-member of an active group whose
                    // details say the group is manageable.
                    return (isActive && (!m_bIsGroupMember) && m_groupDetails.GroupManageable);
                case GROUP_ADD_MEMBER:
                    // Every condition must hold: manageable, member, active, not a subgroup,
                    // members tab selected and an internal group. For example, a member of an
                    // active internal top-level group who is on the conversations tab does not see
                    // the button.
                    if (m_groupDetails.GroupManageable && m_bIsGroupMember && isActive
                            && (! m_bIsSubgroup)) {
                        if (m_iFilterId != R.id.osn_tab_group_members) {
                            return false;
                        } else {
                            return m_group.Internal;
                        }
                    } else {
                        return false;
                    }
                default:
                    return super.isActionVisible(action);
            }
        } else {
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
        switch (action) {
            case GROUP_SETTINGS:
                // Request code 895 is matched in onActivityResult to pick up the edited name, the
                // description and a fresh image.
                startActivityForResult(OSNIntentGenerator.buildIntentForGroupSettings(m_lGroupId), 895);
                return true;

            case GROUP_ADD_MEMBER:
                log("member list size="+m_backingList.size());
                // Index 0 holds the group's own ID, followed by one ID per loaded row; for 3 rows
                // the array has length 4. A row that is neither a user nor a group leaves 0 in its
                // slot.
                long[] memberIds = new long[m_backingList.size()+1];
                memberIds[0] = m_group.ID.toLong();
                int counter = 1;
                for (WelvatecObject object : m_backingList) {
                    long objId = 0;
                    if (object.Type == ObjectType.USER) {
                        objId = object.UserInfo.ID.toLong();
                    } else if (object.Type == ObjectType.GROUP) {
                        objId = object.GroupInfo.ID.toLong();
                    }
                    log("add id="+objId);
                    memberIds[counter] = objId;
                    counter++;
                }
                // Request code 894 is matched in onActivityResult, which toasts the number of
                // added members and refreshes the adapter.
                startActivityForResult(OSNIntentGenerator.buildIntentForGroupMemberManagement(m_lGroupId, m_sGroupName, memberIds), 894);
                return true;

            default:
                return super.onOptionsItemSelected(item, action);
        }
    }

    /*****************************
     *  USER INTERACTION EVENTS *
     *****************************/
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void forceFocusForAccessibility() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            log("accessibility!");
            // Only when accessibility is enabled, the main layout is made focusable, focused and
            // sent an accessibility-focus event. This runs each time hideProgressAndDisplayList
            // shows the list.
            View v = findViewById(R.id.osn_layout_main);
            if (v != null) {
                log("set focus to main layout");
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        }
    }

    /*****************************
     *          MENUS            *
     *****************************/
    @Override
    protected WelvatecSort getDefaultSort() {
        // Descending by last post; it is also the first entry in s_staticSortOptions.
        return CONVERSATION_LAST_POST_DESC;
    }

    @Override
    protected List<WelvatecSort> getSorts() {
        return s_staticSortOptions;
    }

    @Override
    public String getNoItemsString() {
        return super.getNoItemsString();
    }


    /*****************************
     *           LISTS           *
     *****************************/
    @Override
    protected ArrayAdapter<WelvatecObject> initializeListAdapter() {
        // No adapter is built here; updateList and onFilterChanged create the adapter once the
        // group details are known.
        return null;
    }

    @Override
    public int getInitialFilterId() {
        return m_iFilterId;
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    public void addFilters() {
        // Tab filters are keyed on the wall ID. GroupMembershipAddedMyselfRunnable calls this
        // again after clearing m_filters, so the tabs are rebuilt for a new member.
        addFilters(FilterFactory.getFilters(m_lConversationId, ObjectType.GROUP));
    }

    /**
     * Resets the member list and requests the first page of group members from the server.
     */
    private void updateList() {
        log("updateList");
        // Nothing is reset until GroupRetrievalTask has set m_group.
        if (m_group == null) {
            return;
        }

        m_backingList.clear();

        if (m_listAdapter != null) {
            m_listAdapter.clear();
        }

        // Dropping to CHOICE_MODE_NONE first clears any checked rows and ends an open action mode.
        // Only then, for members of an active group, is modal multi-choice re-armed for the fresh list.
        m_listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        if (m_group.Enabled && (! m_group.Deleted) && m_bIsGroupMember) {
            if (m_actionModeHandler == null) {
                // A single handler is reused across refreshes once it has been created.
                m_actionModeHandler = new ItemListActionHandler(this, R.menu.member_list_context_menu);
            }

            m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            m_listView.setMultiChoiceModeListener(m_actionModeHandler);
            m_listView.setOnItemLongClickListener(m_actionModeHandler);
        }

        m_listView.setNestedScrollingEnabled(true);

        // The member adapter gets the group details so it can judge what rows allow. Its last
        // argument is true here and false for the containing-groups tab.
        m_listAdapter = new GroupMemberListAdapter(this, this, m_groupDetails, m_backingList, null, true);
        // The start index goes back to 0. Each wrapped member later increments it, so the next
        // page request starts right after the rows already loaded.
        m_startingIndex.set(0);
        m_listView.invalidate();
        m_listView.setAdapter(m_listAdapter);

        // Display progress before we make a request that will go out over the network, and make the
        // view itself invisible so that users don't also have the option of working directly with
        // the (now stale) contents of the backing list.
        hideListAndDisplayProgress();
        // Requests the first page of NUM_ITEMS entries, starting at index 0.
        getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
    }

    @Override
    public void onFilterChanged(int currentFilterId) {
        // Performs the same reset as updateList, but picks the adapter by the newly selected tab.
        super.onFilterChanged(currentFilterId);
        log("onFilterChanged="+currentFilterId);
        if (m_group == null) {
            return;
        }

        m_backingList.clear();

        if (m_listAdapter != null) {
            m_listAdapter.clear();
        }
        m_listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        // The members and containing-groups tabs both use GroupMemberListAdapter, differing in its
        // last flag, and only the members tab turns on modal multi-select. The conversations tab
        // uses SimpleConversationAdapter.
        switch (m_iFilterId) {
            case R.id.osn_tab_group_members:
                if (m_group.Enabled && (! m_group.Deleted) && m_bIsGroupMember) {
                    if (m_actionModeHandler == null) {
                        m_actionModeHandler = new ItemListActionHandler(this, R.menu.member_list_context_menu);
                    }

                    m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                    m_listView.setMultiChoiceModeListener(m_actionModeHandler);
                    m_listView.setOnItemLongClickListener(m_actionModeHandler);
                }

                m_listAdapter = new GroupMemberListAdapter(this, this, m_groupDetails, m_backingList, null, true);
                break;
            case R.id.osn_tab_group_conversations:
                m_listAdapter = new SimpleConversationAdapter(this, m_backingList, true);
                break;
            case R.id.osn_tab_conversation_posts:
                launchGroupWall();
                break;
            case R.id.osn_tab_conversation_documents:
                launchGroupDocuments();
                break;
            case R.id.osn_tab_group_containing:
                m_listAdapter = new GroupMemberListAdapter(this, this, m_groupDetails, m_backingList, null, false);
                break;
            default:
                s_logger.log(Level.WARNING, "Unexpected tab ID ''{0}'' when trying to click on tab", m_iFilterId);
                break;
        }


        m_startingIndex.set(0);
        m_listView.invalidate();
        m_listView.setAdapter(m_listAdapter);

        hideListAndDisplayProgress();
        // The page request comes from createBatchedRequest, which builds the same group-members
        // request for every tab.
        getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long itemId) {
        log("onItemClick!!!="+position);

        WelvatecObject object = m_listAdapter.getItem(position);
        Intent detailIntent = null;
        boolean launchIntent = true;
        switch (object.Type) {
            case USER:
                XUserInfo memberUserInfo = object.UserInfo;
                // Tapping your own row opens your person detail, while tapping another user starts
                // a one-on-one task with that user's ID and display name. In both cases no intent
                // is launched at the end.
                if (Welvatec.getUserId() == memberUserInfo.ID.toLong()) {
                    detailIntent = OSNIntentGenerator.buildIntentForPersonDetail(memberUserInfo.ID.toLong());
                    getContext().startActivity(detailIntent);
                } else {
                    new StartOneOnOneTask(this, memberUserInfo.ID, memberUserInfo.DisplayName).execute();
                }
                launchIntent = false;
                break;
            case GROUP:
                log("group");
                XGroupInfo groupInfo = object.GroupInfo;
                // In editor mode, an explicit intent to this class carries the editor flag, so the
                // nested screen also hides its actions, and it is started right here.
                if (m_bFromEditor) {
                    detailIntent = new Intent(this,GroupActivity.class);
                    detailIntent.putExtra("osn.intent.group.id", groupInfo.ID.toLong());
                    detailIntent.putExtra("osn.intent.group.name", groupInfo.Name);
                    detailIntent.putExtra("osn.intent.src.editor", true);
                    startActivity(detailIntent);
                    launchIntent = false;
                } else {
                    log("go to group actcivity");
                    // Outside editor mode, the group detail intent also carries the group's wall
                    // ID and is started at the end of the method.
                    detailIntent = OSNIntentGenerator.buildIntentForGroupDetail(groupInfo.ID.toLong(), groupInfo.Name, groupInfo.WallID.toLong());
                }
                break;
            case CONVERSATION_GETINFO:
                detailIntent = OSNIntentGenerator.buildIntentForConversationDetail(object.ConversationGetInfo.ConversationInfo);
                break;
            default:
                detailIntent = null;
                break;
        }
        // Rows of any other type leave detailIntent null, so a tap on them does nothing.
        if (launchIntent && (detailIntent != null)) {
            startActivity(detailIntent);
        }
    }

    /**
     * Update the items in the list with whatever data we just received from the server.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleBatchedResponse(Object[] responses) {
        log("handleBatchedResponse");
        Runnable updateListRunnable;
        // Only the first response is examined, because createBatchedRequest always sends exactly
        // one package.
        if (responses[0] instanceof XExceptionInfo) {
            XExceptionInfo exceptionInfo = (XExceptionInfo) responses[0];
            log("exceptionInfo="+exceptionInfo.ExceptionClass.toString());
            log("exceptionInfo="+exceptionInfo.Message);
            // Access denied keeps the screen open. It shows the no-access text in the member count
            // view, marks the user as not a member and stops the progress bar. Any other error is
            // raised and the screen finishes.
            if (exceptionInfo.ExceptionClass.toString().contains("AccessDenied")) {
                m_groupMemberCountView.setText(R.string.group_wall_no_access);
                m_bIsGroupMember = false;
                onGroupMembershipRemoved();
                if (m_progressBar != null) {
                    m_progressBar.setVisibility(View.GONE);
                }
                return;
            }
            // Any other error is raised with the members request type, and then the screen
            // finishes.
            raiseBatchedError(exceptionInfo, BatchedRequestType.CONVERSATION_MEMBERS);
            finish();
        } else {
            // The cast is unchecked, which the annotation allows. The resulting runnable is posted
            // to the handler instead of being run here.
            updateListRunnable = handleGroupMembersResponse((List<XMemberInfo>) responses[0]);
            m_handler.post(updateListRunnable);
        }

    }

    /**
     * Wraps each containing group as a GROUP object and advances the start index once per group.
     * It returns the update runnable when at least one group was added, and the no-more-items
     * runnable for an empty list.
     */
    private Runnable handleContainingGroupsResponse(List<XGroupInfo> groups) {
        final boolean haveItemsToAdd = (groups.size() > 0);
        if (haveItemsToAdd) {
            for (XGroupInfo cinfo : groups) {
                m_startingIndex.incrementAndGet();
                final WelvatecObject wo = WelvatecObject.wrap(cinfo, ObjectType.GROUP);
                m_backingList.add(wo);
            }
        }

        return haveItemsToAdd ? m_updateListRunnable : m_noMoreItemsRunnable;
    }

    @Override
    public void hideProgressAndDisplayList() {
        super.hideProgressAndDisplayList();
        log("hideProgressAndDisplayList");
        // Every time the list replaces the progress bar, accessibility focus is also moved to the
        // main layout.
        forceFocusForAccessibility();
    }

    private Runnable handleRelatedConversationsResponse(XConversationDetailInfo cObjs) {
        // Here the end of data comes straight from the server flag, unlike member pages, where it
        // is inferred from the page size.
        m_bEndOfDataOnServer = cObjs.EndOfData;

        final List<XConversationDetailConversationInfo> infos = cObjs.ConversationInfos;
        // A null list and an empty list both produce the no-more-items runnable.
        final boolean haveItemsToAdd = ((infos != null) && (infos.size() > 0));
        if (haveItemsToAdd) {
            for (XConversationDetailConversationInfo cinfo : infos) {
                m_startingIndex.incrementAndGet();
                final WelvatecObject wo = WelvatecObject.wrap(cinfo.Conversation, ObjectType.CONVERSATION_GETINFO);
                m_backingList.add(wo);
            }
        }

        return haveItemsToAdd ? m_updateListRunnable : m_noMoreItemsRunnable;
    }

    private Runnable handleGroupMembersResponse(List<XMemberInfo> memObjs) {
        log("group members="+memObjs.size());
        // A page shorter than NUM_ITEMS marks the end of data. A full page leaves the flag unset,
        // and a following empty page then returns the no-more-items runnable.
        if (memObjs.size() < NUM_ITEMS) {
            m_bEndOfDataOnServer = true;
        }
        final boolean haveItemsToAdd = (memObjs.size() > 0);
        if (haveItemsToAdd) {
            for (final XObjectInfo info : memObjs) {
                log("group member class="+info.getClass().getName());
                final WelvatecObject object;
                // Group members are wrapped as GROUP. Every other member is wrapped as USER, and
                // its user info is also stored in the shared presence cache.
                if (info instanceof XGroupInfo) {
                    object = WelvatecObject.wrap(info, ObjectType.GROUP);
                } else {
                    object = WelvatecObject.wrap(info, ObjectType.USER);
                    s_presenceCache.put(object.UserInfo);
                }

                // The index advances once per wrapped member, so it always equals the number of
                // rows loaded since the last reset.
                m_startingIndex.incrementAndGet();
                m_backingList.add(object);
            }
        }

        final Runnable runnable;
        if (haveItemsToAdd) {
            log("update List runnable");
            runnable = m_updateListRunnable;
        } else {
            runnable = m_noMoreItemsRunnable;
        }

        return runnable;
    }

    @Override
    protected List<XAPIPackage> createBatchedRequest(int startIndex, int count) {
        final XAPIPackage apiPack = new XAPIPackage();
        log("getGroupMemebersPaged!");
        // Asks for count members of m_lGroupId starting at startIndex; m_lGroupId must already be
        // resolved by GroupRetrievalTask.
        apiPack.stuff(XGroupModule.Server.class).getGroupMembersPaged(XObjectID.valueOf(m_lGroupId), startIndex, count);

        // Returns a one-element list; handleBatchedResponse depends on this, since it reads only
        // responses[0].
        return Collections.singletonList(apiPack);
    }

    @Override
    protected void getListItemsAsynchronously(int startIndex, int count) {
        // When not connected, only a first-page request shows the no-items text. A request for a
        // later page does nothing, and the loaded rows stay visible.
        if (m_osnConnectionState == ConnectionState.CONNECTED) {
            log("getListItemsAsynch");
            // The base class is told about the request before the package is built and queued.
            super.getListItemsAsynchronously(startIndex, count);
            final List<XAPIPackage> packages = createBatchedRequest(startIndex, count);
            queueVolleyRequest(packages);
        } else {
            if (startIndex == 0) {
                hideAllAndDisplayNoItemsText();
            }
        }
    }

    @Override
    public void onGroupCRUD(IActivityCallback.ActivityChangeType callbackType, XGroupInfo group) {
        super.onGroupCRUD(callbackType, group);
        log("onGroupCRUD!!!");
        if (m_group == null) {
            return; // not initialized yet
        }
        // Events about other groups are ignored.
        if (! m_group.ID.equals(group.ID)) {
            return;
        }

        // A deleted group closes the screen. Any other change replaces m_group and the wall ID
        // through setGroup(XGroupInfo), but leaves m_groupDetails, the header and the list as they
        // were.
        if (callbackType == IActivityCallback.ActivityChangeType.DELETED) {
            finish();
        } else {
            setGroup(group);
        }
    }

    @Override
    public void onAllChatsMarkedRead(XObjectID groupId) {
        super.onAllChatsMarkedRead(groupId);
        // Unread counts are shown only on the conversations tab, so on any other tab there is
        // nothing to clear.
        if (m_iFilterId != R.id.osn_tab_group_conversations) {
            return;
        }
        for (WelvatecObject object : m_backingList) {
            if (object.ConversationGetInfo == null) {
                continue;
            }
            // Only the row whose conversation ID equals the given ID is changed. The loop stops at
            // that first match and posts a single adapter refresh, even when the row has no read
            // info.
            if (object.ConversationGetInfo.ConversationInfo.ID.toLong() != groupId.toLong()) {
                continue;
            }
            if (object.ConversationGetInfo.ReadInfo != null) {
                object.ConversationGetInfo.ReadInfo.NUnread = 0;
            }

            m_handler.post(new BaseAdapterRunnable(m_listAdapter));
            break;
        }
    }

    @Override
    public void onGroupMembersChanged(XGroupInfo groupId, List<XMemberInfo> addedMembers, List<XMemberInfo> removedMembers) {
        log("onGroupMembersChanged!="+((addedMembers != null) ? addedMembers.size() :0));
        // Changes to other groups are ignored.
        if (groupId.ID.toLong() != m_lGroupId) {
            return;
        }
        if (addedMembers != null) {
            for (XMemberInfo info : addedMembers) {
                // When the current user is among the added members, only the add-myself runnable
                // is posted, and the method returns before the membership-changed refresh below.
                if (info.ID.toLong() == Welvatec.getUserId()) {
                    m_handler.post(new GroupMembershipAddedMyselfRunnable());
                    return;
                }
            }
        }
        // In every other case the member list is reloaded from its first page on the handler.
        m_handler.post(new GroupMembershipChangedRunnable());
    }

    @Override
    public void onAsyncTaskResponse(int taskId, Bundle bundle) {
        switch (taskId) {
            case R.id.osn_callback_id_asynctask_remove_members:
                // The remove task has finished, so the action mode opened for the selection is
                // closed, provided a handler was ever created.
                if (m_actionModeHandler != null) {
                    m_actionModeHandler.finish();
                }
                break;
            default:
                super.onAsyncTaskResponse(taskId, bundle);
        }

    }

    // Results from the group settings and member management screens
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("groupActivity:onActivityResult, code ="+resultCode);
        if (requestCode == 895) {
            if (resultCode != RESULT_OK) {
                return;
            }
            final Bundle extras = data.getExtras();
            if (extras != null) {
                final String groupName = extras.getString("osn.intent.group.name");
                // A blank or missing name keeps the current title; a new name rebuilds the action
                // bar, which reads it through getActionBarTitle.
                if (StringUtil.isNotBlank(groupName)) {
                    log("new name="+groupName);
                    m_sGroupName = groupName;
                    initializeActionBar();
                }
                final String groupDescription = extras.getString("osn.intent.group.description");
                if (StringUtil.isNotBlank(groupDescription)) {
                    log("new description="+groupDescription);
                    m_groupDescriptionView.setText(groupDescription);
                }
                // The group image is downloaded again for the current m_group after settings
                // return, because it may have changed there.
                if (m_group != null) {
                    final ImageKey key = AvatarImageFacade.getImageKey(m_group);
                    if(WelvatecUtils.isIDCSGroup(m_group)) {
                        m_groupIDCSProfileImageDownloader.download(key, m_groupImageView);
                    } else {
                        m_groupCECProfileImageDownloader.download(key, m_groupImageView);
                    }
                }
            }
        } else if (requestCode == 894) {
            log("group members results");
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                final Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // getInt returns 0 when the count is missing, so there is then no toast and no
                    // refresh.
                    int size = bundle.getInt("osn.intent.conversation.member.added.size");
                    log("addedMemberSize="+size);
                    if (size > 0) {
                        final String text = getString(R.string.conversation_members_adding_size, size);
                        final Toast toast = Toast.makeText(this, text,Toast.LENGTH_SHORT);
                        toast.show();
                        // This only refreshes the options menu and the member adapter; it does not
                        // request the member list again.
                        onGroupMembershipChanged();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStarChanged(XTagableInfo tagableInfo, ObjectType objectType, boolean starred) {
        super.onStarChanged(tagableInfo, objectType, starred);
        // Any star change triggers an adapter redraw on the handler, whichever object was starred.
        m_handler.post(new BaseAdapterRunnable(m_listAdapter));
    }


    /*****************************
     *    PRIVATE METHODS        *
     *****************************/
    private void removeMembers() {
        XObjectID userId =  Welvatec.getUser().ID;
        final SparseBooleanArray checkedItems = m_listView.getCheckedItemPositions();
        m_removeIdList.clear();

        // The array can hold positions whose value is false, such as rows that were checked and
        // then unchecked, so only true entries are collected.
        for (int i=0; i < checkedItems.size(); i++) {
            boolean checked = checkedItems.valueAt(i);
            if (checked) {
                WelvatecObject object = (WelvatecObject) m_listView.getItemAtPosition(checkedItems.keyAt(i));
                // User rows contribute their UserInfo and every other row its GroupInfo; both are
                // treated as XMemberInfo for the ID.
                XMemberInfo info = (object.Type == ObjectType.USER) ? object.UserInfo :object.GroupInfo;
                m_removeIdList.add(info.ID);
            }
        }
        // If the selection includes the current user, a confirmation dialog is shown first.
        // Otherwise the remove task starts at once with the collected IDs.
        if (m_removeIdList.contains(userId)) {
            final DialogInterface.OnClickListener dialogClickListener = new SelfRemovalClickListener();
            final String message = getString(R.string.group_delete_group_self_dialog_message, m_sGroupName);
            new AlertDialog.Builder(GroupActivity.this)
                    .setTitle(R.string.remove_confirmation_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_yes, dialogClickListener)
                    .setNegativeButton(R.string.button_no, dialogClickListener)
                    .show();
        } else {
            final XObjectID groupId = XObjectID.valueOf(m_lGroupId);
            final RemoveGroupMemberTask asyncTask = new RemoveGroupMemberTask(this, groupId, m_removeIdList);
            asyncTask.execute();
        }
    }

    /**
     * Set up the user interface, now that we know the member has been added to the group.  This
     * method should redraw the display with the full scale of capabilities for the group member.
     */
    private void onGroupMembershipChanged() {
        // Rebuilding the options menu lets isActionVisible re-evaluate every button with the new
        // membership state.
        invalidateOptionsMenu();

        /*
         * Since we came in with the "Group Members" tab active, we know that the UI element
         * currently being presented would be the GroupMemberListAdapter.  This is a sufficient
         * check for readability, even though it might seem sub-optimal to do a "runtime instanceof"
         * check.
         */
        if ((m_listAdapter == null) || (!(m_listAdapter instanceof GroupMemberListAdapter))) {
            return;
        }

        ((GroupMemberListAdapter) m_listAdapter).notifyDataSetChanged();
    }

    /**
     * Refresh the menu and mark the member list as no longer shown to a group member.
     */
    private void onGroupMembershipRemoved() {
        // The menu is rebuilt so that member-only actions are hidden. The adapter is then told the
        // viewer is not a member before it redraws.
        invalidateOptionsMenu();

        /*
         * Since we came in with the "Group Members" tab active, we know that the UI element
         * currently being presented would be the GroupMemberListAdapter.  This is a sufficient
         * check for readability, even though it might seem sub-optimal to do a "runtime instanceof"
         * check.
         */
        if ((m_listAdapter == null) || (!(m_listAdapter instanceof GroupMemberListAdapter))) {
            return;
        }

        ((GroupMemberListAdapter) m_listAdapter).setGroupMember(false);
        ((GroupMemberListAdapter) m_listAdapter).notifyDataSetChanged();
    }

    /**
     * Stores the details, pushes them into a current member adapter, then calls the XGroupInfo
     * overload to set m_group and the wall ID. Null details clear m_groupDetails but leave m_group
     * untouched.
     */
    private void setGroup(XGroupDetailsInfo groupDetails) {
        log("set group details!");
        m_groupDetails = groupDetails;
        if (m_groupDetails == null) {
            return;
        }
        if ((m_listAdapter != null) && (m_listAdapter instanceof GroupMemberListAdapter)) {
            GroupMemberListAdapter adapter = (GroupMemberListAdapter) m_listAdapter;
            log("set group in member adapter");
            adapter.setGroup(m_groupDetails);
        }
        log("set group!");
        setGroup(m_groupDetails.GroupInfo);
    }

    private void setGroup(XGroupInfo groupInfo) {
        m_group = groupInfo;
        // The group's wall ID replaces whatever conversation ID arrived in the intent, so filters
        // added later key on the group's own wall.
        m_lConversationId = m_group.WallID.toLong();
    }

    private void launchGroupWall() {

    }

    private void launchGroupDocuments() {

    }


    /**
     * Return the layout ID of the layout to use.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.group_detail;
    }

    @Override
    protected int getSortCacheId() {
        return R.id.osn_sort_id_group_conversations;
    }

    @Override
    protected boolean isPaginatedList() {
        // The base class treats this list as paginated, requesting pages through
        // getListItemsAsynchronously with the running start index.
        return true;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    /*****************************
     *    ANCILLARY CLASSES      *
     *****************************/
    @SuppressWarnings("boxing")
    private class GroupRetrievalTask extends PooledAsyncTask<Void, Void, XGroupDetailsInfo> {
        /**
         * Resolves the group ID when needed and loads the group details in the background;
         * onPostExecute then applies them on the UI thread and starts the member list.
         */
        @Override
        protected XGroupDetailsInfo doInBackground(Void... params) {
            log("doInBackground, groupId="+m_lGroupId+"conversation Id="+m_lConversationId);
            // With neither ID given there is nothing to look up, and the null result makes
            // onPostExecute stop early.
            if ((m_lGroupId <= 0) && (m_lConversationId <= 0)) {
                return null;
            }
            XGroupDetailsInfo retval = null;
            try {
                final XAPI api = Welvatec.getAPI();
                // With only a conversation ID, the conversation is fetched and read as a wall, and
                // the wall's member ID becomes m_lGroupId. For example, wall 42 owned by group 7
                // sets m_lGroupId to 7.
                if ((m_lGroupId <= 0) && (m_lConversationId > 0)) {
                    log("no group, but wall info, so use that");
                    final XConversationGetInfo info = api.call(XConversationModule.Server.class).getConversationIfAccessible(XObjectID.valueOf(m_lConversationId));
                    if (info == null) {
                        return null;
                    }
                    XWallInfo wallInfo = (XWallInfo) info.ConversationInfo;
                    XMemberInfo groupInfo = wallInfo.WallMemberInfo;
                    m_lGroupId = groupInfo.ID.toLong();
                }
                log("getGroupDetails!");
                final XGroupDetailsInfo groupDetails = api.call(XGroupModule.Server.class).getGroupDetails(XObjectID.valueOf(m_lGroupId));
                retval = groupDetails;
                log("set group details call finished");
            } catch (final Exception e) {
                if(!WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e)) {
                    raiseException(e, R.string.error_group_detail_retrieval);
                }
            }
            return retval;
        }

        @Override
        protected void onPostExecute(XGroupDetailsInfo groupDetail) {
            if (groupDetail != null) {
                log("groupDetail, name="+groupDetail.GroupInfo.Name);
                log("groupDetail, description "+groupDetail.GroupInfo.GroupDescription);
                log("groupDetail, editable "+groupDetail.GroupInfo.GroupEditable);
                log("groupDetail, direct members "+groupDetail.GroupInfo.GroupNDirectMembers);
                setGroup(groupDetail);
            }
            // This runs even when no details came back, so a non-member state is reflected in the
            // adapter either way.
            if (!m_bIsGroupMember) {
                onGroupMembershipRemoved();
            }
            if (groupDetail == null) {
                return;
            }

            invalidateOptionsMenu();
            // The server's name replaces the intent's name in the title only when it is not blank.
            if (StringUtil.isNotBlank(m_group.Name)) {
                m_sGroupName = m_group.Name;
                GroupActivity.this.setActionBarTitle(m_sGroupName);
            }
            if ((m_groupDescriptionView != null) && (groupDetail.GroupInfo.GroupDescription != null)) {
                m_groupDescriptionView.setText(groupDetail.GroupInfo.GroupDescription);
            }
            final int memberCount = groupDetail.GroupInfo.GroupNDirectMembers;
            // The count is shown only when it is above 0, so a group with no direct members keeps
            // whatever text the view already had.
            if ((m_groupMemberCountView != null) && (memberCount > 0)) {
                m_groupMemberCountView.setText(GroupActivity.this.getString(R.string.groups_members_count, memberCount));
            }
            if (m_group != null) {
                final ImageKey key = AvatarImageFacade.getImageKey(m_group);
                if(WelvatecUtils.isIDCSGroup(m_group)) {
                    m_groupIDCSProfileImageDownloader.download(key, m_groupImageView);
                } else {
                    m_groupCECProfileImageDownloader.download(key, m_groupImageView);
                }
            }
            // The list is built last, after m_group and m_groupDetails are set, because updateList
            // returns early while m_group is null.
            updateList();
        }
    }

    private final class GroupMembershipAddedMyselfRunnable implements Runnable {
        @Override
        public void run() {
            // Marks the user as a member, rebuilds the menu, then clears and re-adds the tabs so
            // they match the new membership.
            m_bIsGroupMember = true;
            invalidateOptionsMenu();
            m_filters.clear();
            addFilters();
        }
    }

    private final class GroupMembershipChangedRunnable implements Runnable {
        @Override
        public void run() {
            // Resets the start index and the rows, then reloads from index 0. The existing adapter
            // is kept and not rebuilt.
            m_startingIndex.set(0);
            m_backingList.clear();
            getListItemsAsynchronously(0, NUM_ITEMS);
        }
    }

    private final class SelfRemovalClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Removal starts only when the user presses yes, while either button closes the
            // dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                final XObjectID groupId = XObjectID.valueOf(m_lGroupId);
                final RemoveGroupMemberTask asyncTask = new RemoveGroupMemberTask(GroupActivity.this, groupId, m_removeIdList);
                asyncTask.execute();
            }
            dialog.cancel();
        }
    }

    public static boolean isVerboseLog() {
        // Verbose group logging follows the member search adapter's switch, so both are turned on
        // and off together.
        return ConversationMemberSearchAddAdapter.isVerboseLog();
    }

    public static void log(final String text) {
        if (isVerboseLog()) {
            // Messages are logged at info level with a "[groups]" prefix, and only while verbose
            // logging is on.
            s_logger.info("[groups]" + text);
        }
    }
}

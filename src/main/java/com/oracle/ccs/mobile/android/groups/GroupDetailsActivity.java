/*
 * Shows one group's header (image, description, direct member count) and a paged list of its
 * members, with actions to open details, edit settings, add members and remove selected ones.
 * onCreate starts GroupRetrievalTask when connected. That task turns a wall ID into a group ID if
 * needed, fetches the group details in the background and stores them locally. Back on the UI
 * thread it saves them through setGroup, fills the header and calls updateList, which builds the
 * adapter and asks for the first page. Pages are built by createBatchedRequest and arrive in
 * handleBatchedResponse, which appends to m_backingList and advances m_startingIndex. The shared
 * fields m_group, m_groupDetails and m_bIsGroupMember decide which action bar buttons show and
 * whether multi-select removal is on, and group, membership and activity-result callbacks update
 * them.
 */
package com.oracle.ccs.mobile.android.groups;

import android.content.Context;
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

import com.oracle.ccs.documents.android.AbstractListViewActionModeHandler;
import com.oracle.ccs.documents.android.users.MembershipSettings;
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
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.conversation.adapter.SimpleConversationAdapter;
import com.oracle.ccs.mobile.android.conversation.async.RemoveGroupMemberTask;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.GroupProfileImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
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
import welvatec.common.modules.wall.infos.XWallInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * 
 * Displays information, conversations, and member information for a known group.
 * 
 * Extras: group ID or group wall ID, group name, subgroup flag, initial tab ID, editor source flag.
 */
public final class GroupDetailsActivity extends LiveDataListActivity<WelvatecObject> {

    /**
     * Written only to the log when the intent carries neither ID; the user sees the toast built
     * from a string resource instead.
     */
    private static final String ERROR_MISSING_GROUP_ID = 
            "Both the group ID and the group wall were not specified. " +
            "At least one is required to display the details of a group."; 

    /**
     * Default sort: newest post first. Its arguments are the sort property, the order, the SQL
     * ORDER BY clause for ConversationProvider, the server-side sort field name, the label
     * resource and a flag.
     */
    private static final WelvatecSort CONVERSATION_LAST_POST_DESC = new WelvatecSort(SortProperty.LAST_CHILD_CREATED, SortOrder.DESCENDING,
            ConversationProvider.SQL_SORT_ORDER_DESC_LAST_CHAT, XConversationDetailSortField.CONVERSATION_LAST_POST.name(),
            R.string.sort_dialog_conversation_chat_last_desc, true);

    /**
     * Sorts conversations by their unread message count, highest first, using the same argument
     * layout.
     */
    private static final WelvatecSort CONVERSATION_UNREAD_POSTS_DESC = new WelvatecSort(SortProperty.UNREAD_ITEMS, SortOrder.DESCENDING,
            ConversationProvider.SQL_SORT_ORDER_DESC_UNREAD_CHATS, XConversationDetailSortField.CONVERSATION_N_MESSAGES_UNREAD.name(),
            R.string.sort_dialog_conversation_chat_unread_desc, true);

    /**
     * Sorts by conversation name A to Z. Its final flag is false, unlike the two date and count
     * sorts above.
     */
    private static final WelvatecSort CONVERSATION_NAME_ASC = new WelvatecSort(SortProperty.NAME, SortOrder.ASCENDING,
            ConversationProvider.SQL_SORT_ORDER_ASC_CONVERSATION_NAME, XConversationDetailSortField.CONVERSATION_NAME.name(),
            R.string.sort_dialog_conversation_name_asc, false);

    /**
     * Sorts by conversation name Z to A. It shares the server sort field with the ascending option
     * and differs only in order and SQL clause.
     */
    private static final WelvatecSort CONVERSATION_NAME_DESC = new WelvatecSort(SortProperty.NAME, SortOrder.DESCENDING,
            ConversationProvider.SQL_SORT_ORDER_DESC_CONVERSATION_NAME, XConversationDetailSortField.CONVERSATION_NAME.name(),
            R.string.sort_dialog_conversation_name_desc, false);

    /**
     * Static and shared by every instance of this activity; getSorts returns this same list
     * object, so any change to it shows up on every screen.
     */
    private static final List<WelvatecSort> s_staticSortOptions = new ArrayList<WelvatecSort>(8);
    static {
        // The list is filled once, when the class loads, with the four sorts above.
        s_staticSortOptions.add(CONVERSATION_LAST_POST_DESC);
        s_staticSortOptions.add(CONVERSATION_UNREAD_POSTS_DESC);
        s_staticSortOptions.add(CONVERSATION_NAME_ASC);
        s_staticSortOptions.add(CONVERSATION_NAME_DESC);
    }

    /** The group ID */
    private long m_lGroupId;
    /** The name of the group for the title bar. */
    private String m_sGroupName;
    /** The associated group wall ID */
    private long m_lConversationId;
    /** Whether the group is a subgroup. */
    private boolean m_bIsSubgroup;
    private boolean m_bPaused;
    /** Is this being accessed from the group editor (i.e in modal mode)? */
    private boolean m_bFromEditor;

    /**
     * Comparator for group members.
     */
    private final GroupMemberComparator m_memberComparator = new GroupMemberComparator();
    /**
     * Cached full group object.
     */
    private XGroupInfo m_group = null;
    /**
     * Full details of the group, including GroupManageable, which isActionVisible checks. It stays
     * null until GroupRetrievalTask succeeds, so until then every action is hidden.
     */
    private XGroupDetailsInfo m_groupDetails = null;
    private ImageView m_groupImageView = null;
    private TextView m_groupDescriptionView = null;
    private TextView m_groupMemberCountView = null;
    /**
     * One downloader for each placeholder style; onPostExecute and onActivityResult pick one
     * through WelvatecUtils.isIDCSGroup. Both stay null when the layout has no group info
     * container.
     */
    private GroupProfileImageDownloader m_groupCECProfileImageDownloader = null;
    private GroupProfileImageDownloader m_groupIDCSProfileImageDownloader = null;
    /**
     * Optional header container; when the layout lacks it, the image and description views and
     * both downloaders are never assigned.
     */
    private View m_groupInfoContainerView = null;
    /*
     * assume that we are a member at first
     */
    private boolean m_bIsGroupMember = true;
    /**
     * IDs picked for removal. removeMembers fills it, and SelfRemovalClickListener reads it later,
     * after the user confirms, so it must not change while the dialog is open.
     */
    ArrayList<XObjectID> m_removeIdList = new ArrayList<XObjectID>();

    /**
     * Created on demand by updateList or onFilterChanged; onAsyncTaskResponse finishes it once a
     * removal task reports back.
     */
    AbstractListViewActionModeHandler m_actionModeHandler;

    /**
     * Verbose logging for this screen follows the membership settings switch.
     */
    public static boolean isVerboseLog() {
        return MembershipSettings.isVerboseLog();
    }

    /**
     * Writes only when verbose logging is on, prefixing each message with the groups tag so it can
     * be filtered.
     */
    public static void log(final String msg) {
        if (isVerboseLog()) {
            s_logger.info("[groups]" + msg);
        }
    }

    @Override
    protected boolean isPaginatedList() {
        // The member list loads in pages, and m_startingIndex tracks how many items have been
        // received so far.
        return true;
    }

    @Override
    protected int getSortCacheId() {
        return R.id.osn_sort_id_group_conversations;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        // Uses the group name from the intent or from the server, and falls back to the generic
        // members title when it is empty or null.
        String name = m_sGroupName;
        if (StringUtil.isEmpty(name)) {
            name = getString(R.string.titlebar_group_members);
        }
        return name;
    }

    @Override
    protected ArrayAdapter<WelvatecObject> initializeListAdapter() {
        // No adapter is made here; updateList or onFilterChanged creates one once the group
        // details are known.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts only when online; offline, nothing is fetched at creation time.
        if (m_osnConnectionState == ConnectionState.CONNECTED) {
            fetchData();
        }
    }

    /**
     * Gets the group detail info and updates the UI
     */
    @Override
    protected void fetchData() {
        log("fetchData - get group");
        // The task takes no parameters, so null is passed as its varargs array.
        new GroupRetrievalTask().execute((Void[]) null);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        log("initializeViews");

        // Header views are looked up inside the container so that layouts without the header still
        // work, leaving those fields null.
        m_groupInfoContainerView = findViewById(R.id.group_info_container);
        if (m_groupInfoContainerView != null) {
            m_groupImageView = (ImageView) m_groupInfoContainerView.findViewById(R.id.group_image);
            m_groupDescriptionView = (TextView) m_groupInfoContainerView.findViewById(R.id.group_description);
            m_groupCECProfileImageDownloader = GroupProfileImageDownloader.instanceOf(ImagePlaceholder.GROUP_CEC_PROFILE);
            m_groupIDCSProfileImageDownloader = GroupProfileImageDownloader.instanceOf(ImagePlaceholder.GROUP_IDCS_PROFILE);
        }

        // The member count view is looked up on the whole activity, outside the optional
        // container.
        m_groupMemberCountView = (TextView) findViewById(R.id.group_members_count);
    }

    @Override
    protected void initializeIntentExtras(final Bundle extras) {
        super.initializeIntentExtras(extras);

        // A missing conversation or group ID reads as 0, and this class treats any value of 0 or
        // less as absent.
        m_lConversationId = extras.getLong("osn.intent.conversation.id", 0l);
        m_sGroupName = extras.getString("osn.intent.group.name");
        m_lGroupId = extras.getLong("osn.intent.group.id");
        // The subgroup flag defaults to true. While it is true GROUP_ADD_MEMBER stays hidden, so
        // callers must pass false to allow adding members.
        m_bIsSubgroup = extras.getBoolean("osn.intent.group.is.subgroup", true);
        // The starting tab defaults to members; getInitialFilterId hands this value back to the
        // base class.
        m_iFilterId = extras.getInt("osn.intent.group.tab.id", R.id.osn_tab_group_members);
        m_bFromEditor = extras.getBoolean("osn.intent.src.editor", false);

        // At least one of the two IDs must be positive. With both at 0, a warning is logged, a
        // long toast is posted through the handler so it shows after this call, and the activity
        // finishes.
        if ((m_lConversationId <= 0) && (m_lGroupId <= 0)) {
            s_logger.log(Level.WARNING, ERROR_MISSING_GROUP_ID);
            // Display a Toast with the error and then close.
            ToastyRunnable r = new ToastyRunnable(this, R.string.error_group_detail_id_missing, Toast.LENGTH_LONG);
            m_handler.post(r);
            finish();
        }
    }

    /**
     * Adds the group settings and add member buttons.
     * 
     * @see LiveDataListActivity#addActionBarActions(android.view.Menu)
     */
    @Override
    public void addActionBarActions(final Menu menu) {
        // The base class adds its own actions first; isActionVisible then decides which of all of
        // them appear.
        super.addActionBarActions(menu);

        // Settings is always shown as an action button when visible, while add-member uses the
        // default placement.
        addAction(menu, ActionButton.GROUP_SETTINGS, MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAction(menu, ActionButton.GROUP_ADD_MEMBER);
    }

    @Override
    protected boolean isActionVisible(final ActionButton button) {
        // Opened from the group editor, the screen is read-only: every action is hidden, including
        // those of the base class, because the default branch is never reached.
        if (m_bFromEditor) {
            return false;
        }

        // While the details are missing, nothing shows. onPostExecute calls invalidateOptionsMenu
        // after loading so this check runs again.
        if ((m_groupDetails == null) || (m_group == null)) {
            return false;
        }

        // Most group actions need the group to be enabled and not deleted.
        final boolean bGroupEnabledAndIsNotDeleted = m_group.Enabled && !m_group.Deleted;

        switch (button) {
        // Sort is offered only on the conversations tab; on any other tab this case breaks out and
        // returns false.
        case SORT_BY:
            if (m_iFilterId == R.id.osn_tab_group_conversations) {
                return true;
            }
            break;
        // Settings need an editable, enabled, undeleted group and a current user who is a member.
        case GROUP_SETTINGS:
            if (!m_group.GroupEditable || !bGroupEnabledAndIsNotDeleted) {
                return false;
            }
            return m_bIsGroupMember;
        case GROUP_CREATE_CONVERSATION:
            if (!bGroupEnabledAndIsNotDeleted) {
                return false;
            }
            return m_bIsGroupMember;
        // Offered only to non-members, when the group is enabled, not deleted and manageable.
        case GROUP_ADD_YOURSELF:
            return m_bIsGroupMember ? false : bGroupEnabledAndIsNotDeleted && m_groupDetails.GroupManageable;
        // Adding members needs an enabled, manageable top-level group, a member user, the members
        // tab and an internal group. For example, a manageable subgroup returns false at once.
        case GROUP_ADD_MEMBER:
            if (bGroupEnabledAndIsNotDeleted && m_groupDetails.GroupManageable && m_bIsGroupMember && !m_bIsSubgroup) {
                if (m_iFilterId != R.id.osn_tab_group_members) {
                    return false;
                }
                return m_group.Internal;
            } else {
                return false;
            }
        default:
            return super.isActionVisible(button);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, final ActionButton button) {
        switch (button) {
        case GROUP_SETTINGS:
            // Request code 949 is matched in onActivityResult to read back a changed name or
            // description.
            startActivityForResult(OSNIntentGenerator.buildIntentForGroupSettings(m_lGroupId), 949);
            return true;
        case GROUP_ADD_MEMBER:
            log("member list size=" + m_backingList.size());
            // The array is one longer than the loaded list. Slot 0 holds the group's own ID, then
            // each loaded member follows. Only pages loaded so far are included; with 3 members
            // loaded, the length is 4.
            long[] members = new long[m_backingList.size() + 1];
            members[0] = m_group.ID.toLong();
            int i = 1;
            for (WelvatecObject object : m_backingList) {
                long id = 0;
                // Members that are neither a user nor a group still take a slot, with ID 0.
                if (object.Type == ObjectType.USER) {
                    id = object.UserInfo.ID.toLong();
                } else if (object.Type == ObjectType.GROUP) {
                    id = object.GroupInfo.ID.toLong();
                }
                log("add id=" + id);
                members[i] = id;
                i++;
            }
            // Request code 948 comes back to onActivityResult with the number of members added.
            startActivityForResult(
                    OSNIntentGenerator.buildIntentForGroupMemberManagement(m_lGroupId, m_sGroupName, members),
                    948);
            return true;
        default:
            return super.onOptionsItemSelected(item, button);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When accessibility services are on, focus moves to the main layout so the screen reader
     * starts at the top of the freshly shown list.
     */
    private void forceFocusForAccessibility() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager.isEnabled()) {
            log("accessibility!");
            View main = findViewById(R.id.osn_layout_main);
            if (main != null) {
                log("set focus to main layout");
                // The layout must be made focusable in touch mode before requestFocus can take
                // effect in touch mode; the event then tells the screen reader to announce it.
                main.setFocusable(true);
                main.setFocusableInTouchMode(true);
                main.requestFocus();
                main.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }

        }
    }

    @Override
    protected WelvatecSort getDefaultSort() {
        // Used when nothing is cached under getSortCacheId.
        return CONVERSATION_LAST_POST_DESC;
    }

    @Override
    protected List<WelvatecSort> getSorts() {
        return s_staticSortOptions;
    }

    @Override
    public boolean isFilterable() {
        // The list has no text filter; the tabs come from addFilters instead.
        return false;
    }

    @Override
    public String getNoItemsString() {
        return super.getNoItemsString();
    }

    @Override
    public int getInitialFilterId() {
        return m_iFilterId;
    }

    @Override
    public void addFilters() {
        // Tabs are built from the wall ID and the GROUP type. GroupMembershipAddedMyselfRunnable
        // calls this again after clearing m_filters, so the tabs can change once the user joins.
        addFilters(FilterFactory.getFilters(m_lConversationId, ObjectType.GROUP));
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    @Override
    protected int getLayoutResourceId() {
        // Its views include the optional group_info_container and group_members_count.
        return R.layout.group_detail;
    }

    /**
     * Background task to get the details of a group using the given group ID.
     */
    private class GroupRetrievalTask extends PooledAsyncTask<Void, Void, XGroupDetailsInfo> {

        @Override
        protected XGroupDetailsInfo doInBackground(Void... voids) {

            // Runs off the UI thread, reading the ID fields that initializeIntentExtras set.
            log("doInBackground, groupId=" + m_lGroupId + "conversation Id=" + m_lConversationId);

            // With neither ID available, the result is null, and onPostExecute then stops before
            // touching the UI.
            if ((m_lGroupId <= 0) && (m_lConversationId <= 0)) {
                return null;
            }

            XGroupDetailsInfo groupDetailInfo = null;
            try {
                final XAPI api = Welvatec.getAPI();
                // When only the wall ID is known, the wall is fetched first and the group ID is
                // taken from the wall's member info. This writes m_lGroupId, which later page
                // requests use. An inaccessible wall gives null.
                if ((m_lGroupId <= 0) && (m_lConversationId > 0)) {
                    log("no group, but wall info, so use that");
                    XConversationGetInfo info = api.call(XConversationModule.Server.class).getConversationIfAccessible(
                            XObjectID.valueOf(m_lConversationId));
                    if (info == null) {
                        return null;
                    }

                    XWallInfo wallInfo = (XWallInfo) (info.ConversationInfo);
                    m_lGroupId = wallInfo.WallMemberInfo.ID.toLong();
                }
                log("getGroupDetails!");
                groupDetailInfo = api.call(XGroupModule.Server.class).getGroupDetails(XObjectID.valueOf(m_lGroupId));
                log("set group details call finished");
                // the group settings form reads the group from the local table
                GroupProvider.INSTANCE.insert(getContentResolver(), groupDetailInfo.GroupInfo);
            } catch (Exception e) {
                // If the failure only reflects a change in network status, the connection state is
                // updated and no error is shown; otherwise the error is raised. In both cases the
                // result stays null.
                if (!WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e)) {
                    raiseException(e, R.string.error_group_detail_retrieval);
                }
            }

            return groupDetailInfo;
        }

        @Override
        protected void onPostExecute(XGroupDetailsInfo groupDetail) {

            // The membership check comes before the null check, so a user already known to be a
            // non-member gets the menu and adapter updated even if retrieval failed.
            if (!m_bIsGroupMember) {
                onGroupMembershipRemoved();
            }

            if (groupDetail == null) {
                return;
            }
            // m_group, m_lConversationId and the member adapter are set here on the UI thread.
            setGroup(groupDetail);
            log("groupDetail, name=" + groupDetail.GroupInfo.Name);
            log("groupDetail, description " + groupDetail.GroupInfo.GroupDescription);
            log("groupDetail, editable " + groupDetail.GroupInfo.GroupEditable);
            log("groupDetail, direct members " + groupDetail.GroupInfo.GroupNDirectMembers);
            // m_group and m_groupDetails are now set, so the action visibility rules are checked
            // again.
            invalidateOptionsMenu();
            // A blank server name keeps the name from the intent, so the title never becomes
            // empty.
            if (StringUtil.isNotBlank(m_group.Name)) {
                m_sGroupName = m_group.Name;
                setActionBarTitle(m_sGroupName);
            }

            if ((m_groupDescriptionView != null) && (groupDetail.GroupInfo.GroupDescription != null)) {
                m_groupDescriptionView.setText(groupDetail.GroupInfo.GroupDescription);
            }

            int directMembers = groupDetail.GroupInfo.GroupNDirectMembers;
            // The count is written only when positive; with 0 direct members the view keeps its
            // layout text.
            if ((m_groupMemberCountView != null) && (directMembers > 0)) {
                m_groupMemberCountView.setText(getString(R.string.groups_members_count, directMembers));
            }
            if (m_group != null) {
                // The image key comes from the freshly loaded group, and the downloader fills
                // m_groupImageView in the background.
                final ImageKey key = AvatarImageFacade.getImageKey(m_group);

                if (WelvatecUtils.isIDCSGroup(m_group)){
                    m_groupIDCSProfileImageDownloader.download(key, m_groupImageView);
                }else{
                    m_groupCECProfileImageDownloader.download(key, m_groupImageView);
                }
                
            }
            // Runs last so that the adapter built there receives the new m_groupDetails.
            updateList();
        }

    }

    /**
     * Rebuilds the member list from scratch: it clears the data, sets the selection mode, makes a
     * new member adapter and asks for page one. It does nothing before the group is loaded.
     */
    private void updateList() {
        log("updateList");
        if (m_group == null) {
            return;
        }
        m_backingList.clear();
        if (m_listAdapter != null) {
            m_listAdapter.clear();
        }

        // Selection is reset first, so a non-member or a disabled group never keeps a multi-select
        // mode from an earlier state.
        m_listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        if (m_actionModeHandler == null) {
            m_actionModeHandler = new ItemListActionHandler(this, R.menu.member_list_context_menu);
        }

        // Long-press multi-select for removal is enabled only for members of an enabled, undeleted
        // group.
        if (m_group.Enabled && !m_group.Deleted && m_bIsGroupMember) {
            m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            m_listView.setMultiChoiceModeListener(m_actionModeHandler);
            m_listView.setOnItemLongClickListener(m_actionModeHandler);
        }
        m_listView.setNestedScrollingEnabled(true);

        // The last argument is true here and on the members tab, and false on the
        // containing-groups tab.
        m_listAdapter = new GroupMemberListAdapter(this, this, m_groupDetails, m_backingList, null, true);

        // The counter restarts at 0 because the response handlers raise it once per received item
        // to find the next page's start.
        m_startingIndex.set(0);
        m_listView.invalidate();
        m_listView.setAdapter(m_listAdapter);
        // The progress indicator stays up until the first page's response runnable runs.
        hideListAndDisplayProgress();
        getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
    }

    /**
     * Rebuilds the list for the newly chosen tab. The switch reads m_iFilterId, which the base
     * class call handles, not the id argument directly.
     */
    @Override
    public void onFilterChanged(final int id) {
        super.onFilterChanged(id);
        log("onFilterChanged=" + id);
        if (m_group == null) {
            return;
        }
        m_backingList.clear();
        if (m_listAdapter != null) {
            m_listAdapter.clear();
        }

        m_listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        // Each tab gets its own adapter. An unknown tab is only logged and keeps the previous
        // adapter, which was already cleared.
        switch (m_iFilterId) {
        case R.id.osn_tab_group_conversations:
            m_listAdapter = new SimpleConversationAdapter(this, m_backingList, true);
            break;
        case R.id.osn_tab_group_members:
            // The same removal rules as in updateList apply, but only on the members tab; on other
            // tabs selection stays off.
            if (m_group.Enabled && !m_group.Deleted && m_bIsGroupMember) {
                if (m_actionModeHandler == null) {
                    m_actionModeHandler = new ItemListActionHandler(this, R.menu.member_list_context_menu);
                }
                m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                m_listView.setMultiChoiceModeListener(m_actionModeHandler);
                m_listView.setOnItemLongClickListener(m_actionModeHandler);
            }
            m_listAdapter = new GroupMemberListAdapter(this, this, m_groupDetails, m_backingList, null, true);
            break;
        case R.id.osn_tab_group_containing:
            m_listAdapter = new GroupMemberListAdapter(this, this, m_groupDetails, m_backingList, null, false);
            break;
        default:
            s_logger.log(Level.WARNING, "Unexpected tab ID ''{0}'' when trying to click on tab", m_iFilterId);
            break;
        }

        // Paging restarts at 0 and the first page is requested for the new adapter.
        m_startingIndex.set(0);
        m_listView.invalidate();
        m_listView.setAdapter(m_listAdapter);
        hideListAndDisplayProgress();
        getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen that matches the tapped item's type; other types do nothing.
        WelvatecObject selectedItem;
        log("onItemClick!!!=" + position);

        Intent detailIntent = null;
        selectedItem = m_listAdapter.getItem(position);

        switch (selectedItem.Type) {
        case CONVERSATION_GETINFO:
            detailIntent = OSNIntentGenerator.buildIntentForConversationDetail(selectedItem.ConversationGetInfo.ConversationInfo);
            // The conversation intent may be null, and then nothing is started.
            if (detailIntent != null) {
                startActivity(detailIntent);
            }
            break;
        case USER:
            detailIntent = OSNIntentGenerator.buildIntentForPersonDetail(selectedItem.UserInfo.ID.toLong());
            this.getContext().startActivity(detailIntent);
            break;
        case GROUP:
            log("group");
            XGroupInfo group = selectedItem.GroupInfo;
            // From the editor, another instance of this screen opens with the editor flag set, so
            // it stays read-only too. Otherwise the standard group detail intent is used, which
            // also passes the wall ID.
            if (m_bFromEditor) {
                Intent groupDetails = new Intent(this, GroupDetailsActivity.class);
                groupDetails.putExtra("osn.intent.group.id", group.ID.toLong());
                groupDetails.putExtra("osn.intent.group.name", group.Name);
                groupDetails.putExtra("osn.intent.src.editor", true);
                startActivity(groupDetails);
            } else {
                log("go to group actcivity");
                detailIntent = OSNIntentGenerator.buildIntentForGroupDetail(group.ID.toLong(), group.Name, group.WallID.toLong());
                startActivity(detailIntent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only the first result is read, because createBatchedRequest always sends exactly one
     * package.
     */
    @Override
    protected void handleBatchedResponse(final Object[] results) {
        log("handleBatchedResponse");
        final Object result = results[0];

        if (result instanceof XExceptionInfo) {
            final XExceptionInfo info = (XExceptionInfo) result;
            log("exceptionInfo=" + info.ExceptionClass.toString());
            log("exceptionInfo=" + info.Message);
            // An access-denied error means the user is not a member: the count view shows a
            // warning, membership is turned off, the menu and adapter are updated and the spinner
            // is hidden, while the screen stays open. Any other error is reported and the activity
            // finishes.
            if (info.ExceptionClass.toString().contains("AccessDenied")) {            	
            	m_groupMemberCountView.setText(R.string.group_not_a_member_warning);
            	m_bIsGroupMember = false;
            	onGroupMembershipRemoved();
            	if (m_progressBar != null) {
                    m_progressBar.setVisibility(View.GONE);
            	}
            }else{
            	raiseBatchedError(info, BatchedRequestType.CONVERSATION_MEMBERS);
            	finish();
            }

        } else {
            
            // A successful result is treated as a list of members, and the returned runnable is
            // posted so the UI update runs on the handler's thread.
            final Runnable r = handleGroupMembersResponse((List<XMemberInfo>) result);

            m_handler.post(r);
        }
    }

    private Runnable handleContainingGroupsResponse(List<XGroupInfo> list) {
        boolean bThreadRequiredComputationForLaterExecution = false;

        if (list.size() > 0) {
            for (final XGroupInfo group : list) {
                m_startingIndex.incrementAndGet();
                m_backingList.add(WelvatecObject.wrap(group, ObjectType.GROUP));
            }
            bThreadRequiredComputationForLaterExecution = true;
        }
        return bThreadRequiredComputationForLaterExecution ? m_updateListRunnable : m_noMoreItemsRunnable;
    }

    @Override
    public void hideProgressAndDisplayList() {
        super.hideProgressAndDisplayList();
        log("hideProgressAndDisplayList");
        forceFocusForAccessibility();
    }

    private Runnable handleRelatedConversationsResponse(final XConversationDetailInfo info) {

        boolean bThreadRequiredComputationForLaterExecution = false;
        m_bEndOfDataOnServer = info.EndOfData;
        List<XConversationDetailConversationInfo> conversationList = info.ConversationInfos;
        if ((conversationList != null) && (conversationList.size() > 0)) {
            for (final XConversationDetailConversationInfo innerInfo : conversationList) {
                m_startingIndex.incrementAndGet();
                m_backingList.add(WelvatecObject.wrap(innerInfo.Conversation, ObjectType.CONVERSATION_GETINFO));
            }
            bThreadRequiredComputationForLaterExecution = true;
        }

        return bThreadRequiredComputationForLaterExecution ? m_updateListRunnable : m_noMoreItemsRunnable;
    }

    /**
     * Turns a page of members into list items and returns the runnable that refreshes the list, or
     * the one that marks the end of data when the page was empty.
     */
    private Runnable handleGroupMembersResponse(List<XMemberInfo> memberList) {

        log("group members=" + memberList.size());
        // A page smaller than NUM_ITEMS marks the end of the server data, so no further page is
        // requested.
        if (memberList.size() < NUM_ITEMS) {
            m_bEndOfDataOnServer = true;
        }
        boolean bThreadRequiredComputationForLaterExecution = false;

        if (memberList.size() > 0) {
            for (final XObjectInfo member : memberList) {
                log("group member class=" + member.getClass().getName());
                WelvatecObject object;
                // Group members are wrapped as GROUP and every other member as USER, which decides
                // the detail screen onItemClick opens.
                if (member instanceof XGroupInfo) {
                    object = WelvatecObject.wrap(member, ObjectType.GROUP);
                } else {
                    object = WelvatecObject.wrap(member, ObjectType.USER);
                }

                // Each item moves the next page's start forward by one. After a first page of 20
                // items, the next request starts at index 20.
                m_startingIndex.incrementAndGet();
                m_backingList.add(object);
            }
            bThreadRequiredComputationForLaterExecution = true;
        }
        if (bThreadRequiredComputationForLaterExecution){
        	log("update List runnable");
        	return m_updateListRunnable;
        }else{
        	return m_noMoreItemsRunnable;
        }
    }

    @Override
    protected List<XAPIPackage> createBatchedRequest(final int startIndex, final int count) {
        // Builds one package asking for a page of members, starting at startIndex and holding at
        // most count entries, for m_lGroupId. That ID may have been filled in from the wall by
        // GroupRetrievalTask.
        final XAPIPackage pkg = new XAPIPackage();
      
        log("getGroupMemebersPaged!");
        pkg.stuff(XGroupModule.Server.class).getGroupMembersPaged(XObjectID.valueOf(m_lGroupId), startIndex, count);
        return Collections.singletonList(pkg);
    }

    @Override
    protected void getListItemsAsynchronously(final int startIndex, final int count) {
        // Online, the base class is told a request is under way and the batch is queued. Offline,
        // only the first page shows the empty text, and later pages are skipped without notice.
        if (m_osnConnectionState == ConnectionState.CONNECTED) {
            log("getListItemsAsynch");
            super.getListItemsAsynchronously(startIndex, count);
            final List<XAPIPackage> packages = createBatchedRequest(startIndex, count);
            queueVolleyRequest(packages);
        } else if (startIndex == 0) {
            hideAllAndDisplayNoItemsText();
        }
    }

    @Override
    public void onGroupCRUD(IActivityCallback.ActivityChangeType changeType, final XGroupInfo info) {
        // Ignores events that arrive before the group loads or that concern another group. A
        // deletion closes the screen; any other change replaces m_group and the wall ID but leaves
        // the header and m_groupDetails as they are.
        super.onGroupCRUD(changeType, info);
        log("onGroupCRUD!!!");
        if (m_group == null) {
            return;
        }
        if (!m_group.ID.equals(info.ID)) {
            return;
        }
        if (changeType == IActivityCallback.ActivityChangeType.DELETED) {
            finish();
        } else {
            setGroup(info);
        }
    }

    @Override
    public void onAllChatsMarkedRead(final XObjectID groupId) {
        super.onAllChatsMarkedRead(groupId);

        if (m_iFilterId != R.id.osn_tab_group_conversations) {
            return;
        }

        // The first conversation whose ID equals the given ID gets its unread count set to 0, then
        // the adapter is redrawn and the loop stops.
        for (WelvatecObject conversation : m_backingList) {
            if ((conversation.ConversationGetInfo != null)
                    && (conversation.ConversationGetInfo.ConversationInfo.ID.toLong() == groupId.toLong())) {
                if (conversation.ConversationGetInfo.ReadInfo != null) {
                    conversation.ConversationGetInfo.ReadInfo.NUnread = 0;
                }
                // now that the model is changed, update the UI to match
                m_handler.post(new BaseAdapterRunnable(m_listAdapter));
                break;
            }
        }
    }

    @Override
    public void onGroupMembersChanged(final XGroupInfo group, final List<XMemberInfo> added, final List<XMemberInfo> removed) {
        log("onGroupMembersChanged!=" + ((added != null) ? added.size() : 0));
        if ((m_group == null) || !m_group.ID.equals(group.ID)) {
            return;
        }
        
        //check if client is now a group member
        boolean bShouldUpdateList = false;
        // If the current user is among the added members, the user has joined, so membership is
        // set and the tabs are rebuilt. Otherwise the member list is reloaded from index 0. Both
        // run through the handler.
        if (added != null) {
            for (XMemberInfo member : added) {
                if (member.ID.toLong() == Welvatec.getUserId()) {
                    bShouldUpdateList = true;
                    break;
                }
            }
        }
        if (bShouldUpdateList) {
            m_handler.post(new GroupMembershipAddedMyselfRunnable());
        } else {
        	m_handler.post(new GroupMembershipChangedRunnable());
        }
    }

    @Override
    public void onAsyncTaskResponse(int callbackId, Bundle bundle) {
        // When a removal task reports back, selection mode ends because the positions it held no
        // longer match the list.
        if (callbackId == R.id.osn_callback_id_asynctask_remove_members) {
            // deactivate the multi-select mode because the member list was changed
            if (m_actionModeHandler != null) {
                m_actionModeHandler.finish();
            }
        } else {
            // the super class handles other cases
            super.onAsyncTaskResponse(callbackId, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("groupActivity:onActivityResult, code =" + resultCode);
        // Settings result: on OK with extras, a non-blank new name rebuilds the action bar, and a
        // non-blank description replaces the header text. Blank values are ignored.
        if (requestCode == 949) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            String name = extras.getString("osn.intent.group.name");
            if (StringUtil.isNotBlank(name)) {
                log("new name=" + name);
                m_sGroupName = name;
                initializeActionBar();
            }
            String description = extras.getString("osn.intent.group.description");
            if (StringUtil.isNotBlank(description)) {
                log("new description=" + description);
                m_groupDescriptionView.setText(description);
            }
            // The image is downloaded again using the key of the group already held here, since
            // the settings screen may have changed the picture.
            if (m_group != null) {
                final ImageKey key = AvatarImageFacade.getImageKey(m_group);
                if (WelvatecUtils.isIDCSGroup(m_group)){
                    m_groupIDCSProfileImageDownloader.download(key, m_groupImageView);
                }else{
                    m_groupCECProfileImageDownloader.download(key, m_groupImageView);
                }
            }
        } else if (requestCode == 948) {
            log("group members results");
            int addedMemberSize = 0;
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    addedMemberSize = extras.getInt("osn.intent.conversation.member.added.size");
                    
                    log("addedMemberSize=" + addedMemberSize);
                    if (addedMemberSize > 0) {
                        Toast.makeText(this, getString(R.string.conversation_members_adding_size, addedMemberSize),
                                Toast.LENGTH_SHORT).show();
                        onGroupMembershipChanged();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStarChanged(XTagableInfo info, ObjectType parentType, boolean bStarred) {
        // Star changes can alter how rows look, so the adapter is redrawn through the handler.
        super.onStarChanged(info, parentType, bStarred);
        m_handler.post(new BaseAdapterRunnable(m_listAdapter));
    }

    /**
     * Removes members selected from the UI. If the member to be removed is the client (auth), shows warning Alert
     * Dialog.
     */
    private void removeMembers() {
        // The current user's ID, compared against the selection to spot a self-removal.
        XObjectID authID = Welvatec.getUser().ID;
        // convert set of indexes to set of ids
        SparseBooleanArray checkedItems = m_listView.getCheckedItemPositions();
        // Cleared so that IDs from an earlier selection do not carry over into this removal.
        m_removeIdList.clear();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i) == true) {
                WelvatecObject member = (WelvatecObject) m_listView.getItemAtPosition(checkedItems.keyAt(i));
                // Users supply UserInfo; every other type is treated as a group and supplies
                // GroupInfo.
                XMemberInfo info = (member.Type == ObjectType.USER) ? member.UserInfo : member.GroupInfo;
                m_removeIdList.add(info.ID);
            }
        }
        // pop up warning dialog if auth user is among ids to be deleted
        if (m_removeIdList.contains(authID)) {
            SelfRemovalClickListener clickListener = new SelfRemovalClickListener();
            String message = getString(R.string.group_delete_group_self_dialog_message, m_sGroupName);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.remove_confirmation_dialog_title)
                    .setMessage(message).setPositiveButton(R.string.button_yes, clickListener)
                    .setNegativeButton(R.string.button_no, clickListener);
            builder.show();
        } else {
            // remove the members
            final XObjectID objectId = XObjectID.valueOf(m_lGroupId);
            final RemoveGroupMemberTask task = new RemoveGroupMemberTask(this, objectId, m_removeIdList);
            task.execute();
        }
    }

    private void onGroupMembershipChanged() {
        // Only the menu and the current member adapter are refreshed; the data is not loaded
        // again.
        invalidateOptionsMenu();
        if (m_listAdapter != null && m_listAdapter instanceof GroupMemberListAdapter) {
            GroupMemberListAdapter adapter = (GroupMemberListAdapter) m_listAdapter;
            adapter.notifyDataSetChanged();
        }
        
    }

    private void onGroupMembershipRemoved() {
        invalidateOptionsMenu();
        if (m_listAdapter != null && m_listAdapter instanceof GroupMemberListAdapter) {
            GroupMemberListAdapter adapter = (GroupMemberListAdapter) m_listAdapter;
            // The adapter is told the user is no longer a member before it redraws.
            adapter.setGroupMember(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the details, passes them to a member adapter if one exists, then stores the group
     * itself. With null details, m_groupDetails becomes null while m_group keeps its old value.
     */
    private void setGroup(final XGroupDetailsInfo detailInfo) {
        log("set group details!");
        this.m_groupDetails = detailInfo;
        if (m_groupDetails == null) {
            return;
        }
        if (m_listAdapter != null && m_listAdapter instanceof GroupMemberListAdapter) {
            GroupMemberListAdapter adapter = (GroupMemberListAdapter) m_listAdapter;
            log("set group in member adapter");
            adapter.setGroup(detailInfo);
        }
        log("set group!");
        setGroup(detailInfo.GroupInfo);
    }

    private void setGroup(final XGroupInfo info) {
        m_group = info;
        // The wall ID is always taken from the group, replacing the value from the intent.
        m_lConversationId = info.WallID.toLong();
    }

    /**
     * Handles the contextual action bar during multi-select on the members tab; its only action is
     * removing the checked members.
     */
    private final class ItemListActionHandler extends AbstractListViewActionModeHandler {

        ItemListActionHandler(final BaseActivity activity, final int iMenuResourceId) {
            super(activity, iMenuResourceId);
        }

        @Override
        protected AbsListView getListView() {
            return m_listView;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // Remove is the only handled item. Any other ID is logged, and the click is still
            // reported as consumed.
            switch (item.getItemId()) {
            case R.id.osn_actionbar_id_person_remove:
                removeMembers();
                break;
            default:
                // Log that the event occurred despite the fact the activity does not know what to do with the click.
                s_logger
                        .log(
                                Level.WARNING,
                                "[UI] The account list ActionBar received a click event for {0} that it could not handle",
                                item.getItemId());
                break;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns true so the contextual menu is always treated as updated when the mode is
            // prepared.
            return true;
        }
    }

    /**
     * Posted when the current user has joined the group. It turns membership on, updates the menu
     * and rebuilds the tabs, which may now include member-only tabs.
     */
    private final class GroupMembershipAddedMyselfRunnable implements Runnable {

        @Override
        public void run() {
            m_bIsGroupMember = true;
            invalidateOptionsMenu();
            m_filters.clear();
            addFilters();
        }
    }

    /**
     * Posted for any other membership change. It clears the loaded items and fetches the first
     * page again.
     */
    private final class GroupMembershipChangedRunnable implements Runnable {

        @Override
        public void run() {
            m_startingIndex.set(0);
            m_backingList.clear();
            getListItemsAsynchronously(0, NUM_ITEMS);
        }
    }

    /**
     * Confirms removing oneself from the group. Only the positive button starts the removal, using
     * the IDs saved in m_removeIdList, and the dialog is cancelled in either case.
     */
    private final class SelfRemovalClickListener implements android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int iWhichButton) {
            // if yes was clicked, remove the selected members
            if (iWhichButton == DialogInterface.BUTTON_POSITIVE) {
                final XObjectID returnId = XObjectID.valueOf(m_lGroupId);
                final RemoveGroupMemberTask task = new RemoveGroupMemberTask(GroupDetailsActivity.this, returnId, m_removeIdList);
                task.execute();
            }
            dialog.cancel();
        }
    };

}

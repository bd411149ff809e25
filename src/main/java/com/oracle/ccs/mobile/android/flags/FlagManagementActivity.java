/*
 * Shows the members of a conversation so the user can assign or clear follow-up flags on one chat,
 * with flagged members listed first and unflagged members after them.
 * FlagAssignmentUserRetrievalTask loads the chat's flags and one page of members in a single
 * batched call, and builds rows into m_cachedRows and m_mapRowsInMemory; the current user gets a
 * separate pinned row. Typing in the search bar runs a delayed autocomplete search, and the list
 * adapter is swapped over to m_searchRows until the search is cleared. Flag events for this chat
 * move rows between the two sections in place. The bulk "flag everyone else" and "clear all"
 * actions go through confirmation dialogs and async tasks, and their results arrive back in
 * onAsyncTaskResponse.
 */
package com.oracle.ccs.mobile.android.flags;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.FlagActionType;
import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.flags.async.ClearFlagTask;
import com.oracle.ccs.mobile.android.flags.async.CountUnflaggedMembersTask;
import com.oracle.ccs.mobile.android.flags.async.FlagEveryoneElseTask;
import com.oracle.ccs.mobile.android.flags.async.FlagMembersTask;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.searchbar.ISearchBarSupport;
import com.oracle.ccs.mobile.android.ui.searchbar.SearchBar;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationUsersRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationMemberSortField;
import welvatec.common.modules.conversation.enums.XConversationMemberType;
import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.conversation.infos.XConversationMembersFilterInfo;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.member.XMemberModule;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Keeps the superclass's backing list of member infos for paging, but displays FlagAssignmentRow
 * objects through its own adapters; the row state lives in the maps and lists declared below.
 */
public final class FlagManagementActivity extends LiveDataListActivity<XConversationMemberInfo> implements IAsyncTaskCallback, ISearchBarSupport
{
	/**
	 * MessageFormat pattern used when the autocomplete search fails: {0} is the conversation ID
	 * and {1} the chat ID, and each doubled single quote prints as one literal quote around the
	 * value.
	 */
	private static final String AUTOCOMPLETE_USERS_ERROR = "Unable to search for users to flag in conversation with ID ''{0}'' for chat with ID ''{1}''.";

	/**
	 * Prefix put in front of warning log messages; it is concatenated with no separator after it.
	 */
	static final String TAG = "[flags]";

	/**
	 * Size above which a bulk flag or clear closes the screen once its task responds; for example
	 * 51 affected users closes it, while 50 keeps it open and resets the count.
	 */
	private static final int CLOSE_THRESHOLD = 50;

	/**
	 * Maximum number of users asked for in one autocomplete search, and the initial capacity of
	 * m_searchRows.
	 */
	private static final int AUTOCOMPLETE_PAGE_SIZE = 10;

	/**
	 * Initial capacity for the row collections; m_changedRows starts at half of it, 32.
	 */
	private static final int COLLECTION_SIZE = 64;

	/*
	 * Conversation ID for which to flag all members
	 */
	private long m_lConversationId = 0l;
	/**
	 * Chat whose flags are managed, read from the intent extras; it is used to load the chat and
	 * to ignore flag events that belong to other chats.
	 */
	private long m_lChatId = 0l;

	/*
	 * Chat info retrieved from the initial request
	 */
	private XChatInfo m_chat = null;

	/*
	 * Dialog used to display for long-running operations
	 */
	private ProgressDialog m_progressDialog = null;

	/**
	 * Package-private; AutoCompleteUserSearchTask reads its query from doInBackground.
	 */
	SearchBar m_searchbar = null;

	/**
	 * Layout the SearchBar is bound to, found in initializeSearchBar.
	 */
	private View m_searchbarLayout = null;

	/*
	 * Map of current flags keyed by assignee. Entries are added as flags are added and removed as flags are cleared.
	 */
	private final Map<XObjectID, XFollowupInfo> m_flaggedUsers = new HashMap<XObjectID, XFollowupInfo>(COLLECTION_SIZE);

	/*
	 * Adapter that will display the member list to assign flags
	 */
	private FlagManagementListAdapter m_realListAdapter = null;

	/*
	 * Row for the current user that will not scroll off the top of the list
	 */
	private final FlagAssignmentRow m_myRow = new FlagAssignmentRow();

	/*
	 * Persistent list with my row user info in it.
	 */
	private List<FlagAssignmentRow> m_currentUserList;

	/*
	 * ListView with current user info in it.
	 */
	private ListView m_currentUserListView;

	/*
	 * Adapter that will display current user info
	 */
	private FlagManagementListAdapter m_currentUserListAdapter;

	/**
	 * Flag type for the "everyone else" action. onFlagEveryoneElse sets it before the
	 * confirmation, and asynchronouslyFlagMembers reads it later, so the last submenu choice is
	 * the one applied.
	 */
	private FlagType m_flagEveryoneElseType = FlagType.FYI;

	/*
	 * List of rows that contain user information as well as any existing followup information that currently exists
	 * between users and the chat.
	 */
	private final List<FlagAssignmentRow> m_cachedRows = new ArrayList<FlagAssignmentRow>(COLLECTION_SIZE);

	/*
	 * Map of rows displayed where the rows are put in when they're retrieved.
	 * This is mainly used for checking if a row already exists for a user
	 */
	private final Map<XObjectID, FlagAssignmentRow> m_mapRowsInMemory = new HashMap<XObjectID, FlagAssignmentRow>(COLLECTION_SIZE);

	/*
	 * List of rows used in conjunction with the AutoComplete API searches
	 */
	private final List<FlagAssignmentRow> m_searchRows = new ArrayList<FlagAssignmentRow>(AUTOCOMPLETE_PAGE_SIZE);

	/*
	 * Rows whose flag assignment was changed in this session, keyed by user
	 */
	private final Map<XObjectID, FlagAssignmentRow> m_changedRows = new HashMap<XObjectID, FlagAssignmentRow>(COLLECTION_SIZE / 2);

	/**
	 * One shared instance, so that removeCallbacks can cancel a pending delayed search before a
	 * new one is posted.
	 */
	private final Runnable m_executeSearchRunnable = new ExecuteSearchRunnable();

	/**
	 * True while autocomplete results are displayed; isPaginatedList returns its negation, so
	 * paging stops during a search.
	 */
	private boolean m_bDisplayingSearchResults = false;

	/**
	 * Number of users affected by the last confirmed bulk flag or clear; onAsyncTaskResponse
	 * compares it with CLOSE_THRESHOLD.
	 */
	private int m_flaggedUserCount;

	/**
	 * Adds a submenu with one entry per flag type (FYI, reply, urgent) plus the clear-all action.
	 * Clicks on the submenu entries are matched by item ID in the PLACEHOLDER_NONE branch of
	 * onOptionsItemSelected.
	 */
	@Override
	protected void addActionBarActions(final Menu menu)
	{
		super.addActionBarActions(menu);
		final SubMenu flagMenu = menu.addSubMenu(Menu.NONE, ActionButton.FLAGS_EVERYONE_ELSE.getId(), Menu.NONE,
				getText(ActionButton.FLAGS_EVERYONE_ELSE.getContentResourceId()));
		flagMenu.add(Menu.NONE, R.id.osn_menu_flags_management_fyi, Menu.NONE, getText(R.string.flag_management_fyi));
		flagMenu.add(Menu.NONE, R.id.osn_menu_flags_management_reply, Menu.NONE, getText(R.string.flag_management_reply));
		flagMenu.add(Menu.NONE, R.id.osn_menu_flags_management_urgent, Menu.NONE, getText(R.string.flag_management_urgent));
		addAction(menu, ActionButton.FLAGS_CLEAR_ALL);
	}

	@Override
	public void onAsyncTaskError(final int asyncTaskId, final ResultType result, final Bundle bundle, final Exception error, final int errorCode)
	{
		// Dismisses the progress dialog before delegating, so a failed save does not leave the
		// blocking dialog on screen.
		s_logger.warning(TAG + "FlagManagementActivity task error=" + error);
		clearProgressDialog();
		super.onAsyncTaskError(asyncTaskId, result, bundle, error, errorCode);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onAsyncTaskResponse(final int asyncTaskId, final Bundle bundle)
	{
		// Every response ends the progress dialog first, whichever task it comes from.
		clearProgressDialog();

		switch (asyncTaskId) {
			case R.id.osn_callback_id_asynctask_flag_members:
				break;
			case R.id.osn_callback_id_asynctask_count_unflagged_members:
				// The count task returns the unflagged member IDs under this bundle key;
				// showFlagEveryoneElseDialog handles a null or empty list by showing a warning.
				showFlagEveryoneElseDialog((List<XObjectID>) bundle.getSerializable("osn.intent.async.unflagged.member.ids"));
				break;
			case R.id.osn_callback_id_asynctask_flag_members_all:
			case R.id.osn_callback_id_asynctask_flag_members_clear:
				clearProgressDialog();
				// After a bulk flag or clear, a large change closes the screen rather than
				// refreshing it; for example, clearing 60 flags finishes the activity, while
				// clearing 5 keeps it open and resets the count to 0.
				if (m_flaggedUserCount > CLOSE_THRESHOLD) {
					finish();
				}
				else {
					m_flaggedUserCount = 0;
				}
				break;
			default:
				super.onAsyncTaskResponse(asyncTaskId, bundle);
				break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getActionBarTitleResourceId()
	{
		return R.string.titlebar_flag_manage;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.flags_assign;
	}

	@Override
	protected int getNoMoreDataStringResourceId()
	{
		return R.string.no_items_flags_conversation_members;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void getListItemsAsynchronously(final int iStartIndex, final int iSize)
	{
		// The superclass call runs first, then the retrieval task fetches members from iStartIndex
		// for iSize entries, and the chat as well on the first call.
		super.getListItemsAsynchronously(iStartIndex, iSize);

		new FlagAssignmentUserRetrievalTask(iStartIndex, iSize).execute();
	}

	@Override
	protected void initializeIntentExtras(final Bundle extras)
	{
		super.initializeIntentExtras(extras);

		// Bundle.getLong gives 0 for a missing key, so both IDs are 0 when the extras lack them.
		m_lChatId = extras.getLong("osn.intent.chat.id");
		m_lConversationId = extras.getLong("osn.intent.conversation.id");
	}

	@Override
	protected void initializeList()
	{
		super.initializeList();

		// Replaces the adapter on m_listView, so the visible rows come from m_cachedRows and their
		// session changes in m_changedRows rather than from the backing list.
		m_realListAdapter = new FlagManagementListAdapter(this, m_cachedRows, m_changedRows);
		m_listView.setAdapter(m_realListAdapter);
	}

	@Override
	protected ArrayAdapter<XConversationMemberInfo> initializeListAdapter()
	{
		// Plain adapter over the backing list; the rows are displayed through m_realListAdapter
		return new ArrayAdapter<XConversationMemberInfo>(this, 0, m_backingList);
	}

	@Override
	protected boolean isActionVisible(final ActionButton action)
	{
		switch (action) {
			// Both bulk actions are always shown on this screen.
			case FLAGS_EVERYONE_ELSE:
			case FLAGS_CLEAR_ALL:
				return true;
			default:
				return super.isActionVisible(action);
		}
	}

	@Override
	protected boolean isEditor()
	{
		return true;
	}

	@Override
	protected boolean isItemClickEnabled()
	{
		// Rows handle flag selection themselves, so clicks on list items are turned off.
		return false;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Do nothing here since the flag assignment for each list item is handled on the fly
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Order matters: the pinned row and its adapter must exist before the first page loads,
		// because the retrieval task writes to m_currentUserList and refreshes
		// m_currentUserListAdapter.
		initializeSearchBar();
		displayCurrentUserRow();
		hideListAndDisplayProgress();
		getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item, final ActionButton menu)
	{
		switch (menu) {
			// Submenu entries arrive with PLACEHOLDER_NONE. Each one records its flag type and
			// opens the confirmation, and then still falls through to the superclass.
			case PLACEHOLDER_NONE:
				switch (item.getItemId()) {
					case R.id.osn_menu_flags_management_fyi:
						onFlagEveryoneElse(FlagType.FYI);
						return super.onOptionsItemSelected(item, menu);
					case R.id.osn_menu_flags_management_reply:
						onFlagEveryoneElse(FlagType.PLEASE_REPLY);
						return super.onOptionsItemSelected(item, menu);
					case R.id.osn_menu_flags_management_urgent:
						onFlagEveryoneElse(FlagType.URGENT);
						return super.onOptionsItemSelected(item, menu);
					default:
						return super.onOptionsItemSelected(item, menu);
				}
			case FLAGS_EVERYONE_ELSE:
				// Don't allow the everyone else button to continue processing as we handle clicks
				// on the sub-menu items instead
				return true;
			case FLAGS_CLEAR_ALL:
				// The same listener handles both buttons; only the positive button starts the
				// clear.
				final ClearFlagsDialogListener dialogListener = new ClearFlagsDialogListener();
				new AlertDialog.Builder(this).setTitle(R.string.flag_management_dialog_title_confirmation).setMessage(R.string.flag_management_clear_all_dialog)
						.setPositiveButton(R.string.button_yes, dialogListener).setNegativeButton(R.string.button_no, dialogListener).show();
				return true;
			default:
				return super.onOptionsItemSelected(item, menu);
		}
	}

	@Override
	public void onSearchBarClear()
	{
		// Cancels any delayed search still waiting, so results cannot replace the full list after
		// the search has been cleared.
		m_handler.removeCallbacks(m_executeSearchRunnable);

		// Points the list back at the cached member rows; any flag changes made during the search
		// are kept in m_changedRows, which is shared with the new adapter.
		m_realListAdapter = new FlagManagementListAdapter(this, m_cachedRows, m_changedRows);
		m_listView.setAdapter(m_realListAdapter);

		m_realListAdapter.notifyDataSetChanged();

		// Uses the same lock as AutoCompleteUserSearchTask, which fills this list on its
		// background thread.
		synchronized (m_searchRows) {
			m_searchRows.clear();
		}

		m_bDisplayingSearchResults = false;
	}

	@Override
	public void onSearchBarExecuteSearch()
	{
		// The flag is set before the task starts, so pagination is already off by the time the
		// search results arrive.
		m_bDisplayingSearchResults = true;
		new AutoCompleteUserSearchTask().execute();
	}

	@Override
	public void onSearchBarHideSoftKeyboard(final View v)
	{
		hideSoftKeyboard(v);
	}

	@Override
	public void onSearchQueryChanged()
	{
		// Execute the search after a short delay
		m_handler.removeCallbacks(m_executeSearchRunnable);
		m_handler.postDelayed(m_executeSearchRunnable, 800);
	}

	@Override
	public void onFlagChanged(final FlagEvent flagEvent)
	{
		super.onFlagChanged(flagEvent);
		// Events for other chats are ignored; after that, any event type other than OPENED is
		// treated as a flag being closed.
		if (flagEvent.ChatId.toLong() != m_lChatId) {
			return;
		}

		if (flagEvent.EventType == FlagActionType.OPENED) {
			handleFlagCallBackForOpen(flagEvent);
		}
		else {
			handleFlagCallBackForClosed(flagEvent);
		}
	}

	/**
	 * Records the flag in m_flaggedUsers and inserts the row after every flagged row whose
	 * assignee name sorts before it, ignoring case. The scan stops at the first unflagged row, so
	 * flagged rows stay ahead of the unflagged section. For example, with [Adam, Carl flagged; Bob
	 * unflagged], "Bea" goes in at index 1 and "Dave" at index 2, just before Bob.
	 */
	private void addFlaggedRow(final FlagAssignmentRow row)
	{
		m_flaggedUsers.put(row.OriginalFlag.AssigneeID, row.OriginalFlag);
		// add row in desired order for cachedRows
		int newRowIndex = 0;
		if (!m_cachedRows.isEmpty()) {
			FlagAssignmentRow cachedRow = m_cachedRows.get(0);
			while (cachedRow != null && cachedRow.OriginalFlag != null
					&& cachedRow.OriginalFlag.AssigneeName.compareToIgnoreCase(row.OriginalFlag.AssigneeName) < 0) {
				newRowIndex++;
				if (newRowIndex < m_cachedRows.size()) {
					cachedRow = m_cachedRows.get(newRowIndex);
				}
				else {
					cachedRow = null;
					break;
				}
			}
		}
		m_cachedRows.add(newRowIndex, row);
	}

	/**
	 * Skips every flagged row, then every unflagged row whose display name sorts before the new
	 * one, ignoring case; for example, "Cy" after [Ann flagged; Bo, Dee unflagged] goes in at
	 * index 2. An equal name is inserted before the existing one.
	 */
	private void addUnflaggedRow(final FlagAssignmentRow row)
	{
		// add row in desired order for cachedRows
		int newRowIndex = 0;
		if (!m_cachedRows.isEmpty()) {
			FlagAssignmentRow cachedRow = m_cachedRows.get(0);
			while (cachedRow != null && (cachedRow.OriginalFlag != null || cachedRow.Member.MemberInfo.DisplayName.compareToIgnoreCase(row.Member.MemberInfo.DisplayName) < 0)) {
				newRowIndex++;
				if (newRowIndex < m_cachedRows.size()) {
					cachedRow = m_cachedRows.get(newRowIndex);
				}
				else {
					cachedRow = null;
				}
			}
		}
		m_cachedRows.add(newRowIndex, row);
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it shows a non-cancelable, indeterminate
	 * progress dialog and sends the IDs as an array with the chosen flag type; m_chat must already
	 * be loaded.
	 */
	private void asynchronouslyFlagMembers(final List<XObjectID> unflaggedMembers)
	{
		if (unflaggedMembers == null || unflaggedMembers.size() == 0) {
			return;
		}

		m_progressDialog = ProgressDialog.show(FlagManagementActivity.this, null, getString(R.string.flag_management_save_progress_message), true, false);

		final XObjectID[] members = unflaggedMembers.toArray(new XObjectID[unflaggedMembers.size()]);
		new FlagEveryoneElseTask(this, m_chat.ID, m_flagEveryoneElseType).execute(members);
	}

	/**
	 * Appends without sorting, which relies on pages arriving from the server already sorted by
	 * display name; the map lets later events and searches find the row by assignee.
	 */
	private void cacheRowInMemory(final FlagAssignmentRow newRow)
	{
		m_cachedRows.add(newRow);
		m_mapRowsInMemory.put(newRow.getAssigneeId(), newRow);
	}

	/**
	 * Used for event-driven changes: the row is indexed first, then inserted in sorted position,
	 * and then the section headers are recomputed, because an insertion can change which row opens
	 * each section.
	 */
	private void cacheRowInMemoryInOrder(final FlagAssignmentRow newRow)
	{
		// adding row in memory to search if already existing
		m_mapRowsInMemory.put(newRow.getAssigneeId(), newRow);
		if (newRow.OriginalFlag != null) {
			addFlaggedRow(newRow);
		}
		else {
			addUnflaggedRow(newRow);
		}
		fixSectionHeadersInCachedRows();
	}

	/**
	 * Can be called repeatedly; after the first call the field is null and later calls do nothing.
	 */
	private void clearProgressDialog()
	{
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	/**
	 * Removes the row from the flag map (when it carries a flag), the list and the ID map; its
	 * entry in m_changedRows, if any, is left alone.
	 */
	private void clearRowFromMemory(final FlagAssignmentRow row)
	{
		// Clearing the user out of our memory so we can re-add them later
		if (row.OriginalFlag != null) {
			m_flaggedUsers.remove(row.OriginalFlag.AssigneeID);
		}
		m_cachedRows.remove(row);
		m_mapRowsInMemory.remove(row.getAssigneeId());
	}

	/**
	 * Builds the pinned row for the signed-in user by wrapping the user info as the member info of
	 * a new conversation member. The row gets its own list view and adapter, with flags different
	 * from the main list adapter's.
	 */
	private void displayCurrentUserRow()
	{
		final XUserInfo currentUser = Welvatec.getUser();
		final XConversationMemberInfo convMemberInfo = new XConversationMemberInfo();
		convMemberInfo.MemberInfo = currentUser;
		m_myRow.Member = convMemberInfo;
		m_myRow.RowType = FlagRowType.YOURS;

		m_currentUserList = new ArrayList<FlagAssignmentRow>(1);
		m_currentUserList.add(m_myRow);
		m_currentUserListView = (ListView) findViewById(R.id.list_my_row);
		m_currentUserListAdapter = new FlagManagementListAdapter(this, m_currentUserList, m_changedRows, false, true);
		m_currentUserListView.setAdapter(m_currentUserListAdapter);

	}

	/**
	 * Gives the first row of each section its header type and marks the rest NORMAL. For example,
	 * [flagged A, flagged B, unflagged C] becomes FLAGGED_SECTION, NORMAL, NOT_FLAGGED_SECTION.
	 */
	private void fixSectionHeadersInCachedRows()
	{
		// fix flagged or unflagged section headers
		boolean unFlaggedSectionHeaderAdded = false;
		boolean flaggedSectionHeaderAdded = false;
		for (int i = 0; i < m_cachedRows.size(); i++) {
			final FlagAssignmentRow cachedRow = m_cachedRows.get(i);
			if (i == 0) {
				if (cachedRow.OriginalFlag == null) {
					cachedRow.RowType = FlagRowType.NOT_FLAGGED_SECTION;
					unFlaggedSectionHeaderAdded = true;
				}
				else {
					cachedRow.RowType = FlagRowType.FLAGGED_SECTION;
				}
				flaggedSectionHeaderAdded = true;
			}
			else {
				if (cachedRow.OriginalFlag == null) {
					if (!unFlaggedSectionHeaderAdded) {
						cachedRow.RowType = FlagRowType.NOT_FLAGGED_SECTION;
						unFlaggedSectionHeaderAdded = true;
					}
					else {
						cachedRow.RowType = FlagRowType.NORMAL;
					}
				}
				else {
					if (!flaggedSectionHeaderAdded) {
						cachedRow.RowType = FlagRowType.FLAGGED_SECTION;
						flaggedSectionHeaderAdded = true;
					}
					else {
						cachedRow.RowType = FlagRowType.NORMAL;
					}
				}
			}
		}
	}

	/**
	 * Resolves the assigner's name from the current user or from a cached row; the result is null
	 * when the assigner has no row in memory.
	 */
	private String getAssignerName(final XObjectID assignerID)
	{
		if (assignerID.toLong() == Welvatec.getUserId()) {
			return Welvatec.getUser().Name;
		}
		final FlagAssignmentRow assignerRow = m_mapRowsInMemory.get(assignerID);
		if (assignerRow != null) {
			return assignerRow.getRowUserDisplayName();
		}
		return null;
	}

	/**
	 * Prefers a row changed this session, then a cached row; otherwise it builds an enabled,
	 * undeleted member from the autocomplete result, which is not added to any cache.
	 */
	private FlagAssignmentRow getFlagAssignmentRow(final XAutoCompleteUserInfo user)
	{
		final XObjectID userID = user.ID;

		// Find out if the user was ever changed in our current session and return the row with their changes if done so
		FlagAssignmentRow row = m_changedRows.get(userID);
		if (row != null) {
			return row;
		}

		// Retrieve any cached stuff for the user in memory
		row = m_mapRowsInMemory.get(userID);
		if (row != null) {
			return row;
		}

		final XConversationMemberInfo convMemberInfo = new XConversationMemberInfo();
		final XMemberInfo memberInfo = new XMemberInfo();
		memberInfo.ID = user.ID;
		memberInfo.DisplayName = user.DisplayName;
		memberInfo.ScaledPictureID = user.ScaledPictureID;
		memberInfo.Enabled = true;
		memberInfo.Deleted = false;
		memberInfo.Removed = false;
		memberInfo.IsOutsider = user.IsOutsider;
		convMemberInfo.MemberInfo = memberInfo;
		row = new FlagAssignmentRow();
		row.Member = convMemberInfo;
		return row;
	}

	/**
	 * Returns the changed row, or the pinned row for the current user, or else a new row that
	 * starts unflagged.
	 */
	private FlagAssignmentRow getFlagAssignmentRow(final XConversationMemberInfo convMemberInfo)
	{
		// Find out if the user was ever changed in our current session and return the row with their changes if done so
		FlagAssignmentRow row = m_changedRows.get(convMemberInfo.MemberInfo.ID);
		if (row != null) {
			return row;
		}

		final long userId = Welvatec.getUserId();

		if (convMemberInfo.MemberInfo.ID.toLong() == userId) {
			return m_myRow;
		}

		// Create a new row
		row = new FlagAssignmentRow();
		row.Member = convMemberInfo;
		row.OriginalFlagType = FlagType.NONE;
		row.OriginalFlag = null;

		return row;
	}

	/**
	 * Returns the changed row if there is one. Otherwise it fills the follow-up into a new row, or
	 * into the pinned row for the current user, and clears Member.
	 */
	private FlagAssignmentRow getFlagAssignmentRow(final XFollowupInfo followupInfo)
	{
		// Find out if the user was ever changed in our current session and return the row with their changes if done so
		FlagAssignmentRow row = m_changedRows.get(followupInfo.AssigneeID);
		if (row != null) {
			return row;
		}

		// Create a new row
		row = new FlagAssignmentRow();
		final long userId = Welvatec.getUserId();

		if (followupInfo.AssigneeID.toLong() == userId) {
			// My Flag Row we will pull from the constantly displaying current user view instead
			row = m_myRow;
		}

		// Populate the row
		row.OriginalFlag = followupInfo;
		row.OriginalFlagType = getFlagType(followupInfo.Type);
		row.Member = null;
		return row;
	}

	/**
	 * Updates the pinned row's new flag type. While open, the user is kept in m_flaggedUsers with
	 * an empty follow-up, so that clear-all includes them; the adapter refresh is posted through
	 * m_handler.
	 */
	private void handledCurrentUserChanged(final FlagEvent flagEvent)
	{
		final FlagAssignmentRow row = m_currentUserList.get(0);

		if (flagEvent.EventType == FlagActionType.OPENED) {
			m_flaggedUsers.put(Welvatec.getUser().ID, new XFollowupInfo());
			row.NewFlagType = getFlagType(flagEvent.FlagType);
		}
		else {
			row.NewFlagType = FlagType.NONE;
			m_flaggedUsers.remove(Welvatec.getUser().ID);
		}
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_currentUserListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * For each assignee of a closed flag, a cached flagged row is rebuilt as an unflagged member
	 * from its follow-up's assignee fields and reinserted in the unflagged section. Unknown rows
	 * and rows that are already unflagged are skipped.
	 */
	private void handleFlagCallBackForClosed(final FlagEvent flagEvent)
	{
		for (final XObjectID flaggedAssignee : flagEvent.Assignees) {

			if (flaggedAssignee.equals(Welvatec.getUser().ID)) {
				handledCurrentUserChanged(flagEvent);
				continue;
			}

			// Clearing the user out of our memory so we can re-add them later
			final FlagAssignmentRow row = m_mapRowsInMemory.get(flaggedAssignee);

			if (row != null && row.OriginalFlag != null) {
				clearRowFromMemory(row);

				// Member must be rebuilt from OriginalFlag before OriginalFlag is set to null
				// below; the row is cleared from memory before this, while OriginalFlag still
				// gives its key in m_flaggedUsers.
				row.Member = new XConversationMemberInfo();
				row.Member.MemberInfo = new XMemberInfo();
				row.Member.MemberInfo.IsOutsider = false;
				row.Member.MemberInfo.Deleted = false;
				row.Member.MemberInfo.Enabled = true;
				row.Member.MemberInfo.Name = row.OriginalFlag.AssigneeName;
				row.Member.MemberInfo.DisplayName = row.OriginalFlag.AssigneeName;
				row.Member.MemberInfo.ID = row.OriginalFlag.AssigneeID;
				row.Member.MemberInfo.ProfilePictureID = row.OriginalFlag.AssigneeProfilePictureID;
				row.Member.MemberInfo.ScaledPictureID = row.OriginalFlag.AssigneeScaledPictureID;

				row.OriginalFlagType = FlagType.NONE;
				row.OriginalFlag = null;
				row.NewFlagType = null;
				cacheRowInMemoryInOrder(row);
			}
		}
		// Update the screen if necessary
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A new adapter is created and set on each refresh, then search focus is dropped
				// so the rebuilt list is shown.
				m_realListAdapter = new FlagManagementListAdapter(FlagManagementActivity.this, m_cachedRows, m_changedRows);
				m_listView.setAdapter(m_realListAdapter);
				m_realListAdapter.notifyDataSetChanged();

				m_searchbar.clearFocus();
			}
		});

	}

	/**
	 * For each assignee of an opened flag, an already flagged row is updated in place and an
	 * unflagged row is moved into the flagged section. A user with no row in memory is fetched
	 * from the server and added as a new flagged row; if that fails, the assignee is logged and
	 * skipped.
	 */
	private void handleFlagCallBackForOpen(final FlagEvent flagEvent)
	{
		// Checked once before the loop, so only the first newly flagged row can receive the
		// section header, and only when no row already has it.
		boolean rowHeaderAdded = isRowHeaderAdded();

		for (final XObjectID flaggedAssignee : flagEvent.Assignees) {

			if (flaggedAssignee.equals(Welvatec.getUser().ID)) {
				handledCurrentUserChanged(flagEvent);
				continue;
			}
			final FlagAssignmentRow row = m_mapRowsInMemory.get(flaggedAssignee);

			if (row != null) {
				if (!rowHeaderAdded) {
					row.RowType = FlagRowType.FLAGGED_SECTION;
					rowHeaderAdded = true;
				}
				if (row.OriginalFlag != null) {
					// If the user already has followup info then display it
					row.OriginalFlagType = getFlagType(flagEvent.FlagType);
					row.NewFlagType = row.OriginalFlagType;
					row.OriginalFlag.Type = flagEvent.FlagType;
					row.OriginalFlag.AssigneeID = flaggedAssignee;
					row.OriginalFlag.AssignerID = flagEvent.AssignerId;
				}
				else {
					// Replace the position of row from unflagged list to flagged list
					clearRowFromMemory(row);

					final XFollowupInfo followupInfo = new XFollowupInfo();
					followupInfo.AssignerID = flagEvent.AssignerId;
					followupInfo.AssignerName = getAssignerName(flagEvent.AssignerId);
					followupInfo.AssigneeID = flaggedAssignee;
					// Falls back to the plain Name when the display name is blank.
					followupInfo.AssigneeName = (StringUtil.isNotBlank(row.Member.MemberInfo.DisplayName)) ? row.Member.MemberInfo.DisplayName : row.Member.MemberInfo.Name;
					followupInfo.AssigneeProfilePictureID = row.Member.MemberInfo.ProfilePictureID;
					followupInfo.AssigneeScaledPictureID = row.Member.MemberInfo.ScaledPictureID;
					followupInfo.Type = flagEvent.FlagType;

					row.Member = null;
					row.OriginalFlag = followupInfo;
					row.OriginalFlagType = getFlagType(flagEvent.FlagType);
					cacheRowInMemoryInOrder(row);
				}
			}
			else {
				try {
					// If the user is not in memory then make a call to the server to get their information
					final XMemberInfo memberInfo = Welvatec.getAPI().call(XMemberModule.Server.class).getMember(flaggedAssignee);

					final FlagAssignmentRow newRow = new FlagAssignmentRow();

					final XFollowupInfo followupInfo = new XFollowupInfo();
					followupInfo.AssignerID = flagEvent.AssignerId;
					followupInfo.AssignerName = getAssignerName(flagEvent.AssignerId);
					followupInfo.AssigneeID = flaggedAssignee;
					followupInfo.AssigneeName = (StringUtil.isNotBlank(memberInfo.DisplayName)) ? memberInfo.DisplayName : memberInfo.Name;
					followupInfo.AssigneeProfilePictureID = memberInfo.ProfilePictureID;
					followupInfo.AssigneeScaledPictureID = memberInfo.ScaledPictureID;
					followupInfo.Type = flagEvent.FlagType;

					newRow.Member = null;
					newRow.OriginalFlag = followupInfo;
					newRow.OriginalFlagType = getFlagType(flagEvent.FlagType);
					cacheRowInMemoryInOrder(newRow);
				}
				catch (final Exception e) {
					s_logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		// Update the screen if necessary
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_realListAdapter = new FlagManagementListAdapter(FlagManagementActivity.this, m_cachedRows, m_changedRows);
				m_listView.setAdapter(m_realListAdapter);
				m_realListAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Binds the search bar to its layout and hides the separate search button.
	 */
	private void initializeSearchBar()
	{
		m_searchbarLayout = findViewById(R.id.oracle_searchbar);
		m_searchbar = new SearchBar(this, m_searchbarLayout, R.color.actionbar_background, R.string.search_hint);

		final View searchButton = findViewById(R.id.oracle_search_button);
		searchButton.setVisibility(View.GONE);
	}

	/**
	 * Flags the given unflagged members, asking for confirmation first when their number reaches the soft limit.
	 */
	private void showFlagEveryoneElseDialog(final List<XObjectID> unflaggedMembers)
	{
		final XLoginInfo loginInfo = Welvatec.getLoginInfo();

		if (unflaggedMembers != null && unflaggedMembers.size() != 0) {
			// Limits that aren't positive mean no limit
			int softLimit = loginInfo.FlagAllLimitSoft;
			if (softLimit <= 0) {
				softLimit = Integer.MAX_VALUE;
			}
			int hardLimit = Integer.MAX_VALUE;
			if (loginInfo.FlagAllLimitHard > 0) {
				hardLimit = loginInfo.FlagAllLimitHard;
			}

			final int memberCount = unflaggedMembers.size();
			if (memberCount < softLimit) {
				asynchronouslyFlagMembers(unflaggedMembers);
				return;
			}

			final String message = (memberCount >= hardLimit)
					? getString(R.string.flag_management_confirm_no_email_flag_members_dialog, memberCount, hardLimit)
					: getString(R.string.flag_management_confirm_email_flag_members_dialog, memberCount, memberCount);

			final FlagEveryoneElseDialogListener dialogListener = new FlagEveryoneElseDialogListener(unflaggedMembers);
			new AlertDialog.Builder(this).setTitle(R.string.flag_management_dialog_title_warning).setMessage(message)
					.setPositiveButton(R.string.button_ok, dialogListener).setNegativeButton(R.string.button_cancel, dialogListener).show();
			return;
		}

		// With nobody left to flag, the message depends on whether anyone is flagged already.
		final int messageId = (m_flaggedUsers != null && m_flaggedUsers.size() != 0) ? R.string.flag_management_flag_everyone_no_members
				: R.string.flag_management_flag_everyone_no_members_at_all;
		new AlertDialog.Builder(this).setTitle(R.string.flag_management_dialog_title_warning).setMessage(messageId)
				.setPositiveButton(R.string.button_ok, null).show();
	}

	/**
	 * Search results come in one request, so paging is only on for the full member list.
	 */
	@Override
	protected boolean isPaginatedList()
	{
		return !m_bDisplayingSearchResults;
	}

	/**
	 * Scans every cached row, so the cost grows with the number of loaded rows.
	 */
	boolean isRowHeaderAdded()
	{
		for (final FlagAssignmentRow row : m_mapRowsInMemory.values()) {
			if (row.RowType == FlagRowType.FLAGGED_SECTION) {
				return true;
			}

		}
		return false;
	}

	@Override
	protected boolean isNavigationMenuSupported()
	{
		return false;
	}

	/**
	 * Invoked when the Flag Everyone Else action button is clicked.
	 */
	void onFlagEveryoneElse(final FlagType flagType)
	{
		m_flagEveryoneElseType = flagType;

		final FlagAllMembersDialogListener dialogListener = new FlagAllMembersDialogListener();
		new AlertDialog.Builder(this).setTitle(R.string.flag_management_dialog_title_confirmation).setMessage(R.string.flag_management_assign_all_dialog)
				.setPositiveButton(R.string.button_yes, dialogListener).setNegativeButton(R.string.button_no, dialogListener).show();
	}

	/**
	 * Loops through all the flagged users that have changed in some manner (assigned or cleared), and asynchronously persists those changes so the flags are applied to the given chat.
	 */
	void asynchronouslyFlagChangedMembers()
	{
		final String progressDialogString = getString(R.string.flag_management_save_progress_message);

		if (m_chat != null) {
			m_progressDialog = ProgressDialog.show(FlagManagementActivity.this, null, progressDialogString, true, false);
			final FlagAssignmentRow[] changedValues = new FlagAssignmentRow[m_changedRows.size()];
			final FlagAssignmentRow[] changedRows = new ArrayList<FlagAssignmentRow>(m_changedRows.values()).toArray(changedValues);
			new FlagMembersTask(FlagManagementActivity.this, m_chat.ID).execute(changedRows);
		}
		else {
			// Should never happen
			s_logger.warning(TAG + "FlagManagementActivity.asynchronouslyFlagChangedMembers m_chat is null!");
		}
	}

	/**
	 * Maps the server's follow-up type to the app's flag type; any other value becomes NONE.
	 */
	FlagType getFlagType(final XFollowupType xFollowupType)
	{
		FlagType flagType = FlagType.NONE;
		switch (xFollowupType) {
			case FOR_YOUR_INFORMATION:
				flagType = FlagType.FYI;
				break;
			case PLEASE_REPLY:
				flagType = FlagType.PLEASE_REPLY;
				break;
			case PLEASE_REPLY_URGENT:
				flagType = FlagType.URGENT;
				break;
			default:
				flagType = FlagType.NONE;
		}

		return flagType;
	}

	/**
	 * Clears all the flags after the user confirmation dialog is committed.
	 */
	private final class ClearFlagsDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				final String progressDialogString = getString(R.string.flag_management_save_progress_message);
				m_progressDialog = ProgressDialog.show(FlagManagementActivity.this, null, progressDialogString, true, false);

				final Set<XObjectID> flaggedUserIds = m_flaggedUsers.keySet();

				if (flaggedUserIds != null && flaggedUserIds.size() != 0) {
					// The key set is a live view of the map, so it is copied to an array before
					// being handed to the task.
					final XObjectID[] flaggedUsersIdsArray = flaggedUserIds.toArray(new XObjectID[flaggedUserIds.size()]);
					m_flaggedUserCount = flaggedUsersIdsArray.length;
					new ClearFlagTask(FlagManagementActivity.this, m_chat.ID).execute(flaggedUsersIdsArray);
				}
				else {
					new AlertDialog.Builder(FlagManagementActivity.this).setTitle(R.string.flag_management_dialog_title_warning).setMessage(R.string.flag_management_clear_flags_nobody_flagged).setPositiveButton(R.string.button_ok, null).show();
					clearProgressDialog();
				}

			}
		}
	}

	/**
	 * Runs the search when the delay posted by onSearchQueryChanged ends.
	 */
	private final class ExecuteSearchRunnable implements Runnable
	{
		@Override
		public void run()
		{
			onSearchBarExecuteSearch();
		}
	}

	/**
	 * Handles when the "flag everyone" button is pressed.
	 */
	private final class FlagAllMembersDialogListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			dialog.dismiss();
			// The count task starts only when the chat has loaded, because it needs the chat ID.
			if (which == DialogInterface.BUTTON_POSITIVE && m_chat != null) {
				new CountUnflaggedMembersTask(FlagManagementActivity.this, m_chat.ID).execute();
			}
		}
	}

	/**
	 * Handles when the "flag everyone else" confirmation is answered.
	 */
	private final class FlagEveryoneElseDialogListener implements DialogInterface.OnClickListener
	{
		private final List<XObjectID> m_unflaggedMembers;

		private FlagEveryoneElseDialogListener(final List<XObjectID> unflaggedMembers)
		{
			super();
			m_unflaggedMembers = unflaggedMembers;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The count is recorded before flagging, so the response can decide whether to
				// close the screen.
				m_flaggedUserCount = m_unflaggedMembers.size();
				asynchronouslyFlagMembers(m_unflaggedMembers);
			}
		}
	}

	/**
	 * Class that will retrieve the member list and existing flags so it can assign flags
	 */
	private final class FlagAssignmentUserRetrievalTask extends PooledAsyncTask<Void, Void, List<XConversationMemberInfo>>
	{
		/**
		 * At most the chat request and the members request.
		 */
		private static final int BATCHED_REQUEST_SIZE = 2;

		private final int m_iStartIndex;
		private final int m_iLength;

		/**
		 * Appended together with m_batchedRequests, so index i of the responses lines up with the
		 * type at index i.
		 */
		private final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);
		private final List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);

		protected FlagAssignmentUserRetrievalTask(final int iStartIndex, final int iLength)
		{
			super();

			m_iStartIndex = iStartIndex;
			m_iLength = iLength;
		}

		private void addChatRequest()
		{
			// The chat and its flags are requested only until m_chat is set, so flagged rows are
			// added on the first page only.
			if (m_chat == null) {
				FlagsListActivity.log("getChat() request for follow-ups");
				final XAPIPackage apip = new XAPIPackage();
				final XObjectID chatId = XObjectID.valueOf(m_lChatId);
				apip.stuff(XChatModule.Server.class).getChat(chatId);
				m_batchedRequests.add(apip);
				m_requestTypes.add(BatchedRequestType.CHAT_RETRIEVAL);
			}
			else {
				FlagsListActivity.log("getChat() request SKIPPED for follow-ups");
			}
		}

		/**
		 * Adds a row for each follow-up except the current user's, giving the first one the
		 * flagged header. The current user's open flag goes onto the pinned row instead. Every
		 * assignee is recorded in m_flaggedUsers.
		 */
		private void addFlagstoCachedRows(final long userId, final List<XFollowupInfo> followups)
		{
			boolean rowHeaderAdded = false;
			for (final XFollowupInfo info : followups) {
				final FlagAssignmentRow newRow = getFlagAssignmentRow(info);
				if (info.AssigneeID.toLong() != userId) {
					if (!rowHeaderAdded) {
						newRow.RowType = FlagRowType.FLAGGED_SECTION;
						rowHeaderAdded = true;
					}
					cacheRowInMemory(newRow);
				}
				else {
					final FlagAssignmentRow myRow = m_currentUserList.get(0);
					if (info.Open) {
						myRow.NewFlagType = getFlagType(info.Type);
					}
				}
				// Track every flagged user, including the current user
				m_flaggedUsers.put(info.AssigneeID, info);
			}
		}

		/**
		 * Requests all user members of the page, sorted by display name in ascending order, which
		 * addUnflaggedRow's ordering matches.
		 */
		private void addMembersRequest()
		{
			final XObjectID conversationId = XObjectID.valueOf(m_lConversationId);

			final XAPIPackage apip = new XAPIPackage();
			final XConversationMembersFilterInfo filter = new XConversationMembersFilterInfo();
			filter.ConversationID = conversationId;
			filter.FirstResult = m_iStartIndex;
			filter.NumResults = m_iLength;
			filter.SortField = XConversationMemberSortField.CONVERSATION_MEMBER_DISPLAY_NAME;
			filter.MemberType = XConversationMemberType.ALL_USER_MEMBERS;
			filter.SortOrderDescending = false;
			apip.stuff(XConversationModule.Server.class).getConversationMembers(filter);
			m_batchedRequests.add(apip);
			m_requestTypes.add(BatchedRequestType.CONVERSATION_MEMBERS);
		}

		/**
		 * Skips members who are already flagged, disabled, deleted or removed, and also the
		 * current user. The header goes only on the first page, which is detected by the backing
		 * list being empty before this page is added; for example, when size is 0 the first
		 * eligible member gets NOT_FLAGGED_SECTION.
		 */
		private void addMembersToCachedRows(final List<XConversationMemberInfo> members, final long userId)
		{
			final int size = m_backingList.size();
			boolean rowHeaderAdded = false;
			for (final XConversationMemberInfo convMemberInfo : members) {
				// to ignore members who are already flagged
				if (m_flaggedUsers.containsKey(convMemberInfo.MemberInfo.ID)) {
					continue;
				}
				final boolean ignoreMember = !convMemberInfo.MemberInfo.Enabled || convMemberInfo.MemberInfo.Deleted || convMemberInfo.MemberInfo.Removed;
				if (ignoreMember) {
					continue;
				}
				final FlagAssignmentRow newRow = getFlagAssignmentRow(convMemberInfo);
				if (convMemberInfo.MemberInfo.ID.toLong() != userId) {
					if (size == 0 && !rowHeaderAdded) {
						newRow.RowType = FlagRowType.NOT_FLAGGED_SECTION;
						rowHeaderAdded = true;
					}
					cacheRowInMemory(newRow);
				}
			}
		}

		/**
		 * Runs off the UI thread. An error entry in the batch is raised and skipped. The chat
		 * response sets m_chat and adds flagged rows. The result is the member list, or null on
		 * failure or when it is missing.
		 */
		@Override
		protected List<XConversationMemberInfo> doInBackground(final Void... unused)
		{
			if (s_logger.isLoggable(Level.FINE)) {
				Object[] objs = { m_iLength, m_iStartIndex };
				s_logger.log(Level.FINE, "[Network] Making a network call to retrieve {0} conversation members starting at index {1}", objs);
			}

			addChatRequest();
			addMembersRequest();

			// Retrieve up-to-date follow-up information for the specified chat
			List<XConversationMemberInfo> members = null;
			final long userId = Welvatec.getUserId();

			try {
				final Object[] responses = Welvatec.getAPI().call(m_batchedRequests);
				for (int i = 0; i < responses.length; i++) {
					final BatchedRequestType requestType = m_requestTypes.get(i);
					// Per-request errors do not stop handling of the other responses.
					if (responses[i] instanceof XExceptionInfo) {
						raiseBatchedError((XExceptionInfo) responses[i], requestType);
						continue;
					}

					switch (requestType) {
						case CHAT_RETRIEVAL: {
							m_chat = (XChatInfo) responses[i];
							if (m_chat.FollowupInfos == null) {
								break;
							}

							// Start to populate the list of rows we need to display with the current flags that exist for this chat
							final List<XFollowupInfo> followups = m_chat.FollowupInfos;
							addFlagstoCachedRows(userId, followups);
							break;
						}
						case CONVERSATION_MEMBERS: {
							members = (List<XConversationMemberInfo>) responses[i];
							break;
						}
						default: {
							s_logger.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to get the list of members for flag assignment.", requestType);
						}
					}
				}
			}
			catch (final Exception error) {
				s_logger.log(Level.SEVERE, "Unable to retrieve flags or conversation members for flag management", error);
			}

			return members;
		}

		/**
		 * A null result becomes an empty list and adds no rows. The next page starts at the
		 * adapter's count, and an empty page posts the no-more-items runnable instead of an
		 * update.
		 */
		@Override
		protected void onPostExecute(List<XConversationMemberInfo> members)
		{
			final long userId = Welvatec.getUserId();
			if (members == null) {
				members = Collections.emptyList();
			}
			else {
				addMembersToCachedRows(members, userId);
			}

			m_backingList.addAll(members);
			m_startingIndex.set(m_listAdapter.getCount());

			if (members.size() > 0) {
				m_handler.post(m_updateListRunnable);
			}
			else {
				m_handler.post(m_noMoreItemsRunnable);
			}
			m_realListAdapter.notifyDataSetChanged();
			m_currentUserListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs a search on the backend to grab the list of users based on the search term inputed by the user. This is separate from the task to run the initial retrieval so we can do search
	 * updates without impacting the normal list retrieval.
	 */
	private final class AutoCompleteUserSearchTask extends PooledAsyncTask<Void, Void, List<XAutoCompleteUserInfo>>
	{
		@Override
		protected List<XAutoCompleteUserInfo> doInBackground(final Void... unused)
		{
			final XAutoCompleteConversationUsersRequestInfo requestInfo = new XAutoCompleteConversationUsersRequestInfo();
			requestInfo.ConversationID = XObjectID.valueOf(m_lConversationId);
			requestInfo.IncludeDisabled = false;
			requestInfo.NumResultsUsers = AUTOCOMPLETE_PAGE_SIZE;

			final String searchString = m_searchbar.getSearchQuery();
			// A blank query sends no request and returns null, which leaves m_searchRows as it
			// was; onPostExecute still shows them.
			if (StringUtil.isBlank(searchString)) {
				return null;
			}

			List<XAutoCompleteUserInfo> searchResults = null;
			requestInfo.SearchString = searchString;

			try {
				searchResults = Welvatec.getAPI().call(XAutoCompleteModule.Server.class).autoCompleteConversationUsers(requestInfo);
			}
			catch (final Exception error) {
				final String errorMessage = MessageFormat.format(AUTOCOMPLETE_USERS_ERROR, m_lConversationId, m_lChatId);
				s_logger.log(Level.SEVERE, errorMessage, error);
			}

			// Rebuilt under the lock shared with onSearchBarClear. After a failed call the list
			// ends up empty.
			synchronized (m_searchRows) {
				m_searchRows.clear();
				if (searchResults != null) {
					for (final XAutoCompleteUserInfo info : searchResults) {
						if (info.ID.toLong() == Welvatec.getUserId()) {
							// Exclude ourselves since we're the only person who can't be flagged by ourself
							continue;
						}

						// Reuses changed or cached rows, so the flags shown in the results match
						// the main list.
						final FlagAssignmentRow newRow = getFlagAssignmentRow(info);
						m_searchRows.add(newRow);
					}
				}
			}

			return searchResults;
		}

		@Override
		protected void onPostExecute(final List<XAutoCompleteUserInfo> members)
		{
			// The list switches to the search rows even when the search failed, which then shows
			// an empty list.
			m_realListAdapter = new FlagManagementListAdapter(FlagManagementActivity.this, m_searchRows, m_changedRows, true, false);
			m_listView.setAdapter(m_realListAdapter);

			m_realListAdapter.notifyDataSetChanged();
		}
	}
}

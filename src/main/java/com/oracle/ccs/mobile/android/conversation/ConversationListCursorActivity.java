/*
 * Shows the user's conversations as a paged, tab-filtered list backed by a content-provider
 * cursor. The user can act on one row through a popup menu or on several rows through a
 * multi-select action mode. ConversationListTask fetches a page from the server using the filter
 * from buildRequestFilter, writes it into ConversationProvider and resets the managed query so the
 * cursor-backed adapter redraws. The current tab id, m_iFilterId, decides the server filter, the
 * local SQL restriction, the empty-list text, the offered sorts and which row actions
 * fetchPermissibleActions allows. Every row action shares m_cursor, so each path first moves it to
 * the row it reads, and coach-mark tutorials run after the first page loads only when
 * coachMarksApplicable returns true.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.AbstractListViewActionModeHandler;
import com.oracle.ccs.documents.android.coachmark.CenterTarget;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.ListViewTarget;
import com.oracle.ccs.documents.android.coachmark.ScreenCornerTarget;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.coachmark.ViewTarget;
import com.oracle.ccs.documents.android.ui.FloatingActionButton;
import com.oracle.ccs.documents.android.ui.FloatingActionButtonHandler;
import com.oracle.ccs.documents.android.ui.IFloatingActionButtonHandler;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.SearchResultType;
import com.oracle.ccs.mobile.WelvatecSort;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.BaseListActivity;
import com.oracle.ccs.mobile.android.CursorListActivity;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.async.BaseAdapterRunnable;
import com.oracle.ccs.mobile.android.cache.CursorListRequestCache;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XConversationInfoTable;
import com.oracle.ccs.mobile.android.conversation.async.MuteConversationTask;
import com.oracle.ccs.mobile.android.conversation.dialog.MarkAllReadClickListener;
import com.oracle.ccs.mobile.android.conversation.dialog.NewConversationDialog;
import com.oracle.ccs.mobile.android.conversation.dialog.ReopenConversationClickListener;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.star.async.FavoriteTask;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.RequestFilter;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.query.Restriction;
import com.oracle.ccs.mobile.query.SortOrder;
import com.oracle.ccs.mobile.query.SortProperty;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationDetailSortField;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.id.XObjectID;

/**
 * Plugs conversation data into the generic cursor list: the overrides supply the content URI,
 * projection, restriction, sort list and retrieval task, and the two interfaces receive popup menu
 * clicks and coach-mark callbacks.
 */
public class ConversationListCursorActivity extends CursorListActivity
  implements PopupMenu.OnMenuItemClickListener,
             CoachMarkSupportCallback {
  /**
   * Each action flag is a single bit, so one int holds a set of permitted actions; flags are
   * combined with | and tested with isPermitted.
   */
  public final static int ACTION_FAVORITE_ADD = 1;
  public final static int ACTION_FAVORITE_REMOVE = 2;
  public final static int ACTION_MARK_ALL_READ = 4;
  public final static int ACTION_MUTE = 16;
  public final static int ACTION_UNMUTE = 32;
  public final static int ACTION_REOPEN = 64;
  public final static int ACTION_SHARELINK = 128;
  /**
   * Union of every action flag, 1|2|4|16|32|64|128 = 247; setUpLongClickOptions starts from it and
   * narrows it with & per checked row, so any flag a row does not permit drops out.
   */
  public final static int ALL_ACTIONS = 0
    | ACTION_FAVORITE_ADD
    | ACTION_FAVORITE_REMOVE
    | ACTION_MARK_ALL_READ
    | ACTION_MUTE
    | ACTION_UNMUTE
    | ACTION_REOPEN
    | ACTION_SHARELINK;

  /**
   * Each sort pairs the local SQL order used on the cursor with the server sort field name, which
   * buildRequestFilter turns back into an XConversationDetailSortField, plus the label resource
   * shown in the sort dialog.
   */
  protected final static WelvatecSort CONVERSATION_LAST_POST_DESC  = new WelvatecSort(SortProperty.LAST_CHILD_CREATED,
                                                                                  SortOrder.DESCENDING,
                                                                                  ConversationProvider.SQL_SORT_ORDER_DESC_LAST_CHAT,
                                                                                  XConversationDetailSortField.CONVERSATION_LAST_POST.name(),
                                                                                  R.string.sort_dialog_conversation_chat_last_desc,
                                                                                  true);
  protected final static WelvatecSort CONVERSATION_UNREAD_POSTS_DESC = new WelvatecSort(SortProperty.UNREAD_ITEMS,
                                                                                    SortOrder.DESCENDING,
                                                                                    ConversationProvider.SQL_SORT_ORDER_DESC_UNREAD_CHATS,
                                                                                    XConversationDetailSortField.CONVERSATION_N_MESSAGES_UNREAD.name(),
                                                                                    R.string.sort_dialog_conversation_chat_unread_desc,
                                                                                    true);
  protected final static WelvatecSort CONVERSATION_NAME_ASC        = new WelvatecSort(SortProperty.NAME,
                                                                                  SortOrder.ASCENDING,
                                                                                  ConversationProvider.SQL_SORT_ORDER_ASC_CONVERSATION_NAME,
                                                                                  XConversationDetailSortField.CONVERSATION_NAME.name(),
                                                                                  R.string.sort_dialog_conversation_name_asc,
                                                                                  false);
  protected final static WelvatecSort CONVERSATION_NAME_DESC       = new WelvatecSort(SortProperty.NAME,
                                                                                  SortOrder.DESCENDING,
                                                                                  ConversationProvider.SQL_SORT_ORDER_DESC_CONVERSATION_NAME,
                                                                                  XConversationDetailSortField.CONVERSATION_NAME.name(),
                                                                                  R.string.sort_dialog_conversation_name_desc,
                                                                                  false);


  // available list
  protected final static List<WelvatecSort> s_sortsForAvailable = new ArrayList<WelvatecSort>(8);
  // all other lists
  protected final static List<WelvatecSort> s_sorts             = new ArrayList<WelvatecSort>(8);

  /**
   * Bundle keys for coach-mark state, written by onSaveInstanceState and read back in onCreate.
   */
  private final static String EXTRA_NUM_ROWS_COACH_MARKS = "converation.list..coachMarks.numRows";
  private final static String EXTRA_DISPLAY_MAIN_COACH_MARKS = "converation.list.display.main.coachMarks";
  private final static String EXTRA_DISPLAY_CONTENTS_COACH_MARKS = "converation.list..contents.coachMarks";
  
  /**
   * Row position whose more button was last tapped; onMenuItemClick moves the cursor back to it
   * because the popup outlives the click and the cursor may have moved in between.
   */
  private int m_lastSelectedPosition;
  private View.OnClickListener m_moreButtonClickListener;
  /**
   * Row count captured when coach marks were first set up; onCoachMarksDismissed sets it to -1.
   */
  private int coachMarkNumRows;
  private boolean showMainCoachMarks = false;
  private boolean showContentsCoachMarks = false;
  /**
   * Guards displayCoachMarksAfterItemsRetrieved so coach marks are set up at most once per
   * activity instance, even though every page load ends in onPostExecute.
   */
  private boolean coachMarksAdded = false;
    
  static {
    // Both lists get the same four sorts in the same order; the first one, last post descending,
    // is also what getDefaultSort returns.
    s_sorts.add(CONVERSATION_LAST_POST_DESC);
    s_sorts.add(CONVERSATION_UNREAD_POSTS_DESC);
    s_sorts.add(CONVERSATION_NAME_ASC);
    s_sorts.add(CONVERSATION_NAME_DESC);

    s_sortsForAvailable.add(CONVERSATION_LAST_POST_DESC);
    s_sortsForAvailable.add(CONVERSATION_UNREAD_POSTS_DESC);
    s_sortsForAvailable.add(CONVERSATION_NAME_ASC);
    s_sortsForAvailable.add(CONVERSATION_NAME_DESC);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // State is restored only when coach marks apply, so the flags otherwise stay false; with no
    // saved state they keep their defaults until the first page load decides them.
    if (coachMarksApplicable()) {
      if (null != savedInstanceState) {
        showMainCoachMarks = savedInstanceState.getBoolean(EXTRA_DISPLAY_MAIN_COACH_MARKS);
        showContentsCoachMarks = savedInstanceState.getBoolean(EXTRA_DISPLAY_CONTENTS_COACH_MARKS);          
        coachMarkNumRows = savedInstanceState.getInt(EXTRA_NUM_ROWS_COACH_MARKS);
      }
    }
    // Focus from the floating button goes back to the list in every direction except left, which
    // reaches the navigation settings entry when the menu stays open and the platform list
    // otherwise.
    View fab = m_fabHandler.getFAB();
    if (fab != null){
      fab.setNextFocusUpId(R.id.osn_listview);
      fab.setNextFocusDownId(R.id.osn_listview);
      fab.setNextFocusRightId(R.id.osn_listview);
      fab.setNextFocusLeftId((isMenuAlwaysOpen() ? R.id.nav_settings : android.R.id.list));
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    // The values saved are the current preference values, not the in-memory flags, so a tutorial
    // already marked as seen in preferences is not shown again after recreation; by the grouping,
    // a pending contents tutorial alone is enough to save state.
    if ((coachMarksApplicable() && showMainCoachMarks) || showContentsCoachMarks) {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      boolean mainKey = prefs.getBoolean(getCoachMarkPreferenceKeyMain(), true);
      boolean contentsKey = prefs.getBoolean(getCoachMarkPreferenceKeyContents(), true);      
      savedInstanceState.putBoolean(EXTRA_DISPLAY_MAIN_COACH_MARKS, mainKey);
      savedInstanceState.putBoolean(EXTRA_DISPLAY_CONTENTS_COACH_MARKS, contentsKey);
      savedInstanceState.putInt(EXTRA_NUM_ROWS_COACH_MARKS, coachMarkNumRows);  
    }
  }

  @Override
  protected int getLayoutResourceId() {
    return getLayoutResource();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with exitOSNScreen in onPause, so the back-channel service sees this screen as
    // entered only between resume and pause.
    BackChannelService.enterOSNScreen();  
  }

  @Override
  protected void onPause() {
    super.onPause();
    BackChannelService.exitOSNScreen();
  }


  @Override
  protected CursorListRequestCache.CursorListType getListType() {
    return CursorListRequestCache.CursorListType.CONVERSATION_LIST;
  }

  @Override
  protected void initializeViews() {
    super.initializeViews();

    // The same handler becomes the multi-choice listener and the long-click listener in
    // onFilterChanged, so it must exist before the first filter change.
    m_actionModeHandler = new ItemListActionHandler(this, getActionModeMenuId());

    initializeMoreOptions();
  }

  protected void initializeMoreOptions() {
    // getListAdapter hands this listener to the adapter when the adapter is first built, so this
    // must have run by then for rows to get a working more button.
    m_moreButtonClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // getPositionForView maps the tapped button back to its list row, which is remembered for
        // onMenuItemClick.
        int position = m_listView.getPositionForView(v);
        // Get position
        m_lastSelectedPosition = position;

        int actions = fetchPermissibleActions(null, m_lastSelectedPosition);
        // A single row can always be shared, so the link action is added whatever the tab;
        // fetchPermissibleActions never sets this bit itself.
        actions |= ACTION_SHARELINK;
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.setOnMenuItemClickListener(ConversationListCursorActivity.this);
        popupMenu.inflate(R.menu.conversation_list_context_menu);
        Menu menu = popupMenu.getMenu();
        setMenuVisibility(menu, actions);
        popupMenu.show();
      }
    };
  }

  /**
   * Each menu item follows one bit of actions; every item is shown or hidden, except mark all
   * read, which is only enabled or disabled and so stays in the menu, greyed out, when not
   * permitted.
   */
  private void setMenuVisibility(final Menu menu, final int actions) {

    //Depending up upon the action values passed, show the options.
    MenuItem item;
    item = menu.findItem(R.id.osn_contextmenu_conversation_reopen);
    item.setVisible(isPermitted(ACTION_REOPEN, actions));
    item = menu.findItem(R.id.osn_contextmenu_conversation_mute);
    item.setVisible(isPermitted(ACTION_MUTE, actions));
    item = menu.findItem(R.id.osn_contextmenu_conversation_unmute);
    item.setVisible(isPermitted(ACTION_UNMUTE, actions));
    item = menu.findItem(R.id.osn_contextmenu_favorite_add);
    item.setVisible(isPermitted(ACTION_FAVORITE_ADD, actions));
    item = menu.findItem(R.id.osn_contextmenu_favorite_remove);
    item.setVisible(isPermitted(ACTION_FAVORITE_REMOVE, actions));
    item = menu.findItem(R.id.osn_contextmenu_conversation_markallread);
    item.setEnabled(isPermitted(ACTION_MARK_ALL_READ, actions));
    item = menu.findItem(R.id.osn_contextmenu_conversation_sharelink);
    item.setVisible(isPermitted(ACTION_SHARELINK, actions));

  }

  /**
   * Computes the action-mode menu as the intersection of the actions each checked row permits.
   * Example on the all tab with two checked rows, one muted and one not, both with unread posts
   * and a role above discoverer: the first gives MUTE|MARK_ALL_READ = 20, the second
   * UNMUTE|MARK_ALL_READ = 36, and 247 & 20 & 36 = 4, so only mark all read remains and no link is
   * offered because two rows are checked.
   */
  protected boolean setUpLongClickOptions(final ActionMode mode,
                                          final Menu menu) {
    // valueAt is tested in the loop because the array can also hold positions whose value is
    // false, meaning unchecked.
    SparseBooleanArray checked = m_listView.getCheckedItemPositions();
    int actions = ALL_ACTIONS;
    int numchecks = 0;

    // go through all the items
    for (int i = 0; i < checked.size(); i++) {
      if (checked.valueAt(i)) {
        numchecks++;
        // go through all checked items
        actions &= fetchPermissibleActions(mode, checked.keyAt(i));
        // if all options are off, break out of for loop
        if (actions == 0) break;
      }
    }

    // The share link needs a single target, so it is added back only when exactly one checked row
    // was counted.
    if (numchecks == 1)
      actions |= ACTION_SHARELINK;

    setMenuVisibility(menu, actions);
    return true;
  }

  /**
   * Retrieve actions we should allow on the passed position based upon the current tab filter.
   */
  private int fetchPermissibleActions(final ActionMode mode,
                                      final int position) {

    int actions = 0;
    // Moves the shared m_cursor and leaves it on this row after the call; the conversation, unread
    // count and muted flag below are all read from it.
    m_cursor.moveToPosition(position);


    XConversationGetInfo conversation = ConversationProvider.getConversation(m_cursor);
    int nNewChats = ConversationProvider.getUnreadChats(m_cursor);
    boolean bMuted = ConversationProvider.isMuted(m_cursor);

    // not muted yet, so muting is offered
    final boolean bUnmute = (!bMuted);

    // Roles are compared by ring; only a role whose ring is strictly above the discoverer ring may
    // mark all read or reopen.
    boolean bIsGreaterThanDiscoverer = conversation.ConversationRole.getRing() > XConversationRole.DISCOVERER.getRing()? true : false;

    // Determine if the mark as read option should be displayed.
    final boolean bMarkAllRead = nNewChats > 0 &&
      m_iFilterId != R.id.osn_tab_conversations_available &&
      bIsGreaterThanDiscoverer;

    // non-discoverer with ConversationRole greater than Discoverer can reopen closed conversation
    final boolean bCanReopenClosedConv = m_iFilterId == R.id.osn_tab_conversations_closed &&
      bIsGreaterThanDiscoverer;

    // Show mute or unmute based on the muted flag, but not given the available collection.
    if (m_iFilterId != R.id.osn_tab_conversations_available) {
      // Exactly one of mute or unmute is offered, chosen by the muted state: an unmuted row offers
      // mute and a muted row offers unmute.
      actions |= bUnmute? ACTION_MUTE : ACTION_UNMUTE;
    }

    // Show the basic favorites actions (not the delete)
    if (m_iFilterId == R.id.osn_tab_conversations_favorites )
    {
      actions |= ACTION_FAVORITE_REMOVE;
    }

    if (bMarkAllRead) {
      actions |= ACTION_MARK_ALL_READ;
    }

    //Show reopen only for the closed tab and only for roles above discoverer
    if (bCanReopenClosedConv)
    {
      actions |= ACTION_REOPEN;
    }

    // Example on the closed tab for an unmuted row with 3 unread posts and a role above
    // discoverer: MUTE 16, MARK_ALL_READ 4 and REOPEN 64 give 84.
    return actions;
  }

  @Override
  protected void addActionBarActions(final Menu menu) {
    super.addActionBarActions(menu);

    // Sort is always added to the action bar, and isActionVisible returns true for it whatever the
    // connection state.
    addAction(menu,
      ActionButton.SORT_BY,
      MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  protected boolean isActionVisible(final ActionButton action) {
    boolean result = false;
    switch (action) {
      case SORT_BY:
        result = true;
        break;

      case NEW_CONVERSATION: {
        // New conversation needs a live connection; when not connected, the break leaves result
        // false.
        if (m_osnConnectionState != ConnectionState.CONNECTED) {
          break;
        }

        result = true;
      }
      break;

      default:
        result = super.isActionVisible(action);
        break;
    }

    return result;
  }

  @Override
  public void onFilterChanged(final int iFilterId) {
    super.onFilterChanged(iFilterId);

    // Modal multi-choice is reapplied on every tab change and the adapter is told the new tab, so
    // row rendering and the action mode both follow the current tab.
    m_listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
    m_listView.setMultiChoiceModeListener(m_actionModeHandler);
    m_listView.setOnItemLongClickListener(m_actionModeHandler);
    ((ConversationCursorAdapter) getListAdapter()).setFilterId(m_iFilterId);

    if(m_fabHandler!= null){
      // The floating button is shown only on the all tab, so its visibility is refreshed after
      // each change.
      m_fabHandler.updateActionsVisibility();
    }
  }

  @Override
  protected String getNoItemsString() {
    int iStringId = R.string.no_items_conversations;
    // The all tab and any unknown tab both end with the generic text; unknown ones also log a
    // warning.
    switch (m_iFilterId) {
      case R.id.osn_tab_conversations_yours:
        // default string has already been set
        break;
      case R.id.osn_tab_conversations_favorites:
        iStringId = R.string.no_items_conversations_favorites;
        break;
      case R.id.osn_tab_conversations_closed:
        iStringId = R.string.no_items_conversations_closed;
        break;
      case R.id.osn_tab_conversations_muted:
        iStringId = R.string.no_items_conversations_muted;
        break;
      default:
        s_logger.log(Level.WARNING, "There is not a defined \"no items\" string for the tab with ID ''{0}''", m_iFilterId);
        break;
    }

    return getString(iStringId);
  }

  @Override
  protected int getBoilerplateImage() {
    // Only the favorites tab has its own empty-list image.
    return (m_iFilterId == R.id.osn_tab_conversations_favorites)? R.drawable.boilerplate_no_favorites : R.drawable.boilerplate_conversations;
  }

  @Override
  protected void startAsynchronousRequestTask(final int iStartIndex,
                                              final int iLength) {
    // Each page load is a new task covering iLength items from iStartIndex.
    new ConversationListTask(iStartIndex,
      iLength).execute((Void) null);
  }

  /**
   * Get the conversations matching the current tab filter.
   */
  @Override
  protected Restriction buildRestriction() {
    // A single restriction is collected and wrapped in an AND; a tab without its own case,
    // including an unknown id, falls back to the user's conversations.
    final List<Restriction> aRestriction = new ArrayList<Restriction>(4);
    Restriction defaultRestriction;

    switch(m_iFilterId)
    {
      case R.id.osn_tab_conversations_closed:
        defaultRestriction = ConversationProvider.SQL_WHERE_MY_CLOSED;
        break;

      case R.id.osn_tab_conversations_yours:
        defaultRestriction = ConversationProvider.SQL_WHERE_MY_CONVERSATIONS;
        break;

      case R.id.osn_tab_conversations_favorites:
       defaultRestriction = ConversationProvider.SQL_WHERE_STARRED;
       break;

      case R.id.osn_tab_conversations_muted:
        defaultRestriction = ConversationProvider.SQL_WHERE_MUTED_OPEN;
        break;

      default:
        defaultRestriction = ConversationProvider.SQL_WHERE_MY_CONVERSATIONS;
    }

    aRestriction.add(defaultRestriction);

    return Restriction.createAndRestriction(aRestriction.toArray(new Restriction[aRestriction.size()]));
  }

  @Override
  protected String[] getProjectionColumns() {
    return XConversationInfoTable.Columns.getColumnNames();
  }

  @Override
  protected Uri getListItemsUri() {
    return XObjectContentUri.X_CONVERSATION_INFO.getUri();
  }

  @Override
  protected WelvatecSort getDefaultSort() {
    return CONVERSATION_LAST_POST_DESC;
  }

  @Override
  protected List<WelvatecSort> getSorts() {
    // A fresh list is returned each time, so changes made by the caller never reach the static
    // lists; the available tab draws from s_sortsForAvailable and every other tab from s_sorts.
    final List<WelvatecSort> sorts = new ArrayList<WelvatecSort>(10);

    if (m_iFilterId == R.id.osn_tab_conversations_available) {
      sorts.addAll(s_sortsForAvailable);
    }
    else {
      sorts.addAll(s_sorts);
    }

    return sorts;
  }

  @Override
  protected String getSortSharedPreferenceKey() {

    return getString(R.string.osn_preference_key_overview_sort);
  }
  
  @Override
  protected BaseAdapter getListAdapter() {

    // Built once and reused; it receives m_moreButtonClickListener as it stands at that moment.
    if (m_listAdapter == null) {
      m_listAdapter = new ConversationCursorAdapter(this,
        m_cursor, m_moreButtonClickListener);
    }
    return m_listAdapter;
  }

  @Override
  public Bundle getSearchBundle() {
    final Bundle bundle = new Bundle();


    // Search from this screen covers messages, documents and conversations, and the title resource
    // labels the search action bar.
    final String[] aType = { SearchResultType.MESSAGE.getId(), SearchResultType.DOCUMENT.getId(), SearchResultType.CONVERSATION.getId() };

    bundle.putStringArray("osn.intent.search.types", aType);
    bundle.putInt(
      "osn.intent.search.actionbar.title.resource",
      R.string.titlebar_search_conversations);
    return bundle;
  }

  @Override
  public void onStarChanged(final XTagableInfo tagable,
                            final ObjectType type,
                            final boolean isStarred) {
    // Only conversation star changes matter here, and a null type is ignored; the adapter refresh
    // is posted through m_handler instead of running in place.
    if (type == null) return;
    switch (type) {
      case CONVERSATION:
        m_handler.post(new BaseAdapterRunnable(m_listAdapter));
        break;

      default:
        break;
    }
  }

  @Override
  public void addFilters() {
    // These four tabs are the ones the switch statements in this class handle; the all tab is also
    // the initial filter from getInitialFilterId.
    addFilter(R.id.osn_tab_conversations_yours, R.string.tabbar_tab_all);
    addFilter(R.id.osn_tab_conversations_favorites, R.string.tabbar_tab_starred);
    addFilter(R.id.osn_tab_conversations_muted, R.string.tabbar_tab_conversations_muted);
    addFilter(R.id.osn_tab_conversations_closed, R.string.tabbar_tab_conversations_closed);
  }

  @Override
  public void onItemClick(final AdapterView<?> parent,
                          final View view,
                          final int position,
                          final long id) {   
    // A row opens only when connected and logged in; otherwise the tap does nothing.
    if (m_osnConnectionState == ConnectionState.CONNECTED &&
      Welvatec.isLoggedIn()) {
      // buildIntent reads the current cursor row, so the cursor must be on the tapped position
      // first.
      m_cursor.moveToPosition(position);

      BaseApplication context = (BaseApplication) GlobalContext.getContext();
      // The tap time is stored on the application object before the new activity starts.
      context.m_startTime = System.currentTimeMillis();

      slideInNewActivity(buildIntent());
    }
  }

  /**
   * Precondition: m_cursor is on the row to open. Packs the id, object type, total and unread
   * counts, member lock, role ring and primary external id into osn.intent.conversation extras for
   * the activity class from getClickIntentClass.
   */
  protected Intent buildIntent() {
    Intent intent = new Intent(
      this,
      getClickIntentClass());

    XConversationGetInfo conversation = ConversationProvider.getConversation(m_cursor);
    intent.putExtra(
      "osn.intent.conversation.id",
      getListItemIdFromCursor());
    intent.putExtra("osn.intent.conversation.type",
      conversation.ConversationInfo.ConversationObjectType);
    intent.putExtra(
      "osn.intent.conversation.total",
      conversation.ReadInfo.NChats);
    intent.putExtra(
      "osn.intent.conversation.new",
      ConversationProvider.getUnreadChats(m_cursor));
    intent.putExtra(
      "osn.intent.conversation.members.locked",
      ConversationProvider.isMembersLocked(m_cursor));
    intent.putExtra(
      "osn.intent.conversation.role",
      conversation.ConversationRole.getRing());
    intent.putExtra(
      "osn.intent.conversation.primaryExternalId", 
      ConversationProvider.getPrimaryExternalID(m_cursor));
    return intent;
  }

  /**
   * Subclasses may return a different ConversationFragmentActivity subtype to open rows in it.
   */
  protected Class<? extends ConversationFragmentActivity> getClickIntentClass() {
    return ConversationFragmentActivity.class;
  }

  @Override
  protected long getListItemIdFromCursor() {
    return ConversationProvider.getConversationId(m_cursor);
  }


  /**
   * Build a filter for retrieval.
   *
   * @return the highly populated xconversation filter.
   */
  protected XConversationDetailFilterInfo buildRequestFilter(final int iStartIndex,
                                                             final int iLength) {

    // Starts from the shared conversation-list defaults; the all tab keeps them as they are and
    // the other tabs change flags below.
    final XConversationDetailFilterInfo m_requestFilter = RequestFilter.createConversationListFilter();
    m_requestFilter.FirstResult = iStartIndex;
    m_requestFilter.NumResults = iLength;
    // valueOf needs the sort's field string to be an exact XConversationDetailSortField name. An
    // unknown name throws IllegalArgumentException, which is why each WelvatecSort above is built
    // from a constant's name().
    m_requestFilter.SortField = XConversationDetailSortField.valueOf(m_sort.getWelvatecSortField());
    // The server flag is the inverse of the sort's ascending flag: name ascending sends false, and
    // last post descending sends true.
    m_requestFilter.SortOrderDescending = !m_sort.isAscending();


    switch(m_iFilterId)
    {

      case R.id.osn_tab_conversations_closed:
        //Filter for closed conversations only
        m_requestFilter.IncludeClosed = true;
        m_requestFilter.IncludeOpen = false;
        m_requestFilter.ExcludeMuted = false;
        break;

      case R.id.osn_tab_conversations_yours:
        break;

      case R.id.osn_tab_conversations_favorites:
        // The three reset helpers run first, so the starred, wall and gadget flags set after them
        // are the final values.
        RequestFilter.excludeNone(m_requestFilter);
        RequestFilter.includeAll(m_requestFilter);
        RequestFilter.noLimits(m_requestFilter);
        m_requestFilter.LimitToStarred = true;
        m_requestFilter.ExcludeWalls = true;
        m_requestFilter.ExcludeGadgetedConversations = true;
        break;

      case R.id.osn_tab_conversations_muted:
        // Muted tab: stops excluding muted conversations and limits the result to them.
        m_requestFilter.ExcludeMuted = false;
        m_requestFilter.LimitToMuted = true;
      break;

      default:
          // An unknown tab only logs a warning; the request goes out with the defaults, as on the
          // all tab.
          s_logger.log(Level.WARNING, "Unknown filter ''{0}'' for conversation list", m_iFilterId);
    }

    return m_requestFilter;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item,
                                       final ActionButton action) {
    boolean result = false;
    switch (action) {
      case SORT_BY:
        // Sort opens the sort dialog and consumes the click; every other action goes to the base
        // class.
        createAndShowSortDialog();
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected(item, action);
        break;
    }

    return result;
  }

  @Override
  public boolean onMenuItemClick(final MenuItem item) {


    // The popup was opened for m_lastSelectedPosition; moving the shared cursor back here makes
    // the id and name come from that row.
    m_cursor.moveToPosition(m_lastSelectedPosition);
    long id = ConversationProvider.getConversationId(m_cursor);
    // Sharing needs the conversation name, so it is handled here; every other item goes through
    // handleMenuItemClicks with the single id.
    if (item.getItemId() == R.id.osn_contextmenu_conversation_sharelink) {
      shareLink(id, ConversationProvider.getConversationName(m_cursor));
    } else {
    handleMenuItemClicks(item.getItemId(), XObjectID.valueOf(id));
    }

    return true;
  }

  /**
   * Drives the multi-select action mode over m_listView: menu preparation delegates to
   * setUpLongClickOptions, and item clicks collect every checked row's id.
   */
  private final class ItemListActionHandler extends AbstractListViewActionModeHandler {

    ItemListActionHandler(final BaseActivity activity,
                          final int nMenuId) {
      super(activity, nMenuId);
    }

    @Override
    protected AbsListView getListView() {
      return m_listView;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode,
                                       final Menu menu) {

      return ConversationListCursorActivity.this.setUpLongClickOptions(mode, menu);

    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode,
                                       final MenuItem item) {
      // Walking the checked array moves m_cursor row by row; ids are collected in array order, and
      // conversationName ends as the name of the last checked row.
      final SparseBooleanArray checked = m_listView.getCheckedItemPositions();
      final List<XObjectID> docs = new ArrayList<XObjectID>();

      String conversationName = null;

      // cursor through the list and fetch all the checked objects
      for (int i = 0; i < checked.size(); i++) {
        if (checked.valueAt(i)) {
          m_cursor.moveToPosition(checked.keyAt(i));
          long id = getListItemIdFromCursor();
          conversationName = ConversationProvider.getConversationName(m_cursor);
          docs.add(XObjectID.valueOf(id));
        }
      }

      // In this mode the link item is offered only when one checked row was counted, so the first
      // id and the last name refer to that row.
      if (item.getItemId() == R.id.osn_contextmenu_conversation_sharelink) {
        shareLink(docs.get(0).toLong(), conversationName);
      } else {
      // once we have all the checked objects, apply the chosen action to them
      handleMenuItemClicks(item.getItemId(), docs.toArray(new XObjectID[docs.size()]));
      }
      
      // Finishing the mode clears the selection after any action, including the share chooser.
      mode.finish();
      return true;
    }
  }

  /**
   * Check if a bit is set in the passed actions
   */
  private static boolean isPermitted(final int index,
                                     final int actions) {
    // Tests whether every bit of index is set in actions; with single-bit flags this is a plain
    // bit test. For example, actions 84 with REOPEN 64 gives 64 and passes, while UNMUTE 32 gives
    // 0 and fails.
    return (actions & index) == index;
  }

  /**
   * Runs a menu action on one or more ids from either the popup or the action mode. Favorite and
   * mute actions start their tasks at once; mark all read and reopen first ask for confirmation,
   * with one listener holding the ids for both buttons. Item ids without a case are ignored.
   */
  private void handleMenuItemClicks(int itemId, XObjectID... ids) {
    switch (itemId) {
        // Share link is handled by the callers before they reach this method, so its case does
        // nothing.
        case R.id.osn_contextmenu_conversation_sharelink:
                break;

        case R.id.osn_contextmenu_favorite_add: {
        final FavoriteTask task = new FavoriteTask(true);
        task.execute(ids);
        break;
      }

        case R.id.osn_contextmenu_favorite_remove: {
        final FavoriteTask task = new FavoriteTask(false);
        task.execute(ids);
        break;
      }

        case R.id.osn_contextmenu_conversation_markallread: {
        MarkAllReadClickListener allCicks = new MarkAllReadClickListener(ids);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.conversation_mark_read_dialog_title);
        builder.setMessage(R.string.conversation_mark_read_dialog_message)
                        .setPositiveButton(R.string.button_yes, allCicks).setNegativeButton(R.string.button_no,
                                        allCicks).show();

        break;
      }

        case R.id.osn_contextmenu_conversation_mute: {
        final MuteConversationTask muteTask = new MuteConversationTask(this, true);
        muteTask.execute(ids);
        break;
      }
        case R.id.osn_contextmenu_conversation_unmute: {
        final MuteConversationTask unmuteTask = new MuteConversationTask(this, false);
        unmuteTask.execute(ids);
        break;
      }
        case R.id.osn_contextmenu_conversation_reopen: {
        ReopenConversationClickListener reopenConversationClickListener = new ReopenConversationClickListener(this, ids);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.conversation_open_dialog_title_general);
        // One id uses the singular message; more than one uses the plural.
        int messageID = ids.length == 1? R.string.conversation_open_dialog_message_one: R.string.conversation_open_dialog_message_many;
        alertBuilder.setMessage(messageID)
                        .setPositiveButton(R.string.button_yes, reopenConversationClickListener).setNegativeButton(R.string.button_no, reopenConversationClickListener).show();
        break;
      }
    }
  }

  /**
   * Builds the link by appending the conversation id after the documents conversations path on the
   * current account's connection URI. It then sends the link as text, with a subject naming the
   * conversation, through a system chooser.
   */
  private void shareLink(long id, String conversationName) {
    String chooserTitle = getString(R.string.actionbar_menu_share_conversation_link);
    String messageSubject = getString(R.string.share_conversation_link_subject, conversationName);
    String dctmURI = String.valueOf(Welvatec.getCurrentAccountProfile().getDOCSConnectionUri());
    String linkURI = dctmURI + "/documents/conversations/" + id;
    System.out.println("link uri = "+linkURI);
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, linkURI);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
    sendIntent.setType("text/html");
    Intent intent = Intent.createChooser(sendIntent, chooserTitle);
    slideInNewActivity(intent);
  }


  @Override
  protected IFloatingActionButtonHandler getFABHandler(final ViewStub viewStub) {
    // Created once and reused, so onCreate, onFilterChanged and the coach marks all see the same
    // handler.
    if (m_fabHandler == null) {
      m_fabHandler = new FABHandler(viewStub);
    }
    return m_fabHandler;
  }

  private final class FABHandler extends FloatingActionButtonHandler {

    FABHandler(final ViewStub viewStub) {
      // Plus icon, the type-aware new-conversation text and the action bar color.
      super(viewStub, R.drawable.ic_ico_plus_white, ConversationListCursorActivity.this.getNewActionText(),
            ConversationListCursorActivity.this.getResources()
                      .getColor(ConversationListCursorActivity.this.getActionbarColor()));
    }

    @Override
    public boolean handleFABonClick(final View v) {
      // The dialog gets a NewConversationTask, whose onPostExecute opens the created conversation.
      NewConversationTask task = new NewConversationTask();
      NewConversationDialog.createDialog().setTask(task).show(ConversationListCursorActivity.this);
      return true;
    }

    @Override
    public boolean isFABVisible() {
      // Shown only on the all tab, and only while isActionVisible allows a new conversation, which
      // requires a connection.
      return m_iFilterId == R.id.osn_tab_conversations_yours && isActionVisible(ActionButton.NEW_CONVERSATION);
    }
  }

  private final class NewConversationTask extends NewConversationDialog.BaseCreationTask {

    NewConversationTask() {

    }

    @Override
    protected void onPostExecute(XConversationInfo conversationInfo) {
      // A null result leaves the user on the list.
      if (conversationInfo == null) {
        return;
      }

      final Intent intent = new Intent(ConversationListCursorActivity.this, ConversationFragmentActivity.class);
      intent.putExtra("osn.intent.conversation.id", conversationInfo.ConversationID.toLong());
      intent.putExtra("osn.intent.conversation.name", conversationInfo == null? null: conversationInfo.ConversationName);
      slideInNewActivity(intent);
    }

    @Override
    protected void onException(Exception e) {
      // The error text is built with the conversation type word, in the same way getNewActionText
      // builds the button text.
      String errorMsg = ConversationHelper.getStringWithType(R.string.error_conversation_creation);
      raiseException(e, errorMsg);
    }
  }

  private String getNewActionText() {
    return ConversationHelper.getStringWithType(R.string.conversation_new);
  }

  private void displayCoachMarksAfterItemsRetrieved() {
    
    if (!coachMarksAdded) {
      coachMarksAdded = true;
      // The row count is taken from the adapter after the first page arrives; it decides whether
      // row tutorials exist and how they are placed.
      coachMarkNumRows = getListAdapter().getCount();
      // get key for prefs and get an instance
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // default to true if never opened
      showMainCoachMarks = prefs.getBoolean(getCoachMarkPreferenceKeyMain(), true);
      // Both preferences default to true, so a first visit shows both tutorials; the contents one
      // also needs at least one row.
      boolean showContentsCoachMarksTmp = prefs.getBoolean(getCoachMarkPreferenceKeyContents(), true);
      if (showContentsCoachMarksTmp && coachMarkNumRows > 0) {
        showContentsCoachMarks = true;
      } else {
        showContentsCoachMarks = false;
      }
      displayCoachMarks (showMainCoachMarks, showContentsCoachMarks, coachMarkNumRows);
    }
  }
  
  /**
   * These parameters shadow the fields of the same name; the target builders read the fields,
   * which hold the same values on this call path.
   */
  private void displayCoachMarks (boolean showMainCoachMarks, boolean showContentCoachMarks, int coachMarkNumRows) {
    // if coach marks are disabled exit
    if (CoachMarkManager.isDisabled() || (!showMainCoachMarks && !showContentCoachMarks)) {
      return;
    }
    
    // create a new coach mark
    CoachMarkManager coachMarkManager = new CoachMarkManager(this, 
                                                             CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
   
    List<Target> listOfMainTargets = getCoachMarkTargetsMain();
    List<Target> listOfRowTargets = getCoachMarkTargetsRow(coachMarkNumRows);
    if (showMainCoachMarks) {     
      final boolean addSkipButton;
      // The main container gets a skip button only when no row container follows it; the row
      // container, when present, always gets one.
      if (!showContentCoachMarks || listOfRowTargets.size() < 1) {
        addSkipButton = true;
      } else {
        addSkipButton = false;
      }
      // The main container is tied to the main preference key and the row container to the
      // contents key.
      coachMarkManager.addCoachMarkContainerView(addSkipButton, listOfMainTargets, getCoachMarkPreferenceKeyMain());
    }

    if (listOfRowTargets.size() > 0) { 
      coachMarkManager.addCoachMarkContainerView(true, listOfRowTargets, getCoachMarkPreferenceKeyContents());
    }
    coachMarkManager.displayCoachMarks();
  }
  
  /**
   * Returns false here, so coach marks stay off unless a subclass overrides it; onCreate and
   * onPostExecute both check it.
   */
  protected boolean coachMarksApplicable() {
    return false;
  }  
  
  private String getCoachMarkPreferenceKeyMain() {
    return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CONV_BROWSE_MAIN_TUTORIAL.getId();
  }
  
  private String getCoachMarkPreferenceKeyContents() {
    return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CONV_BROWSE_CONTENTS_TUTORIAL.getId();
  }

  
  private List<Target> getCoachMarkTargetsMain () {
    List<Target> targetsList = new ArrayList<Target>();   
     
    Target viewTarget = null; 
    if (showMainCoachMarks) {
      // With the button visible, the mark points at the button; otherwise it marks the
      // bottom-right screen corner where the button would sit.
      final boolean isFabVisible = (m_fabHandler != null && m_fabHandler.isFABVisible())? true : false;  
      if (isFabVisible) {
        String description = getString(R.string.coach_marks_conv_listing_add_icon_visible);
        FloatingActionButton fabButton = m_fabHandler.getFAB();
        ViewTarget.CoachMarkLocationEnum location = ViewTarget.CoachMarkLocationEnum.TOP_MIDDLE_OF_VIEW;
        viewTarget = new ViewTarget(description, fabButton, location);
      
      } else {
        final float fabSize = getResources().getDimension(R.dimen.md_fab_size);
        // Hotspot width is the button size plus its margin, and height is half the button size;
        // for example, a size of 56 with a margin of 16 gives 72 by 28.
        final float hotSpotWidth = fabSize + getResources().getDimension(R.dimen.md_fab_margin);
         
        String description = getString(R.string.coach_marks_conv_listing_add_icon_missing);
        ScreenCornerTarget.ScreenLocationEnum location = ScreenCornerTarget.ScreenLocationEnum.BOTTOM_RIGHT;

        viewTarget = new ScreenCornerTarget(description,
                                            location,
                                            Math.round(hotSpotWidth),       // hotspot width - width from corner
                                            Math.round(fabSize / 2));       // hotspot height - height from corner
      }
      targetsList.add(viewTarget);
    }
    
    return targetsList;   
  }
  
  private List<Target> getCoachMarkTargetsRow (int coachMarkNumRows) {

    List<Target> targetsList = new ArrayList<Target>();   
    
    // The gate reads the field coachMarkNumRows, while the placement choices below use the
    // parameter; displayCoachMarks passes the field, so the two agree.
    if (showContentsCoachMarks && (this.coachMarkNumRows > 0)) { 
      
      final boolean isLTR = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;

      // headerCount is 0 for exactly one row and 1 otherwise; the thumbnail mark sits below the
      // row for one row and above it otherwise, on the left in left-to-right layouts and on the
      // right otherwise.
      final int headerCount = coachMarkNumRows != 1? 1: 0;
      final ViewTarget.CoachMarkLocationEnum thumbnailCoachMarkLocation = coachMarkNumRows == 1?
        (isLTR?ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW: ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW):
        (isLTR?ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW: ViewTarget.CoachMarkLocationEnum.TOP_RIGHT_OF_VIEW);
      
      ListViewTarget thumbnail = new ListViewTarget (getString(R.string.coach_marks_listings_thumbnail),
                                                     m_listView, 
                                                     headerCount, 
                                                     thumbnailCoachMarkLocation);

      // The more-icon mark mirrors the thumbnail mark: it uses the opposite side, below for one
      // row and above otherwise.
      final ViewTarget.CoachMarkLocationEnum moreIconCoachMarkLocation = coachMarkNumRows == 1?
        (isLTR?ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW: ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW):
        (isLTR?ViewTarget.CoachMarkLocationEnum.TOP_RIGHT_OF_VIEW:ViewTarget.CoachMarkLocationEnum.TOP_LEFT_OF_VIEW); 
        
      ListViewTarget moreIcon = new ListViewTarget (getString(R.string.coach_marks_conv_listing_more_icon),
                                                    m_listView, 
                                                    headerCount, 
                                                    moreIconCoachMarkLocation);
      moreIcon.setClearTarget(true);
       
      String rowDescription;
      Target rowTarget;
      // More than one row gets a row mark on the list; a single row gets a general centered mark
      // instead.
      if (coachMarkNumRows > 1) {
        rowDescription = getString(R.string.coach_marks_conv_listing_row);
        rowTarget = new ListViewTarget (rowDescription, 
                                        m_listView,
                                        headerCount,    // header - don't assume a particular id    
                                        ViewTarget.CoachMarkLocationEnum.BOTTOM_MIDDLE_OF_VIEW);
      } else {
        rowDescription = getString(R.string.coach_marks_conv_listing_row_general);
        rowTarget = new CenterTarget (rowDescription, 1.5f);
      }   

      // Targets are added in the order thumbnail, more icon, row.
      targetsList.add(thumbnail); 
      targetsList.add(moreIcon);
      targetsList.add(rowTarget);    
    }
    
    return targetsList;   
  }
  @Override
  public void onCoachMarksDismissed() {
    // Clearing both flags makes onSaveInstanceState skip saving, so the tutorials do not come back
    // after recreation.
    this.showContentsCoachMarks = false;
    this.showMainCoachMarks = false;
    this.coachMarkNumRows = -1;
  }
     


  @Override
  protected int getActionBarTitleResourceId() {
    return R.string.titlebar_conversations;
  }

  protected int getActionModeMenuId() {
    return R.menu.conversation_list_context_menu;
  }

  @Override
  public Activity getCoachMarkActivity() {
    return this;
  }

  @Override
  public int getInitialFilterId() {
    return R.id.osn_tab_conversations_yours;
  }

  /**
   * Subclasses may swap the layout; getLayoutResourceId returns whatever this gives.
   */
  protected int getLayoutResource() {
    return R.layout.generic_list;
  }

  @Override
  protected int getNoItemsStringId() {
    return 0;
  }

  @Override
  protected int getSortCacheId() {
    return R.id.osn_sort_id_conversations;
  }

  @Override
  public boolean isFilterable() {
    return true;
  }

  @Override
  protected boolean isLoginRequiredForActivity() {
    return false;
  }

  @Override
  protected boolean isPaginatedList() {
    return true;
  }

  
  /**
   * Built in initializeViews and attached to the list in onFilterChanged.
   */
  private AbstractListViewActionModeHandler m_actionModeHandler; 
  
 /**
  * Fetches one page of conversations on a background thread, stores it in the local provider and
  * requeries. It registers itself as the current list task before running and releases that in
  * onPostExecute.
  */
 public final class ConversationListTask extends BaseListActivity.BasePaginatedRetrievalTask {

  ConversationListTask(int startIndex, int length) {
    super(startIndex, length);
  }

  /**
   * {@inheritDoc}
   * 
   * @see com.oracle.ccs.mobile.android.BaseListActivity.BasePaginatedRetrievalTask#onPreExecute()
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    // This registration is undone by releaseListFilterTask in onPostExecute.
    setListFilterTask(this);
  }

  @Override
  protected Integer doInBackground(Void... params) {
    Integer nItems = 0;
    boolean bWriteToDatabase = false;

    if (s_logger.isLoggable(Level.FINE))
      s_logger.log(Level.FINE, "[Network] Making a network call to retrieve {0} conversations starting at index {1}", new Object [] { m_iLength, m_iStartIndex });

    XConversationDetailInfo xConversationDetailInfo = null;

    // The filter is built from the tab and sort in effect when the task runs.
    XConversationDetailFilterInfo filter = buildRequestFilter(m_iStartIndex, m_iLength);

    try {

      XConversationModule.Server conversations = Welvatec.getAPI().call(XConversationModule.Server.class);
      xConversationDetailInfo = conversations.getConversationsDetail(filter);


      // The result goes into the conversation cache before any provider write, and EndOfData
      // records whether the server has more pages.
      s_conversationCache.put(xConversationDetailInfo);
      bWriteToDatabase = true;
      ConversationListCursorActivity.this.m_bEndOfDataOnServer = xConversationDetailInfo.EndOfData;
    }
    catch (final Exception e) {
      // A change in network state is handled by the helper without raising an error; either way
      // the task returns 0 and writes nothing.
      if (!WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged (e)) {
        raiseException(e, R.string.error_conversations_retrieval);
      }
      return nItems;
    }

    try {
      // as we are refreshing the list, remove all the items from the cache
      if (isInitialRequest()) {
        final Restriction sqlWhere = ConversationProvider.SQL_WHERE_MY_CONVERSATIONS;
        ConversationProvider.INSTANCE.deleteAllConversations(ConversationListCursorActivity.this.getContentResolver(), sqlWhere);
      }
    } catch (Exception e) {
      raiseException (e, R.string.error_conversations_remove_database);
    } finally {
     // This list type is marked in the request cache even if the delete failed.
     s_cursorListRequestCache.put(getListType());
    }

    // Cancellation is checked after the cache mark and before the insert, so a cancelled task
    // keeps any deletion but writes nothing new.
    if (isCancelled()) {
      return nItems;
    }

    if (bWriteToDatabase && xConversationDetailInfo != null && xConversationDetailInfo.ConversationInfos != null && xConversationDetailInfo.ConversationInfos.size() > 0) {

      // The count is the number of items received, and it stays so even if the insert below fails;
      // for example, 25 rows from the server returns 25.
      nItems = xConversationDetailInfo.ConversationInfos.size();

      final boolean bFavoriteTab = m_iFilterId == R.id.osn_tab_conversations_favorites;

      try {
        if (bFavoriteTab) {
          for (XConversationDetailConversationInfo conversationDetail : xConversationDetailInfo.ConversationInfos) {
            // On the favorites tab every received conversation was requested as starred, so the
            // star cache is filled before the insert.
            ConversationListCursorActivity.s_starCache.put(conversationDetail.Conversation.ConversationInfo.ID, Boolean.TRUE);
          }
        }

        ConversationProvider.INSTANCE.bulkInsert(getContentResolver(), xConversationDetailInfo);
      }
      catch (Exception ex) {
        raiseException(ex, R.string.error_conversations_insert_database);
      }
    }

    // Runs on every path that reaches here, including an empty page, so the cursor is always
    // requeried.
    resetManagedQuery();
    return nItems;
  }

  @Override
  protected void onPostExecute(Integer t) {
    super.onPostExecute(t);
    releaseListFilterTask();
    // Coach marks wait for the first page so they can count rows;
    // displayCoachMarksAfterItemsRetrieved ignores later pages.
    if (coachMarksApplicable()) {
      displayCoachMarksAfterItemsRetrieved();
    }
  }
}
}

package com.oracle.ccs.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordEvent;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.IFloatingActionButtonHandler;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.WelvatecSort;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.CallbackTimerTask;
import com.oracle.ccs.mobile.android.async.ITimedActivity;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.cache.SortCache;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.core.id.XObjectID;

@SuppressWarnings("javadoc")
public abstract class BaseListActivity extends BaseActivity implements IListActivity, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ITimedActivity {
    protected boolean m_bLastPageSizeWasZero = false;
    protected boolean m_bEndOfDataOnServer = false;
    /**
     * getDefaultPageSize() runs while this base class is being constructed, before any subclass
     * field initializers or constructor body. An override must return a constant and must not read
     * its own subclass fields, which still hold default values at this point.
     */
    protected final int NUM_ITEMS = getDefaultPageSize();
    protected ListView m_listView = null;
    protected ProgressBar m_progressBar = null;
    protected TextView m_emptyListText = null;
    protected ImageView m_boilerplateImage = null;
    protected View m_boilerplateLayout = null;
    protected View m_boilerplateButton = null;
    protected boolean isAccessibilityEnabled;
    protected IFloatingActionButtonHandler m_fabHandler;

    /**
     * This flag is shared with retrieval threads, for example the one getListItems starts, so it
     * is atomic.
     */
    protected final AtomicBoolean m_retreivingItems = new AtomicBoolean(false);
    protected int m_iScrollPosition = -1;
    public final AtomicInteger m_startingIndex = new AtomicInteger(0);
    /**
     * This listener consumes every long click without acting, so disabled lists never fall into
     * the default long-press selection behavior.
     */
    protected AdapterView.OnItemLongClickListener m_noActionLongClickListener = new IgnoreLongClickListener(); // Null object pattern.

    public WelvatecSort m_sort;

    private AsyncTask<?, ?, ?> m_listFilterTask;
    private final Object m_listFilterTaskMutex = new Object();

    /**
     * This is a daemon timer thread, so it does not keep the process alive. It is shared by every
     * pause and restart of this activity until onDestroy cancels it.
     */
    private final Timer m_timer = new Timer("osn-list-timer-thread", true);
    private CallbackTimerTask m_timerTask = null;

    public ListView getListView() {
        return m_listView;
    }

    public boolean isRetrievingItems() {
        return m_retreivingItems.get();
    }

    /**
     * Setting the selection is posted to the list's queue, so it runs after work already queued
     * there rather than immediately.
     */
    protected void resetListToTop() {
        m_listView.clearFocus();
        m_listView.post(new Runnable() {
            @Override
            public void run() {
                m_listView.setSelection(0);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
        // Nothing to do here if we think the list is at an end and should not allow further
        // requests for data.
        if (m_bLastPageSizeWasZero) {
            return;
        }

        // Only when the last visible row reaches the total count does the list ask for more. For
        // example, first 10 + visible 10 < 25 returns here, while 15 + 10 = 25 continues.
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }

        // User has reached the end. Request more items if there is more data and if this list
        // supports paginated results list.
        if (!m_bEndOfDataOnServer && totalItemCount > 0) {

            // Non-paginated lists load everything at once and never request more pages on scroll.
            if (!isPaginatedList()) return;

            // m_retreivingItems prevents a second page request while one is in flight. It is set
            // by getListItemsAsynchronously and cleared only by the update or no-more-items
            // runnables, so a fetch that never posts one of them blocks paging for good.
            if (!m_retreivingItems.get()) {
                displayProgressTitleBar();
                getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Consume the event; not doing so may cause bad things to happen, like going into "sticky" selection mode.
        // The default implementation does this unless an applicable context menu item is registered for the item.
        return true;
    }

    public abstract void refreshListActivity();

    @Override
    protected void onConnectionLost() {
        super.onConnectionLost();

        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }

        if (m_listView != null && isItemLongClickEnabled()) {
            // While offline, long clicks are consumed by the no-op listener, so no actions are
            // offered on list items.
            m_listView.setOnItemLongClickListener(m_noActionLongClickListener);
        }

        if (m_fabHandler != null){
            m_fabHandler.getFAB().setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionRestored() {

        View bar = findViewById(R.id.osn_text_connection_status);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        invalidateOptionsMenu();

        refreshListActivity();

        if (m_listView != null && isItemLongClickEnabled()) {
            m_listView.setOnItemLongClickListener(this);
        }
        if(m_fabHandler !=null && m_fabHandler.isFABVisible()){
            m_fabHandler.getFAB().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTimedActivityExecute(int iCallbackId) {
        // This callback arrives on the timer thread. The work is posted to m_handler, and
        // isTimerEnabled is checked again so a list that has switched the timer off does nothing.
        final Runnable runnable = getTimerRunnable();
        if (runnable != null && isTimerEnabled()) {
            m_handler.post(runnable);
        }
    }

    @Override
    public void raiseException(Exception e, String message) {
        super.raiseException(e, message);
        // raiseException is also called from background work such as
        // EditScopedMembersRefreshTask.doInBackground, so the UI reset is posted through m_handler
        // instead of touching views here.
        m_handler.post(new ExceptionRunnable());
    }

    /**
     * cancel(true) may interrupt the running task. The mutex keeps cancel, set and release from
     * interleaving across threads.
     */
    protected final void cancelListFilterTask() {
        synchronized (m_listFilterTaskMutex) {
            if (m_listFilterTask != null) {
                m_listFilterTask.cancel(true);
                m_listFilterTask = null;
            }
        }
    }

    /**
     * Builds the dialog for sorting content.
     */
    protected void createAndShowSortDialog() {

        // Cache a reference to the array of sort constants passed into the activity.
        final List<WelvatecSort> sorts = getSorts();
        if (sorts == null) {
            s_logger.log(Level.WARNING, "There are no sorts defined for this list");
            return;
        }

        final ArrayAdapter<WelvatecSort> adapter = new ArrayAdapter<>(this, R.layout.docs_sort_dialog_list_item, R.id.dialog_list_item, sorts);

        // Determine the default selection.
        int defaultSelection = -1;
        // The loop keeps the last matching index. If m_sort is null or not in the list, -1 leaves
        // no item checked in the dialog.
        for (int index = 0; index < sorts.size(); index = index + 1) {
            final WelvatecSort sort = sorts.get(index);
            if (sort.equals(m_sort)) {
                defaultSelection = index;
            }
        }

        // Build and show the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.sort_dialog_title)
                                     .setCancelable(true)
                                     .setSingleChoiceItems(adapter, defaultSelection, new SortDialogClickListener(adapter))
                                     .show();
    }

    /**
     * This class maps the outcome of a public link password event to user feedback. Failures
     * become a toast, files open a preview, and other item types are ignored.
     */
    private final class LinkEventHandler {
        public LinkEventHandler() {
        }

        @Subscribe
        public void onPublicLinkPasswordEvent(PublicLinkPasswordEvent event) {

            if (event.exception != null) {
                // there was an error
                s_logger.log(Level.WARNING, event.exception.getMessage(), event.exception);
                if (event.exception instanceof ResourceNotFoundException) {
                    Toast.makeText(BaseListActivity.this, R.string.link_not_found, Toast.LENGTH_LONG).show();
                } else if (event.exception instanceof AccessDeniedException) {
                    Toast.makeText(BaseListActivity.this, R.string.browse_error_no_perms, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BaseListActivity.this, R.string.invalid_url, Toast.LENGTH_LONG).show();
                }
            } else if (event.item.isFile()) {

                File file = (File)event.item;

                String accountSetupId = ServerAccountManager.getLastAccessedAccountId();
                ResourceId rid = file.getResourceId();
                RequestContext requestContext = null;
                // A request context is built only for files reached through a public link. Other
                // files are previewed with a null context.
                if (file.getPublicLinkId() != null) {
                    System.out.println("Including request context with public link id " + file.getPublicLinkId());
                    requestContext = new RequestContext(accountSetupId, file.getPublicLinkId(), null, rid, false);
                }
                ItemActions.handleFilePreviewLatestRevision(BaseListActivity.this, file, requestContext, false, null);
            }
        }

    }

    protected void disableFetchingItemsOnScroll() {
        // This flag makes onScroll return at once. It is cleared again by UpdateListRunnable and
        // in onCreate.
        m_bLastPageSizeWasZero = true;

        this.toastNoMoreItems();
    }

    protected void disableFetchingItemsOnScrollDown() {
        this.toastNoMoreItemsDown();
    }

    protected void displayProgressBarHideAll() {
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.VISIBLE);
        }
        // The full-screen progress bar replaces the action bar spinner here, so both are never
        // shown together.
        setProgressBarIndeterminateVisibility(false);
        if (m_listView.getVisibility() == View.VISIBLE) {
            m_listView.setVisibility(View.INVISIBLE);
        }
        if (m_boilerplateLayout != null) {
            m_boilerplateLayout.setVisibility(View.GONE);
        }
    }

    protected void displayProgressTitleBar() {
        setProgressBarIndeterminateVisibility(true);
        // Later pages load with the list still visible and only the action bar spinner running.
        if (m_listView.getVisibility() != View.VISIBLE) {
            m_listView.setVisibility(View.VISIBLE);
        }
        if (m_boilerplateLayout != null) {
            m_boilerplateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before the thread starts, so a scroll event cannot launch a second fetch in
     * between.
     */
    protected void getListItems(Thread tList) {
        m_retreivingItems.set(true);
        tList.start();
    }

    /***
     * 
     * @param startingIndex
     *            The index of the first item to fetch in this list of the "page".
     * @param length
     *            The number of items in the page to fetch.
     */
    protected void getListItemsAsynchronously(int startingIndex, int length) {
        // The base version only marks a retrieval as in progress and, for the first page, rewinds
        // the pagination index. It starts no fetch itself.
        m_retreivingItems.set(true);

        // If the first page is being asked for reset all the list state.
        if (startingIndex == 0) {
            m_startingIndex.set(0);
        }
    }

    protected Runnable getNoMoreItemsRunnable() {
        return m_noMoreItemsRunnable;
    }

    protected Runnable getNoMoreItemsRunnableDown() {
        return m_noMoreItemsRunnableDown;
    }

    @Override
    public int getPaginationIndex() {
        return m_startingIndex.get();
    }

    @Override
    public int getPaginationSize() {
        return NUM_ITEMS;
    }

    /**
     * Returns the currently selected sort.
     * 
     * @return The selected sort, or <code>null</code> if the list has no default sort.
     */
    protected final WelvatecSort getSort() {
        // Does the cached sort value exist?
        final int cacheId = getSortCacheId();
        // Lists that keep the default cache ID of 0 share one cached sort entry, so each list with
        // its own sort needs a distinct ID.
        final WelvatecSort cachedSort = s_sortCache.get(cacheId);
        if (cachedSort != null) {
            return cachedSort;
        }

        // Resolve references to needed Android resources.
        final Context context = this;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        WelvatecSort sort = getDefaultSort();
        if (sort == null) {
            return null;
        }

        final int defaultSortLabelResourceId = sort.getLabelResourceId();
        final List<WelvatecSort> possibleSorts = getSorts();
        final String sortSharedPreferenceKey = getSortSharedPreferenceKey();
        // The sort is cached only when both a sort list and a preference key exist. Otherwise the
        // default is recomputed on every call and the preferences are never read.
        if (possibleSorts != null && sortSharedPreferenceKey != null) {
            // Attempt to read the proper value from preferences.
            int sortValueLabelResourceId = preferences.getInt(sortSharedPreferenceKey, defaultSortLabelResourceId);

            // Loop through the possible sorts and return the appropriate value.
            for (final WelvatecSort possibleSort : possibleSorts) {
                // The sort is persisted as its label resource ID. Android resource IDs are
                // generated at build time and can differ between builds, so when nothing matches,
                // the default sort is kept.
                final int labelResourceId = possibleSort.getLabelResourceId();
                if (sortValueLabelResourceId == labelResourceId) {
                    sort = possibleSort;
                    break;
                }
            }
            // Cache the sort for faster future lookups.
            s_sortCache.put(cacheId, sort);
            return sort;
        }
        return sort;
    }

    /**
     * Runnable to update the list and end the progress bar.
     * 
     * @see com.oracle.ccs.mobile.android.BaseListActivity.UpdateListRunnable
     */
    protected Runnable getUpdateListRunnable() {
        return new UpdateListRunnable();
    }

    @Override
    public void hideAllAndDisplayNoItemsText() {
        m_listView.setVisibility(View.INVISIBLE);

        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }
        setProgressBarIndeterminateVisibility(false);

        if (m_emptyListText != null) {
            // A missing network takes priority. The "server unreachable" text is used only when
            // both the OSN and Docs connections are disconnected, and every other case falls back
            // to the list's normal empty text.
            if (m_osnConnectionState == ConnectionState.NETWORK_UNAVAILABLE) {
                m_emptyListText.setText(Html.fromHtml(this.getString(R.string.error_connection_no_internet_detail)));
                m_boilerplateImage.setImageResource(R.drawable.boilerplate_no_connection);
                if (isAccessibilityEnabled && doAnnounceNoItemsString()) {
                    doAccessibilityAnnouncement(this.getString(R.string.error_connection_no_internet_detail));
                }
            }
            else if (m_osnConnectionState == ConnectionState.DISCONNECTED && m_docsConnectionState == ConnectionState.DISCONNECTED) {                
                m_emptyListText.setText(Html.fromHtml(this.getString(R.string.error_connection_server_unreachable_detail)));
                m_boilerplateImage.setImageResource(R.drawable.boilerplate_no_connection);
                if (isAccessibilityEnabled && doAnnounceNoItemsString()) {
                    doAccessibilityAnnouncement(this.getString(R.string.error_connection_server_unreachable_detail));
                }
            } else {
                resetNoItemsText();
            }
            m_emptyListText.setVisibility(View.VISIBLE);
            m_boilerplateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAllListAssociatedViews() {
        if (m_emptyListText != null) {
            m_emptyListText.setVisibility(View.GONE);
        }
        m_listView.setVisibility(View.GONE);
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void hideList() {
        m_listView.setVisibility(View.INVISIBLE);
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void hideListAndDisplayProgress() {
        m_listView.setVisibility(View.INVISIBLE);
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.VISIBLE);
        }

        // When the layout has its own progress bar it is visible by now, so the action bar spinner
        // is used only when that bar is absent.
        if (m_progressBar == null || m_progressBar.getVisibility() != View.VISIBLE) {
            setProgressBarIndeterminateVisibility(true);
        }

        if (m_boilerplateLayout != null) {
            m_boilerplateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgressAndDisplayList() {
        // Notify the adapter that the data has changed, else the list may not display properly.
        BaseAdapter adapter = this.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }

        setProgressBarIndeterminateVisibility(false);

        if (m_emptyListText != null) {
            m_boilerplateLayout.setVisibility(View.GONE);
        }

        // The default -1 and position 0 both leave the current selection untouched.
        if (m_iScrollPosition > 0) {
            m_listView.setSelection(m_iScrollPosition);
        }
        m_listView.setVisibility(View.VISIBLE);
        // The fade-in plays once per filter change, and the flag is cleared right after.
        if (m_bFilterChanged) {
            final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
            animationFadeIn.reset();
            m_listView.clearAnimation();
            m_listView.startAnimation(animationFadeIn);
            m_bFilterChanged = false;
        }
    }

    protected void initializeList() {

        if (isItemClickEnabled()) {
            m_listView.setOnItemClickListener(this);
        }
        if (hasFocusableItems()) {
            m_listView.setItemsCanFocus(true);
        }
        if (isItemLongClickEnabled()) {
            // The long-click handler depends on the connection state at setup. onConnectionLost
            // and onConnectionRestored swap it later.
            m_listView.setOnItemLongClickListener(m_osnConnectionState == ConnectionState.CONNECTED ? this : m_noActionLongClickListener);
        } else {
            m_listView.setOnItemLongClickListener(m_noActionLongClickListener);
        }
        if (isScrollListenerEnabled()) {
            m_listView.setOnScrollListener(this);
        }
    }

    /**
     * Initializes the activity's views referenced in code.
     * 
     * @see com.oracle.ccs.mobile.android.BaseActivity#initializeViews()
     */
    @Override
    protected void initializeViews() {
        m_listView = (ListView) findViewById(R.id.osn_listview);
        m_progressBar = (ProgressBar) findViewById(R.id.osn_progressbar);
        m_emptyListText = (TextView) findViewById(R.id.boilerplate_text);
        m_boilerplateImage = (ImageView) findViewById(R.id.boilerplate_image);
        m_boilerplateLayout = findViewById(R.id.boilerplate_layout);
        m_boilerplateButton = findViewById(R.id.boilerplate_button);

        if (m_boilerplateButton != null) {
            m_boilerplateButton.setVisibility(View.GONE);
        }

        View fabStub = findViewById(R.id.fab_stub);
        if (fabStub != null) {
            m_fabHandler = getFABHandler((ViewStub) fabStub);
            if (m_fabHandler != null) {
                this.getLayoutInflater().inflate(R.layout.list_fab_footer, null);

                // Leave room below the list so the floating action button does not cover the last item.
                int fabSize = (int) (82 * getResources().getDisplayMetrics().density + 0.5f);

                // The padding is 82dp converted to pixels and rounded to the nearest pixel. At
                // density 2.0 that is (int)(164 + 0.5) = 164 px, and at 1.5 it is (int)(123 + 0.5)
                // = 123 px.
                m_listView.setPadding(0, 0, 0, fabSize);
            }
        }
    }

    @Override
    public void injectOriginalIntentExtras(Intent intent) {
        super.injectOriginalIntentExtras(intent);

        if (intent == null) {
            return;
        }

        final Intent callingIntent = this.getIntent();
        if (callingIntent == null) {
            return;
        }

        // The current filter ID is passed on only when this activity has a calling intent.
        intent.putExtra("osn.intent.list.filter.id", m_iFilterId);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it returned, and any additional data from it. The
     * resultCode will be RESULT_CANCELED if the activity explicitly returned that, didn't return any result, or crashed during its operation.
     * <p/>
     * You will receive this call immediately before onResume() when your activity is re-starting.
     * 
     * @param data
     *            An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     * @see android.app.Activity#startActivityForResult
     * @see #setResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result returns before data is read. Only RESULT_OK results are dispatched by
        // request code.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }

        Bundle extras = data.getExtras();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 947 is the request code whose result carries member changes for
                // updateScopedMembers.
                case 947:
                    updateScopedMembers(extras);
                    break;
                default:
                    s_logger.log(Level.WARNING, "Unknown activity request code ''{0}'', activity result cannot be handled.", requestCode);
            }
        }
    }

    /**
     * Initializes the <code>ListActivity</code>.
     * 
     * @param savedInstanceState
     *            A Bundle containing the activity's previous state, if any (<code>null</code> if this is the first time the activity is starting).
     * @see com.oracle.ccs.mobile.android.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initializeList dereferences m_listView, so the views must already be bound at this
        // point.
        initializeList();

        // Reset all critical list state.
        m_startingIndex.set(0);
        m_retreivingItems.set(false);
        m_bLastPageSizeWasZero = false;
        m_bEndOfDataOnServer = false;

        // Determine the sort we should be using.
        m_sort = getSort();

        if (!m_osnConnectionState.equals(ConnectionState.CONNECTED)) {
            if (m_fabHandler !=null) {
                m_fabHandler.getFAB().setVisibility(View.GONE);
            }
        } 

        // Otto delivers @Subscribe events only to registered objects, so the public link handler
        // receives nothing until this call.
        scopedBus.register(new LinkEventHandler());

        // Accessibility is read once at creation, and a later change takes effect only when the
        // activity is created again.
        isAccessibilityEnabled = ((AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (m_fabHandler != null){
            m_fabHandler.updateActionsVisibility();
        }           
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop the list timer if necessary.
        stopListTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // For the duration in which the activity is not running cancel the timer.
        pauseListTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restart the list timer if necessary.
        restartListTimer();
    }

    protected void onSort() {
        refreshListActivity();
    }

    protected final void pauseListTimer() {
        // Pausing cancels only the task and keeps m_timer, so onResume can schedule a new task on
        // the same timer.
        if (m_timerTask != null && isTimerEnabled()) {
            m_timerTask.cancel();
            m_timerTask = null;
        }
    }

    protected final void releaseListFilterTask() {
        synchronized (m_listFilterTaskMutex) {
            m_listFilterTask = null;
        }
    }

    protected void resetNoItemsText() {
        if (m_emptyListText == null) {
            s_logger.log(Level.WARNING, "The list is empty but the layout doesn't not include the no items view, so no message can be displayed.");
            return;
        }

        // Resolve the string.
        String noItemsString = null;
        // A positive string resource ID takes precedence over getNoItemsString(). If both give
        // nothing, the existing text is left unchanged.
        if (getNoItemsStringId() > 0) {
            noItemsString = getString(getNoItemsStringId());
        } else {
            noItemsString = getNoItemsString();
        }

        // If there is no string, then we're done.
        if (noItemsString != null) {
            Spanned message = Html.fromHtml(noItemsString);
            m_emptyListText.setText(message);
            if (isAccessibilityEnabled && doAnnounceNoItemsString()){                
                doAccessibilityAnnouncement(message.toString());
            }
        }

        // Resolve the image.
        final int boilerplateImage = getBoilerplateImage();
        // Only a positive resource ID shows an image, so the default -1 hides it.
        if (boilerplateImage > 0) {
            m_boilerplateImage.setImageResource(boilerplateImage);
            m_boilerplateImage.setVisibility(View.VISIBLE);
        } else {
            m_boilerplateImage.setVisibility(View.GONE);
        }
    }

    protected final void restartListTimer() {
        if (!isTimerEnabled()) {
            return;
        }

        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }
        // A cancelled TimerTask cannot be scheduled again, so each restart builds a fresh
        // CallbackTimerTask. Any earlier one is cancelled first so that two never run at once.
        m_timerTask = new CallbackTimerTask(this);
        // Timer periods are in milliseconds. The first callback fires one full interval after
        // resume, then every interval after that; there is no immediate tick.
        m_timer.schedule(m_timerTask, LIST_TIMER_INTERVAL, LIST_TIMER_INTERVAL);
    }

    protected final void setListFilterTask(AsyncTask<?, ?, ?> listFilterTask) {
        // null is ignored here, so clearing the task must go through releaseListFilterTask or
        // cancelListFilterTask.
        if (listFilterTask == null) {
            return;
        }

        synchronized (m_listFilterTaskMutex) {
            m_listFilterTask = listFilterTask;
        }
    }

    @Override
    public void setScrollPosition(int iScrollPosition) {
        m_iScrollPosition = iScrollPosition;
    }

    @Override
    public int getScrollPosition() {
        return m_iScrollPosition;
    }

    protected final void stopListTimer() {
        if (!isTimerEnabled()) {
            m_timer.cancel();
            return;
        }

        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }
        if (m_timer != null) {
            // A cancelled java.util.Timer accepts no new tasks, and schedule() then throws
            // IllegalStateException. For that reason this is called only from onDestroy, and
            // restartListTimer must never run afterwards.
            m_timer.cancel();
        }
    }

    /**
     * Toasts the "no more items on server" text.
     */
    protected void toastNoMoreItems() {
        // Toast a message if we've retreived some items from the server, as
        // items may have just entered the cache.
        if (this.getListAdapter().getCount() >= NUM_ITEMS) {
            // The toast appears only after at least one full page was shown, for example 20 or
            // more rows with the default page size. A short first page ends quietly.
            Toast.makeText(this, getNoMoreDataStringResourceId(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void toastNoMoreItemsDown() {
        // Toast a message if we've retreived some items from the server, as
        // items may have just entered the cache.
        if (this.getListAdapter().getCount() >= NUM_ITEMS) {
            Toast.makeText(this, getNoNewerItemsResourceId(), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateScopedMembers(Bundle extras) {
        new EditScopedMembersRefreshTask().execute(extras);
    }

    /**
     * @return Whether the no items text should be announced for accessibility.
     */
    protected boolean doAnnounceNoItemsString() {
        return false;        
    }

    /**
     * Returns the list of items currently being displayed by the list.
     * 
     * @return The "backing list" containing the items that comprise the list.
     */
    protected abstract List<?> getBackingList();

    /**
     * Returns an Integer that corresponds to the ID of an Android resource containing an image. Defaults to <code>-1<code>.
     * 
     * @return An Integer that corresponds to a given Android resource ID.
     * @see #getBackingList()
     */
    protected int getBoilerplateImage() {
        return -1;
    }

    /**
     * Resets the value of <code>NUM_ITEMS</code> parameter for pagination (default implementation provides 20 as value).
     * 
     * @return default page size
     */
    protected int getDefaultPageSize() {
        return 20;
    }

    /**
     * Returns the default sort for a list.
     * <p/>
     * This method is intended to be overridden by subclasses.
     * 
     * @return The default sort.
     */
    protected WelvatecSort getDefaultSort() {
        return null;
    }

    protected IFloatingActionButtonHandler getFABHandler(ViewStub fabStub) {
        return null;
    }

    /**
     * Returns the list's adapter.
     * @return The list's adapter.
     */
    protected abstract BaseAdapter getListAdapter();

    /**
     * Returns a String to display if an empty list needs to be shown. Though this method can be overridden, <code>getNoItemsStringId()</code> is preferred when possible.
     * 
     * @return A String to display if an empty list needs to be shown.
     * @see {@link #getNoItemsStringId()}
     */
    protected String getNoItemsString() {
        return null;
    }

    /**
     * Returns an ID representing a string resource to display if an empty list needs to be shown. Defaults to <code>0</code>.
     * 
     * @return The ID of an Android strings' resource for display when an empty list needs to be shown.
     */
    protected int getNoItemsStringId() {
        return 0;
    }

    /**
     * Returns an integer representing a string resource to display if no older items in the list.
     */
    protected int getNoMoreDataStringResourceId() {
        return R.string.osn_list_no_older_items;
    }

    /**
     * Returns an integer representing a string resource to display if no newer items in the list.
     */
    protected int getNoNewerItemsResourceId() {
        return R.string.osn_list_no_newer_items;
    }

    /**
     * Returns the cache identifier used for saving the sort selection state.
     * 
     * @return The cache identifier.
     */
    protected int getSortCacheId() {
        return 0;
    }

    /**
     * Returns the shared preference key used for saving the sort selection state.
     * 
     * @return The shared preference key
     */
    protected String getSortSharedPreferenceKey() {
        return null;
    }

    /**
     * Returns the display labels and values to use as sort options. This method is intended to be implemented by subclasses.
     * 
     * @return The display label and values.
     */
    protected List<WelvatecSort> getSorts() {
        return null;
    }

    /**
     * @return the Runnable to run on the timer's schedule, or <code>null</code> if none.
     */
    protected Runnable getTimerRunnable() {
        return null;
    }

    /**
     * Returns <code>true</code> if the list contains items that should be focusable and not filtered from focusable item collection.
     * <p/>
     * We assume that this is the case unless someone overrides the method to change the behavior.
     * 
     * @return <code>true</code> if the list contains items that should be focusable, such as buttons.
     */
    protected boolean hasFocusableItems() {
        return true;
    }

    @Override
    protected boolean isActionBarProgressSupported() {
        return true;
    }

    /**
     * Whether list item clicks are enabled. Default returns <code>true</code>, subclasses should override this to return <code>false</code> as needed.
     * 
     * @return if click is enabled
     */
    protected boolean isItemClickEnabled() {
        return true;
    }

    /**
     * Whether long clicks are enabled. Default returns <code>false</code>, subclasses should override this to return <code>true</code> as needed.
     * 
     * @return <code>false</code> to prevent long click on list items, <code>true</code> to enable them.
     */
    protected boolean isItemLongClickEnabled() {
        return false;
    }

    /**
     * @return Whether the list fetches its items page by page.
     */
    protected abstract boolean isPaginatedList();

    protected boolean isScrollListenerEnabled() {
        return true;
    }

    /**
     * Whether or not the list supports the timer.
     * <p/>
     * The default implementation is agnostic and returns false, subclasses should override this behavior if necessary.
     * 
     * @return Whether timer is enabled for the list.
     */
    protected boolean isTimerEnabled() {
        return false;
    }

    /**
     * A subclass returns the number of items fetched for the page that starts at m_iStartIndex. A
     * result of 0 ends paging.
     */
    public abstract class BasePaginatedRetrievalTask extends AsyncTask<Void, Void, Integer> {        

        protected BasePaginatedRetrievalTask(int nFrom, int nLength) {
            m_iStartIndex = nFrom;
            m_iLength = nLength;
        }
        
        @Override
        abstract protected Integer doInBackground(Void... nothing);
        @Override
        protected void onPostExecute(Integer result) {
            // A page of zero items marks the end of the data. The no-more-items runnable then
            // stops scroll-triggered fetching through m_bLastPageSizeWasZero.
            if (result == 0) {
                Runnable endOfListRunnable = getNoMoreItemsRunnable();

                m_handler.post(endOfListRunnable);
            }
        }        
        
        final protected int m_iStartIndex;
        final protected int m_iLength;
    }
    protected final class SortDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the sort is applied, so the refresh started by onSort
            // runs with the dialog already gone.
            dialog.dismiss();
            // Set the new sort scheme.
        m_sort = m_adapter.getItem(which);

        // Cache the new sort.
        s_sortCache.put(getSortCacheId(), m_sort);

        // Save the sort in preferences.
        final Context context = GlobalContext.getContext();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        final String sortSharedPreferenceKey = getSortSharedPreferenceKey();
        // The stored value is the label resource ID, which getSort matches back against
        // getSorts(). The cache was already updated above, so the next getSort returns this choice
        // without reading preferences.
        preferences.edit().putInt(sortSharedPreferenceKey, m_sort.getLabelResourceId()).apply();

        // Overridable method for performing additional work.
        onSort();
        }

        public SortDialogClickListener(ArrayAdapter<WelvatecSort> adapter) {
            m_adapter = adapter;
        }

        private final ArrayAdapter<WelvatecSort> m_adapter;
    }

    protected class ChangeFilterRunnable implements Runnable {
        public ChangeFilterRunnable() {
        }

        @Override
        public void run() {
            // m_iFilterId is read when the runnable runs, not when it is created.
            onFilterChanged(m_iFilterId);
        }
    }


    protected final class ExceptionRunnable implements Runnable {
        @Override
        public void run() {           
            hideProgressAndDisplayList();
        }
    }
    protected class RefreshListRunnable implements Runnable {
        public RefreshListRunnable() {
        }

        @Override
        public void run() {
            refreshListActivity();
        }
    }
    protected class UpdateListRunnable implements Runnable {
        public UpdateListRunnable() {
            // default constructor
        }

        @Override
        public void run() {
            m_retreivingItems.set(false);
            // A successful update clears the end-of-list flag, so scrolling can request pages
            // again.
            m_bLastPageSizeWasZero = false;
            BaseAdapter adapter = getListAdapter();
            // && binds tighter than ||. The list is shown when there is no adapter, when the
            // adapter has rows, or when no empty message is configured, and the empty-state view
            // is shown otherwise.
            if (adapter == null || (adapter != null && adapter.getCount() > 0) || getNoItemsStringId() <= 0 && getNoItemsString() == null) {
                hideProgressAndDisplayList();
            } else {
                hideAllAndDisplayNoItemsText();
            }
        }
    }
    private final Runnable m_noMoreItemsRunnable = new Runnable() {
        @Override
        public void run() {
            // A null backing list always gets the empty-state view. A non-empty list, or an empty
            // one with no message, is shown and further scroll fetching is disabled.
            if (getBackingList() == null || (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null))) {
                hideAllAndDisplayNoItemsText();
            } else {
                hideProgressAndDisplayList();
                disableFetchingItemsOnScroll();
            }
            // The retrieval flag is cleared only after the views are updated, so onScroll cannot
            // start a new request in between.
            m_retreivingItems.set(false);
        }
    };

    private final Runnable m_noMoreItemsRunnableDown = new Runnable() {
        @Override
        public void run() {
            if (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null)) {
                hideAllAndDisplayNoItemsText();
            } else {
                hideProgressAndDisplayList();
                disableFetchingItemsOnScrollDown();
            }
            m_retreivingItems.set(false);
        }
    };
    /**
     * This works like the "down" variant but skips disableFetchingItemsOnScrollDown, so no "no
     * newer items" toast appears on the initial load.
     */
    protected final Runnable m_noMoreItemsRunnableDownInitial = new Runnable() {
        @Override
        public void run() {
            if (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null)) {
                hideAllAndDisplayNoItemsText();
            } else {
                hideProgressAndDisplayList();
            }
            m_retreivingItems.set(false);
        }
    };
    /**
     * getUpdateListRunnable() is an overridable call made during base construction, so an override
     * must not depend on subclass state. The runnable is created once and reused for every update.
     */
    protected final Runnable m_updateListRunnable = getUpdateListRunnable();
    /**
     * It returns true to consume the event, the same as onItemLongClick in the activity.
     */
    private static final class IgnoreLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    }
    protected class EditScopedMembersRefreshTask extends PooledAsyncTask<Bundle, Void, Void> {

        @Override
        protected Void doInBackground(Bundle... params) {
            Bundle extras = params[0];

            m_newConversation = extras.getBoolean("osn.intent.scoped.initial", false);

            m_lConversationId = extras.getLong("osn.intent.conversation.id");
            long[] arrAddUserIds = extras.getLongArray("osn.intent.scoped.user.ids.add");
            long[] arrRemoveUserIds = extras.getLongArray("osn.intent.scoped.user.ids.remove");

            XObjectID conversationId = XObjectID.valueOf(m_lConversationId);

            final List<XConversationMemberChangeInfo> memberInfos = new ArrayList<XConversationMemberChangeInfo>();
            // Added users get the CONTRIBUTOR role and removed users get NONE. Both go out in one
            // call, with additions first, so an ID in both arrays appears twice.
            if (arrAddUserIds != null && arrAddUserIds.length > 0) {
                for (long addUserId : arrAddUserIds) {
                    XConversationMemberChangeInfo memberInfo = new XConversationMemberChangeInfo();
                    memberInfo.MemberID = XObjectID.valueOf(addUserId);
                    memberInfo.MemberRole = XConversationRole.CONTRIBUTOR;
                    memberInfos.add(memberInfo);
                }
            }

            if (arrRemoveUserIds != null && arrRemoveUserIds.length > 0) {
                for (long removeUserId : arrRemoveUserIds) {
                    XConversationMemberChangeInfo memberInfo = new XConversationMemberChangeInfo();
                    memberInfo.MemberID = XObjectID.valueOf(removeUserId);
                    memberInfo.MemberRole = XConversationRole.NONE;
                    memberInfos.add(memberInfo);
                }
            }

            try {
                Welvatec.getAPI().call(XConversationModule.Server.class).changeConversationMembers(conversationId, memberInfos, true);
            } catch (Exception ex) {
                raiseException(ex, R.string.error_conversation_members_change);
            }

            // The task returns null even when the call fails, so onPostExecute still runs and
            // reloads or navigates.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // For a newly created conversation the detail screen opens instead of reloading this
            // list.
            if (m_newConversation) {
                Intent intent = OSNIntentGenerator.buildIntentForConversationDetail(m_lConversationId, null);
                slideInNewActivity(intent);
            } else {
                // The index is rewound and the backing list emptied so the reload starts from the
                // first page without duplicates.
                m_startingIndex.set(0);
                List<?> theList = getBackingList();
                if (theList != null) {
                    theList.clear();
                }
                getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
            }

        }

        private long m_lConversationId;
        private boolean m_newConversation = false;
    }

    /**
     * The interval is 60000 ms, one minute, used both as the first delay and as the period.
     */
    private static final int LIST_TIMER_INTERVAL = 60000;
    /**
     * The cached sort.
     */
    protected static final SortCache s_sortCache = SortCache.instanceOf();
}

/*
 * Base list screen that loads items a page at a time, switches between loading, list and
 * empty-state views, reports errors as toasts, remembers the chosen sort, and can run a repeating
 * timer. onActivityCreated calls initializeList, which needs m_listView, so initializeViews must
 * already have filled the view fields. It then resets the paging state. When the user scrolls to
 * the end, onScroll calls getListItemsAsynchronously, which subclasses override to fetch. Results
 * come back as runnables posted to m_handler (UpdateListRunnable, the no-more-items runnables).
 * Each of these clears m_retreivingItems and picks which views to show.
 */
package com.oracle.ccs.documents.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordEvent;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordTask;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.IFloatingActionButtonHandler;
import com.oracle.ccs.documents.android.util.ConnectivityReceiver;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.WelvatecExceptionType;
import com.oracle.ccs.mobile.WelvatecSort;
import com.oracle.ccs.mobile.android.IListActivity;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.CallbackTimerTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ITimedActivity;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.async.ToastyRunnable;
import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.cache.SortCache;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.groups.GroupListActivity;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import welvatec.core.exceptions.infos.XExceptionInfo;

public abstract class BaseOsnListFragment extends DocsBaseFragment implements IListActivity,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IAsyncTaskCallback, AdapterView.OnItemLongClickListener,
        ITimedActivity
{
    /**
     * Static so the static raiseException overload can log; instance methods log through the
     * inherited s_logger instead.
     */
    protected static final Logger LOGGER = LogUtil.getLogger(BaseOsnListFragment.class);

    public static final ConversationCache s_conversationCache = ConversationCache.instanceOf();
    protected static final LikedCache s_likedCache = LikedCache.instanceOf();
    /**
     * Static handler created without a Looper argument, so it binds to the Looper of the thread
     * that first loads this class. It is shared by every instance for posting timer and list-state
     * runnables.
     */
    protected static final Handler m_handler = new Handler();
    /**
     * Separate static handler for toasts, usable from the static raiseException, which has no
     * fragment instance.
     */
    protected static final Handler m_toastyHandler = new Handler();
    protected static final StarCache s_starCache = StarCache.instanceOf();
    protected static final SortCache s_sortCache = SortCache.instanceOf();

    /**
     * Called from onCreateOptionsMenu before the superclass adds its own items.
     */
    public abstract void addActionBarActions(final Menu menu);

    /**
     * Set by disableFetchingItemsOnScroll when a page came back empty. While true, onScroll
     * returns at once. UpdateListRunnable and onActivityCreated clear it.
     */
    protected boolean m_bLastPageSizeWasZero = false;
    /**
     * While true, onScroll requests no further pages. In this class it is only reset, in
     * onActivityCreated.
     */
    protected boolean m_bEndOfDataOnServer = false;

    /**
     * Field initializers run during construction, before any subclass field is set, so an override
     * of getDefaultPageSize must not read subclass instance fields. The value is also the
     * threshold that decides whether the no-more-items toasts appear.
     */
    protected final int NUM_ITEMS = getDefaultPageSize();
    protected ListView m_listView = null;
    protected ProgressBar m_progressBar = null;
    protected TextView m_emptyListText = null;
    protected ImageView m_boilerplateImage = null;
    protected View m_boilerplateLayout = null;
    protected View m_boilerplateButton = null;
    /**
     * Guards against overlapping fetches. getListItems and getListItemsAsynchronously set it, and
     * the update and no-more-items runnables clear it. It is atomic so a fetch thread and the
     * handler-posted runnables see each other's writes.
     */
    protected final AtomicBoolean m_retreivingItems = new AtomicBoolean(false);
    /**
     * -1 means no position was saved. hideProgressAndDisplayList restores it only when it is above
     * 0.
     */
    protected int m_iScrollPosition = -1;
    /**
     * Index passed as the start of the next page request. It is reset to 0 in onActivityCreated
     * and whenever a fetch starts at index 0.
     */
    public final AtomicInteger m_startingIndex = new AtomicInteger(0);
    /**
     * Loaded through getSort in onActivityCreated and replaced when the user picks an entry in the
     * sort dialog.
     */
    public WelvatecSort m_sort;
    public int m_iFilterId;
    /**
     * Current filtering task. It is read and written only while holding m_listFilterTaskMutex.
     */
    private AsyncTask<?, ?, ?> m_listFilterTask;
    private final Object m_listFilterTaskMutex = new Object();
    /**
     * Daemon timer, so its thread does not keep the process alive. After m_timer.cancel() in
     * stopListTimer, Timer rejects any further schedule call with IllegalStateException, so this
     * timer cannot be restarted.
     */
    private final Timer m_timer = new Timer("osn-list-timer-thread", true);
    /**
     * The single repeating task scheduled on m_timer, or null when none is scheduled.
     */
    private CallbackTimerTask m_timerTask = null;

    /**
     * Read once in onActivityCreated. It decides whether the empty-list text is also spoken.
     */
    protected boolean isAccessibilityEnabled;

    // FAB
    protected IFloatingActionButtonHandler m_fabHandler;

    public int getFilterId()
    {
        return m_iFilterId;
    }

    public ListView getListView()
    {
        return m_listView;
    }

    protected abstract BaseAdapter getListAdapter();

    protected abstract List<?> getBackingList();

    protected abstract boolean isPaginatedList();

    /**
     * Default page size of 20. A subclass changes it by overriding, subject to the
     * construction-order rule noted at NUM_ITEMS.
     */
    protected int getDefaultPageSize()
    {
        return 20;
    }

    public boolean isRetrievingItems()
    {
        return m_retreivingItems.get();
    }

    protected void resetListToTop()
    {
        // Focus is cleared first so a focused row does not hold the selection. The setSelection(0)
        // is posted to run as a later message on the list's thread rather than immediately.
        m_listView.clearFocus();
        m_listView.post(new Runnable() {
            @Override
            public void run()
            {
                m_listView.setSelection(0);
            }
        });
    }

    /**
     * Requests the next page only at the bottom of the list. Example: first=15, visible=5,
     * total=20 gives 20 >= 20, so it fetches NUM_ITEMS items starting at m_startingIndex. With
     * first=10 it gets 15 < 20 and returns. A total of 0 never fetches, so an empty list does not
     * trigger loading while being laid out.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (m_bLastPageSizeWasZero) {
            return;
        }

        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }

        if (!m_bEndOfDataOnServer && totalItemCount > 0) {

            if (!isPaginatedList()) {
                return;
            }

            // Skips when a fetch is already running, so repeated scroll callbacks at the bottom
            // send only one request.
            if (m_retreivingItems.get()) {
                return;
            }
            // Uses the title-bar spinner and keeps the list visible, unlike
            // displayProgressBarHideAll, so rows already shown stay on screen while more load.
            displayProgressTitleBar();
            getListItemsAsynchronously(m_startingIndex.get(), NUM_ITEMS);
        }

    }

    @Override
    public void onTimedActivityExecute(final int timerId)
    {
        final Runnable timerRunnable = getTimerRunnable();
        if (timerRunnable != null && isTimerEnabled()) {
            m_handler.post(timerRunnable);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        addActionBarActions(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void initializeViews()
    {
        View view = getView();
        m_listView = (ListView) view.findViewById(R.id.osn_listview);
        m_progressBar = (ProgressBar) view.findViewById(R.id.osn_progressbar);
        m_emptyListText = (TextView) view.findViewById(R.id.boilerplate_text);
        m_boilerplateImage = (ImageView) view.findViewById(R.id.boilerplate_image);
        m_boilerplateLayout = view.findViewById(R.id.boilerplate_layout);
        m_boilerplateButton = view.findViewById(R.id.boilerplate_button);
        // The empty-state button starts hidden; nothing in this class shows it.
        if (m_boilerplateButton != null)
            m_boilerplateButton.setVisibility(View.GONE);

        // FAB
        View fab_stub = view.findViewById(R.id.fab_stub);
        // The FAB is set up only when the layout has the stub and the subclass returns a handler
        // from getFABHandler.
        if (fab_stub != null) {
            m_fabHandler = getFABHandler((ViewStub) fab_stub);
            // Adjust ListView padding to accomodate space for Fab
            if (m_fabHandler != null) {
                getLayoutInflater().inflate(R.layout.list_fab_footer, null);
                int dps = 82;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Converts the dp value to pixels, rounding by adding 0.5 before truncating. For
                // example, density 2.75 gives 82*2.75 = 225.5, plus 0.5 is 226. This is applied as
                // bottom padding so the last rows can scroll clear of the button.
                int pixels = (int) (dps * metrics.density + 0.5f);
                m_listView.setPadding(0, 0, 0, pixels);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent returnIntent)
    {
        // A cancelled result is ignored. For RESULT_OK, no request code is handled here, so only a
        // warning is logged. Other result codes pass silently.
        if (resultCode == Activity.RESULT_CANCELED) return;

        if (returnIntent != null) returnIntent.getExtras();

        if (resultCode == Activity.RESULT_OK) {
            s_logger.log(Level.WARNING, "Unknown activity request code ''{0}'', activity result cannot be handled.",
                    requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Must run before the state resets below and needs m_listView from initializeViews.
        initializeList();

        // Resets paging state so a recreated activity starts again from the first page with
        // scrolling fetches enabled.
        m_startingIndex.set(0);
        m_retreivingItems.set(false);
        m_bLastPageSizeWasZero = false;
        m_bEndOfDataOnServer = false;
        m_sort = this.getSort();
        // Without a CONNECTED server status the FAB is hidden. This is checked once, at creation.
        if (!CloudDocumentsApplication.getOSNConnectionStatus().equals(ConnectionState.CONNECTED)) {
            if (m_fabHandler != null) {
                m_fabHandler.getFAB().setVisibility(View.GONE);
            }

        }
        isAccessibilityEnabled =
                ((AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the Timer itself, not just the task, so this must be the last timer call on this
        // instance.
        stopListTimer();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseListTimer();
        // Unregistering here pairs with the register in onResume, so public-link events are
        // handled only while the fragment is resumed.
        scopedBus.unregister(linkEventHandler);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        scopedBus.register(linkEventHandler);
        // Recreates the repeating task that pauseListTimer cancelled. It does nothing when timers
        // are disabled.
        restartListTimer();
    }

    protected void onSort()
    {
        // By default a sort change reloads the whole list.
        this.refreshListActivity();
    }

    protected final void pauseListTimer()
    {
        // Cancels only the task and keeps m_timer alive, so restartListTimer can schedule again
        // later.
        if (m_timerTask == null || !isTimerEnabled()) return;
        m_timerTask.cancel();
        m_timerTask = null;
    }

    protected final void cancelListFilterTask()
    {
        synchronized (this.m_listFilterTaskMutex) {
            if (m_listFilterTask != null) {
                // cancel(true) lets a running task be interrupted. The mutex keeps this from
                // racing with setListFilterTask or releaseListFilterTask.
                m_listFilterTask.cancel(true);
                m_listFilterTask = null;
            }
        }
    }

    protected final void releaseListFilterTask()
    {
        synchronized (this.m_listFilterTaskMutex) {
            // Drops the reference without cancelling, for a task that has already finished on its
            // own.
            m_listFilterTask = null;
        }
    }

    protected final void restartListTimer()
    {
        if (!isTimerEnabled()) return;
        // Cancels any existing task first so at most one repeating task runs.
        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }
        m_timerTask = new CallbackTimerTask(this);
        // Both delay and period are LIST_TIMER_INTERVAL milliseconds, so the first run comes one
        // interval after restart, not immediately.
        m_timer.schedule(m_timerTask, LIST_TIMER_INTERVAL, LIST_TIMER_INTERVAL);
    }

    protected final void setListFilterTask(AsyncTask<?, ?, ?> asyncTask)
    {
        // A null task is ignored, so this cannot clear the field; releaseListFilterTask or
        // cancelListFilterTask do that.
        if (asyncTask == null) return;
        synchronized (m_listFilterTaskMutex) {
            m_listFilterTask = asyncTask;
        }
    }

    @Override
    public void setScrollPosition(int position)
    {
        m_iScrollPosition = position;
    }

    @Override
    public int getScrollPosition()
    {
        return m_iScrollPosition;
    }

    protected final void stopListTimer()
    {
        // With timers disabled no task was ever scheduled, so only the Timer thread is cancelled.
        if (!isTimerEnabled()) {
            m_timer.cancel();
            return;
        }
        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
        }
    }

    protected void displayProgressBarHideAll()
    {
        // Full-screen loading state. The list becomes INVISIBLE, keeping its layout space, and the
        // empty-state layout is hidden.
        if (m_progressBar != null) m_progressBar.setVisibility(View.VISIBLE);
        getActivity().setProgressBarIndeterminateVisibility(false);
        if (m_listView.getVisibility() == View.VISIBLE) m_listView.setVisibility(View.INVISIBLE);
        if (m_boilerplateLayout != null) m_boilerplateLayout.setVisibility(View.GONE);
    }

    protected void displayProgressTitleBar()
    {
        getActivity().setProgressBarIndeterminateVisibility(true);
        if (m_listView.getVisibility() != View.VISIBLE) m_listView.setVisibility(View.VISIBLE);
        if (m_boilerplateLayout != null) m_boilerplateLayout.setVisibility(View.GONE);
    }

 

    protected Runnable getNoMoreItemsRunnable()
    {
        // Posted by BasePaginatedRetrievalTask when a page returns zero entries.
        return m_noMoreItemsRunnable;
    }

    @Override
    public int getPaginationIndex()
    {
        return m_startingIndex.get();
    }

    @Override
    public int getPaginationSize()
    {
        return NUM_ITEMS;
    }

    protected Runnable getNoMoreItemsRunnableDown()
    {
        // Variant for fetches in the other direction. It toasts the no-newer message and leaves
        // m_bLastPageSizeWasZero alone, so onScroll can still fetch.
        return m_noMoreItemsRunnableDown;
    }

    protected final WelvatecSort getSort()
    {
        // Lookup order: the static sort cache for this subclass's id, then the saved preference,
        // then the default.
        final int cacheId = getSortCacheId();
        final WelvatecSort cachedSort = s_sortCache.get(cacheId);
        if (cachedSort != null) {
            return cachedSort;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        WelvatecSort desiredSort = getDefaultSort();
        // Without a default sort there is nothing to match against, so null is returned and
        // nothing is cached.
        if (desiredSort == null) return null;
        final int defaultTextResource = desiredSort.getLabelResourceId();
        final List<WelvatecSort> sorts = getSorts();
        final String sortKey = getSortSharedPreferenceKey();
        // Without a sort list or preference key, the default is returned uncached, so this path
        // runs again on every call.
        if (sorts == null || sortKey == null) return desiredSort;

        // The preference stores a sort's label resource id, the same value SortDialogClickListener
        // saves. When nothing is saved, the default's own id is used, which matches the default.
        final int sortType = prefs.getInt(sortKey, defaultTextResource);
        // An id matching no sort in the list leaves desiredSort at the default. Example: a saved
        // id equal to the second sort's label id returns the second sort.
        for (final WelvatecSort sort : sorts) {
            if (sortType == sort.getLabelResourceId()) {
                desiredSort = sort;
                break;
            }
        }

        // Cached in a static cache, so later instances with the same cache id skip the preference
        // read.
        s_sortCache.put(cacheId, desiredSort);
        return desiredSort;
    }

    protected Runnable getUpdateListRunnable()
    {
        return new UpdateListRunnable();
    }

    @Override
    public void hideAllAndDisplayNoItemsText()
    {

        // The message is chosen by connection state. No network shows the no-internet text. When
        // both server statuses are DISCONNECTED, the unreachable text is shown. Any other state
        // uses the subclass's empty-list text through resetNoItemsText.
        m_listView.setVisibility(View.INVISIBLE);

        if (m_progressBar != null) m_progressBar.setVisibility(View.GONE);
        getActivity().setProgressBarIndeterminateVisibility(false);

        ConnectionState osnConnectionStatus = CloudDocumentsApplication.getOSNConnectionStatus();

        // When the text view exists, the layout is expected to also contain the boilerplate image
        // and layout, which are dereferenced here without checks.
        if ((m_emptyListText != null)) {

            if (osnConnectionStatus == ConnectionState.NETWORK_UNAVAILABLE) {
                m_emptyListText.setText(Html.fromHtml(getString(R.string.error_connection_no_internet_detail)));
                m_boilerplateImage.setImageResource(R.drawable.boilerplate_no_connection);
                if (isAccessibilityEnabled && doAnnounceNoItemsString()) {
                    doAccessibilityAnnouncement(getString(R.string.error_connection_no_internet_detail));
                }
            }
            else if ((osnConnectionStatus == ConnectionState.DISCONNECTED)
                    && (CloudDocumentsApplication.getDOCSConnectionStatus() == ConnectionState.DISCONNECTED)) {
                m_emptyListText.setText(Html
                        .fromHtml(getString(R.string.error_connection_server_unreachable_detail)));
                m_boilerplateImage.setImageResource(R.drawable.boilerplate_no_connection);
                if (isAccessibilityEnabled && doAnnounceNoItemsString()) {
                    doAccessibilityAnnouncement(getString(R.string.error_connection_server_unreachable_detail));
                }
            }
            else {
                resetNoItemsText();
            }
            m_emptyListText.setVisibility(View.VISIBLE);
            m_boilerplateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAllListAssociatedViews()
    {
        // Uses GONE rather than INVISIBLE, so the list takes no layout space afterwards.
        if (m_emptyListText != null) m_emptyListText.setVisibility(View.GONE);
        m_listView.setVisibility(View.GONE);
        if (m_progressBar != null) m_progressBar.setVisibility(View.GONE);
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void hideList()
    {
        m_listView.setVisibility(View.INVISIBLE);
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void hideListAndDisplayProgress()
    {
        m_listView.setVisibility(View.INVISIBLE);
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.VISIBLE);
        }
        // After the line above sets the bar VISIBLE, this only holds when there is no progress bar
        // view, making the title-bar spinner a fallback. getActivity is checked because the
        // fragment may already be detached.
        if (m_progressBar == null || m_progressBar.getVisibility() != View.VISIBLE) {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        }
        if (m_boilerplateLayout != null) m_boilerplateLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressAndDisplayList()
    {
        if (getListAdapter() != null) {
            // Notifies the adapter first so the list is current when it becomes visible.
            getListAdapter().notifyDataSetChanged();
        }
        if (m_progressBar != null) {
            m_progressBar.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        if (m_emptyListText != null) {
            // Tied to m_emptyListText, which stands for the presence of the empty-state views.
            m_boilerplateLayout.setVisibility(View.GONE);
        }
        // A saved position of 0 or -1 leaves the current scroll as it is.
        if (m_iScrollPosition > 0) {
            m_listView.setSelection(m_iScrollPosition);
        }
        m_listView.setVisibility(View.VISIBLE);
    }

    protected boolean hasFocusableItems()
    {
        return true;
    }

    protected void initializeList()
    {
        if (isItemClickEnabled()) {
            m_listView.setOnItemClickListener(this);
        }
        if (hasFocusableItems()) {
            m_listView.setItemsCanFocus(true);
        }
        if (isItemLongClickEnabled()) {
            // The long-click listener is chosen once, here, from the connection state. A later
            // connection change does not swap it.
            m_listView
                    .setOnItemLongClickListener(CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.CONNECTED ? this
                            : m_noActionLongClickListener);
        }
        else {
            m_listView.setOnItemLongClickListener(m_noActionLongClickListener);
        }
        // Without this listener, onScroll is never called and no further pages load.
        if (isScrollListenerEnabled()) {
            m_listView.setOnScrollListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    /**
     * Consumes every long press without action; subclasses override this for real behaviour.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return true;
    }

    public abstract void refreshListActivity();

    protected void resetNoItemsText()
    {
        String emptyString = null;

        if (m_emptyListText == null) {
            s_logger.log(Level.WARNING,
                    "The list is empty but the layout doesn't not include the no items view, so no message can be displayed.");
            return;
        }

        // A positive resource id takes precedence over getNoItemsString. With both defaults (0 and
        // null), the existing text is left unchanged.
        final int stringId = getNoItemsStringId();
        if (stringId > 0) {
            emptyString = getString(stringId);
        }
        else {
            emptyString = getNoItemsString();
        }
        if (emptyString != null) {
            // The message is parsed as HTML for display. Its plain-text form is what gets
            // announced.
            final Spanned spanEmptyString = Html.fromHtml(emptyString);
            m_emptyListText.setText(spanEmptyString);

            if (isAccessibilityEnabled && doAnnounceNoItemsString()) {
                doAccessibilityAnnouncement(spanEmptyString.toString());

            }
        }

        final int imageId = getBoilerplateImage();
        // Only a positive drawable id shows an image; the default -1 hides it.
        if (imageId > 0) {
            m_boilerplateImage.setImageResource(imageId);
            m_boilerplateImage.setVisibility(View.VISIBLE);
        }
        else {
            m_boilerplateImage.setVisibility(View.GONE);
        }
    }

    protected void doAccessibilityAnnouncement(final String announcement)
    {
        // Announces through the window's decor view, so no particular list view needs to be
        // attached.
        final View view = getActivity().getWindow().getDecorView();
        view.announceForAccessibility(announcement);
    }

    @Override
    public void onAsyncTaskError(final int iCallbackId, final ResultType exceptionType,
            @SuppressWarnings("UnusedParameters") final Bundle returnData, final Exception exception,
            int iRawErrorId) {

        // exceptionType and returnData are not used. Only the connection state and the raw error
        // id decide the message.
        ConnectivityReceiver.log("BaseListActivity.onAsyncTaskError=" + exception);


        // A connection problem replaces the caller's error id, so offline errors always show the
        // connection message rather than the specific failure.
        if (CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.NETWORK_UNAVAILABLE) {
            iRawErrorId = R.string.error_connection_no_internet_detail;
        }
        else if (CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.DISCONNECTED) {
            iRawErrorId = R.string.error_connection_server_unreachable_detail;
        }

        raiseException(exception, iRawErrorId);
    }

    protected final void raiseException(final Exception exception, int rawErrorId)
    {
        // Non-positive ids, such as 0 or -1, are treated as no message and replaced by the generic
        // error string.
        if(rawErrorId <= 0 )
        {
            ConnectivityReceiver.log("raiseException unknown resource, exception=" + exception);
            rawErrorId = R.string.error_generic_unknown;
        }
            final String error = getString(
                    rawErrorId);
            raiseException(exception, error);

    }


    protected void raiseException(final Exception exception, final String error)
    {
        // A null message falls back to the generic error before delegating to the static overload
        // with this fragment's activity as context.
        BaseOsnListFragment.raiseException(exception, (error == null) ? getString(R.string.error_generic_unknown)
                : error, getActivity());
    }

    public static void raiseException(final Exception e, final String error, final Context context)
    {
        // Logs at SEVERE with the exception, then toasts the message through the static toast
        // handler with the given context.
        LOGGER.log(Level.SEVERE, error, e);
        final WelvatecExceptionType exceptionType = WelvatecExceptionUtil.getExceptionType(e);
        // NOT_INITIALIZED and NOT_LOGGED_IN skip the API call. Other types call Welvatec.getAPI
        // only when the library is initialized and logged in.
        switch (exceptionType) {
            case NOT_INITIALIZED:
            case NOT_LOGGED_IN:
                break;

            default:
                if (Welvatec.isInitialized() && Welvatec.isLoggedIn()) {
                    Welvatec.getAPI();
                }
                break;
        }

        m_toastyHandler.post(new ToastyRunnable(context, error, Toast.LENGTH_LONG));
    }

    public void raiseConnectionException()
    {
        // -1 marks a state with no connection message, for example CONNECTED, so no toast is
        // shown.
        int resourceId = -1;
        if (CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.NETWORK_UNAVAILABLE) {
            resourceId = R.string.error_connection_no_internet_detail;
        }
        else if (CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.DISCONNECTED
                || CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.DISCONNECTED) {
            resourceId = R.string.error_connection_server_unreachable_detail;
        }
        else if (CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.LOGGED_OUT) {
            resourceId = R.string.error_connection_logged_out_details;
        }

        if (resourceId != -1) {
            m_toastyHandler.post(new ToastyRunnable(getActivity(), getString(resourceId), Toast.LENGTH_LONG));
        }
    }

    public void raiseBatchedError(final XExceptionInfo exceptionInfo, final BatchedRequestType batchedRequestType)
    {
        // A null info is ignored silently. A null message falls back to the generic error text.
        if (exceptionInfo == null) return;
        String errorMessage = exceptionInfo.Message;
        if (errorMessage == null) errorMessage = getString(R.string.error_generic_unknown);

        // The stack trace text and request type go only to the log; the user sees just the
        // message.
        s_logger.log(Level.WARNING, "Unexpected response of ''{0}'' for batched request type of ''{1}''.",
                new Object[] { exceptionInfo.StackTrace, batchedRequestType });

        m_toastyHandler.post(new ToastyRunnable(getActivity(), errorMessage, Toast.LENGTH_LONG));
    }

    public void checkForPublicLinkPassword(ResourceId resourceId, String location, String linkPassword)
    {
        // The outcome is handled by linkEventHandler, which receives PublicLinkPasswordEvent only
        // while registered on scopedBus between onResume and onPause.
        new PublicLinkPasswordTask(resourceId, location, linkPassword).execute();
    }

    // Starts the given activity and finishes this one, without a transition animation.
    protected void launchActivityWithoutAnimation(Intent newIntent)
    {
        // NO_ANIMATION covers the opening transition, and overridePendingTransition(0, 0) after
        // finish suppresses the closing one.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(newIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);

    }

    // This callback is called from the async task.
    @Override
    public void onAsyncTaskResponse(final int iCallbackId, final Bundle returnData)
    {
        // Dispatches on the callback id the task was created with. Unknown ids are only logged.
        switch (iCallbackId) {
            case R.id.osn_callback_id_asynctask_complete:
                break;
            case R.id.osn_callback_id_asynctask_group_create_edit:
                // just refresh the groups list
                final Intent intent = new Intent(this.getActivity(), GroupListActivity.class);
                // Reopens the group list with the task's returned extras and finishes this screen
                // so the refreshed list replaces it.
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                intent.putExtras(returnData);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.osn_callback_id_asynctask_conversation_from_group:

                final Intent groupMessageIntent = new Intent(this.getActivity(), ConversationFragmentActivity.class);

                groupMessageIntent.putExtras(returnData);
                startActivity(groupMessageIntent);

                break;
            case R.id.osn_callback_id_asynctask_login:
                // Missing data counts as a failure, so the failure dialog is shown.
                WelvatecExceptionType result = WelvatecExceptionType.UNKNOWN_EXCEPTION;
                if (returnData != null) {
                    // The bundle must hold a WelvatecExceptionType under this key; any other type
                    // fails the cast.
                    result = (WelvatecExceptionType) returnData.get("osn.intent.async.login.result");
                }

                // On failure, the navigation menu is told to refresh before the dialog shows the
                // result's message. On success, the screen closes.
                if (result != WelvatecExceptionType.SUCCESS) {
                    broadcastNavigationRefresh();

                    final String info = result.getMessage();
                    new AlertDialog.Builder(this.getActivity())
                            .setTitle(R.string.settings_login_fail_dialog_title)
                            .setMessage(info)
                            .setPositiveButton(R.string.button_ok, null).show();
                }
                else {

                    getActivity().finish();
                }
                break;
            default:
                s_logger.log(Level.WARNING,
                        "An asynchronous task has handed back a response code of ''{0}'', but this activity did not handle it.",
                        iCallbackId);
                break;
        }
    }

    private void broadcastNavigationRefresh()
    {
        final Intent updateIntent = new Intent("osn.intent.action.NAVIGATION_MENU_REFRESH");

        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(GlobalContext.getContext()).sendBroadcast(updateIntent);
    }

    public void showSoftKeyboard(final View view)
    {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }

    public void showSoftKeyboard()
    {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles instead of showing, so calling this while the keyboard is up hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard(final View view)
    {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view only for its window token, to hide the keyboard for that window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    protected boolean isScrollListenerEnabled()
    {
        return true;
    }

    protected boolean isItemClickEnabled()
    {
        return true;
    }

    protected boolean isTimerEnabled()
    {
        // Off by default. This makes pauseListTimer and restartListTimer no-ops, and stopListTimer
        // only cancels the Timer thread.
        return false;
    }

    protected Runnable getTimerRunnable()
    {
        return null;
    }

    protected boolean isItemLongClickEnabled()
    {
        return false;
    }

    protected String getSortSharedPreferenceKey()
    {
        // With the default null key, getSort returns the default sort without reading preferences.
        return null;
    }

    protected List<WelvatecSort> getSorts()
    {
        return null;
    }

    protected WelvatecSort getDefaultSort()
    {
        return null;
    }

    protected int getSortCacheId()
    {
        // Every subclass that keeps this 0 shares one cached sort entry in the static SortCache.
        return 0;
    }

    protected IFloatingActionButtonHandler getFABHandler(ViewStub stub)
    {
        return null;
    }

    protected int getBoilerplateImage()
    {
        // -1 means no image; resetNoItemsText hides the image view for any id that is not
        // positive.
        return -1;
    }

    protected int getNoMoreDataStringResourceId()
    {
        return R.string.osn_list_no_older_items;
    }

    protected int getNoNewerItemsResourceId()
    {
        return R.string.osn_list_no_newer_items;
    }

    protected abstract class BasePaginatedRetrievalTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Start index and length of the requested page, kept for the subclass's background work.
         */
        protected final int m_iStartIndex;
        protected final int m_iLength;

        protected BasePaginatedRetrievalTask(final int iStartIndex, final int iLength)
        {
            m_iStartIndex = iStartIndex;
            m_iLength = iLength;
        }

        @Override
        protected void onPostExecute(final Integer iEntryCount)
        {
            // Runs on the UI thread. A zero count posts the no-more-items runnable; for any other
            // count, updating the list is left to the subclass.
            if (iEntryCount == 0) {
                final Runnable noMoreItemsRunnable = getNoMoreItemsRunnable();
                m_handler.post(noMoreItemsRunnable);
            }
        }
    }

    protected final class SortDialogClickListener implements DialogInterface.OnClickListener
    {
        private final ArrayAdapter<WelvatecSort> m_adapter;

        public SortDialogClickListener(final ArrayAdapter<WelvatecSort> adapter)
        {
            m_adapter = adapter;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            // Order matters: update the static cache, persist the label resource id that getSort
            // matches on, then reload through onSort with the new m_sort.
            dialog.dismiss();
            m_sort = m_adapter.getItem(which);

            s_sortCache.put(getSortCacheId(), m_sort);
            // save the selected sort and reload the list
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalContext.getContext());
            final String key = getSortSharedPreferenceKey();
            // apply() writes asynchronously. The cache update above means getSort sees the new
            // sort right away regardless.
            prefs.edit().putInt(key, m_sort.getLabelResourceId()).apply();

            onSort();
        }
    }

    protected void createAndShowSortDialog()
    {
        final List<WelvatecSort> sorts = getSorts();
        if (sorts == null) {
            s_logger.log(Level.WARNING, "There are no sorts defined for this list");
            return;
        }

        final ArrayAdapter<WelvatecSort> adapter = new ArrayAdapter<WelvatecSort>(getActivity(),
                R.layout.docs_sort_dialog_list_item, R.id.dialog_list_item, sorts);

        // -1 preselects no entry when the current sort is not in the list. The loop does not stop
        // early, so the last equal entry wins.
        int checkedItem = -1;
        for (int i = 0; i < sorts.size(); i++) {
            if (sorts.get(i).equals(m_sort)) {
                checkedItem = i;
            }
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_dialog_title)
                .setCancelable(true)
                .setSingleChoiceItems(adapter, checkedItem, new SortDialogClickListener(adapter))
                .show();
    }

 
    protected boolean doAnnounceNoItemsString()
    {
        // Off by default, so empty-list messages are not spoken unless a subclass enables it.
        return false;
    }

    protected String getNoItemsString()
    {
        return null;
    }

    protected int getNoItemsStringId()
    {
        return 0;
    }

    private final Runnable m_noMoreItemsRunnable = new Runnable() {
        @Override
        public void run()
        {
            // The empty state is shown when there is no backing list, or when it is empty and a
            // message is configured. Otherwise the list is shown and further scroll fetching
            // stops. Example: an empty list with no message shows the bare list and sets
            // m_bLastPageSizeWasZero.
            if (getBackingList() == null || (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null))) {
                hideAllAndDisplayNoItemsText();
            }
            else {
                hideProgressAndDisplayList();
                disableFetchingItemsOnScroll();
            }
            // Cleared in both branches so a new fetch can start.
            m_retreivingItems.set(false);
        }
    };

    private final Runnable m_noMoreItemsRunnableDown = new Runnable() {
        @Override
        public void run()
        {
            if (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null)) {
                hideAllAndDisplayNoItemsText();
            }
            else {
                hideProgressAndDisplayList();
                // Only toasts; paging in the other direction stays enabled.
                disableFetchingItemsOnScrollDown();
            }
            m_retreivingItems.set(false);
        }
    };

    /**
     * For the first load: same empty-state choice, but no toast and no change to scroll fetching.
     */
    protected final Runnable m_noMoreItemsRunnableDownInitial = new Runnable() {
        @Override
        public void run()
        {
            if (getBackingList().size() == 0 && (getNoItemsStringId() > 0 || getNoItemsString() != null)) {
                hideAllAndDisplayNoItemsText();
            }
            else {
                hideProgressAndDisplayList();
            }
            m_retreivingItems.set(false);
        }
    };

    /**
     * Built by an overridable factory during construction, so an override of getUpdateListRunnable
     * must not read subclass instance fields.
     */
    protected final Runnable m_updateListRunnable = getUpdateListRunnable();


    protected final class ExceptionRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Restores the list view after a failed load; it does not clear m_retreivingItems.
            hideProgressAndDisplayList();
        }
    }

    protected void disableFetchingItemsOnScroll()
    {
        // onScroll checks this flag first, so no further pages are requested until
        // UpdateListRunnable clears it.
        m_bLastPageSizeWasZero = true;
        toastNoMoreItems();
    }

    protected void disableFetchingItemsOnScrollDown()
    {
        toastNoMoreItemsDown();
    }

    protected void toastNoMoreItems()
    {
        // Toasts only if the list holds at least a full page. With a page size of 20, 20 items
        // toast, while 12 items show a partial first page and no toast.
        if (getListAdapter().getCount() >= NUM_ITEMS) {
            Toast.makeText(getActivity(), getNoMoreDataStringResourceId(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void toastNoMoreItemsDown()
    {
        if (getListAdapter().getCount() >= NUM_ITEMS) {
            Toast.makeText(getActivity(), getNoNewerItemsResourceId(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void getListItems(final Thread runner)
    {
        // The flag is set before the thread starts, so a scroll callback arriving meanwhile sees a
        // fetch in progress.
        m_retreivingItems.set(true);
        runner.start();
    }

    /**
     * This method is called to asynchronously refresh the list. Implement a call to an AsyncTask and override <onPostExecute>
     * to publish any results from the UI thread.
     */
    @SuppressWarnings("UnusedParameters")
    protected void getListItemsAsynchronously(final int iStartingIndex, final int iLengthToRetrieve)
    {
        // onScroll relies on this flag to avoid duplicate requests, so an override that skips
        // super leaves it unset. A start index of 0 means a fresh load and rewinds the paging
        // position.
        m_retreivingItems.set(true);
        if (iStartingIndex == 0) {
            m_startingIndex.set(0);
        }
    }

    protected class UpdateListRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Clears both guards so scrolling to the end can fetch again after a successful
            // update.
            m_retreivingItems.set(false);
            m_bLastPageSizeWasZero = false;
            final BaseAdapter listAdapter = getListAdapter();
            // An empty adapter shows the empty state only if a message is configured; otherwise it
            // shows the empty list. A null adapter goes straight to showing the list.
            if (listAdapter != null && listAdapter.getCount() <= 0) {
                if (getNoItemsStringId() > 0 || getNoItemsString() != null) {
                    hideAllAndDisplayNoItemsText();
                }
                else {
                    hideProgressAndDisplayList();
                }
            }
            else {
                hideProgressAndDisplayList();
            }
        }
    }

    protected class RefreshListRunnable implements Runnable
    {
        public RefreshListRunnable()
        {
        }

        @Override
        public void run()
        {
            // Wraps refreshListActivity so a refresh can be posted to a handler.
            refreshListActivity();
        }
    }

    private static final class IgnoreLongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, final long l)
        {
            // Returning true consumes the long press, so no further long-click handling follows.
            return true;
        }
    }

    protected AdapterView.OnItemLongClickListener m_noActionLongClickListener = new IgnoreLongClickListener();


  
    /**
     * In milliseconds, so the list timer fires once a minute.
     */
    private static final int LIST_TIMER_INTERVAL = 60000;

    /** The event handler used for all bus activity. */
    @SuppressWarnings("EventBusJavaInspection")
    private final Object linkEventHandler = new Object()
    {

        /**
         * Handles a callback from the bus signalling that a {@link PublicLinkPasswordEvent} has fired.
         * 
         * @param event The event that was fired.
         */
        @SuppressWarnings("unused")
        @Subscribe
        public void onPublicLinkPasswordEvent(final PublicLinkPasswordEvent event)
        {
            // Errors are reported only while attached to an activity. Not-found, access-denied and
            // all other exceptions each get their own toast.
            if (event.exception != null) {
                s_logger.log(Level.WARNING, event.exception.getMessage(), event.exception);
                if (BaseOsnListFragment.this.getActivity() != null) {
                    if (event.exception instanceof ResourceNotFoundException) {
                        Toast.makeText(BaseOsnListFragment.this.getActivity(), R.string.link_not_found,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (event.exception instanceof AccessDeniedException) {
                            Toast.makeText(
                                    BaseOsnListFragment.this.getActivity(),
                                    R.string.browse_error_no_perms,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(
                                    BaseOsnListFragment.this.getActivity(),
                                    R.string.invalid_url,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            else {
                // Only files are acted on; other items are ignored. A file carrying a public link
                // id gets a request context built from the last accessed account, so its latest
                // revision can be previewed through that link.
                if (event.item.isFile()) {
                    final File file = (File) event.item;
                    final String accountId = ServerAccountManager.getLastAccessedAccountId();
                    final ResourceId resourceId = file.getResourceId();
                    RequestContext requestContext = null;
                    if (file.getPublicLinkId() != null) {
                        System.out.println("Including request context with public link id " + file.getPublicLinkId());
                        requestContext =
                                new RequestContext(accountId, file.getPublicLinkId(), null, resourceId, false);
                    }
                    ItemActions.handleFilePreviewLatestRevision(getContext(), file,
                            requestContext, false, null);
                }
            }
        }
    };
}

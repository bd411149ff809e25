package com.oracle.ccs.mobile.android;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.AboutActivity;
import com.oracle.ccs.documents.android.ar.devonly.admin.ARAdministrationActivity;
import com.oracle.ccs.documents.android.ar.devonly.search.ARSearchAllAssetsActivity;
import com.oracle.ccs.documents.android.dam.DigitalAssetsActivity;
import com.oracle.ccs.documents.android.dashboard.DashboardActivity;
import com.oracle.ccs.documents.android.help.QuickHelpActivity;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.ConnectivityReceiver;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecExceptionType;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.AppSettingsFragment;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.SettingsActivity;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.async.ToastyRunnable;
import com.oracle.ccs.mobile.android.bc.BaseCallback;
import com.oracle.ccs.mobile.android.cache.CursorListRequestCache;
import com.oracle.ccs.mobile.android.cache.LikedCache;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.ccs.mobile.android.conversation.ConversationListCursorActivity;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationFilterCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.ccs.mobile.android.conversation.cache.MembershipMessageVisibilityCache;
import com.oracle.ccs.mobile.android.conversation.ui.OutsidersWarningBanner;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.groups.GroupListActivity;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.navigation.NavigationCategory;
import com.oracle.ccs.mobile.android.people.cache.ContactsCache;
import com.oracle.ccs.mobile.android.people.cache.LocationCache;
import com.oracle.ccs.mobile.android.search.AndroidSearchActivity;
import com.oracle.ccs.mobile.android.star.cache.StarCache;
import com.oracle.ccs.mobile.android.ui.ClickToHideViewListener;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionBarSpinnerAdapter;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.actionbar.IGeminiAction;
import com.oracle.ccs.mobile.android.ui.drawertoggle.BlurActionBarDrawerToggle;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Subclasses must supply getLayoutResourceId, initializeViews and getActionBarTitleResourceId, and
 * can change behaviour by overriding the boolean and resource-id hooks below, which onCreate,
 * onResume and initializeActionBar consult.
 */
public abstract class BaseActivity extends BaseCallbackStub
        implements IAsyncTaskCallback,
        IFilterSupport,
        AdapterView.OnItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener
{
    // ------------------------------------------------------------------------
    // private constants/enums
    // ------------------------------------------------------------------------
    private static final int ACCOUNTS_LOADER_ID = 12;

    // ------------------------------------------------------------------------
    // (protected) constants/enums
    // ------------------------------------------------------------------------
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * These cache singletons are fetched once when the class is initialized and are then shared by
     * every subclass instance through static fields.
     */
    protected static final LocationCache s_locationCache = LocationCache.instanceOf();
    protected static final StarCache s_starCache = StarCache.instanceOf();
    public static final ConversationTypeCache s_conversationTypeCache = ConversationTypeCache.instanceOf();
    public static final ConversationCache s_conversationCache = ConversationCache.instanceOf();
    protected static final MembershipMessageVisibilityCache s_membershipMessageCache = MembershipMessageVisibilityCache.instanceOf();
    protected static final ContactsCache s_contactsCache = ContactsCache.instanceOf();
    protected static final CursorListRequestCache s_cursorListRequestCache = CursorListRequestCache.instanceOf();
    protected static final ConversationFilterCache s_conversationFilterCache = ConversationFilterCache.instanceOf();
    protected static final LikedCache s_likedCache = LikedCache.instanceOf();

    // ------------------------------------------------------------------------
    // private members
    // ------------------------------------------------------------------------
    private static Intent s_presenceIntent = null;

    // ------------------------------------------------------------------------
    // (protected) members
    // ------------------------------------------------------------------------
    protected final static Handler m_handler = new Handler();
    /**
     * Both this handler and m_handler are static and use the no-argument Handler constructor, so
     * they bind to the looper of the thread that initializes the class. Every activity therefore
     * posts to the same queue, and the static raiseException can post toasts without an instance.
     */
    protected final static Handler m_toastyHandler = new Handler();

    /**
     * Stays null when the drawer_layout view is not a DrawerLayout, which is the always-open menu
     * case, and when navigation is not supported. Every use below is null-checked or only
     * reachable while a drawer exists.
     */
    protected DrawerLayout mDrawerLayout;

    private View mContentView;
    protected View mTopContainer;
    /**
     * Derived in initializeSlideOutNavigation from the type of the drawer_layout view. It stays
     * false until then.
     */
    protected boolean mMenuAlwaysOpen;
    private View aboutView;
    private View helpView;
    private View settingsView;
    private View accountView;
    private ImageView avatar;
    /**
     * Built lazily, once, in initializeSlideoutAccountSection and only when more than one account
     * exists. Later calls reuse it, and the shared adapter keeps its list current.
     */
    private Dialog mAccountsDialog;

    /**
     * Snapshots taken from CloudDocumentsApplication in onCreate and onResume. They are replaced
     * in onConnectionStatusChanged, which compares them with the incoming values before
     * overwriting them.
     */
    protected ConnectionState m_docsConnectionState;
    protected ConnectionState m_osnConnectionState;

    /**
     * Holds the value returned by inflating the subclass layout into content_frame. Because a root
     * is passed, LayoutInflater returns that root, so this is the content_frame container rather
     * than the inflated child. It stays null when getLayoutResourceId is not positive.
     */
    protected View m_activityContentView = null;
    protected OutsidersWarningBanner m_outsidersWarning;
    /**
     * True from construction until the first onPostResume completes, so subclasses can tell the
     * initial resume from later ones.
     */
    protected boolean m_bIsActivityBeingCreated = true;

	public ActionBar       m_actionBar        = null;
	public Menu            m_actionBarMenu    = null;
	protected Resources    m_resources        = null;
    /**
     * Set by both selection handlers when the newly chosen filter id differs from the stored
     * m_iFilterId.
     */
    public boolean         m_bFilterChanged   = false;
	/**
	 * Current filter id. Zero means no filter; onCreate fills it from getInitialFilterId or a
	 * positive intent extra.
	 */
	public int             m_iFilterId;
	/**
	 * Remains null until initializeFilters creates the list, and addFilter silently ignores calls
	 * made before then.
	 */
	public ArrayList<ListViewFilter> m_filters          = null;
	public ActionBarSpinnerAdapter   m_filterAdapter    = null;
    public Toolbar m_toolbar;
    protected NavigationView mNavigationView;
    private SlideOutAccountsAdapter m_navigationMenuAccountsListAdapter;
    /**
     * Created only in initializeSlideOutNavigation, so it is non-null only when navigation is
     * supported. onNavigationMenuFullRedraw guards on the same hook before posting it.
     */
    private Runnable                m_updateMainNavRunnable;
    private BlurActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Intent waiting for the drawer close animation to finish. The drawer toggle's onDrawerClosed
     * fires it and then clears it.
     */
    private Intent mPendingIntent;

    public Spinner m_filterSpinner;
    /**
     * When true, both filter-selection handlers reject a change while the current filter differs
     * from the initial filter id.
     */
    private final AtomicBoolean m_accessCheck = new AtomicBoolean( false );

    // ------------------------------------------------------------------------
    // private members
    // ------------------------------------------------------------------------
    private AvatarImageDownloader m_imageDownloader;
    /**
     * Set once in onCreate when either connection was LOGGED_OUT at creation time.
     */
    private boolean m_wasLoggedOut = false;
    /**
     * Posted after the accounts loader delivers data, so the account section is redrawn on the
     * handler thread with the new account count.
     */
    private Runnable mUpdateAccountsRunnable = new UpdateAccountsRunnable();

    // ------------------------------------------------------------------------
    // public methods: Gemini connection status
    // ------------------------------------------------------------------------
    protected boolean isOSNDisconnected()
    {
        // Only NETWORK_UNAVAILABLE and DISCONNECTED count as disconnected. Any other state,
        // including LOGGED_OUT, CONNECTED or a still-null field, yields false.
        return (m_osnConnectionState == ConnectionState.NETWORK_UNAVAILABLE) ||
               (m_osnConnectionState == ConnectionState.DISCONNECTED);
    }

    /**
     * Same rule as isOSNDisconnected, applied to the DOCS connection state.
     */
    protected boolean isDocsDisconnected()
    {
        return (m_docsConnectionState == ConnectionState.NETWORK_UNAVAILABLE) ||
               (m_docsConnectionState == ConnectionState.DISCONNECTED);
    }

    // ------------------------------------------------------------------------
    // public methods: Item handling
    // ------------------------------------------------------------------------
    @Override
    public boolean onNavigationItemSelected( MenuItem item )
    {

        // (1)
        boolean handled = false;
        // Maps the tapped menu id to a NavigationCategory. Then it either refuses navigation with
        // a toast when the needed service is unavailable, or builds an intent for the destination
        // screen and hands it to closeDrawerWithIntent.
        int menuItemResId = item.getItemId();
        int errorMessageId = -1;
        Intent intent = null;
        NavigationCategory navCategory = NavigationCategory.getNavigationCategory(menuItemResId);
        // Conversations are blocked only when all three hold: OSN is disconnected, the target is
        // CONVERSATIONS, and Welvatec reports no login. For example, OSN DISCONNECTED while still
        // logged in still allows navigation.
        boolean isConversationsDisconnected = isOSNDisconnected() && ( navCategory == NavigationCategory.CONVERSATIONS );
        isConversationsDisconnected = isConversationsDisconnected && !Welvatec.isLoggedIn();
        boolean isFilesDisconnected = isDocsDisconnected() &&
                           (( navCategory == NavigationCategory.FILES ) || (navCategory == NavigationCategory.AR_SEARCH_ALL_ASSETS));
        // Files and AR search-all are blocked only when DOCS is disconnected and SyncClientManager
        // has not been initialized. A sync client that initialized earlier keeps these screens
        // reachable offline.
        isFilesDisconnected = isFilesDisconnected && !SyncClientManager.isInitialized();

        // A tap has one category, so at most one of the two flags can be true; the first branch
        // sets the message for conversations, the second for files.
        if ( isConversationsDisconnected )
        {
            errorMessageId = R.string.navigation_not_initialized_conversations;
        }
        else if ( isFilesDisconnected )
        {
            errorMessageId = R.string.navigation_not_initialized;
        }

        if ( errorMessageId != -1 )
        {
            Toast.makeText( this, errorMessageId, Toast.LENGTH_LONG ).show();
            // A refused tap still reports handled, so the navigation view treats it as consumed
            // and the toast is the only feedback.
            handled = true;
        }
        else
        {
            // (2)
            switch ( navCategory )
            {
                // Each case only builds the intent; starting the activity is deferred to
                // closeDrawerWithIntent so it happens after the drawer closes.
                case SEARCH:
                {
                    intent = new Intent( this, AndroidSearchActivity.class );

                    break;
                }
                case DASHBOARD:
                {
                    intent = new Intent( this, DashboardActivity.class );

                    break;
                }
                case FILES:
                {
                    intent = new Intent( this, DocumentsActivity.class );

                    break;
                }
                case CONVERSATIONS:
                {
                    intent = new Intent( this, ConversationListCursorActivity.class );

                    break;
                }
                case DAM_ASSETS:
                {
                    intent = new Intent( this, DigitalAssetsActivity.class );

                    break;
                }
                case AR_SEARCH_ALL_ASSETS:
                {
                    intent = new Intent( this, ARSearchAllAssetsActivity.class );

                    break;
                }
                case AR_ASSET_ADMINISTRATION:
                {
                    intent = new Intent( this, ARAdministrationActivity.class );

                    break;
                }
                // Categories without a case here, such as one for an unknown menu id, leave intent
                // null, so nothing is started but the tap is still reported handled.
                default:
                {
                    break;
                }
            }

            if ( intent != null )
            {
                // Records the chosen menu id application-wide so that onResume in an activity
                // without its own NavigationCategory can mark the same item as checked.
                CloudDocumentsApplication.setNavMenuId(menuItemResId);
                closeDrawerWithIntent(intent);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * With a drawer, the intent is parked in mPendingIntent before the drawer closes, because
     * onDrawerClosed reads that field; setting it afterwards could miss the callback. Without a
     * drawer the menu never closes, so the intent is started right away.
     */
    private void closeDrawerWithIntent(Intent intent)
    {
        mPendingIntent = intent;

        if (mDrawerLayout != null)
        {
            mDrawerLayout.closeDrawer( Gravity.START );
        }
        else
        {
            // The drawer is always open; if we have an intent fire it off.
            slideInNewActivity(intent);
            // slideInNewActivity captures the intent in its posted runnable, so clearing the field
            // here does not cancel the pending launch.
            mPendingIntent = null;
        }
    }

    @Override
    protected void doAccessibilityAnnouncement(String s)
    {
        // Routes the text through the decor view so accessibility services read it out without
        // needing any particular view to hold focus.
        getWindow().getDecorView().announceForAccessibility(s);
    }

    public boolean isMenuAlwaysOpen() { return mMenuAlwaysOpen; }

    // (1)
    private void updateMainNav()
    {
        // (1)(a)
        initializeSlideoutUserProfile();
        // The steps run in order: the profile header, then the account row, then menu visibility,
        // then focus order. The accessibility step reads the avatar and accountView that the first
        // two steps set up, so it must come last.
        initializeSlideoutAccountSection();

        // (2)
        showHideMenuItems();
        initializeFixedNavigationMenuAccessibility();

    }

    private void showHideMenuItems()
    {
        // The digital assets item is shown only when the server reports the feature; the flag is
        // re-read on every navigation refresh.
        boolean isLegacyDAMEnabled = SyncClientManager.getDamAvailable();

        MenuItem digitalAssets = mNavigationView.getMenu().findItem(R.id.nav_dam_assets);
        digitalAssets.setVisible(isLegacyDAMEnabled);

        // Add AR specific menu item modifications
        // ----------------------------------------------------------------------------------------

        boolean enableARMgmt = SyncClientManager.getAssetReposAvailable();

        ApplicationPreferencesCache appPrefCache = ApplicationPreferencesCache.instanceOf();

        MenuItem arSearchAllAssetsMenuItem = mNavigationView.getMenu().findItem(R.id.nav_ar_search_all_assets);
        boolean enableMenuItem;
        // Each AR item needs both the server-side repositories flag and its own advanced
        // preference. For example, enableARMgmt true with the preference false keeps the item
        // hidden.
        enableMenuItem = appPrefCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_AR_MGMT);
        enableMenuItem = enableARMgmt && enableMenuItem;
        arSearchAllAssetsMenuItem.setVisible(enableMenuItem);

        MenuItem arAssetAdministrationMenuItem = mNavigationView.getMenu().findItem(R.id.nav_ar_asset_administration);
        enableMenuItem = appPrefCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_ASSET_REPOSITORY_OBJECTS_LIST_ACTIVITY);
        enableMenuItem = enableARMgmt && enableMenuItem;
        arAssetAdministrationMenuItem.setVisible(enableMenuItem);
    }

    private void showAccountsDialog()
    {
        // Reachable only from the account row, whose click listener is attached in the same branch
        // that creates mAccountsDialog, so the dialog exists whenever this runs.
        mAccountsDialog.show();
    }

    protected int getActivityMainNoNavLayoutResourceId()
    {
    	// isfullScreenActivity always returns false here, so this always resolves to the
    	// main_no_nav layout.
    	return isfullScreenActivity()
    			? R.layout.main_no_nav_full_screen
    					: R.layout.main_no_nav;
    }
    
    @Override
    public final boolean onSearchRequested()
    {
        // Final, so every search request goes through the global SearchManager, aimed at
        // AndroidSearchActivity and carrying getSearchBundle. It reports true even when the
        // service is unavailable and no search starts.
        SearchManager globalSearchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        if(globalSearchManager != null){
            Bundle searchBundle = getSearchBundle();
            globalSearchManager.startSearch(null,false, new ComponentName(this, AndroidSearchActivity.class), searchBundle, false );
        }
        return true;
    }

    public Bundle getSearchBundle()
    {
        Bundle searchBundle = new Bundle();
        // The search activity's action-bar title travels as a string resource id under this key;
        // subclasses override getSearchBundle to add or replace entries.
        searchBundle.putInt("osn.intent.search.actionbar.title.resource", R.string.titlebar_global_search);
        return searchBundle;
    }

    /**
     * @name   Life cycle
     * @{
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Once the window has focus its background drawable is removed, so from then on the
        // inflated layouts must paint their own background.
        if(hasFocus)
        {
            getWindow().setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // (1)
        super.onCreate( savedInstanceState );
        // The connection states are read before any layout work, because later steps such as
        // showConnectionStatusBanner and the toolbar setup depend on them.
        m_osnConnectionState = CloudDocumentsApplication.getOSNConnectionStatus();
        m_docsConnectionState = CloudDocumentsApplication.getDOCSConnectionStatus();
        
        if ( (m_osnConnectionState == ConnectionState.LOGGED_OUT) ||
             (m_docsConnectionState == ConnectionState.LOGGED_OUT) )
        {
            m_wasLoggedOut = true;
        }
        
        m_resources = getResources();

        // (1)(a)
        if ( isActionBarProgressSupported() )
        {
            // Window features must be requested before setContentView, which is why this step
            // comes ahead of the layout choice below.
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setProgressBarIndeterminateVisibility(false);
        }

        // and reload if we already have a saved instance...
        if ( (savedInstanceState != null) && (savedInstanceState.size() > 0) )
        {
            // An empty saved bundle is treated the same as none, so initializeSavedInstanceState
            // only runs when there is something to restore.
            initializeSavedInstanceState( savedInstanceState );
        }

        Intent mainIntent = getIntent();

        if (mainIntent != null)
        {
            Bundle mainExtras = mainIntent.getExtras();

            if (mainExtras != null)
            {
                // Extras are parsed before the layout is chosen and inflated, so subclass hooks
                // called later in onCreate can already rely on the values parsed here.
                initializeIntentExtras(mainExtras);
            }
        }

        // (2)
        if ( isNavigationMenuSupported() )
        {
            // A positive getContentResourceId replaces the default slide-out layout; zero or a
            // negative value falls back to slideout_main.
            setContentView ( getContentResourceId() > 0 ? getContentResourceId() : R.layout.slideout_main);
        }
        else
        {
            setContentView( getActivityMainNoNavLayoutResourceId() );
        }

        // (3)
        if ( isActionBarSupported() )
        {
            // The action bar is set up before navigation because initializeActionBar may inflate
            // the toolbar stub, and initializeSlideOutNavigation then looks up that toolbar to set
            // its menu icon.
            initializeActionBar();
        }

        // (4)
        if ( isNavigationMenuSupported() )
        {
            initializeSlideOutNavigation();
        }

        // setup the rest of the layout
        int layoutResId = getLayoutResourceId();

        // The subclass layout is attached inside content_frame, so both navigation layouts must
        // provide a RelativeLayout with that id.
        if ( layoutResId > 0 )
        {
            RelativeLayout main = findViewById( R.id.content_frame );
            m_activityContentView = getLayoutInflater().inflate(layoutResId, main);
        }

        // (5)
        showConnectionStatusBanner();

        // (6)
        if ( isFilterable() )
        {
            // The filter starts at the subclass default and is overridden by a positive intent
            // extra. For example, default 3 with extra 7 gives 7, while extra 0 or no extras keeps
            // 3.
            m_iFilterId = this.getInitialFilterId();

            if ( mainIntent != null )
            {
                Bundle mainExtras = mainIntent.getExtras();

                if ( mainExtras != null )
                {
                    int incomingFilterId = mainExtras.getInt( "osn.intent.list.filter.id", 0 );

                    if ( incomingFilterId > 0 )
                    {
                        m_iFilterId = incomingFilterId;
                    }
                }
            }
            // Zero after both sources means no filter can be preselected. This is logged but not
            // fatal, and initializeFilters still runs.
            if ( m_iFilterId == 0 )
            {
                s_logger.log( Level.SEVERE, "This Activity is declared as having ActionBar filters, but there is no initial filter ID defined" );
            }

            // initializeFilters expects a support action bar and a spinner_toolbar view, so a
            // filterable activity needs a layout and toolbar that provide both.
            initializeFilters( getActionBarTitle() );
        }
        
        // Runs after every layout, toolbar, navigation and filter step, so subclasses can look up
        // any view in initializeViews.
        initializeViews();

        // finally
        BaseCallback.registerActivityForCallbacks(this);
        // Registration with the callback hub and the activity set is paired with the matching
        // removals in onDestroy.
        ActivitySet.add(this);
    }
    
    public void showConnectionStatusBanner()
    {
        // (5)
        if ( isOSNDisconnected() && isDocsDisconnected() )
        {
            // The banner appears at creation only when both OSN and DOCS count as disconnected;
            // one connection being down is not enough here.
            ConnectivityReceiver.log( "BaseActivity.onCreate OSN state=" + m_osnConnectionState + " DOCS state=" + m_docsConnectionState );

            onConnectionLost();
        }
    }

    protected void onConnectionLost()
    {
        ConnectivityReceiver.log( "BaseActivity.onConnectionLost osnConnectionState=" + m_osnConnectionState +
                                  "docsConnectionState=" + m_docsConnectionState );

        // The banner message defaults to server unreachable and switches to no internet when
        // either connection reports NETWORK_UNAVAILABLE. Layouts without the banner view skip it,
        // and tapping the banner hides it again.
        View banner = findViewById(R.id.osn_text_connection_status);

        // Display connection error
        String toastMsg = getString( R.string.error_connection_server_unreachable );

        if ( ( m_osnConnectionState == ConnectionState.NETWORK_UNAVAILABLE ) || ( m_docsConnectionState == ConnectionState.NETWORK_UNAVAILABLE ) )
        {
            toastMsg = getString( R.string.error_connection_no_internet );
        }

        if (banner != null)
        {
            ((TextView) banner).setText( toastMsg );
            banner.setVisibility(View.VISIBLE);
            banner.setOnClickListener( new ClickToHideViewListener(banner) );
        }
        
        setProgressBarIndeterminateVisibility( false );
        // Invalidating the options menu has it rebuilt, and onCreateOptionsMenu adds actions only
        // while OSN is CONNECTED, so the actions disappear while disconnected.
        invalidateOptionsMenu();
    }

    /**
     * Returns the static handler shared by every BaseActivity, not a handler owned by this
     * instance.
     */
    public Handler getHandler()
    {
        // where we have the message queue
        return m_handler;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
    {
        // (1)
        if ( ( m_iFilterId != getInitialFilterId() ) && m_accessCheck.get() )
        {
            return;
        }

        // (2)
        m_bFilterChanged = ( m_iFilterId != id );

        // store the new one in our base class
        m_filterAdapter.setSelectedItemPosition( position );

        // now give the callback
        onFilterChanged( (int)id );
    }

    private void initializeSlideOutNavigation() {

        // The placeholder shown while the avatar loads depends on a boolean resource, so device
        // configurations with the smaller header get the chat placeholder.
        m_imageDownloader = UserProfileImageDownloader.instanceOf(getResources().getBoolean(R.bool.use_smaller_nav_header)
                ? ImagePlaceholder.CHAT
                : ImagePlaceholder.SLIDEOUT_PROFILE);
        mTopContainer = this.findViewById( R.id.drawer_layout );

        // Whether the menu is a drawer or always open is decided by the layout alone: any view
        // other than a DrawerLayout under drawer_layout means a fixed panel.
        mMenuAlwaysOpen = !(mTopContainer instanceof DrawerLayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mContentView = findViewById(R.id.content_container);

        if (!mMenuAlwaysOpen)
        {
            mDrawerLayout = (DrawerLayout) mTopContainer;

            // Only the drawer variant gets the menu icon and toggle. The anonymous toggle subclass
            // starts the parked intent once the close animation ends, then clears it.
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_ico_menu));
            mActionBarDrawerToggle = new BlurActionBarDrawerToggle(this,
                                          mDrawerLayout,
                                          toolbar,
                                          R.string.screen_reader_navigation_menu_open,
                                          R.string.screen_reader_navigation_menu_close)
            {
                @Override
                public void onDrawerClosed(View drawerView)
                {
                    super.onDrawerClosed(drawerView);
                    if (mPendingIntent != null)
                    {
                        slideInNewActivity(mPendingIntent);
                    }

                    mPendingIntent = null;
                }
            };

            mActionBarDrawerToggle.init(mContentView, 2);
            mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        }

        mNavigationView = (NavigationView) findViewById(R.id.slideout_menu);
        mNavigationView.setNavigationItemSelectedListener(this);
        // A null tint list makes the navigation view draw each icon in its own colors instead of a
        // single tint.
        mNavigationView.setItemIconTintList(null);

        // (1)(b)
        initializeSlideoutFooterSection();

        // (1)(c)
        m_updateMainNavRunnable = new UpdateMainNavRunnable();

        // (3)(a)
        new Accounts();
        // The adapter starts empty and is filled by Accounts.onLoadFinished; until then the
        // account section treats the user as having at most one account.
        m_navigationMenuAccountsListAdapter = new SlideOutAccountsAdapter( this );
    }

    public void initializeSlideoutUserProfile() {
        // (1)
        View header = mNavigationView.getHeaderView(0);
        // The profile controls live in the first header view of the navigation view, so each
        // navigation layout needs that header with these ids.
        TextView userName = header.findViewById(R.id.nav_profile_name);

        XUserInfo user = Welvatec.getUser();

        // (2)
        if ( user != null ) {
            // With a known user, the header shows the display name, a spoken description, and the
            // avatar downloaded through the shared image downloader; the avatar and name also get
            // the shared click listener.
            userName.setText( user.DisplayName );
            userName.setContentDescription( this.getString(R.string.screen_reader_username_content_desc, user.DisplayName));
            avatar = (ImageView) header.findViewById( R.id.nav_profile_avatar );

            // (3)
            ImageKey imageKey = AvatarImageFacade.getImageKey( user );
            
            m_imageDownloader.download( imageKey, avatar );
            avatar.setOnClickListener(mNavClickListener);
            userName.setOnClickListener(mNavClickListener);
        }
        else if (SyncClientManager.isInitialized())
        {
            // Without a user, the label reads connecting when the sync client is initialized, or
            // not connected when OSN is not CONNECTED. Otherwise the label keeps whatever text it
            // already had.
            userName.setText(R.string.navigation_drawer_connecting);
        }
        else if (!CloudDocumentsApplication.getOSNConnectionStatus().equals(ConnectionState.CONNECTED))
        {
            userName.setText(R.string.navigation_drawer_not_connected);
        }

        View closeButton = header.findViewById(R.id.nav_close);
        // The close button is hidden for an always-open panel, so its nav_close click only happens
        // when mDrawerLayout exists.
        closeButton.setVisibility(mMenuAlwaysOpen ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(mNavClickListener);
    }

    // (3)
    private void initializeSlideoutAccountSection() {
        // (3)(b)
        boolean multipleAccounts = m_navigationMenuAccountsListAdapter != null && m_navigationMenuAccountsListAdapter.getCount() > 1;

        // The account row is shown only when the adapter holds more than one account. A null
        // adapter or a count of zero or one hides it and returns early.
        accountView = mTopContainer.findViewById( R.id.nav_account_layout );
        if( !multipleAccounts ) {
            accountView.setVisibility( View.GONE );
            return;
        }
        // (3)(c)
        else
        {
            accountView.setVisibility( View.VISIBLE );

            // (3)(c)(1)
            ConnectionProfile profile = ServerAccountManager.getLastAccessedAccount();

            // (3)(c)(2)
            accountView.setOnClickListener(mNavClickListener);
            ( (TextView) accountView.findViewById( R.id.account_name )).setText( AppSettingsFragment.getAccountName( profile ) );
            ( (TextView) accountView.findViewById( R.id.account_url ) ).setText( profile.getDOCSConnectionUri() );

            // (3)(e)
            if( mAccountsDialog == null ) {
                // The dialog and its list are built only the first time. Later runs just refresh
                // the row's account name and URL, and the shared adapter keeps the list up to
                // date.
                View layout = getLayoutInflater().inflate( R.layout.slideout_menu_accounts_dialog, null );

                // Dialog on tablets; bottom sheet elsewhere.
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    // Tablets get an AlertDialog; other devices get a bottom sheet holding the
                    // same layout.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Oracle_Dialog);
                    builder.setView( layout );
                    mAccountsDialog = builder.create();
                }
                else {
                    mAccountsDialog = new BottomSheetDialog( this );
                    mAccountsDialog.setContentView( layout );
                    mAccountsDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow( DialogInterface dialog )
                        {
                            // Each time the sheet is shown it is forced into the expanded state,
                            // so the whole account list is visible rather than a peeking part.
                            BottomSheetDialog d = (BottomSheetDialog) dialog;
                            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                }

                // (3)(e)(3)
                layout.findViewById( R.id.oracle_button_cancel ).setOnClickListener(mNavClickListener);

                // (3)(e)(5)
                ListView lv = layout.findViewById( R.id.accounts_list );
                // The list shares the navigation adapter, so refreshData from the loader updates
                // the dialog contents without rebuilding it.
                lv.setAdapter( m_navigationMenuAccountsListAdapter );

                // (3)(e)(6)
                lv.setOnItemClickListener( new SlideOutNavigationListenerAccountListener( mAccountsDialog ) ) ;
            }
        }
    }

    /**
     * Shared by the header, the account row, the footer items and the dialog cancel button. Screen
     * launches go through closeDrawerWithIntent, while dialog and drawer actions happen directly.
     */
    private View.OnClickListener mNavClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = null;
            switch (view.getId())
            {
                case R.id.nav_close:
                    // Only reachable with a drawer, since the close button is hidden when the
                    // panel is always open.
                    mDrawerLayout.closeDrawer(Gravity.START);
                    break;
                case R.id.nav_account_layout:
                    showAccountsDialog();
                    break;
                case R.id.nav_settings:
                    intent =  new Intent( BaseActivity.this, SettingsActivity.class );
                    break;
                case R.id.nav_help:
                    intent = new Intent( BaseActivity.this, QuickHelpActivity.class );
                    break;
                case R.id.nav_info:
                    intent = new Intent(BaseActivity.this, AboutActivity.class);
                    break;
                case R.id.oracle_button_cancel:
                    mAccountsDialog.dismiss();
                    break;
                default:
                    break;
            }

            if ( intent != null )
            {
                closeDrawerWithIntent(intent);
            }
        }
    };


    // Set up focus traversal for the footer items when the nav panel is always open.
    private void initializeFixedNavigationMenuAccessibility()
    {
        // Accessibility enabled?
        AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService(ACCESSIBILITY_SERVICE);
        // Focus ordering is adjusted only when accessibility is on, the panel is fixed, and the
        // avatar has been set up; otherwise the method returns without changes.
        if (!accessibilityManager.isEnabled()) {
            return;
        }

        // Nav panel is fixed?
        if (!mMenuAlwaysOpen)
        {
            return;
        }

        // Profile elements exist?
        if (avatar == null)
        {
            return;
        }

        // Send upward focus traversal from the Account, Settings, Help, and Info items back to the avatar.

        if (accountView != null && accountView.getVisibility() == View.VISIBLE) {
            // When the account row is visible it alone sends upward focus to the avatar. Otherwise
            // each visible footer item does, so upward traversal never lands on a hidden view.
            accountView.setNextFocusUpId(avatar.getId());
        } else {
            if (settingsView != null && settingsView.getVisibility() == View.VISIBLE) {
                settingsView.setNextFocusUpId(avatar.getId());
            }

            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.setNextFocusUpId(avatar.getId());
            }

            if (aboutView != null && aboutView.getVisibility() == View.VISIBLE) {
                aboutView.setNextFocusUpId(avatar.getId());
            }

        }

    }

    // (4)
    private void initializeSlideoutFooterSection()
    {
        // (4)(b)(1)
        settingsView = mTopContainer.findViewById( R.id.nav_settings );
        // The footer views are used without null checks, so every navigation layout must contain
        // the settings, help and info items.
        helpView = mTopContainer.findViewById( R.id.nav_help );
        aboutView = mTopContainer.findViewById( R.id.nav_info );
        settingsView.setOnClickListener(mNavClickListener);
        helpView.setOnClickListener(mNavClickListener);
        aboutView.setOnClickListener(mNavClickListener);

    }

    /**
     * @return true if we are to display the ActionBar
     */
    protected boolean isActionBarSupported()
    {
        // always display the ActionBar by default
        return true;
    }

    /**
     * @return true if we should display the ActionBar progress spinner
     */
    protected boolean isActionBarProgressSupported()
    {
        // never display by default; only selectively through this override where needed
        return false;
    }

    /**
     * Consulted in onResume: when the sync client is not initialized and this returns true, the
     * activity is replaced by the login screen.
     */
    protected boolean isLoginRequiredForActivity()
    {
        return true;
    }
    
    /**
     * Layout inflated into toolbar_stub when no support action bar exists yet.
     */
    public int getToolbarResourceId() {
        return R.layout.toolbar;
    }
    
    /**
     * Controls the layout choice in onCreate, the navigation setup, the resume-time menu refresh
     * and full redraws.
     */
    protected boolean isNavigationMenuSupported()
    {
        return true;
    }

    private boolean isfullScreenActivity() {
        return false;
    }



    // (4)
    protected boolean isOutsiderBannerSupported()
    {
        // Default hook for the outsiders banner; subclasses return true to opt in.
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Undoes the two registrations that onCreate made.
        super.onDestroy();

        // undo what we did on create
        BaseCallback.unregisterActivityForCallbacks(this);

        // remove the activity just finished from the ActivitySet
        ActivitySet.remove(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; only a closed or absent drawer lets the activity
        // handle back normally.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START))
        {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        // A crash flag saved in private preferences is read and always cleared here. It forces the
        // login screen only when the sync client is also uninitialized; for example, flag set with
        // SyncClientManager initialized just clears the flag and continues.
        super.onResume();
        
        // If the application crashed last time, clear the flag and drop to login.
        SharedPreferences appPrefs = getSharedPreferences("com.oracle.content.mobile.android", Context.MODE_PRIVATE);
        boolean bIsCrashing = appPrefs.getBoolean( "application_crashed", false );
        
        if ( bIsCrashing )
        {
            appPrefs.edit().putBoolean("application_crashed", false ).apply();
        }
        
        // The states are re-read because they may have changed while the activity was paused.
        m_osnConnectionState = CloudDocumentsApplication.getOSNConnectionStatus();
        m_docsConnectionState = CloudDocumentsApplication.getDOCSConnectionStatus();

        if ( !SyncClientManager.isInitialized() && (isLoginRequiredForActivity() || bIsCrashing) )
        {
        	// startLoginActivity also finishes this activity, so none of the navigation refresh
        	// below runs.
        	startLoginActivity();
        }
        else
        {
            if ( mNavigationView != null )
            {
                // The checked item comes from this activity's own category, or else from the last
                // recorded menu id, or else the dashboard when nothing has been recorded (-1).
                NavigationCategory navCat = getNavigationCategory();
                int navMenuId = -1;
                
                if ( navCat != null )
                {
                    navMenuId = navCat.getMenuResourceId();
                }
                else
                {
                    navMenuId = CloudDocumentsApplication.getNavMenuId();
                    
                    if ( navMenuId == -1 )
                    {
                        navMenuId = R.id.nav_dashboard;
                    }
                }

                mNavigationView.setCheckedItem( navMenuId );
            }

            if ( isNavigationMenuSupported() )
            {
                // The navigation panel is rebuilt on every resume, so the profile, accounts and
                // menu visibility reflect changes made in other screens.
                updateMainNav( );
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // From here on the activity is considered fully created for later resumes.
        m_bIsActivityBeingCreated = false;
    }

    // ------------------------------------------------------------------------
    // public methods: Job management
    // ------------------------------------------------------------------------
    @Override
    public final void onConnectionStatusChanged( final ConnectionState eOSNConnectionState, final ConnectionState eDOCSConnectionState )
    {
        // Each connection's previous state is captured before it is overwritten. CONNECTED after a
        // disconnect requests a restore, CONNECTED after LOGGED_OUT requests a full navigation
        // redraw, and only a DOCS drop requests connection-lost handling.
        ConnectivityReceiver.log( "onConnectionStatusChanged: connection state (OSN,DOCS):" + eOSNConnectionState + "," + eDOCSConnectionState );
        boolean bHandleOnReconnected = false;
        boolean bHandleNavigationFullRedraw = false;
        boolean bHandleConnectionLost = false;

        // (1)
        boolean bWasOnOSNDisconnected = isOSNDisconnected();
        // The logged-out flag must be read before the assignment on the next line, which replaces
        // the old state.
        boolean bOSNLoggedOut = m_osnConnectionState == ConnectionState.LOGGED_OUT;
        m_osnConnectionState = eOSNConnectionState;

        switch ( eOSNConnectionState )
        {
            case CONNECTED:
            {
                // (a)
                if ( bWasOnOSNDisconnected )
                {
                    bHandleOnReconnected = true;
                }
                else if ( bOSNLoggedOut )
                {
                    // (b)
                    bHandleNavigationFullRedraw = true;
                }

                break;
            }
            case DISCONNECTED:
            case NETWORK_UNAVAILABLE:
            {
                ConnectivityReceiver.log( "BaseActivity.onOSNConnectionStatusChanged=" + eOSNConnectionState );

                break;
            }
            default:
            {
                // intentionally empty
                break;
            }
        }

        // (2)
        boolean bWasOnDOCSDisconnected = isDocsDisconnected();
        boolean bDOCSLoggedOut = m_docsConnectionState == ConnectionState.LOGGED_OUT;
        m_docsConnectionState = eDOCSConnectionState;

        switch ( eDOCSConnectionState )
        {
            case CONNECTED:
            {
                // (a)
                if ( bWasOnDOCSDisconnected )
                {
                    bHandleOnReconnected = true;
                }
                else if ( bDOCSLoggedOut )
                {
                    // (b)
                    bHandleNavigationFullRedraw = true;
                }

                break;
            }
            case DISCONNECTED:
            case NETWORK_UNAVAILABLE:
            {
                ConnectivityReceiver.log( "BaseActivity.onOSNConnectionStatusChanged=" + eDOCSConnectionState );

                bHandleConnectionLost = true;

                break;
            }
            default:
            {
                // intentionally empty
                break;
            }
        }

        // (3)
        if ( bHandleOnReconnected )
        {
            // Only one outcome runs, with restore first, then redraw, then loss. For example, OSN
            // going from DISCONNECTED to CONNECTED while DOCS drops to NETWORK_UNAVAILABLE only
            // calls onConnectionRestored.
            onConnectionRestored();
        }
        else if ( bHandleNavigationFullRedraw )
        {
            onNavigationMenuFullRedraw();
        }
        else if ( bHandleConnectionLost )
        {
            onConnectionLost();
        }
    }

    public void onConnectionRestored()
    {
        ConnectivityReceiver.log( "onConnectionRestored" );

        // Without a login the user is sent to the login screen. Otherwise the activity restarts
        // itself with its original intent, so every onCreate step runs again with the restored
        // connection.
        if ( !Welvatec.isLoggedIn() )
        {
            startLoginActivity();
        }
        else
        {
            finish();
            startActivity( getIntent() );
        }
    }
 
    /**
     * @brief Whether ActionBar actions are offered while OSN is not connected.
     */
    private boolean supportsActionBarOffline()
    {
        // (1)
        return false;
    }

    /**
     * Subclasses add their action-bar items here; onCreateOptionsMenu calls it only while OSN is
     * connected.
     */
    protected void addActionBarActions( Menu menu )
    {
        // intentionally empty
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // The menu is kept in m_actionBarMenu for later use, and actions are added only when OSN
        // is CONNECTED, because supportsActionBarOffline returns false.
        super.onCreateOptionsMenu( menu );
        m_actionBarMenu = menu;

        // (1)
        boolean isEnabled = ( m_osnConnectionState == ConnectionState.CONNECTED ) || ( supportsActionBarOffline() );

        // (2)
        if ( isEnabled )
        {
            addActionBarActions( menu );
        }

        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu( Menu menu )
    {
        // Final: every item whose id maps to an ActionButton has its visibility and enabled state
        // set from isActionVisible. Items with unknown ids are only logged and keep their current
        // state.
        super.onPrepareOptionsMenu( menu );

        boolean isEnabled = ( m_osnConnectionState == ConnectionState.CONNECTED ) || ( supportsActionBarOffline() );

        if ( isEnabled )
        {
            for ( int i = 0; i < menu.size(); i++ )
            {
                MenuItem menuItem = menu.getItem( i );

                if ( menuItem != null )
                {
                    int id = menuItem.getItemId();
                    ActionButton action = ActionButton.findTypeById( id );

                    if ( action != null )
                    {
                        setVisible( menu, action );
                    }
                    else
                    {
                        s_logger.log( Level.FINE, "[UI] onPrepareOptionsMenu failed to set visibility for {0}", id );
                    }
                }
            }
        }

        return true;
    }

    protected boolean isActionVisible( ActionButton action )
    {
        // By default only the search action stays visible; subclasses override this to reveal the
        // actions they added.
        return ActionButton.SEARCH.equals( action );
    }

    private void setVisible( Menu menu, ActionButton action )
    {
        MenuItem item = menu.findItem( action.getId() );

        if ( item != null )
        {
            boolean isVisible = isActionVisible( action );

            item.setVisible( isVisible );
            // Visibility and enabled state are tied, so a hidden action cannot be triggered
            // through a shortcut either.
            item.setEnabled( isVisible );
        }
        else
        {
            s_logger.log( Level.WARNING, "The ActionBar item ''{0}'' can't be shown/hidden because it does not exist in the ActionBar", action );
        }
    }

    @Override
    public final boolean onOptionsItemSelected( MenuItem item )
    {
        // Unknown item ids are turned into PLACEHOLDER_NONE so the two-argument overload always
        // receives a non-null action.
        ActionButton itemId = ActionButton.findTypeById( item.getItemId() );

        if ( itemId == null )
        {
            itemId = ActionButton.PLACEHOLDER_NONE;
        }

        if (mActionBarDrawerToggle != null)
        {
            // The drawer toggle sees every item first so the home button can open or close the
            // drawer; its result is ignored and the overload below still decides the return value.
            mActionBarDrawerToggle.onOptionsItemSelected(item);
        }

        return onOptionsItemSelected( item, itemId );
    }

    public boolean onOptionsItemSelected( MenuItem item, ActionButton action )
    {
        boolean bProcessed = false;

        // (0)
        if( action.equals( ActionButton.ANDROID_HOME ) )
        {
            // Without a drawer the home button finishes the activity, acting as up or cancel. With
            // a drawer the toggle already handled it. Both cases count as processed.
            if (mDrawerLayout == null)
            {
                finish();
            }
            bProcessed = true;
        }

        // (1)
        if ( !bProcessed )
        {
            // Every action other than home is reported as unprocessed and logged, so subclass
            // overrides handle their own actions and fall back to this method for the rest.
            if ( ActionButton.PLACEHOLDER_NONE.equals( action ) )
            {
                s_logger.log( Level.WARNING, "BaseActivity: Unable to handle the menu item ID {0} using placeholder", item.getItemId() );
            }
            else
            {
                s_logger.log( Level.WARNING, "BaseActivity: Unable to handle the ActionBar menu item ID ''{0}'' with name ''{1}''", new Object[] { item.getItemId(), item.getTitle() } );
            }
        }
            
        return bProcessed;
    }
    
    private void startLoginActivity()
    {
        // The activity finishes right after launching login, so it does not remain on the back
        // stack behind the login screen.
        GeneralIntentGenerator.invokeLogin(this, false);
        finish();
    }

    // -------------------------------------------------------------------------
    // (protected) methods: Logging/error handling
    // -------------------------------------------------------------------------
    protected final void raiseException( Exception ex, int nResourceId )
    {
        // A zero or negative resource id falls back to the generic unknown-error text.
        if ( nResourceId <= 0 )
        {
            ConnectivityReceiver.log( "raiseException unknown resource, exception=" + ex );

            nResourceId = R.string.error_generic_unknown;
        }

        this.raiseException( ex, this.getString( nResourceId ) );
    }

    protected void raiseException( Exception ex, String message )
    {
        // A null message gets the same generic fallback before reaching the static overload.
        if ( message == null )
        {
            message = this.getString( R.string.error_generic_unknown );
        }

        raiseException( ex,
                        message,
                        this );
    }
    
    public static void raiseException( Exception ex, String message, Context context )
    {
        WelvatecExceptionType enException;

        // The exception is always logged at SEVERE, and the toast is posted through the static
        // m_toastyHandler rather than shown directly, so it runs on that handler's thread.
        logException( ex, message );
        enException = WelvatecExceptionUtil.getExceptionType( ex );

        switch ( enException )
        {
            case NOT_INITIALIZED:
            case NOT_LOGGED_IN:
            {
                break;
            }
            default:
            {
                if ( Welvatec.isInitialized() && Welvatec.isLoggedIn() )
                {
                    Welvatec.getAPI();
                }

                break;
            }
        }

        m_toastyHandler.post( new ToastyRunnable( context, message, Toast.LENGTH_LONG ) );
    }

    public void raiseConnectionException()
    {
        String errorMessage = null;
        // Only NETWORK_UNAVAILABLE, DISCONNECTED and LOGGED_OUT produce a toast; a connected or
        // unset OSN state shows nothing.
        if ( m_osnConnectionState == ConnectionState.NETWORK_UNAVAILABLE )
        {
            errorMessage = this.getString( R.string.error_connection_no_internet_detail );
        }
        else if ( m_osnConnectionState == ConnectionState.DISCONNECTED )
        {
            errorMessage = this.getString( R.string.error_connection_server_unreachable_detail );
        }
        else if ( m_osnConnectionState == ConnectionState.LOGGED_OUT )
        {
            errorMessage = this.getString( R.string.error_connection_logged_out_details );
        }

        if(errorMessage != null)
        {
            m_toastyHandler.post( new ToastyRunnable( this, errorMessage, Toast.LENGTH_LONG ) );
        }
    }

    public void raiseBatchedError(XExceptionInfo exception, BatchedRequestType batchType)
    {
        // A null exception is ignored. Otherwise the server message, or the generic text when it
        // has none, is toasted, and the stack trace is logged with the batch type.
        if(exception == null){
            return;
        }

        String message = exception.Message;
        if(message == null)
         message = getString( R.string.error_generic_unknown );

        s_logger.log(Level.WARNING, "Unexpected response of ''{0}'' for batched request type of ''{1}''.", new Object[]{exception.StackTrace, batchType});
        m_toastyHandler.post( new ToastyRunnable( this, message, Toast.LENGTH_LONG ) );
    }

    // ---------------------------------------------------------------------------
    // (protected) methods: Miscellaneous
    // ---------------------------------------------------------------------------
    protected List<XObjectID> buildUserIdsFromConversations( List<XConversationDetailConversationInfo> items )
    {
        // pre-conditions
        if ( ( items == null ) || ( items.size() == 0 ) )
        {
            // Null or empty input yields null rather than an empty list, so callers must check for
            // null.
            return null;
        }

        // (1)
        Set<XObjectID> userIds = new HashSet<XObjectID>( items.size() );
        XChatInfo lastchatInfo;
        XObjectID creatorId;
        XObjectID publisherId;

        for ( XConversationDetailConversationInfo item : items )
        {
            lastchatInfo = item.Conversation.ConversationInfo.LastChatInfo;

            if ( lastchatInfo == null )
            {
                continue;
            }

            // (1)(a)
            creatorId = lastchatInfo.CreatedByUserID;
            userIds.add( creatorId );

            // (1)(b)
            if ( lastchatInfo.CreatedOnBehalfOfUserID != null )
            {
                publisherId = lastchatInfo.CreatedOnBehalfOfUserID;
                userIds.add( publisherId );
            }
        }

        return new ArrayList<XObjectID>( userIds );
    }

    // ---------------------------------------------------------------------------
    // (private) methods: Miscellaneous)
    // ---------------------------------------------------------------------------
    private void broadcastNavigationRefresh()
    {
        // (1)
        Intent intentRefresh = new Intent( "osn.intent.action.NAVIGATION_MENU_REFRESH" );
        
        // (2)
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( GlobalContext.getContext() );
        // Uses the in-process LocalBroadcastManager on the global context, so only receivers
        // registered within the app get the refresh.
        broadcastManager.sendBroadcast( intentRefresh );
    }

    /*
     * (non-Javadoc)
     * @see com.oracle.ccs.mobile.android.async.IAsyncTaskCallback#onAsyncTaskResponse(int, android.os.Bundle)
     */
    @Override
    public void onAsyncTaskResponse( int callbackId, Bundle dataBundle )
    {
        // Dispatches on the callback id that the async task was started with; ids not handled here
        // are only logged.
        switch ( callbackId )
        {
            case R.id.osn_callback_id_asynctask_group_create_edit:
            {
                // (1)
                Intent groupListIntent = new Intent( this, GroupListActivity.class );

                // (2)
                groupListIntent.addFlags( Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP );

                // (3)
                groupListIntent.putExtras( dataBundle );
                // After the group list is started with the task's bundle, this screen finishes so
                // the create or edit form is removed from the back stack.
                startActivity( groupListIntent );

                // (4)
                finish();
                break;
            }
            case R.id.osn_callback_id_asynctask_conversation_from_group:
            {
                // (1)
                Intent conversationIntent = new Intent( this, ConversationFragmentActivity.class );

                // (2)
                conversationIntent.putExtras( dataBundle );
                startActivity( conversationIntent );
                break;
            }
            case R.id.osn_callback_id_asynctask_login:
            {
                // (1)
                WelvatecExceptionType enResult = WelvatecExceptionType.UNKNOWN_EXCEPTION;

                // (2)
                if ( dataBundle != null )
                {
                    // Without a bundle the result stays UNKNOWN_EXCEPTION and takes the failure
                    // path: the navigation is refreshed by broadcast and a dialog shows the
                    // message. Only SUCCESS finishes the activity.
                    enResult = ( WelvatecExceptionType ) dataBundle.get( "osn.intent.async.login.result" );
                }

                // (3)
                if ( enResult != WelvatecExceptionType.SUCCESS )
                {
                    // (a)
                    broadcastNavigationRefresh();

                    // (b)
                    String exceptionMessage = enResult.getMessage();

                    // (c)
                    new AlertDialog.Builder( this )
                        .setTitle( R.string.settings_login_fail_dialog_title )
                        .setMessage( exceptionMessage )
                        .setPositiveButton( R.string.button_ok, null )
                        .show();
                }
                else
                {
                    // (4)
                    finish();
                }

                break;
            }
            case R.id.osn_callback_id_asynctask_complete:
            {
                // nothing to do here
                break;
            }
            default:
            {
                // (1)
                s_logger.log( Level.WARNING, "An asynchronous task has handed back a response code of ''{0}'', but this activity did not handle it.", callbackId );
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.oracle.ccs.mobile.android.async.IAsyncTaskCallback#onAsyncTaskError(int, com.oracle.ccs.mobile.android.async.ResultType, android.os.Bundle, java.lang.Exception, int)
     */
    @Override
    public void onAsyncTaskError( int callbackId, ResultType resultCode, Bundle dataBundle, Exception ex, int defaultErrorMessageId )
    {
        int nMessageId;

        // The OSN state overrides the caller's default message. For example, DISCONNECTED shows
        // the server-unreachable detail whatever default was passed, and a non-positive default
        // becomes the generic text inside raiseException.
        ConnectivityReceiver.log( "BaseListActivity.onAsyncTaskError=" + ex );

        if ( m_osnConnectionState == ConnectionState.NETWORK_UNAVAILABLE )
        {
            nMessageId = R.string.error_connection_no_internet_detail;
        }
        else
        {
            if ( m_osnConnectionState == ConnectionState.DISCONNECTED )
            {
                nMessageId = R.string.error_connection_server_unreachable_detail;
            }
            else
            {
                nMessageId = defaultErrorMessageId;
            }
        }

        raiseException( ex, nMessageId );
    }
    @Override
    public void onNavigationMenuUpdate()
    {
        // (1)
        isNavigationMenuSupported();
    }
    
    protected Toolbar getToolbar()
    {
        // The toolbar is looked up on first use and cached; initializeActionBar may also assign it
        // when it inflates the stub.
        if ( m_toolbar == null )
        {
            m_toolbar = findViewById( R.id.toolbar );
        }
        
        return m_toolbar;
    }
    
    @Override
    public void onNavigationMenuFullRedraw()
    {
        // The rebuild is posted instead of run inline, so it happens on the handler's thread after
        // the current callback returns.
        if ( isNavigationMenuSupported() )
        {
            m_handler.post( m_updateMainNavRunnable );
        }
    }

    /**
     * This method saves the original intent's extra into the intent parameter,
     * but it does NOT override existing values in the map of extras in the
     * intent.
     */
    public void injectOriginalIntentExtras( Intent intent )
    {
        // (1)
        if ( intent == null )
        {
            // The target intent's data is always replaced by the original's, even when the
            // original has none. Extras are then merged so that keys already in the target win.
            // For example, original {a:1, b:2} and target {b:9} give {a:1, b:9}.
            return;
        }

        // (2)
        Intent mainIntent = getIntent();

        if ( mainIntent == null )
        {
            return;
        }

        // (3)
        intent.setData( mainIntent.getData() );

        // (4)
        Bundle mainExtras = mainIntent.getExtras();

        if ( mainExtras == null )
        {
            return;
        }

        // (5)
        Bundle intentExtras = intent.getExtras();

        if ( intentExtras == null )
        {
            // (a)
            intentExtras = new Bundle();

            // (b)
            intent.replaceExtras( intentExtras );
        }

        // (6)
        Bundle missingExtras = new Bundle( mainExtras );

        // (7)
        for ( String key : mainExtras.keySet() )
        {
            if ( intentExtras.containsKey( key ) )
            {
                missingExtras.remove( key );
            }
        }

        // (8)
        intentExtras.putAll( missingExtras );

        //  (9)
        intent.replaceExtras( intentExtras );
    }

    /**
     * Starts the given activity and finishes this one, without transition animations
     */
    protected void launchActivityWithoutAnimation( Intent intent )
    {
        // (1)
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );

        // (2)
        startActivity( intent );
        // The current activity finishes right after the start, and passing zero animations to
        // overridePendingTransition removes the exit transition that FLAG_ACTIVITY_NO_ANIMATION
        // alone does not cover.
        finish();

        // (3)
        overridePendingTransition( 0, 0 );
    }

    /**
     * @}
     */

    // ---------------------------------------------------------------------------
    // (private) methods: Miscellaneous)
    // ---------------------------------------------------------------------------
    private static void logException( Exception ex, String message )
    {
        // Shared by the static raiseException; the message is the log text and the exception
        // supplies the stack trace.
        s_logger.log( Level.SEVERE, message, ex );
    }

    // =========================================================================
    // protected abstract methods
    // =========================================================================

    /**
     * @brief This is for subclasses to call to request data if it is needed.
     */
    protected void fetchData()
    {

    }

    /**
     * Default hook reporting that no data has been fetched yet.
     */
    protected boolean isDataFetched()
    {
        return false;
    }

    /**
     * @return true to show a cancel indicator instead of the up indicator in the ActionBar
     */
    protected boolean isEditor()
    {
        // Read by initializeActionBar for activities without navigation: true swaps the up arrow
        // for the cancel icon and its spoken description.
        return false;
    }

    /**
     * @note  Override to return true to indicate that we want the filtering capabilities exposed to the user.
     */
    @Override
    public boolean isFilterable()
    {
        // With the default false, onCreate skips the whole filter setup.
        return false;
    }

    /**
     * A zero or negative value means onCreate inflates nothing into content_frame.
     */
    protected abstract int getLayoutResourceId();

    /**
    *  @brief parse list of extras and initialize appropriate member variables base on their values
    */
    protected void initializeIntentExtras(Bundle mainExtras) {

    }

    /**
     *  @brief parse saved instance and initialize appropriate member variables
     */
    protected void initializeSavedInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Called as the last layout step of onCreate, after filters are in place.
     */
    protected abstract void initializeViews();

    @Override
    public final void initializeActionBar()
    {
        // (1)
        ViewConfiguration config = ViewConfiguration.get( this );

        if ( config.hasPermanentMenuKey() )
        {
            // force the overflow menu even on devices with a hardware menu key
            try
            {
                // Reflection forces the overflow menu on devices with a hardware menu key by
                // clearing the framework's cached flag. Any failure, such as the field being
                // absent, is logged and ignored.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField( "sHasPermanentMenuKey" );

                if ( menuKeyField != null )
                {
                    menuKeyField.setAccessible( true );
                    menuKeyField.setBoolean( config, false );
                }
            }
            catch ( Exception ex )
            {
                s_logger.log( Level.WARNING, "[UI] Unable to toggle sHasPermanentMenuKey on this device "
                                             + "in order to force the more overflow." );
            }
        }

        // (2)
        if ( m_actionBar == null )
        {
            // If the theme supplied no support action bar, the toolbar stub is inflated with
            // getToolbarResourceId and installed as the support action bar, and m_toolbar is set
            // only on this path.
            m_actionBar = getSupportActionBar();
        }

        // (2)(a)
        if ( m_actionBar == null )
        {
        	// okay, we are missing the toolbar support for whatever reason
        	// we need to inflate the toolbar now and then call
        	View toolbarStub = findViewById(R.id.toolbar_stub);

        	if (toolbarStub != null)
        	{
        		ViewStub viewStub = (ViewStub)toolbarStub;
        		viewStub.setLayoutResource(getToolbarResourceId());
        		viewStub.inflate();
        	}

        	Toolbar toolbar = findViewById(R.id.toolbar);

        	if (toolbar != null)
        	{
        		m_toolbar = toolbar;
        		setSupportActionBar(toolbar);

        		m_actionBar = getSupportActionBar();
        		toolbar.setTitleTextColor(this.getResources().getColor(getActionBarTextColor()));
        	}
        }

        // (2)(c)
        if ( m_actionBar != null )
        {
            // The background uses the color resource from getActionbarColor, resolved to a color
            // value here.
            int colorRes = getResources().getColor( getActionbarColor() );
            m_actionBar.setBackgroundDrawable( new ColorDrawable( colorRes ) );

            // (3)(b)(i)
            int nDescriptionId = 0;

            // Home button setup: a fixed panel hides home, a drawer leaves the icon to the drawer
            // toggle with a menu-open description, and screens without navigation show cancel for
            // editors or up otherwise.
            if ( isMenuAlwaysOpen() )
            {
                m_actionBar.setDisplayShowHomeEnabled( false );
            }
            else
            {
                // (ii)
                if ( isNavigationMenuSupported() )
                {
                    // (iii)
                    nDescriptionId = R.string.screen_reader_navigation_menu_open;
                }
                else 
                {
                	// special case editor
                    if ( isEditor() )
                    {
	                    // (a)
	                    m_actionBar.setDisplayHomeAsUpEnabled( true );
	                    m_actionBar.setHomeAsUpIndicator( getCancelIconDrawableResId() );
	
	                    // (b)
	                    nDescriptionId = R.string.screen_reader_navigation_cancel;

                    }
                    else
                    {
	                    // (a)
	                    m_actionBar.setDisplayHomeAsUpEnabled( true );
	                    m_actionBar.setHomeAsUpIndicator( getHomeUpIconDrawableResId() );
	
	                    // (b)
	                    nDescriptionId = R.string.screen_reader_navigation_menu_up;
                    }
                }
            }

            // The title goes to both the action bar and the activity, so the window title matches
            // what the toolbar shows.
            String actionBarTitle = getActionBarTitle();
            m_actionBar.setTitle( actionBarTitle );
            setTitle( actionBarTitle );

            // (4)
            if ( m_toolbar != null )
            {
                // The spoken description is applied only when m_toolbar has been assigned; with a
                // theme-supplied action bar it may still be null here.
                m_toolbar.setNavigationContentDescription( nDescriptionId );
            }
        }
    }

    @Override
	public int getFilterId()
	{
		return m_iFilterId;
	}

	@Override
	public void addFilter( int id, int labelId )
	{
		// Resolves the label resource and defers to the string overload.
		addFilter( id, getString(labelId) );
	}

   public void addFilter( IGeminiAction item )
    {
        // An explicit label takes priority; the label resource is used only when getLabel returns
        // null.
        addFilter( item.getId(), item.getLabel() != null ? item.getLabel() : getString( item.getLabelResourceId() ) );
    }

    @Override
    public void addFilter( int id, String label )
    {
        // no icon
        ListViewFilter filter = new ListViewFilter( id, label, null );
        addFilter( filter );
    }

    @Override
	public void addFilter( ListViewFilter filter )
	{
		// Calls before initializeFilters are dropped. After that, duplicates as judged by
		// ListViewFilter equality are skipped, and the spinner adapter is told to redraw.
		if ( m_filters == null )
        {
            return;
        }

		if ( !m_filters.contains( filter ) )
		{
			m_filters.add( filter );

			if ( m_filterAdapter != null )
			{
				m_filterAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hook called from initializeFilters after the list exists; subclasses add their filters here.
	 */
	@Override
    public void addFilters() {

    }

	@Override
	public void addFilters( List<ListViewFilter> items )
	{
		// (1)
		if ( items == null )
		{
			return;
		}

		// (2)
		for ( ListViewFilter filter : items )
		{
			addFilter( filter );
		}
	}

	/**
	 * Zero means no default filter; a filterable subclass that leaves this and gets no extra
	 * triggers the severe log in onCreate.
	 */
	@Override
    public int getInitialFilterId()
    {
        // no initial ListViewFilter by default
        return 0;
    }

	/**
	 * Requires a support action bar, whose themed context styles the adapter, and a
	 * spinner_toolbar view. The spinner selects the filter matching m_iFilterId: with ids 10, 20,
	 * 30 and m_iFilterId 20, position 1 is selected, and with no match it stays at its default.
	 */
	public void initializeFilters( String title )
	{
        // (1)
        if ( ( m_actionBar == null ) && isActionBarSupported() )
        {
            m_actionBar = getSupportActionBar();
        }

        // (2)
        m_filters = new ArrayList<ListViewFilter>();

        // (3)
        addFilters();
        
        // (4)
        m_filterAdapter = new ActionBarSpinnerAdapter( getSupportActionBar().getThemedContext(),
		                                                       m_filters, title, isNavigationMenuSupported() );

        // (5)
        m_filterAdapter.setDropDownViewResource( R.layout.actionbar_spinner_dropdown_item );
        m_filterAdapter.setSpinnerViewResource( R.layout.actionbar_spinner_item );
        
        m_filterSpinner = findViewById( R.id.spinner_toolbar );
        m_filterSpinner.setAdapter( m_filterAdapter );
        m_filterSpinner.setVisibility( View.VISIBLE );
        int position = -1;

        for( int i=0; i<m_filters.size(); i++ )
        {
            ListViewFilter filter = m_filters.get(i);

            if ( filter.getId() == m_iFilterId )
            {
                position = i;
                break;
            }
        }
        
        if ( position >= 0 )
        {
            m_filterSpinner.setSelection( position );
            m_filterAdapter.setSelectedItemPosition( position );
        }
        
        setTitle( title );
        m_filterSpinner.setContentDescription( getString(R.string.cd_actionbar_filter_list, title) );
        
        // (9)
        m_filterSpinner.setOnItemSelectedListener( this );
        // The title is moved into the spinner adapter, so the action bar's own title is cleared
        // and hidden to avoid showing it twice.
        m_actionBar.setTitle( null );
        m_actionBar.setDisplayShowTitleEnabled( false );
    }

    /**
     * @brief Callback for listening to artifact creation.
     * @param artifactInfo
     * @param createdType
     */
    @Override
    public void onArtifactCreated( XArtifactInfo artifactInfo, ObjectType createdType )
    {
        super.onArtifactCreated( artifactInfo, createdType );
    }

    // =========================================================================
    // public abstract methods
    // =========================================================================
    @Override
    public Context getContext()
    {
        // convenience method
        return this;
    }

    @Override
    public final boolean onNavigationItemSelected( int itemPosition, long itemId )
    {
        // Same access-check guard as onItemSelected; here a rejected change returns false.
        if ( ( m_iFilterId != getInitialFilterId() ) && m_accessCheck.get() )
        {
            return false;
        }

        if ( m_iFilterId != itemId )
        {
            // The change flag is only raised here, never cleared, so a repeat selection of the
            // same id leaves any earlier true value in place.
            m_bFilterChanged = true;
        }

        // store the new one in our base class
        m_iFilterId = (int)itemId;

        // now give the callback
        onFilterChanged( m_iFilterId );

        return true;
    }

    @Override
    public void onFilterChanged( int filterId )
    {
        // The spinner path in onItemSelected relies on this method to store the new id, so
        // overrides must call super or set m_iFilterId themselves.
        m_iFilterId = filterId;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected( AdapterView<?> parent )
    {
        // override as needed
    }

    // ------------------------------------------------------------------------
    // protected methods: Miscellaneous
    // ------------------------------------------------------------------------
    @Override
    protected abstract int getActionBarTitleResourceId();

    /**
     * @brief Layout to use instead of the default slide-out layout; 0 for the default.
     */
    protected int getContentResourceId()
    {
        // Zero keeps the default slide-out layout in onCreate.
        return 0;
    }

    @Override
    protected String getActionBarTitle()
    {
        // (1)
        int actionBarTitleResId = getActionBarTitleResourceId();

        // (2)
        if ( actionBarTitleResId == 0 )
        {
            // A zero resource id gives a null title instead of a resource lookup.
            return null;
        }
        else
        {
            return getString( actionBarTitleResId );
        }
    }

    // =========================================================================
    // public methods
    // =========================================================================
    protected NavigationCategory getNavigationCategory()
    {
        // Null makes onResume fall back to the last recorded navigation id, or the dashboard.
        return null;
    }

    protected int getOutsiderBannerParentLayoutId()
    {
        return 0;
    }
    
    protected MenuItem addAction( Menu actionBarMenu, ActionButton action )
    {
    	// Actions with an icon go in the bar when there is room; actions without one go to the
    	// overflow menu.
    	boolean useIconRes = action.getDrawableResourceId() > 0;
    	
        return addAction( actionBarMenu, action, useIconRes ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER );
    }
    
    protected MenuItem addAction( Menu actionBarMenu, ActionButton action, int showAsAction )
    {
        return addAction( actionBarMenu, action, showAsAction, Menu.NONE );
    }
    
    private MenuItem addAction( Menu actionBarMenu, ActionButton action, int showAsAction, int additionalFlags )
    {
        // (1)
        int labelResId = action.getContentResourceId();
        // Without a content resource the item gets an empty label.
        String label = labelResId > 0 ? getString( labelResId ) : "";
        
        return addAction( actionBarMenu, action, label, showAsAction, additionalFlags );
    }
    
    protected MenuItem addAction( Menu actionBarMenu, ActionButton action, String label )
    {
    	boolean useIconRes = action.getDrawableResourceId() > 0;
    	
        return addAction( actionBarMenu, action, label, useIconRes ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER, Menu.NONE );
    }

    protected MenuItem addAction( Menu actionBarMenu, ActionButton action, String label, int showAsAction, int any )
    {
        // The parameter named any is passed on as additionalFlags, with the default order.
        return addAction( actionBarMenu, action, label, showAsAction, any, Menu.NONE );
    }

    protected MenuItem addAction( Menu actionBarMenu, ActionButton action, String label, int showAsAction, int additionalFlags, int order )
    {
        // (1)
        int id = action.getId();
        int iconResId = action.getDrawableResourceId();

        // (2)
        MenuItem item = actionBarMenu.add( additionalFlags, id, order, label );

        // (3)
        item.setShowAsAction( showAsAction );

        // (4)
        if ( iconResId > 0 )
        {
            item.setIcon( iconResId );
        }
        
        return item;
    }

    public void hideSoftKeyboard( View dialogView )
    {
        // (1)
        InputMethodManager imm = ( InputMethodManager ) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // (2)
        imm.hideSoftInputFromWindow( dialogView.getWindowToken(), 0 );
    }

    public void showSoftKeyboard( View dialogView )
    {
        // (1)
        dialogView.requestFocus();

        // (2)
        InputMethodManager imm = ( InputMethodManager )this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // (3)
        imm.showSoftInput( dialogView, InputMethodManager.SHOW_IMPLICIT );
    }

    public void showSoftKeyboard( )
    {
        // (1)
        InputMethodManager imm = ( InputMethodManager )this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // (2)
        imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT );

    }

    /**
     * @param title
     */
    public void setActionBarTitle( final String title )
    {
        // When filters are active the title is shown through the spinner adapter, so both places
        // are updated.
        if ( m_actionBar != null )
        {
            m_actionBar.setTitle( title );
        }

        if ( m_filterAdapter != null )
        {
            m_filterAdapter.setTitle( title );
            m_filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConversationMembershipChanged( XConversationInfo conversationInfo, List<XUserInfo> addedUsers, List<XUserInfo> removedUsers )
    {
        super.onConversationMembershipChanged( conversationInfo, addedUsers, removedUsers );

        // The outsiders banner, when present, re-evaluates membership and posts its updates on the
        // shared handler.
        if ( m_outsidersWarning != null )
        {
            m_outsidersWarning.onConversationMembershipChanged( conversationInfo, m_handler );
        }
    }

    public void slideInNewActivity( final Intent intent )
    {
        // The launch is posted, not run inline, so it happens after the current click or drawer
        // callback returns. A fixed panel gets no transition; a drawer gets a fade-out of this
        // screen.
        m_handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                startActivity( intent );

                if ( mMenuAlwaysOpen )
                {
                    overridePendingTransition( 0, 0 );
                }
                else
                {
                    overridePendingTransition( 0, R.anim.fadeout );
                }
            }
        } );
    }

    private final class UpdateAccountsRunnable implements Runnable
    {
        @Override
        public void run()
        {
            initializeSlideoutAccountSection();
        }
    }

    // ------------------------------------------------------------------------
    // private class: UpdateMainNavRunnable
    // ------------------------------------------------------------------------
    private final class UpdateMainNavRunnable implements Runnable
    {
        @Override
        public void run()
        {
            updateMainNav();
        }
    }

    /**
     * Switching needs a network connection: offline it dismisses the dialog and shows a toast.
     * Online it logs in to the chosen ConnectionProfile and leaves the dialog open.
     */
    private final class SlideOutNavigationListenerAccountListener implements AdapterView.OnItemClickListener
    {
        private Dialog accountListDialog;

        public SlideOutNavigationListenerAccountListener(Dialog accountDialog)
        {
            accountListDialog = accountDialog;
        }

        private void loginToNewAccount( ConnectionProfile account )
        {

            // The current and target accounts are only logged when verbose login logging is on.
            if ( LoginLoggingUtils.isVerboseLoginEnabled() )
            {
                ConnectionProfile currentAccount = ServerAccountManager.getLastAccessedAccount();
                LoginLoggingUtils.log( "BaseActivity Account list onClickListener | loginToNewAccount" +
                                       "\n** CURRENT ACCOUNT ** "+
                                       "\n   Name       = " + currentAccount.getName() +
                                       "\n   ServerType = " + currentAccount.getServerType() +
                                       "**  ACCOUNT TO SWITCH TO **  " +
                                       "\n\n   Name       = " + account.getName() +
                                       "\n   ServerType = " + account.getServerType() );
            }

            Bundle bundle = new Bundle();

            // The chosen profile and the switch flag travel to the login screen in the bundle
            // under these keys.
            bundle.putSerializable( "oracle.wcc.intent.extra.ACCOUNT", account );
            bundle.putBoolean( "oracle.wcc.intent.extra.SWITCH_ACCOUNT", true );

            GeneralIntentGenerator.invokeLogin(BaseActivity.this, false, bundle);
        }
        
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            if ( !ConnectivityUtils.isNetworkConnected( BaseActivity.this ))
            {
                accountListDialog.dismiss();
                Toast.makeText( BaseActivity.this, R.string.accounts_unable_to_switch_accounts, Toast.LENGTH_LONG ).show();
            }
            else
            {
                Object item = parent.getItemAtPosition( position );

                if ( item instanceof ConnectionProfile )
                {
                    ConnectionProfile account = (ConnectionProfile) item;
                    loginToNewAccount(account);
                }
            }
        }
    }    

    // ------------------------------------------------------------------------
    // private class: Accounts
    // ------------------------------------------------------------------------
    class Accounts implements LoaderManager.LoaderCallbacks<Cursor>
    {
        // ------------------------------------------------------------------------
        // public constructors
        // ------------------------------------------------------------------------
        public Accounts()
        {
            // Registers this object with the activity's loader manager under ACCOUNTS_LOADER_ID;
            // initLoader reuses an existing loader with that id instead of creating a new one.
            getSupportLoaderManager().initLoader( ACCOUNTS_LOADER_ID, null, this );
        }

        // ------------------------------------------------------------------------
        // APIs (LoaderCallbacks)
        // ------------------------------------------------------------------------
        @Override
        public Loader<Cursor> onCreateLoader( int loaderId, Bundle args )
        {
            // (1)
            if ( loaderId != ACCOUNTS_LOADER_ID )
            {
                // Builds a cursor loader over the account provider's URI with no projection or
                // selection, sorted by display name.
                return null;
            }

            // (2)
            return new CursorLoader( BaseActivity.this,
                                     AccountProvider.INSTANCE.getUri(),
                                     null,
                                     null,
                                     null,
                                     AccountProvider.SQL_SORT_ORDER_ACS_DISPLAY_NAME );
        }
    
        @Override
        public void onLoadFinished( Loader<Cursor> loader, Cursor data )
        {
            // (1)
            if ( loader.getId() != ACCOUNTS_LOADER_ID )
            {
                return;
            }

            // (2)
            m_navigationMenuAccountsListAdapter.refreshData( data );

            // (3)
            m_handler.post( mUpdateAccountsRunnable );
        }
    
        @Override
        public void onLoaderReset( Loader<Cursor> loader )
        {
            // intentionally empty
        }
    }
}

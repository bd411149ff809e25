/*
 * Android Application subclass that prepares process-wide state when the app starts and exposes it
 * through static accessors. onCreate initializes preferences, registers local broadcast receivers,
 * starts pruning of old notifications and installs a Picasso singleton. Each of these steps is
 * guarded separately, so one failure only logs a warning. The static state includes the current
 * account profile, loaded lazily from the last accessed account, and the OSN and DOCS connection
 * states. Changes to those states are announced with a local
 * "osn.intent.action.NETWORK_CONNECTION_CHANGED" broadcast. The dashboard getters read the current
 * profile's dashboard info, falling back to defaults. The dashboard setters update that info and
 * then persist it through AccountProvider.
 */
package oracle.webcenter.cloud.documents.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.dashboard.QuotaInfo;
import com.oracle.ccs.documents.android.image.PicassoThumbnailRequestHandler;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.ConnectivityReceiver;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.authentication.Encryption;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.application.receiver.LoginReceiver;
import com.oracle.ccs.mobile.android.application.receiver.LogoutReceiver;
import com.oracle.ccs.mobile.android.application.upgrade.ApplicationUpgrade;
import com.oracle.ccs.mobile.android.bc.NavigationMenuCallback;
import com.oracle.ccs.mobile.android.bc.NetworkCallback;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.notification.async.NotificationPruneThread;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;
import com.squareup.picasso.Picasso;

import java.util.HashSet;

import oracle.cloud.mobile.cec.sdk.management.model.system.ConfigSettingList;

public final class CloudDocumentsApplication extends BaseApplication
{
    /**
     * Age limit passed to the notification prune thread started in onCreate.
     */
    private static final int NOTIFICATION_TABLE_DAYS_TO_KEEP = 5;

    public static Boolean SHOW_ADVANCED_SETTINGS = false;
    public static Boolean SHOW_EXTERNAL_BROWSER_SETTINGS = true;

    /**
     * Null means not loaded yet, so the next getCurrentAccountProfile call asks
     * ServerAccountManager again; passing null to setCurrentAccountProfile therefore forces a
     * reload.
     */
    private static ConnectionProfile s_currentConnectionProfile = null;

    /**
     * Both states start as LOGGED_OUT until a status-change method stores a different value.
     */
    private static ConnectionState s_osnConnectionState = ConnectionState.LOGGED_OUT;
    private static ConnectionState s_docsConnectionState = ConnectionState.LOGGED_OUT;

    public static HashSet<Long> s_conversationIDSet = new HashSet<>();

    /**
     * Stays -1 until setNavMenuId is called.
     */
    private static int mNavMenuId = -1;

    @Override
    public void onCreate()
    {
        // The base class runs first, and the four startup steps then run in a fixed order. Each
        // try catches broadly and logs a fixed message without the exception, so startup carries
        // on after any single failure.
        super.onCreate();

        // Initialize the application's preferences
        try
        {
            initializeApplicationPreferences();
        }
        catch (Exception e)
        {
            s_logger.warning("initializeApplicationPreferences: " + "Error initializing app preferences on startup.");
        }

        try
        {
            // Initialize intent broadcast receivers.
            registerLocalBroadcastReceivers();
        }
        catch (Exception e)
        {
            s_logger.warning("registerLocalBroadcastReceivers: " + "Error registering broadcast receivers.");
        }

        try
        {
            // Prune old notifications.
            pruneDatabaseTables();
        }
        catch (Exception e)
        {
            s_logger.warning("pruneDatabaseTables: " + "pruning db tables on startup..");
        }

        try
        {
            // Picasso loads the "thumbnailId" thumbnail URIs through this handler.
            Picasso.setSingletonInstance(new Picasso.Builder(this).addRequestHandler(new PicassoThumbnailRequestHandler(this)).build());
        }
        catch (IllegalStateException e)
        {
            // Picasso's instance is set once per process; a second start in the same process keeps the first.
            s_logger.warning("setSingletonInstance: " + "Picasso's instance is already set.");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Synchronized on the class, so concurrent first callers trigger only one load. If no
     * last-accessed account exists, null is returned and the lookup repeats on the next call.
     */
    public static synchronized ConnectionProfile getCurrentAccountProfile() {
        if (CloudDocumentsApplication.s_currentConnectionProfile == null) {
            CloudDocumentsApplication.s_currentConnectionProfile = ServerAccountManager.getLastAccessedAccount();
        }
        return CloudDocumentsApplication.s_currentConnectionProfile;
    }

    public static synchronized void setCurrentAccountProfile(ConnectionProfile profile) {
        CloudDocumentsApplication.s_currentConnectionProfile = profile;
    }

    /**
     * Returns null only when there is no current profile. With a profile, a missing settings list
     * is replaced by an empty ConfigSettingList, so callers get a non-null object. forceRefresh is
     * passed through to the profile unchanged.
     */
    public static ConfigSettingList getCurrentConfigSettings(Activity activity, boolean forceRefresh) {
        ConfigSettingList configSettings = null;
        ConnectionProfile cProfile = getCurrentAccountProfile();
        if (cProfile != null) {
            configSettings = cProfile.getSystemConfigSettingList(activity, forceRefresh);
            if (configSettings == null) {
                configSettings = new ConfigSettingList();
            }
        }
        return configSettings;
    }

    public static ConfigSettingList getCurrentConfigSettings(Activity activity)
    {
        return getCurrentConfigSettings(activity, false);
    }

    public static boolean isExternalUserWarningDisabled(Activity activity) {
        ConfigSettingList configSettings = getCurrentConfigSettings(activity);
        // With no current profile this is false, so the external-user warning stays enabled by
        // default.
        return configSettings != null && !configSettings.getExternalUserAccessWarningEnabled();
    }

    public static synchronized ConnectionState getOSNConnectionStatus()
    {
        return s_osnConnectionState;
    }

    public static synchronized ConnectionState getDOCSConnectionStatus()
    {
        return s_docsConnectionState;
    }

    public static synchronized void onOSNConnectionStatusChanged(ConnectionState connectionState)
    {
        // A null state, or one equal to the stored state, is ignored with no log and no broadcast.
        if (connectionState == null) return;
        if(s_osnConnectionState != connectionState)
        {
            ConnectivityReceiver.log("CloudDocumentsApplication.onOSNConnectionStatusChanged=" + connectionState);
            ConnectivityReceiver.log("m_osnConnectionState=" + s_osnConnectionState);
            // While the network is unavailable, only a switch to CONNECTED is broadcast.
            boolean stopBroadcast = connectionState != ConnectionState.CONNECTED && s_osnConnectionState == ConnectionState.NETWORK_UNAVAILABLE;
            // Example: the stored state is NETWORK_UNAVAILABLE and LOGGED_OUT arrives. The OSN
            // state keeps NETWORK_UNAVAILABLE, the DOCS state is forced to NETWORK_UNAVAILABLE,
            // and nothing is broadcast. If CONNECTED arrives instead, it is stored and broadcast.
            if(stopBroadcast)
            {
                // Keep the DOCS connection state consistent with the OSN one.
                s_docsConnectionState = ConnectionState.NETWORK_UNAVAILABLE;

                return;
            }

            s_osnConnectionState = connectionState;
            ConnectivityReceiver.log("Application OSN connection state changed to " + s_osnConnectionState);

            // send out a broadcast message that our network connectivity has changed.
            Intent intent = new Intent("osn.intent.action.NETWORK_CONNECTION_CHANGED");
            // LocalBroadcastManager delivers only within this process, to receivers registered for
            // this action.
            LocalBroadcastManager.getInstance(GlobalContext.getContext()).sendBroadcast(intent);
        }
    }

    public static synchronized void onSuccessfulDocsLoginDOCSConnectionStatus()
    {
        // Sets CONNECTED directly, with no change check, log or broadcast, unlike
        // onDOCSConnectionStatusChanged.
        s_docsConnectionState = ConnectionState.CONNECTED;
    }

    public static synchronized void onDOCSConnectionStatusChanged(ConnectionState connectionState)
    {
        // Mirrors onOSNConnectionStatusChanged with the roles swapped. Nulls and unchanged states
        // are ignored, and the same broadcast action is used, so listeners cannot tell from the
        // intent which connection changed.
        if (connectionState == null) return;
        if(s_docsConnectionState != connectionState)
        {
            ConnectivityReceiver.log("CloudDocumentsApplication.onDOCSConnectionStatusChanged=" + connectionState);
            ConnectivityReceiver.log("m_docsConnectionState=" + s_docsConnectionState);
            // Example: the DOCS state is NETWORK_UNAVAILABLE and LOGGED_OUT arrives. The DOCS
            // state is kept, OSN becomes NETWORK_UNAVAILABLE, and no broadcast goes out.
            boolean stopBroadcast = connectionState != ConnectionState.CONNECTED && s_docsConnectionState == ConnectionState.NETWORK_UNAVAILABLE;
            if(stopBroadcast)
            {
                // Like with the OSN connection state, keep the OSN connection state consistent with the DOCS one.
                s_osnConnectionState = ConnectionState.NETWORK_UNAVAILABLE;

                return;

            }
            s_docsConnectionState = connectionState;
            ConnectivityReceiver.log("Application DOCS connection state changed to " + s_docsConnectionState);

            // send out a broadcast message that our network connectivity has changed.
            Intent intent = new Intent("osn.intent.action.NETWORK_CONNECTION_CHANGED");
            LocalBroadcastManager.getInstance(GlobalContext.getContext()).sendBroadcast(intent);
        }
    }

    public void resetTutorialPreferences() {
        // Clears every stored coach-mark state through the application context, so the tutorial
        // hints can show again.
        CoachMarkManager.resetAllPreferences(appCtx());
    }

    /**
     * Initialize the application's preferences cache, ensuring the APP version and private key
     * preference values are set.
     */
    private void initializeApplicationPreferences()
    {
        // Initialize the application preferences cache.
        ApplicationPreferencesCache.instanceOf().rebuildCache();

        // All writes go through one editor that is applied once at the end. If an upgrade step or
        // the version lookup throws before that, nothing is saved, so the stored version stays old
        // and the upgrade is attempted again on the next start.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        InternalPreference rateAppPreference = InternalPreference.OSN_INTERNAL_PREFERENCE_RATE_APP_ENABLED;
        InternalPreference connectionCountPreference = InternalPreference.OSN_INTERNAL_PREFERENCE_CONNECTION_COUNT;
        InternalPreference encryptionPrivateKeyPreference =  InternalPreference.OSN_INTERNAL_PREFERENCE_PRIVATE_KEY_ENCRYPTION;
        InternalPreference versionPreference = InternalPreference.OSN_INTERNAL_PREFERENCE_APPLICATION_VERSION;
        InternalPreference clearCachePreference = InternalPreference.OSN_INTERNAL_PREFERENCE_CLEAR_CACHE;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Determine if we are upgrading the app.
        int currentVersion = sharedPreferences.getInt(versionPreference.getId(), 0);
        // The stored version defaults to 0 when absent. On a fresh install with versionCode 12,
        // for example, 0 != 12, so ApplicationUpgrade.upgrade(this, 0, 12) also runs on first
        // launch.
        int versionCode = getApplicationVersion();
        if(currentVersion != versionCode)
        {
            // We are upgrading, perform any upgrade actions needed.
            ApplicationUpgrade.upgrade(this, currentVersion, versionCode);
        }

        // Set upgraded version.
        editor.putInt(versionPreference.getId(), versionCode);

        // Setup private encryption key if it doesn't exist.
        if (!sharedPreferences.contains(encryptionPrivateKeyPreference.getId()))
        {
            // A key is generated only when none is stored, so an existing key is never replaced by
            // this code.
            editor.putString(encryptionPrivateKeyPreference.getId(), Encryption.generateKey());
        }

        // Make sure APP Rating Enabled is set.
        if(!sharedPreferences.contains(rateAppPreference.getId()))
        {
            // Defaults are written only when the preference is absent, so values already saved are
            // kept across launches.
            editor.putBoolean(rateAppPreference.getId(), true);
        }

        // Make sure connection count exists.
        if(!sharedPreferences.contains(connectionCountPreference.getId()))
        {
            editor.putInt(connectionCountPreference.getId(), 1);
        }

        // The clear-cache flag is one-shot. When it is true, cached images are wiped and the flag
        // is reset to false, so the wipe happens on this launch only.
        boolean wipeCache = sharedPreferences.getBoolean(clearCachePreference.getId(), false);
        if(wipeCache)
        {
            ApplicationFileSystem.wipeCachedImages();
            editor.putBoolean(clearCachePreference.getId(), false);
        }

        // apply() writes to disk asynchronously; the in-memory preferences update at once.
        editor.apply();
    }

    /**
     * Register all broadcast receivers with the local broadcast manager.
     */
    private void registerLocalBroadcastReceivers()
    {
        // Receivers registered here get only broadcasts sent through LocalBroadcastManager inside
        // this process, such as the connection-change intent above. They are created once per
        // onCreate.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Login Receiver:
        localBroadcastManager.registerReceiver(new LoginReceiver(), LoginReceiver.getIntentFilter());

        // Logout Receiver:
        localBroadcastManager.registerReceiver(new LogoutReceiver(), LogoutReceiver.getIntentFilter());

        // Nav Menu callback:
        localBroadcastManager.registerReceiver(new NavigationMenuCallback(this), NavigationMenuCallback.getIntentFilter());

        // Network callback receiver
        localBroadcastManager.registerReceiver(new NetworkCallback(this), NetworkCallback.getIntentFilter());
    }

    /**
     * Prune old notifications.
     */
    private void pruneDatabaseTables()
    {
        // Keep notifications of the last 5 days.
        NotificationPruneThread pruneThread = new NotificationPruneThread(NOTIFICATION_TABLE_DAYS_TO_KEEP);
        // Pruning runs on its own thread, so onCreate does not wait for the database work.
        pruneThread.start();
    }

    public static synchronized boolean isDOCSConnected()
    {
        // True only for CONNECTED; LOGGED_OUT and NETWORK_UNAVAILABLE both count as not connected.
        return s_docsConnectionState == ConnectionState.CONNECTED;
    }

    public static boolean isOSNConnected()
    {
        // Same rule as isDOCSConnected, applied to the OSN state.
        return s_osnConnectionState == ConnectionState.CONNECTED;
    }

    private int getApplicationVersion()
    {
        try
        {
            Context ctx = getApplicationContext();
            // The versionCode of the app's own package is compared with the stored version to
            // detect upgrades. A NameNotFoundException becomes a RuntimeException, which
            // onCreate's guard around preference setup catches and logs.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean getHasNewMentions()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        boolean hasNewMentions = false;
        // Like the other dashboard getters, this returns a default (false or 0) when there is no
        // current profile or it has no dashboard info.
        if (connectionProfile != null &&  connectionProfile.getDashboardInfo() != null) {
            hasNewMentions = connectionProfile.getDashboardInfo().hasNewMentions();
        }
        return hasNewMentions;
    }

    public static void setHasNewMentions(boolean value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        // Like the other dashboard setters, this changes the in-memory info only when a profile
        // exists, but always calls updateDashboardInfoInDB afterwards.
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setHasNewMentions(value);
        }
        updateDashboardInfoInDB();
    }

    public static int getFlagCount()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        int flagCount = 0;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            flagCount = connectionProfile.getDashboardInfo().getFlagCount();
        }
        return flagCount;
    }

    public static void setFlagCount(int value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setFlagCount(value);
        }
        updateDashboardInfoInDB();
    }

    public static boolean showApprovalTile() {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        boolean showApproval = false;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            showApproval = connectionProfile.getDashboardInfo().showApprovalTile();
        }
        return showApproval;
    }

    public static int getApprovalsCount()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        int approvalsCount = 0;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            approvalsCount = connectionProfile.getDashboardInfo().getApprovalsCount();
        }
        return approvalsCount;
    }

    public static void setApprovalsCount(int value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setApprovalsCount(value);
        }
        updateDashboardInfoInDB();
    }

    public static boolean showWorkflowTile()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        boolean showWorkflowTile = false;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            // Reads the same dashboard flag as showApprovalTile.
            showWorkflowTile = connectionProfile.getDashboardInfo().showApprovalTile();
        }
        return showWorkflowTile;
    }

    public static int getWorkflowTasksCount()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        int workflowTasksCount = 0;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            workflowTasksCount = connectionProfile.getDashboardInfo().getWorkflowTasksCount();
        }
        return workflowTasksCount;
    }

    public static void setWorkflowTasksCount(int value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setWorkflowTasksCount(value);
        }
        updateDashboardInfoInDB();
    }

    public static int getFavoriteConversationCount()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        int favoriteConversationsCount = 0;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            favoriteConversationsCount = connectionProfile.getDashboardInfo().getFavoriteConversationsCount();
        }
        return favoriteConversationsCount;
    }

    public static void setFavoriteConversationsCount(int value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setFavoriteConversationsCount(value);
        }
        updateDashboardInfoInDB();
    }

    public static int getFavoriteDocsCount()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        int favoriteDocsCount = 0;
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            favoriteDocsCount = connectionProfile.getDashboardInfo().getFavoriteDocsCount();
        }
        return favoriteDocsCount;
    }

    public static void setFavoriteDocsCount(int value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setFavoriteDocsCount(value);
        }
        updateDashboardInfoInDB();
    }

    public static QuotaInfo getDocsQuotaInformation()
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        // A fresh empty QuotaInfo is the fallback. When dashboard info exists, its QuotaInfo is
        // returned as stored.
        QuotaInfo docsQuotaInformation = new QuotaInfo();
        if (connectionProfile != null && connectionProfile.getDashboardInfo() != null) {
            docsQuotaInformation = connectionProfile.getDashboardInfo().getQuotaInfo();
        }
        return docsQuotaInformation;
    }

    public static void setDocsQuotaInformation(QuotaInfo value)
    {
        ConnectionProfile connectionProfile = CloudDocumentsApplication.getCurrentAccountProfile();
        if (connectionProfile != null) {
            connectionProfile.getDashboardInfo().setQuotaInfo(value);
        }
        updateDashboardInfoInDB();
    }

    private static void updateDashboardInfoInDB() {
        // Writes the current profile's dashboard info through the AccountProvider content
        // resolver. getCurrentAccountProfile may lazily load the profile here.
        AccountProvider.INSTANCE.setDashboardInfo(appCtx().getContentResolver(), getCurrentAccountProfile());
    }

    public static int getNavMenuId() {
        // Plain static field with no synchronization. It returns -1 until setNavMenuId stores a
        // value.
        return mNavMenuId;
    }

    public static void setNavMenuId(int navMenuId) {
        mNavMenuId = navMenuId;
    }
}

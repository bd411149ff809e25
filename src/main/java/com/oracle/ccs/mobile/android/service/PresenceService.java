package com.oracle.ccs.mobile.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.Document;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.async.ExitApplicationTask;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.document.XDocumentModule;
import welvatec.common.modules.hive.XHiveModule;
import welvatec.common.modules.presence.XPresenceModule;
import welvatec.core.api.XAPI;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.id.XObjectID;

/**
 * Keeps the user's server presence in step with app use. Each start resets a 10-minute idle timer,
 * going idle sets AWAY and schedules OFFLINE, and OFFLINE exits the application and stops the
 * service. Timers run on a background HandlerThread, while server calls run on short-lived
 * threads.
 */
public class PresenceService extends Service
{
    private static final String DOCUMENT_PRESENCE_VERSION_ID_ERROR = "Unable to change the user's presence for document with ID ''{0}'' for version ID ''{1}'' because the version ID is invalid.";
    private static final String LOCATION_MISSING_ERROR = "There was no location supplied to the Presence Service for the location type ''{0}'', so it can't change the user's current location.";
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, the shortest logout timeout honoured; IDLE_TIMEOUT is 600,000
     * ms, i.e. 10 minutes.
     */
    private static final int OFFLINE_TIMEOUT_MIN = (20 * 60 * 1000);
    private static final int IDLE_TIMEOUT = 10 * 60 * 1000;
    /**
     * START_NOT_STICKY: the system does not recreate the service after killing it, so no timers
     * come back with a restarted process.
     */
    private static final int SERVICE_LIFECYCLE_TYPE = START_NOT_STICKY;

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static final ApplicationPreferencesCache s_preferencesCache = ApplicationPreferencesCache.instanceOf();
    /**
     * Static and volatile because it is written from the handler thread and worker threads and
     * read on the main thread. It is only the local view, used by applicationResumed to decide
     * whether to call the server.
     */
    private static volatile Presence s_currentPresence = Presence.OFFLINE;

    private BackChannelService m_backChannelService;

    protected Handler m_handler = null;
    private Looper m_serviceLooper = null;

    protected final Runnable m_idleRunnable = new IdleRunnable();
    protected final Runnable m_offlineRunnable = new OfflineRunnable();

    @Override
    public void onCreate()
    {
        super.onCreate();
        s_logger.info("Creating Oracle Social Network Presence Service");

        // Background-priority thread whose looper runs the idle and offline runnables, so their
        // delays never occupy the main thread.
        final HandlerThread thread = new HandlerThread("osn-presence-handler-thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        m_serviceLooper = thread.getLooper();
        /**
         * The handler here will run all posted runnable objects in the thread associated with the looper
         * passed in. That should be the thread that was just created using the HandlerThread above.
         */
        m_handler = new Handler(m_serviceLooper);

        //bind to the backchannel service so that its whitelist gets set once it is connected
        this.bindService(new Intent(this, BackChannelService.class), m_bcServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Runs the offline step at once: presence goes OFFLINE, the application exits and the
        // service stops.
        m_handler.post(m_offlineRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Without a session nothing is scheduled, so no idle or offline timer exists for this
        // start.
        if ( !Welvatec.isLoggedIn() )
        {
            s_logger.log(Level.WARNING, "There is no valid session so the Presence Service will not process this request to start.");
            return SERVICE_LIFECYCLE_TYPE;
        }

        // Need to ensure the user's session is ACTIVE (or present).
        applicationResumed();
        final Bundle extras = intent.getExtras();
        UserLocation location = null;
        boolean bEnterLocation = false;
        if ( extras != null )
        {
            location = (UserLocation) extras.getSerializable("osn.intent.presence.location");
            // The enter flag defaults to false, so a location without the flag is treated as an
            // exit.
            bEnterLocation = extras.getBoolean("osn.intent.presence.enter.location", false);
        }
        if ( location != null )
        {
            // Spin up an async thread for enter/exit location processing.
            new LocationPresenceThread(location, bEnterLocation).start();
        }
        return SERVICE_LIFECYCLE_TYPE;
    }

    /**
     * Resets the IDLE and OFFLINE timers and makes the user's session ACTIVE if it isn't already.
     */
    public void applicationResumed()
    {
        // Always remove the previous checks for IDLE and OFFLINE in order to reset the timer and re-post both.
        m_handler.removeCallbacks(m_idleRunnable);
        // Only the idle runnable is re-posted here; offline is scheduled by IdleRunnable, so
        // OFFLINE can never come sooner than IDLE_TIMEOUT after the last resume.
        m_handler.removeCallbacks(m_offlineRunnable);
        // Set the next runnable -- to go IDLE...
        m_handler.postDelayed(m_idleRunnable, IDLE_TIMEOUT);

        // If the user's session is not ACTIVE then need to set it now.
        if ( Presence.ACTIVE != s_currentPresence )
        {
            // The flag turns ACTIVE only when the thread finishes, so every resume before then
            // starts another ActivePresenceThread.
            s_logger.log(Level.FINE, "OSN Session being set to ONLINE...");
            new ActivePresenceThread().start();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        s_logger.info("Stopping Oracle Social Network Presence Service...");
        // Only the local flag changes; nothing here tells the server the session is offline.
        s_currentPresence = Presence.OFFLINE;

        // Remove any checks for when to go IDLE and OFFLINE.
        if ( m_handler != null )
        {
            m_handler.removeCallbacks(m_idleRunnable);
            m_handler.removeCallbacks(m_offlineRunnable);
        }

        // Needed when stopping a HandlerThread so that the next time it simply spins up a new one.
        m_serviceLooper.quit();

        try
        {
            // clean up the binding
            if ( m_bcServiceConnection != null )
            {
                if (s_logger.isLoggable(Level.FINE))
                {
                    s_logger.log(Level.FINE, "OSN Presence Service unbinding from OSN BackChannel Service");
                }
                PresenceService.this.unbindService(m_bcServiceConnection);
            }
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to unbind from OSN BackChannel Service.");
        }
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    /**
     * The {@link OfflineRunnable} sets the user's session OFFLINE, exits the application and stops this service.
     */
    private final class OfflineRunnable implements Runnable
    {
        @Override
        public void run()
        {
            s_logger.log(Level.INFO, "OSN Session being set to OFFLINE...");
            s_currentPresence = Presence.OFFLINE;
            new ExitApplicationTask().execute();
            // A later onStartCommand recreates the service and goes through applicationResumed
            // again.
            PresenceService.this.stopSelf();
        }
    }

    /**
     * The {@link IdleRunnable} sets the user's session IDLE unless the application is still in the foreground
     * with the screen on, and schedules the {@link OfflineRunnable} for when the logout timeout expires.
     */
    private final class IdleRunnable implements Runnable
    {
        @Override
        public void run()
        {
            final Context context = PresenceService.this.getApplication();
            final boolean bLocked = BaseApplication.isScreenLocked(); //check for the lock screen
            final boolean bLoggedIn = BaseApplication.isScreenOn(); //check to see if the screen is on
            // The application object must be a CloudDocumentsApplication; any other type throws
            // ClassCastException here, on the handler thread.
            final boolean bForegroundApp = ((CloudDocumentsApplication) context).isApplicationInForeground(); //are we in the foreground

            // Foreground with the screen on restarts the idle wait and drops any pending offline
            // step. Every other case falls through to AWAY, including background with the screen
            // on; bLocked only affects the log message.
            if(bForegroundApp && (bLoggedIn)) {
            	// now, waiting some more to put our services IDLE...
                s_logger.log(Level.FINE, "OSN hasn't been used in a while, but is still in the foreground, so not going to IDLE.");
                m_handler.removeCallbacks(m_idleRunnable);
                m_handler.removeCallbacks(m_offlineRunnable);
                m_handler.postDelayed(m_idleRunnable, IDLE_TIMEOUT);
                return;
            } else if(bForegroundApp && (!bLoggedIn || bLocked)) {
            	s_logger.log(Level.FINE, "The application is in the foreground, but the screen is off (or locked), so we should set IDLE to save battery life");
            }
            
            s_currentPresence = Presence.AWAY; //Push to idle before offline
            // The preference is compared in milliseconds, raised to at least 20 minutes, then
            // reduced by the 10 idle minutes already spent. Example: 30 minutes (1,800,000 ms)
            // gives 1,200,000 ms, logged as 20; anything under 20 minutes gives 600,000 ms.
            long timeout = s_preferencesCache.getLong(ApplicationPreference.OSN_PREFERENCE_LOGOUT_TIMEOUT);
            if (timeout < OFFLINE_TIMEOUT_MIN)
            {
                timeout = OFFLINE_TIMEOUT_MIN;
            }
            // The time already spent before going IDLE counts toward the logout timeout.
            timeout = timeout - IDLE_TIMEOUT;

            s_logger.log(Level.INFO, "OSN Session being set to IDLE, waiting another {0} minutes before going " + "OFFLINE...", timeout / 1000 / 60);
            // Removing first keeps at most one offline step pending if idle runs more than once.
            m_handler.removeCallbacks(m_offlineRunnable);
            // Set the offline runnable on this handler / looper instance...
            m_handler.postDelayed(m_offlineRunnable, timeout);
            try
            {
                final XAPI api = Welvatec.getAPI();
                if ( api != null )
                {
                    final Date timeStamp = new Date();
                    // The local flag and offline timer are already set, so a failed server call is
                    // only logged and OFFLINE still follows.
                    api.call(XPresenceModule.Server.class).idle(timeStamp);
                }
            }
            catch (Exception e)
            {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Static, so it holds no reference to the service and can keep running after the service is
     * destroyed.
     */
    private static final class LocationPresenceThread extends Thread
    {
        private final UserLocation m_location;
        private final boolean m_bEnterLocation;

        LocationPresenceThread(final UserLocation location, final boolean bEnterLocation)
        {
            super("osn-presence-location-enter-exit-thread");
            m_location = location;
            m_bEnterLocation = bEnterLocation;
        }

        @Override
        public void run()
        {
            try
            {
                final XAPI api = Welvatec.getAPI();
                if ( api != null )
                {
                    // The first thing we do is make sure there is a Hive entered so that we have a new Session ID
                    // for this user based on the hive itself
                    if (!api.call( welvatec.common.modules.hive.XHiveModule.Server.class).isEntered())
                    {
                        api.call(welvatec.common.modules.hive.XHiveModule.Server.class).enterHive();
                    }

                    // The hive is entered even when no location was supplied.
                    if ( m_location == null )
                    {
                        return;
                    }
                    // Only DOCUMENT and CONVERSATION change presence; other types are logged and
                    // ignored.
                    switch (m_location.Type)
                    {
                        case DOCUMENT:
                            changeDocumentPresence(m_location.EnteredDocument);
                            break;
                        case CONVERSATION:
                            changeConversationPresence(m_location.EnteredConversation);
                            break;
                        default:
                            s_logger.log(Level.WARNING, "Unable to change the presence of this user for the " + "unknown location type ''{0}''", m_location.Type);
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        private void changeConversationPresence(final Conversation conversation) throws XAPIException
        {
            if ( conversation == null )
            {
                s_logger.log(Level.WARNING, LOCATION_MISSING_ERROR, m_location.Type);
                return;
            }
            final XAPI api = Welvatec.getAPI();
            final XObjectID conversationId = XObjectID.valueOf(conversation.getId());
            if ( m_bEnterLocation )
            {
                api.call(XConversationModule.Server.class).enterConversation(conversationId);
            }
            else
            {
                api.call(XConversationModule.Server.class).exitConversation(conversationId);
            }
        }

        private void changeDocumentPresence(final Document document) throws XAPIException
        {
            if ( document == null )
            {
                s_logger.log(Level.WARNING, LOCATION_MISSING_ERROR, m_location.Type);
                return;
            }
            // A null VersionID reads as 0, so missing and non-positive versions are both logged
            // and skipped.
            final long versionId = (document.VersionID != null) ? document.VersionID.toLong() : 0L;
            if ( versionId <= 0L )
            {
                s_logger.log(Level.WARNING, DOCUMENT_PRESENCE_VERSION_ID_ERROR, new Object[] { document.ID,
                        versionId });
                return;
            }
            final XAPI api = Welvatec.getAPI();

            if ( m_bEnterLocation )
            {
                // Enters at the document's page; the third argument is always null here.
                api.call(XDocumentModule.Server.class).enterVersion(document.VersionID, document.Page, null);
            }
            else
            {
                api.call(XDocumentModule.Server.class).exitVersion(document.VersionID);
            }
        }
    }

    private static final class ActivePresenceThread extends Thread
    {
        ActivePresenceThread()
        {
            super("osn-presence-active-thread");
        }

        @Override
        public void run()
        {
            try
            {
                final XAPI api = Welvatec.getAPI();
                if ( api != null )
                {
                    // The first thing we do is make sure there is a Hive entered so that we have a new Session ID
                    // for this user based on the hive itself
                    if (!api.call(XHiveModule.Server.class).isEntered())
                    {
                        api.call(XHiveModule.Server.class).enterHive();
                    }

                    s_logger.log(Level.INFO, "OSN Session is now ACTIVE.");
                    api.call(XPresenceModule.Server.class).active();
                    // Set only after the server accepts active(); the catch sets it as well, so
                    // later resumes skip the server call either way.
                    s_currentPresence = Presence.ACTIVE;
                }
            }
            catch (Exception e)
            {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
                s_currentPresence = Presence.ACTIVE; // You are somehow active anyway...
            }
        }
    }

    private final ServiceConnection m_bcServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE, "OSN Presence Service bound to OSN BackChannel Service");
            }
            // The cast only works for a LocalBinder, i.e. a BackChannelService bound in this
            // process.
            m_backChannelService = ((BackChannelService.LocalBinder) service).getService();
            if ( m_backChannelService != null )
            {
                // Runs on every connection, including reconnections after onServiceDisconnected.
                m_backChannelService.setWhitelist();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            m_backChannelService = null;
        }
    };

    /**
     * ACTIVE is set by ActivePresenceThread, AWAY by IdleRunnable, OFFLINE by OfflineRunnable and
     * onDestroy.
     */
    enum Presence
    {
        ACTIVE,
        AWAY,
        OFFLINE
    }
}

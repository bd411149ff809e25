/*
 * Runs the backchannel: a long-poll thread that receives server callbacks and hands them to an
 * events registry. Each start command registers one callback per BackChannelType, requires a
 * logged-in session, starts the thread only when none is alive, and then sends a method whitelist
 * to the server from a separate thread, entering the hive first. Static helpers, driven by
 * preferences and a feature flag, switch callback delivery on or off, wake the thread, and gate
 * logging and toasts. The static running flag and whitelist are shared by all instances; onDestroy
 * stops the thread and resets both so the next start rebuilds them.
 */
package com.oracle.ccs.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.bc.BackChannelFactory;
import com.oracle.ccs.mobile.android.bc.BackChannelThreadJSON;
import com.oracle.ccs.mobile.android.bc.BackChannelType;
import com.oracle.ccs.mobile.android.bc.BaseCallback;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.client.message.XMessageReceiverThread;
import welvatec.common.modules.backchannel.XBackChannelModule;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.common.modules.hive.XHiveModule;
import welvatec.core.api.XAPI;
import welvatec.core.events.XEventsManager;
import welvatec.core.events.XEventsRegistry;

/**
 * A service which handles XBackChannel backchannel callbacks for Oracle Social Network.
 */
public final class BackChannelService extends Service {

    public static final boolean SHOW_JSON_RESPONSE = false;
    
    public static final String TAG = "[BC]";
    
    /*
     * If the service is killed by the system while it is running, it is not 
     * re-created until it is explicitly started again.
     */
    private static final int SERVICE_LIFECYCLE_TYPE = Service.START_NOT_STICKY;

    private static final Logger s_logger = 
            Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Shared by all instances and guarded by synchronizing on the list itself; getWhitelist fills
     * it lazily and onDestroy clears it, and 32 is only the initial capacity.
     */
    private static final List<String> s_whitelist = new ArrayList<String>(32);
    /**
     * Set to true only after a long-poll thread has been started and reset in onDestroy;
     * onStartCommand uses it to ignore repeated start requests.
     */
    private static volatile boolean s_bRunning = false;
    /**
     * Read on every call of isVerboseLog and enableBCToasts, so preference changes take effect
     * without a restart.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();
    /**
     * Value in msg.arg1 that makes ServiceHandler stop the service.
     */
    private static final int STOP_FLAG = -1;

    private Looper m_serviceLooper = null;
    private ServiceHandler m_serviceHandler = null;
    /**
     * Null until the first successful start and again after onDestroy; a non-null thread that is
     * no longer alive means the long poll ended.
     */
    private XMessageReceiverThread m_callbackThread = null;
    private final IBinder m_binder = new LocalBinder();
    private HandlerThread m_handlerThread;
    
    public static boolean isVerboseLog() {
        return ((BasePreferencesCache)s_applicationPreferencesCache).
                getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_BACKCHANEL);
    }
    
    /**
     * When true, entering and leaving social screens switches callbacks on and off; when false,
     * enableBackchannel always enables them.
     */
    public static boolean onlyEnableBCInSocial() {
        return FeatureFlag.ENABLE_BC_SOCIAL_SCREENS_ONLY.Enabled;
    }
    
    public static boolean enableBCToasts() {
        return ((BasePreferencesCache)s_applicationPreferencesCache).
                getBoolean(ApplicationPreference.ADVANCED_SHOW_BC_DEBUG_TOASTS);
    }
    
    public static void showBCToast(String message) {
        if (enableBCToasts()) {
            GlobalContext.postToastMessage(message);
        }
    }
    
    /**
     * Messages are dropped unless the verbose backchannel preference is on.
     */
    public static void log(String s) {
        if (isVerboseLog()) {
            s_logger.info("[BC]" + s);
        }
    }
        
    public static void enterOSNScreen() {
        enableBackchannel(true);
    }
    
    public static void exitOSNScreen() {
        enableBackchannel(false);
    }
    
    /**
     * Example: with the flag off, exitOSNScreen passes false but bEnable is forced to true, so
     * delivery stays on; with the flag on, false is passed through and "DISABLE" is logged.
     */
    public static void enableBackchannel(boolean bEnable) {
        if (onlyEnableBCInSocial()) {
            log("*** " + (bEnable ? "enable" : "DISABLE") + " Backchannel calls");
        }
        else {
            bEnable = true;
        }
        XMessageReceiverThread.enableBC(bEnable);
    }
    
    public static void wakeupBackchannel() {
        log (">>> OSN call made: wake up bc if sleeping");
        //wakeup if auto-suspended on idle
        XMessageReceiverThread.wakeUpIfSleeping();
    }

    /*
     *	Handler for receiving the stop call which will cause the service to exit
     */
    private static final class ServiceHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed service reachable.
         */
        private final WeakReference<BackChannelService> m_reference;
		
        public ServiceHandler(Looper looper, BackChannelService service) {
            super(looper);
			m_reference = new WeakReference<BackChannelService>(service);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final BackChannelService thisService = m_reference.get();
            // All three conditions must hold; any other message, or one arriving after the service
            // is gone, is ignored.
            if (msg != null && STOP_FLAG == msg.arg1 && thisService != null) {
                thisService.stopSelf();
				// Clearing after stopSelf makes later stop messages do nothing.
				m_reference.clear();
            }
        } 
    };
	
    @Override
    public void onCreate() {
        log(" Creating Oracle Social Network BackChannel Service.");
        log(" - Only enable BC in social screens? :" + onlyEnableBCInSocial());
        
        m_handlerThread = new HandlerThread("osn-bc-handler-thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        m_handlerThread.start();
        
        m_serviceLooper = m_handlerThread.getLooper();
        // Messages sent to this handler run on the background handler thread, not the main thread.
        m_serviceHandler = new ServiceHandler(m_serviceLooper, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // Counts as fine when no thread was ever started or the existing one is still alive; only
        // a dead, non-null thread fails.
        boolean bConnectionIsFine = (m_callbackThread == null || m_callbackThread.isAlive());
        if (bConnectionIsFine == false) {
            s_logger.log(Level.WARNING, TAG +" Thread has died unexpectedly!"); //$NON-NLS-1$
        }
        
        // If we are already running, return, unless the thread hasn't started properly
        if (s_bRunning && bConnectionIsFine == true) {   
            // Returning here skips callback registration and the whitelist update as well.
            log("OSN BackChannel Service is already running, ignoring start request.");
            return SERVICE_LIFECYCLE_TYPE;
        }
        
        log(" Starting Oracle Social Network BackChannel Service...");
        
        try {
            XEventsRegistry eventsRegistry = XEventsManager.getInstance();
            
            // Unregister each callback before registering it so that it is not
            // added more than once
            CloudDocumentsApplication app = (CloudDocumentsApplication) getApplication();
            BackChannelType[] types = BackChannelType.values();
            for (BackChannelType type : types) {
                BaseCallback callback = BackChannelFactory.getCallback(type, app);
                eventsRegistry.unregister(callback);
                eventsRegistry.register(callback);
            }
            
            XAPI api = Welvatec.getAPI();
            // Callbacks stay registered even when this returns early, and s_bRunning is left as it
            // was.
            if (api == null || !Welvatec.isLoggedIn()) {
                s_logger.warning(TAG + " Unable to start Oracle Social Network BackChannel Service because of an invalid session");
                return SERVICE_LIFECYCLE_TYPE;
            }
            
            // Example: s_bRunning is true but the old thread has died, so bConnectionIsFine was
            // false, the early return was skipped, and a new thread replaces the dead one here.
            if (m_callbackThread == null || !m_callbackThread.isAlive()) {
                XLoginInfo loginInfo = Welvatec.getLoginInfo();
                m_callbackThread = new BackChannelThreadJSON(api, loginInfo, eventsRegistry);
                // NORM_PRIORITY is 5, so the thread runs at priority 3, below normal work.
                m_callbackThread.setPriority(Thread.NORM_PRIORITY - 2);
                m_callbackThread.setName("osn-bc-xml-longpoll-thread");
                m_callbackThread.start();
                log("backchannel longpoll thread started");
                s_bRunning = true;
            }
            //Even if the thread wasn't changed, it's possible that the 
            // 	method whitelist has changed
            new WhitelistThread(getWhitelist(), true).start();
        }
        catch (Exception ex) {
            // Any failure is only logged; the start command still returns START_NOT_STICKY.
            s_logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
            
        return SERVICE_LIFECYCLE_TYPE;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every bind, so in-process clients get this instance
        // through LocalBinder.
        return m_binder;
    }
    
    /**
     * Set the list of methods for which the callback thread will
     * deliver callbacks.
     */
    void setWhitelist() {
        List<String> whitelist = getWhitelist();
        // Passes false, so this path never enters the hive; it only resends the list.
        new WhitelistThread(whitelist, false).start();
    }
    
    @Override
    public void onDestroy() {
        log("Stopping Oracle Social Network BackChannel Service...");

        if (null != m_serviceLooper) {
            // Quitting ends the handler thread, so stop messages still queued are dropped.
            m_serviceLooper.quit();
        }
        
        try {
            if ( m_callbackThread != null ) {
                m_callbackThread.stopThread();
                // Nulling the field lets the next onStartCommand treat the connection as fine and
                // create a fresh thread.
                m_callbackThread = null;    
            }
        }
        catch (Exception ex) {
            s_logger.log(Level.SEVERE, TAG +" Unable to stop backchannel thread", ex);
        }
        
        synchronized (s_whitelist) {
            // The next getWhitelist call rebuilds the list from every BackChannelType.
            s_whitelist.clear();
        }
        // Reset so a later start request is not ignored as already running.
        s_bRunning = false;
        super.onDestroy();
    }
    
    private List<String> getWhitelist() {
        synchronized (s_whitelist) {
            // The list is filled only when empty, so repeated calls do not append duplicate
            // entries.
            if (s_whitelist.isEmpty()) {
                log("Populating empty whitelist for server version:" + Welvatec.getNegotiatedApiVersion());
                BackChannelType[] types = BackChannelType.values();
                for (BackChannelType type : types) {
                    type.populateWhitelist(s_whitelist);
                }
            }
            // Returns a copy taken under the lock; WhitelistThread reads it later on its own
            // thread.
            return new ArrayList<String>(s_whitelist);
        }
    }
    
    private static final class WhitelistThread extends Thread {
        
        /**
         * Snapshot copy from getWhitelist; this thread does not lock the shared list.
         */
        private List<String> m_whitelist;
        private boolean m_bEnterHive;
        
        WhitelistThread(List<String> whitelist, boolean bEnterHive)    
        {
            this.m_whitelist = whitelist;
            m_bEnterHive = bEnterHive;
        }
        
        @Override
        public void run() {
            if (!Welvatec.isLoggedIn()) {
                s_logger.log(Level.WARNING, TAG +" There is no valid session so the whitelist for backchannel callbacks will not be set.");
                return;
            }
            
            log("Setting whitelist for server callbacks...");
            try {
                XAPI api = Welvatec.getAPI();
                // Session state is checked again together with a null API before any server call.
                if (api == null || !Welvatec.isLoggedIn()) {
                    s_logger.warning(TAG + "Unable to set whitelist because of an invalid session");
                    return;
                }
                
                // Enters the hive only when requested and not already entered.
                if (m_bEnterHive && !api.call(XHiveModule.Server.class).isEntered()) {
                    api.call(XHiveModule.Server.class).enterHive();
                }
            
                api.call(XBackChannelModule.Server.class).setMethodWhitelist(m_whitelist);
            }
            catch (Exception ex) {
                // Errors are logged and the thread ends; no retry is made.
                s_logger.log(Level.SEVERE, TAG +ex.getMessage(), ex);
            }
            
        }
    }
    
    /**
     * Binder class to give a target fragment access to this Service
     */
    public class LocalBinder extends Binder {
        
        /**
         * Get the BackChannelService instance
         * 
         * @return BackChannelService this service instance
         */
        BackChannelService getService() 
        {
            // Returns the enclosing service, so callers share its thread and whitelist state.
            return BackChannelService.this;
        }
    }
}

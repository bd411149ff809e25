package com.oracle.ccs.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.common.modules.connect.XConnectModule;
import welvatec.common.modules.hive.XHiveModule;
import welvatec.core.api.XAPI;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.exceptions.infos.XExceptionInfo;

/**
 *
 * A basic service to keep a heartbeat with the 
 * OSN server.
 */
public class HeartbeatService extends Service {

    /*
     * If the service is killed by the system, it is not re-created until it is started again
     */
    private static final int SERVICE_LIFECYCLE_TYPE = Service.START_NOT_STICKY;
    /**
     * Milliseconds: one ping every 30 s, with the first ping 30 s after a start command rather
     * than immediately.
     */
    private static final int PING_INTERVAL = 30000;
    private static final Logger s_logger = 
            Logger.getLogger(LogCategory.OSN.getCategory());

    protected android.os.Handler m_handler = null;
    private Looper m_serviceLooper = null;

    /**
     * Basic runnable to ping the server, if we are logged in
     */
    private final class HeartbeatRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Only do stuff if we are logged in
                if (Welvatec.isLoggedIn()) {
                    long startMillis = System.currentTimeMillis();
                    XAPI api = Welvatec.getAPI();
                    api.call(XConnectModule.Server.class).ping();
                    if (s_logger.isLoggable(Level.FINE)) {
                        long endMillis = System.currentTimeMillis();
                        s_logger.log(Level.FINE, "[Network] ping took {0}ms", Long.valueOf(endMillis - startMillis)); //$NON-NLS-1$
                    }
                    
                    // This is a bit of a hack. If we get this far, we are "fine" so update connection status
                    // if we aren't connected
                    ConnectionState state = CloudDocumentsApplication.getOSNConnectionStatus();
                    s_logger.log(Level.FINE, "[Network] ping status=" + state); //$NON-NLS-1$
                    // Any state other than CONNECTED is repaired by a successful ping: the hive is
                    // re-entered if needed before reporting CONNECTED.
                    if (state != ConnectionState.CONNECTED) {
                        if (!api.call(XHiveModule.Server.class).isEntered()) {
                            api.call(XHiveModule.Server.class).enterHive();
                        }
                        CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.CONNECTED);
                    }
                }
            } catch (XAPIException e) {
                s_logger.log(Level.WARNING, "[Network] ping failed XAPIException", e); //$NON-NLS-1$

                // If we got to HeartbeatRunnable run, we must have successfully
                // connected to the network in some manner, so this must be a
                // server error
                XExceptionInfo info = e.getRemoteExceptionInfo();

                if (info != null) {
                    s_logger.log(Level.WARNING, "[Network] exception class=" + info.ExceptionClass); //$NON-NLS-1$
                }
                // Every XAPIException marks the connection LOGGED_OUT, whether or not remote
                // exception info is present.
                CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.LOGGED_OUT);
            } catch (Exception e) {
                s_logger.log(Level.WARNING, "[Network] ping failed general exception " + e.getMessage(), e); //$NON-NLS-1$
            } finally {
                // Rescheduling after each run, including failures, keeps the loop alive until
                // onDestroy removes it. The delay counts from the end of a run, so the period is
                // 30 s plus ping time.
                m_handler.postDelayed(m_hearbeatRunnable, PING_INTERVAL);
            }
        }
    }
    
    protected final Runnable m_hearbeatRunnable = new HeartbeatRunnable();
    
    @Override
    public void onCreate() {
        super.onCreate();
        s_logger.fine("Creating Oracle Social Network Heartbeat Service"); //$NON-NLS-1$
        HandlerThread handlerThread = new HandlerThread("osn-heartbeat-handler-thread", Process.THREAD_PRIORITY_BACKGROUND); //$NON-NLS-1$
        handlerThread.start();
        m_serviceLooper = handlerThread.getLooper();
        m_handler = new Handler(m_serviceLooper);
    }

    /**
     * Schedules the heartbeat. We will quit the looper
     * once that this {@link Service Service's} onDestroy() method is invoked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start the Heartbeat runnable if it isn't already running
        m_handler.removeCallbacks(m_hearbeatRunnable);
        // Removing first keeps only one pending ping no matter how many start commands arrive.
        m_handler.postDelayed(m_hearbeatRunnable, PING_INTERVAL);
        return SERVICE_LIFECYCLE_TYPE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s_logger.info("Stopping Oracle Social Network Heartbeat Service..."); //$NON-NLS-1$
        // Pending pings are removed before the looper quits so none is left queued.
        m_handler.removeCallbacks(m_hearbeatRunnable);
        m_serviceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}

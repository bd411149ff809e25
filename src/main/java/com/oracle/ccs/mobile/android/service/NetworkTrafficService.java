package com.oracle.ccs.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple service that manages network traffic monitoring.
 *
 */
public final class NetworkTrafficService extends Service {

    /*
     * If the service is killed by the system, it will be re-created when possible.
     */
    private static final int SERVICE_LIFECYCLE_TYPE = Service.START_STICKY;
    private static final String TRAFFIC_THREAD_NAME = "oracle-network-traffic-handler-thread"; //$NON-NLS-1$
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    // The initial value of the Tx/Rx traffic from when this
    // service was started.
    private static volatile long s_lNetworkTrafficTare = 0l;
    // Total bytes transferred. Generally updated when logging
    private static volatile long s_lTotalBytes = 0L;
    
    private Handler m_handler = null;
    private Looper m_serviceLooper = null;
    
    private static final int TRAFFIC_LOG_DELAY = 60000;

    /**
     * Basic runnable to monitor the network traffic
     */
    private final Runnable m_networkMonitor = new Runnable() {

        @Override
        public void run() {
            logNetworkTraffic();
            
            // Schedule another log if necessary.
            m_handler.removeCallbacks(m_networkMonitor);
            m_handler.postDelayed(m_networkMonitor, TRAFFIC_LOG_DELAY);
        }
        
    };
    
    @Override
    public void onCreate() {
        s_logger.info("Creating Oracle Network Traffic Monitoring Service."); //$NON-NLS-1$
        // Lowest priority, since this only feeds logging.
        HandlerThread handlerThread = new HandlerThread(TRAFFIC_THREAD_NAME, Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        m_serviceLooper = handlerThread.getLooper();
        m_handler = new Handler(m_serviceLooper);
    }

    @Override
    public void onDestroy() {
        s_logger.log(Level.INFO, "Stopping Oracle Network Traffic Monitoring Service..."); //$NON-NLS-1$
        if (null != m_serviceLooper) {
            m_serviceLooper.quit();
        }

        // Reset to zero, so getTotalBytes after destroy returns the app's full cumulative Tx+Rx.
        s_lNetworkTrafficTare = 0L;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tare is retaken on every start command, so totals count from the most recent start,
        // not the first.
        s_lNetworkTrafficTare = TrafficStats.getUidTxBytes(Process.myUid()) + TrafficStats.getUidRxBytes(Process.myUid());
        // Run this in the background even though the user might not be logged in to allow
        // logging before and after login
        logNetworkTraffic();
        // Log the traffic at a 1 min. interval
        m_handler.removeCallbacks(m_networkMonitor);
        m_handler.postDelayed(m_networkMonitor, TRAFFIC_LOG_DELAY);
        return SERVICE_LIFECYCLE_TYPE;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * If logging is enabled and in the correct log level; then log the current network traffic.
     */
    private void logNetworkTraffic() {
        // The total is only recomputed when FINE is loggable, so getTotalBytesNoCalculation goes
        // stale otherwise.
        if (s_logger.isLoggable(Level.FINE)) {
            // Decimal kilobytes with integer division, for example 1999 bytes gives 1 KB.
            s_logger.log(Level.FINE, "[Network Traffic] Total Tx/Rx: {0} KB", Long.valueOf(getTotalBytes() / 1000l)); //$NON-NLS-1$
        }
    }
    
    /**
     * Get the total bytes (Tx/Rx) transferred for this application since the traffic tare was taken.
     * 
     * @return The most up-to-date total traffic.
     */
    public static long getTotalBytes() {
        // For example, Tx+Rx of 5,000,000 with a tare of 4,200,000 gives 800,000 bytes, logged as
        // 800 KB. The result is also cached for getTotalBytesNoCalculation.
        s_lTotalBytes = TrafficStats.getUidTxBytes(Process.myUid()) + TrafficStats.getUidRxBytes(Process.myUid()) - s_lNetworkTrafficTare;
        return s_lTotalBytes;
    }
    
    /**
     * Gets the most recently calculated value of the total bytes which was last updated when
     * getTotalBytes() was called. If logging is not active, this value is not updated by the service.
     * 
     * @return The most recently calculated value of total bytes transferred.
     */
    public static long getTotalBytesNoCalculation() {
        // Returns 0 until getTotalBytes has been called once.
        return s_lTotalBytes;
    }
    
}

/*
 * Receives Firebase Cloud Messaging callbacks. onNewToken keeps the new token in a static field
 * and starts a device registration thread. onMessageReceived checks that the data map holds a
 * non-empty "payload" entry, then hands that JSON to a small bounded thread pool. There,
 * PayloadRunnable deserializes it and may drop it: when the user is logged in and the
 * OSN_PREFERENCE_NOTIFICATIONS_RECEIVE_LOGIN preference is false, a push for the same user on the
 * same server is dropped. It also drops a push when no stored account matches. Otherwise it
 * renders the notification and then records it in the notifications table. Any exception in the
 * worker is logged and not rethrown.
 */
package com.oracle.ccs.mobile.android.application.fcm;

import android.content.ContentResolver;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationProvider;
import com.oracle.ccs.mobile.android.facade.HiveFacade;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.notification.NotificationFacade;
import com.oracle.ccs.mobile.android.push.PayloadSerialization;
import com.oracle.ccs.mobile.android.push.async.DeviceRegistrationThread;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String HANDLE_PAYLOAD_EXCEPTION_MSG = "[fcm] Unable to handle GCM payload and render a notification.";
    private static final String MISSING_ACCOUNT_MSG = "[fcm] There is no account configured to handle server UUID ''{0}'' and account ID ''{1}''.";
    private static final String INTENT_PAYLOAD_KEY = "payload";
    private static final String PUSH_WHILE_COLLECTED_MSG = "[fcm] Received a payload for hive ''{0}'' and user ''{1}'', but we are already logged in to that account. Process it anyway";
    /**
     * Together these give one core thread, up to three threads in all, extra idle threads ending
     * after 120 seconds, and a queue of 25 tasks.
     */
    private static final int EXECUTOR_CORE_POOL_SIZE = 1;
    private static final int EXECUTOR_THREAD_KEEP_ALIVE = 2 * 60; // 2 minutes
    private static final int EXECUTOR_MAX_POOL_SIZE = 3;
    private static final int EXECUTOR_WORK_POOL_SIZE = 25;

    static final String TAG = CloudMessaging.TAG;
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    final static ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();




    /**
     * Threads are numbered from 1, for example osn-gcm-handler-thread-1, then -2.
     */
    private static final ThreadFactory s_threadFactory = new ThreadFactory(){
        private final AtomicInteger m_counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "osn-gcm-handler-thread-" + m_counter.getAndIncrement());
        }
    };

    /**
     * The queue is fair, so threads blocked on it are served in FIFO order.
     */
    private static final BlockingQueue<Runnable> s_executorWorkerPool = new ArrayBlockingQueue<Runnable>(EXECUTOR_WORK_POOL_SIZE, true);
    /**
     * ThreadPoolExecutor adds threads beyond the core one only when the queue is full. Once three
     * threads are busy and 25 tasks wait, CallerRunsPolicy runs the next payload on the thread
     * that called onMessageReceived instead of rejecting it.
     */
    private static final Executor s_executor =
            new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, EXECUTOR_THREAD_KEEP_ALIVE, TimeUnit.SECONDS, s_executorWorkerPool, s_threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());

    private static void log(String message) {
        CloudMessaging.log(message);

    }

    /**
     * Only logs the error id at SEVERE; it does no recovery.
     */
    protected void onError(Context context, String errorId) {
        s_logger.log(Level.SEVERE, "[fcm] An error was encountered ''{0}''", errorId);
    }


    /**
     * A plain static, so its value lasts only for the process and is null until onNewToken runs.
     */
    static String sFcmToken = null;
    public static String getFcmToken() {
        return sFcmToken;
    }
    public static void setFcmToken(String token) {
        sFcmToken = token;
    }

    @Override
    public void onNewToken(final String token) {
        CloudMessaging.log("onNewToken="+token);
        // The token is stored before the registration thread starts, so it is already readable
        // through getFcmToken when that thread begins.
        FcmListenerService.setFcmToken(token);
        DeviceRegistrationThread thread = new DeviceRegistrationThread();
        thread.start();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        log("---------Recevied gcm message---------");
        log("from:"+from);

        Map<String, String> data = message.getData();
        if (data == null)
        {
            s_logger.warning("[fcm]NO DATA!");
            return;
        }
        // A null key set ends handling with a warning, the same as a null data map.
        Set<String> keys = data.keySet();
        if (keys == null) {
            s_logger.warning("[fcm] keys in data payload");
            return;
        }
        // Every key and value of the data map is logged, but only in verbose FCM mode.
        if (CloudMessaging.isVerboseLog()) {
            for (final String key : keys) {
                s_logger.log(Level.INFO, "[fcm]    - Payload ''{0}'' ; ''{1}''", new Object[]{key, data.get(key)});
            }
        }
        String payload = data.get(INTENT_PAYLOAD_KEY);
        // A missing or empty "payload" entry ends handling, and nothing is queued.
        if (payload == null || StringUtil.isEmpty(payload)) {
            s_logger.log(Level.WARNING, "[fcm] There is no payload in this GCM message");
            return;
        }



        // The work moves off the callback thread, unless the pool is saturated and the caller-runs
        // policy runs it here.
        s_executor.execute(new PayloadRunnable(getApplicationContext(), payload));
    }




    /**
     * Holds the application context passed in by onMessageReceived, which it uses for content
     * resolvers after the service callback has returned.
     */
    private static final class PayloadRunnable implements Runnable {

        private PayloadRunnable(Context context, String payload) {
            m_context = context;
            m_sJson = payload;
        }

        @Override
        public void run() {
            try {

                final XPushGCMPayloadInfo payload = PayloadSerialization.deserialize(m_sJson);
                // A payload that deserializes to null is dropped with a warning and produces no
                // notification.
                if (payload == null) {
                    s_logger.log(Level.WARNING, "[fcm] Unable to deserialize JSON payload");
                    return;
                }
                log("payload conversation name = " + payload.ConversationName);

                boolean receiveWhenNotLoggedin = s_applicationPreferencesCache.getBoolean(ApplicationPreference.OSN_PREFERENCE_NOTIFICATIONS_RECEIVE_LOGIN);

                log("logged out, receive when logged in = " + Welvatec.isLoggedIn() + ", " + receiveWhenNotLoggedin);
                // Example: logged in as user X on hive H with the preference false, a payload for
                // X on H is dropped, while a payload for another user or another hive continues.
                // With the preference true, this check is skipped.
                if (Welvatec.isLoggedIn() && !receiveWhenNotLoggedin) {

                    XHiveInfo hive = Welvatec.getHive();
                    XUserInfo user = Welvatec.getUser();
                    if (hive != null && user != null) {
                        final String hiveHash = HiveFacade.getHash(hive);
                        final boolean sameServer = hiveHash.equals(payload.HiveHash);

                        if (user.ID.equals(payload.TargetUserID) && sameServer)
                        {
                            s_logger.log(Level.WARNING, PUSH_WHILE_COLLECTED_MSG, new Object[]{hiveHash, user.ID});
                            log("Same account, same server, returning");
                            return;
                        }
                    }
                }
                // The lookup uses the payload's hive hash and the target user id as a decimal
                // string; no matching connection profile means the push is dropped.
                if (isAccountMissing(payload.HiveHash, payload.TargetUserID)) {
                    s_logger.log(Level.WARNING, MISSING_ACCOUNT_MSG, new Object[]{payload.HiveHash, payload.TargetUserID});
                    return;
                }
                // let's handle the notification
                NotificationFacade.handleNotification(payload);

                log("[fcm]inserting notification");

                // insert a record in the notifications table
                NotificationProvider.INSTANCE.insert(m_context.getContentResolver(), payload);
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, HANDLE_PAYLOAD_EXCEPTION_MSG, e);
            }
        }
        private boolean isAccountMissing(final String hiveHash, final XObjectID targetUserID) {
            final ContentResolver contentResolver = m_context.getContentResolver();
            // The user id is turned into its long value and then a string. A null target user id
            // throws here, and the exception is caught in run.
            return AccountProvider.INSTANCE.getConnectionProfile(contentResolver, hiveHash, String.valueOf(targetUserID.toLong())) == null;
        }
        private final Context m_context;
        private final String m_sJson;
    }



}

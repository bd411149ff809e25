package com.oracle.ccs.mobile.android.bc;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.service.BackChannelService;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.client.message.XMessageReceiverThreadJSON;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPI;
import welvatec.core.events.XEventsRegistry;

/**
 * <p>
 * The <code>BackChannelThreadJSON</code> class extends the
 * {@link XMessageReceiverThreadJSON} .
 * </p>
 */
public final class BackChannelThreadJSON extends XMessageReceiverThreadJSON {

    /**
     * The {@link Logger} for this class.
     */
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN
            .getCategory());

    /**
     * The {@link MessageFormat} template describing connection error
     * conditions.
     */
    private static String CONNECTION_ERROR_TEMPLATE = "OSN BackChannel JSON Thread encountered a problem, waiting for {0}ms";

    /**
     * The initial time in milliseconds to sleep the thread when a connection
     * error occurs. That is, the first time in milliseconds that the thread
     * sleeps when a connection error occurs.
     */
    private static int s_iInitialConnectionErrorWait = 5000;

    /**
     * The period of time in milliseconds to add to the current time with
     * respect to how long to sleep when a connection error occurs.
     */
    private static int s_iConnectionErrorWaitIncrement = 1000*5;

    /**
     * The maximum time in milliseconds to sleep when a connection error occurs.
     * The thread will not sleep any longer than this period of time.
     */
    private static int s_iConnectionErrorWaitMax = 1000*40;

    /**
     * The current timeout setting in milliseconds which is applied when the
     * thread encounters a connection error.
     */
    private int m_iCurrentTimeoutMs = s_iInitialConnectionErrorWait;

    /**
     * <p>
     * Construct a usable instance of the <code>BackChannelThreadJSON</code> class.
     * </p>
     *
     * @param constructorAPI
     *            The {@link XAPI} object to use in order to establish
     *            communications with the OSN server.
     * @param constructorLoginInfo
     *            The {@link XLoginInfo} object representing the credentials
     *            with which to authenticate with the OSN server.
     * @param constructorEventsRegistry
     *            The {@link XEventsRegistry} which will relay the client events
     *            called when the thread is informed by the OSN server of event
     *            messages to which it is listening.
     */
    public BackChannelThreadJSON(final XAPI constructorAPI,
                                 final XLoginInfo constructorLoginInfo,
                                 final XEventsRegistry constructorEventsRegistry) {

        super(constructorAPI, constructorLoginInfo, constructorEventsRegistry);

        // The inherited field is set to 1000 ms here. The growing wait between retries is kept
        // separately in m_iCurrentTimeoutMs.
        fFailureCountWaitMS = 1000;
    }

    /**
     * <p>
     * Intercept the {@link #executeResponse(String)} method by an override so we
     * can update the {@link ConnectionState} tracked within the app if
     * this is the first event received after a connection error was indicated.
     * </p>
     *
     * {@inheritDoc}
     */
    @Override
    public void executeResponse(String transformation) {

        // The base class dispatches the event first, so CONNECTED is only reported after the
        // response has been handled.
        super.executeResponse(transformation);

        // Update the connection state within the CloudDocuments app.
        if (CloudDocumentsApplication.getOSNConnectionStatus() != ConnectionState.CONNECTED &&
                Welvatec.isLoggedIn()) {

            // If the user is still logged in and a response arrived, the connection
            // has been re-established.
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.CONNECTED);
        }

        // Either value marks an earlier failure: a back-off above the 5000 ms start, or a non-zero
        // inherited failure count. Resetting both means the next outage waits 5000 ms again.
        if (m_iCurrentTimeoutMs != s_iInitialConnectionErrorWait || fFailureCount > 0) {
            // If the current timeout setting for this class's sleep call
            // is not the same as the initial sleep time, we must have
            // an outstanding connection error. We can reset this to the
            // initial setting now, because we've received an event from the
            // server again.
            m_iCurrentTimeoutMs = s_iInitialConnectionErrorWait;

            // Reset the failure count as well, so later errors start counting afresh.
            fFailureCount = 0;

            // Log a string to the client side log that indicates connection success
            // after a period of connection failure.
            BackChannelService.log(" Connection successfully restored...");
        }
    }

    /**
     * <p>
     * Implement the {@link #onConnectionException(Throwable)} method by waiting
     * an increasing period of time according to the current timeout setting
     * before allowing processing to continue, so that the thread does not
     * retry without any pause whenever a connection error occurs.
     * </p>
     *
     * {@inheritDoc}
     */
    @Override
    protected void onConnectionException(Throwable catching) {

        // The logged wait is the value before this call's increment. On the first failure it reads
        // 5000.
        s_logger.log(Level.SEVERE,
                MessageFormat.format(CONNECTION_ERROR_TEMPLATE, m_iCurrentTimeoutMs));

        // Only the change away from CONNECTED is reported, so a run of failures sends DISCONNECTED
        // once, not once per retry.
        if (CloudDocumentsApplication.getOSNConnectionStatus() == ConnectionState.CONNECTED) {
            // If the connection state reported by the CloudDocuments app is
            // currently CONNECTED, we know that we are now no longer connected,
            // in that a connection exception was thrown just now. We will notify the
            // app class of this fact by triggering the 'DISCONNECTED'
            // connection state.
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.DISCONNECTED);
        }

        // Now we will wait the period of time indicated by the current
        // time-out setting. The current setting is initially the value of
        // s_iInitialConnectionErrorWait, and if subsequent connection
        // errors occur, then it will be increased by the value of
        // s_iConnectionErrorWaitIncrement until it reaches the maximum time
        // determined by the value of s_iConnectionErrorWaitMax. It stays at the
        // maximum value until a response is received again.

        sleep(m_iCurrentTimeoutMs);

        // Successive waits are 5000, 10000, 15000, and so on up to 40000 ms. The eighth failure
        // and all later ones sleep 40000. Because 40000 is an exact multiple of the 5000 step, the
        // value stops there. A start or step that does not divide the maximum can end up to one
        // step above it.
        if (m_iCurrentTimeoutMs < s_iConnectionErrorWaitMax) {
            // If the current timeout setting is less than the maximum
            // allowed, then we will increment it by the alloted amount.
            m_iCurrentTimeoutMs += s_iConnectionErrorWaitIncrement;
        }
    }
}

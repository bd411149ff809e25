package welvatec.client.message;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIManager;
import welvatec.core.api.impl.XAPIImpl;
import welvatec.core.events.XEventsManager;
import welvatec.core.events.XEventsRegistry;
import welvatec.core.exceptions.XException;
import welvatec.core.http.XHTTPHeader;
import welvatec.core.http.XHTTPStatus;
import welvatec.core.thread.XThread;

/**
 * Long-polls the back channel path with empty POSTs until stopped. Subclasses supply the method
 * suffix and handle each response body.
 */
public abstract class XMessageReceiverThread extends XThread {
    /**
     * This value causes the connection to "hang" until there is a message to
     * be delivered, then immediately calls again.
     */
    private static final long DEFAULT_YIELD_MS = 0;

    /**
     * This value needs to be used when there appears to be some sort of
     * problem so that the client doesn't just wait a bit then call again.
     * The intention is to stop bombarding the server for no reason, but the
     * client will still reconnect and continue to receive messages.
     */
    private static final long YIELD_MS_IF_PROBLEM = 5000;

    //
    // Logging related.
    //
    private static final Logger sLogger = Logger.getLogger(LogCategory.OSN_API.getCategory());

    private static final Level s_logLevel = Level.INFO;

    /**
     * These statics are shared by every instance. The last thread to enter execute becomes the one
     * wakeUpIfSleeping targets.
     */
    private static volatile boolean fEnableBC = true;

    private static volatile XMessageReceiverThread fActiveBCThread = null;

    public static void enableBC(boolean enable) {
        fEnableBC = enable;
    }

    /**
     * When disabled, this only re-enables the channel. The interrupt is used only for an active
     * thread that is sleeping.
     */
    public static void wakeUpIfSleeping() {
        if (!fEnableBC) {
            BackChannelService.log(" BC is not enabled...enable it!!!!");
            enableBC(true);
        }
        else if (fActiveBCThread != null && fActiveBCThread.isSleeping()) {
            BackChannelService.log(" BC is sleeping...WAKE UP!!!!");
            BackChannelService.showBCToast("Wake up BackChannel!");
            fActiveBCThread.interrupt();
        }
    }

    //
    // Configuration parameters.
    //
    protected int fFailureCount = 0;

    /**
     * After fFailureCountMax failures with no SC_OK in between, onConnectionException is called.
     * Each earlier failure sleeps fFailureCountWaitMS.
     */
    protected int fFailureCountMax = 5;

    protected int fFailureCountWaitMS = 2000;

    //
    // Members.
    //
    private final XAPI fAPI;

    private final XEventsRegistry fEventsRegistry;

    private final String fPath;

    private int fRequestSerialNum;

    private long fYieldMS;

    protected XMessageReceiverThread(XAPI api, XLoginInfo loginInfo,
            XEventsRegistry eventsRegistry) {
        //
        if (api == null) {
            api = XAPIManager.getInstance();
        }
        fAPI = api;
        fEventsRegistry = eventsRegistry;

        //
        String path = loginInfo.BackChannelPath;
        // A non-blank BackChannelPath wins. Otherwise the path is the context plus the servlet
        // name, defaulting to "/bc".
        if (StringUtil.isBlank(path)) {
            path = api.getContext()
                    + (loginInfo.BackChannelServletName != null ? loginInfo.BackChannelServletName
                            : "/bc");
        }
        // getRemoteMethod runs from this constructor, before any subclass constructor body, so
        // implementations must not rely on subclass fields.
        path += getRemoteMethod();
        fPath = path;
    }

    @Override
    public void execute() {
        BackChannelService.log(" XMessageReceiverThread starting ...");
        BackChannelService.log(" - Path: " + fPath);
        BackChannelService.log(" - Name: " + getName());
        // Overrides any earlier enableBC call each time the thread starts.
        fEnableBC = !BackChannelService.onlyEnableBCInSocial();
        BackChannelService.log(" - Enabled? : " + fEnableBC);

        // We need to set this on the new thread when it is created.
        if (fEventsRegistry != null) {
            // The registry is per thread, so it has to be set from inside the running thread.
            XEventsManager.setEventsRegistry(fEventsRegistry);
        }

        fFailureCount = 0;
        fRequestSerialNum = 0;
        boolean hasBlocked = true;
        int shortResponseCount = 0;
        // Starting true means the first SC_OK answered in under 300 ms, with no yield set, waits 5
        // seconds.
        boolean forceThrottle = true;
        boolean logVerbose = BackChannelService.isVerboseLog();

        fYieldMS = 0;

        fActiveBCThread = this;
        while (isRunning(fYieldMS)) {

            // Do not pass if the back channel is not enabled
            if (!fEnableBC) {
                // While disabled, the loop passes with no yield. hasBlocked limits the log to one
                // line per disabled stretch.
                fYieldMS = 0;
                if (hasBlocked) {
                    BackChannelService.log(" <BLOCK> BC disabled!!!");
                    hasBlocked = false;
                }
                continue;
            }

            BackChannelService.log(" <OK> BC enabled...");
            hasBlocked = true;
            Response okresponse = null;

            try {
                long requestTime = System.currentTimeMillis();

                // Gather the headers together.
                List<XHTTPHeader> headers = fAPI.getHeaders();
                // Serial numbers restart at 0 on each execute and go up by one per request.
                headers.add(new XHTTPHeader("X-Welvatec-BCSerial", fRequestSerialNum++));

                // Check the logging entries.
                String logRequest = "";
                // logRequest stays empty unless verbose logging is on. Later log lines append it
                // either way.
                if (logVerbose) {
                    // Start building it.
                    StringBuilder sb = new StringBuilder();

                    // Build the headers part.
                    sb.append(" [");
                    String sep = "";
                    for (XHTTPHeader header : headers) {
                        sb.append(sep).append(header.getName()).append(": ").append(header.getValue());
                        sep = ", ";
                    }
                    sb.append(']');
                    logRequest = sb.toString();

                    // Log it.
                    BackChannelService.log("****>>>> [sending backchannel POST: " + logRequest);
                }

                // Send the message. When we have something to process, the
                // response handler will be called.
                RequestBody okbody = RequestBody.create(XAPIImpl.MEDIA_TYPE_JSON, "");
                Request okrequest = fAPI.getSession().getRequest(fPath, okbody, headers);
                OkHttpClient okClient = this.fAPI.getSession().getOkHttpClient();

                XHTTPStatus status = null;
                String responseString = null;

                try {
                    // Reset so that responseTime measures only the call, not header building.
                    requestTime = System.currentTimeMillis();
                    okresponse = okClient.newCall(okrequest).execute();

                    long responseTime = System.currentTimeMillis() - requestTime;
                    BackChannelService.log("!!! response time=" + responseTime);
                    // Four responses in a row under 300 ms set forceThrottle. Any response taking
                    // 300 ms or more clears both the count and the flag.
                    if (responseTime < 300) {
                        shortResponseCount++;
                        BackChannelService.log("!!!! SHORT RESPONSE #" + shortResponseCount
                                + "=" + responseTime);
                        if (shortResponseCount > 3) {
                            BackChannelService.log("!!!! Throttle BC requests for 5 seconds!");
                            forceThrottle = true;
                        }
                    }
                    else {
                        forceThrottle = false;
                        shortResponseCount = 0;
                    }

                    // get the response code
                    status = XHTTPStatus.valueOf(okresponse.code());
                }
                catch (Exception ex) {
                    // A failed call leaves status null, so the switch is skipped. The failure is
                    // counted here.
                    handleException(ex);
                }

                BackChannelService.log("[BC] Response Status << " + status + " >> ");

                if (status != null) {
                    switch (status) {
                        case SC_OK: {
                            BackChannelService.log(">> response SC_OK");

                            // we have a payload to handle
                            responseString = okresponse.body().string();

                            // An empty response means we timed out without
                            // any result. Either way the server is alive and
                            // well, so reset the fFailureCount.

                            if (responseString.length() == 0) {
                                BackChannelService.log("welvatec message servlet responded with SC_OK and EMPTY content (a timeout):"
                                        + logRequest);
                            }
                            else {
                                BackChannelService.log("welvatec message servlet responded with SC_OK and some content :"
                                        + logRequest);
                            }
                            // Any SC_OK, empty or not, resets the failure count.
                            fFailureCount = 0;

                            // If executeResponse throws, the yield logic below is skipped and
                            // fYieldMS keeps its previous value.
                            executeResponse(responseString);

                            // Get the optional X-Welvatec-BCYield header; this
                            // allows servers to specify a force yield to the
                            // client. A "0" (default) means that the
                            // client shouldn't
                            // wait at all between requests.
                            String yieldValue = okresponse.header("X-Welvatec-BCYield");
                            // With the flag off, the server's yield is ignored. With it on, a
                            // missing header leaves the previous fYieldMS in place. A non-numeric
                            // header throws NumberFormatException, which the outer catch counts as
                            // a failure.
                            if (!FeatureFlag.USE_X_WELVATEC_BCYIELD.Enabled) {
                                fYieldMS = 0;
                                BackChannelService.log("TEST X-Welvatec-BCYield=" + fYieldMS);
                            }
                            else if (yieldValue != null) {
                                // duration for yield
                                fYieldMS = Long.parseLong(yieldValue);
                                BackChannelService.log("####  X-Welvatec-BCYield=" + fYieldMS);

                                if (fYieldMS > 0) {
                                    BackChannelService.showBCToast(">>>> X-Welvatec-BCYield = "
                                            + fYieldMS + "ms");
                                }
                            }

                            // If there is no yield and the responses come back
                            // too quickly, force the client to do a little
                            // yielding for 5 seconds.
                            if (fYieldMS == 0 && forceThrottle) {
                                // Throttling applies only when no yield is set.
                                BackChannelService.log("#### force throttle calls for 5 seconds");
                                fYieldMS = YIELD_MS_IF_PROBLEM;
                            }
                            break;
                        }

                        case SC_NO_CONTENT:
                        {
                            // Neither the failure count nor the yield changes.
                            BackChannelService.log("welvatec message servlet responded with SC_NO_CONTENT:"
                                    + logRequest);
                            break;
                        }
                        // A 403 backs off 5 seconds without counting a failure.
                        case SC_FORBIDDEN: {
                            // not authorized
                            sLogger.log(Level.SEVERE, "[BC]HTTP 403 - Forbidden!");
                            BackChannelService.log("[BC] requestDetails=" + logRequest);
                            BackChannelService.log("[BC] responseString=" + okresponse.body().string());
                            fYieldMS = YIELD_MS_IF_PROBLEM;
                            BackChannelService.log("[BC] forceYield=" + fYieldMS);
                            break;
                        }

                        case SC_CONFLICT: {
                            BackChannelService.log("HTTP 409 - Conflict; waiting to re-enter the hive.");
                            break;
                        }

                        case SC_MOVED_TEMPORARILY: {
                            BackChannelService.log("SC_MOVED_TEMPORARILY - login again");
                            // A failed login is only printed. The loop goes on and polls again.
                            try {
                                // must now re-authenticate
                                Welvatec.login(Welvatec.getCurrentAccountProfile());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        default: {
                            // The exception thrown below is caught by the outer handler and
                            // counted as a failure.
                            if (BackChannelService.isVerboseLog()) {
                                sLogger.log(Level.INFO, "[BC]welvatec message servlet responded with unexpected status: {0} ({1}).",
                                        new Object[]{status, logRequest});
                            }
                            throw new XException("[BC]Unexpected status from message servlet: {0}",
                                    status);
                        }
                    }
                }
            }
            catch (Throwable t) {
                // Catch all throwables so that any problem is still handled
                // and another service request is made.
                BackChannelService.log("Exception:" + t);
                // Catching Throwable keeps the loop going after any error, including Errors.
                handleException(t);
            }
            finally {
                if (okresponse != null) {
                    okresponse.close();
                }
            }

        }

        XEventsManager.setEventsRegistry(null);
        // Cleared on exit so wakeUpIfSleeping stops targeting this thread.
        fActiveBCThread = null;
        BackChannelService.log(" XMessageReceiverThread ended.");
    }

    /**
     * Returns the remote method that is appended to the back channel path.
     *
     * @return The remote method for the POST message request.
     */
    protected abstract String getRemoteMethod();

    /**
     * Processes the service response, which should be a feed.
     *
     * @param feed The feed to process.
     */
    protected abstract void executeResponse(String feed);

    /**
     * Handles an exception that may result in the thread ending.
     *
     * @param e The throwable associated with the error.
     */
    protected void handleException(Throwable e) {
        // Counted even when the thread is stopping. With the defaults, failures 1 to 4 each sleep
        // 2000 ms, and the fifth calls onConnectionException.
        fFailureCount++;

        // If the thread is no longer running, then ignore all this stuff.
        if (isRunning()) {
            // Log the error.
            String message = MessageFormat.format("[BC] There was a problem with the connection; failure count = {0,number,#}",
                    fFailureCount);
            sLogger.log(Level.SEVERE, message, e);

            // Stop running if necessary. This is the termination point if we
            // cannot connect at all.
            if (fFailureCount < fFailureCountMax) {
                sleep(fFailureCountWaitMS);
            }
            else {
                onConnectionException(e);
            }
        }
    }

    /**
     * Called when the thread is stopping due to a fatal connection error; the
     * default implementation just stops the thread only.
     *
     * @param t The exception.
     */
    protected void onConnectionException(Throwable t) {
        BackChannelService.log("[BC] The connection appears to be lost; stopping thread.");
        // An override that does not stop the thread keeps it looping. fFailureCount stays at or
        // above the maximum, so every later failure calls this again with no sleep.
        stopThread();
    }

}

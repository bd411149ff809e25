package com.oracle.ccs.mobile.android.util;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.LoginException;
import com.oracle.ccs.mobile.WelvatecExceptionType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.device.DeviceUtil;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import org.apache.http.conn.ConnectTimeoutException;

import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.exceptions.XHostRedirectException;
import welvatec.core.exceptions.XRuntimeException;

/**
 * Provides generic methods to work with all sorts of Exception.
 */
public final class WelvatecExceptionUtil {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private WelvatecExceptionUtil() {
        super();
    }

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Gets the most inner throwable (the last known cause, if there is such).
     * Unwraps all nested throwable causes until one's inner cause is null.
     *
     * @param throwable the, possible nested, throwable
     * @return the most inner throwable or the given one if it has no inner cause
     */
    public static Throwable getInmostThrowable(Throwable throwable) {
        // Follows getCause until it returns null. For example, A caused by B caused by C gives C.
        Throwable cause = throwable.getCause();
        if (cause == null) {
            return throwable;
        }
        return getInmostThrowable(cause);
    }

    /**
     * Gets the default WelvatecExceptionType.UNKNOWN_EXCEPTION if anything fails.
     *
     * @param exception The exception that occurred, used to find the actual response given by the server if possible.
     * @return the returned WelvatecExceptionType for the given exception or WelvatecExceptionType.UNKNOWN_EXCEPTION
     */
    public static WelvatecExceptionType getExceptionType(Exception exception) {
        // Default result of this method if anything goes wrong; its custom message is reset first.
        final WelvatecExceptionType defaultResult = WelvatecExceptionType.UNKNOWN_EXCEPTION;
        defaultResult.setCustomMessage(null);

        // A null exception gets UNKNOWN_EXCEPTION, whose custom message has already been cleared
        // above.
        if (exception == null) {
            return WelvatecExceptionType.UNKNOWN_EXCEPTION;
        }

        // Classify by the inmost cause.
        final Throwable searchedThrowable = getInmostThrowable(exception);

        // Checked first, so a redirect wins over every other type. HOST_REDIRECT is a shared
        // static instance, so each redirect overwrites its message and host.
        if (searchedThrowable instanceof  XHostRedirectException) {
            XHostRedirectException redirection = (XHostRedirectException) searchedThrowable;
            WelvatecExceptionType hostRedirect = WelvatecExceptionType.HOST_REDIRECT;
            String custom = GlobalContext.getContext().getString(R.string.accounts_host_redirect_message);
            hostRedirect.setCustomMessage(custom);
            hostRedirect.setHost(redirection.getHost());
            return hostRedirect;
        }

        if (searchedThrowable instanceof ConnectException) {
            return WelvatecExceptionType.CONNECT_FAILED;
        }

        if (searchedThrowable instanceof LoginException) {
            // The login result is returned as the exception carries it, with no mapping.
            return ((LoginException) searchedThrowable).getLoginResult();
        }

        // The remote ResourceID picks the type. An unknown id falls through to the remaining
        // checks.
        if (searchedThrowable instanceof XAPIException) {
            XAPIException xapiEx = (XAPIException) searchedThrowable;
            String resourceId = xapiEx.getRemoteExceptionInfo().ResourceID;
            s_logger.log(Level.FINE, "Remote method call resulted in encapsulated exception ''{0}''", resourceId);
            WelvatecExceptionType apiError = WelvatecExceptionType.findTypeById(resourceId);
            if (apiError != null) {
                return apiError;
            }
        }

        if (searchedThrowable instanceof ConnectTimeoutException) {
            return WelvatecExceptionType.CONNECT_TIMEOUT;
        }

        if (searchedThrowable instanceof UnknownHostException) {
            return WelvatecExceptionType.UNKNOWN_HOST;
        }

        // A 404 in the message means the resource was not found; otherwise pass the message on.
        if (searchedThrowable instanceof XRuntimeException) {
            String message = searchedThrowable.getMessage();
            // "404" may appear anywhere in the message text.
            if (message != null && message.contains("404")) {
                return WelvatecExceptionType.NOT_FOUND;
            } else {
                // Any other XRuntimeException message is passed on through UNKNOWN_EXCEPTION, the
                // same shared instance that was cleared at the start.
                defaultResult.setCustomMessage(searchedThrowable.getMessage());
            }
        }

        return defaultResult;
    }

    /**
     * Checks recursively whether the passed <tt>Throwable</tt> is
     * caused by a <tt>SocketTimeoutException</tt> or
     * <tt>UnknownHostException</tt>, <tt>ConnectException</tt>
     * @return true if it is caused by a <tt>SocketTimeoutException</tt> or
     * <tt>UnknownHostException</tt>, <tt>ConnectException</tt>, otherwise false.
     */
    public static boolean hasTimeoutCause(Throwable e)
    {
        // e must not be null. An XRuntimeException is asked through isCause, and only that path
        // logs a warning. If it answers no, the getCause chain is still walked below.
        if (e instanceof XRuntimeException)
        {
            XRuntimeException bigE = (XRuntimeException)e;
            if (bigE.isCause(SocketTimeoutException.class) || bigE.isCause(UnknownHostException.class)
                || bigE.isCause(ConnectException.class))
            {
                s_logger.log(Level.WARNING, bigE.getMessage(), bigE);
                return true;
            }
        }
        else if (e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof ConnectException)
        {
            return true;
        }
        Throwable cause = e.getCause();
        if (cause == null)
        {
            return false;
        }
        else
        {
            return hasTimeoutCause(cause);
        }
    }

    /**
     * Notifies the application of the new connection state if the exception
     * has a connection timeout cause.
     * @return true if it is caused by a <tt>SocketTimeoutException</tt> or
     * <tt>UnknownHostException</tt>, <tt>ConnectException</tt>, otherwise false.
     */
    public static boolean setConnectionStateIfNetworkStatusChanged(Exception e)
    {
        // Connection state changes only for timeout, unknown-host or connect causes. Device
        // network availability then chooses between NETWORK_UNAVAILABLE and DISCONNECTED.
        boolean hasTimeoutCause = hasTimeoutCause(e);
        if (hasTimeoutCause)
        {
            if (!DeviceUtil.isNetworkAvailable())
            {
                CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.NETWORK_UNAVAILABLE);
            }
            else
            {
                CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.DISCONNECTED);
            }
        }
        return hasTimeoutCause;
    }
}

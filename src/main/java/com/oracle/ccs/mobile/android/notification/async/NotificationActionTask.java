package com.oracle.ccs.mobile.android.notification.async;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.notification.cache.PayloadCache;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.connect.XConnectModule;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPI;

/**
 * A worker task for executing notification actions in the
 * background. This involves logging into the server before taking the action.
 * 
 */
public abstract class NotificationActionTask<Params> extends PooledAsyncTask<Params, Void, ResultType>
{
    /**
     * The error message to show if we failed to login.
     */
    private static final String LOGIN_EXCEPTION_MSG = "[Notification Action] Unable to login in order to " + 
        "execute this notification action task."; //$NON-NLS-1$

    /**
     * The logger.
     */
    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * The notification ID.
     */
    private final int m_iNotificationId;

    /**
     * The server's unique ID.
     */
    private final String m_sServerUuid;

    /**
     * The account ID.
     */
    private final String m_sAccountId;

    /**
     * The connection to sign into to perform the action.
     */
    private final ConnectionProfile m_connection;

    /**
     * Constructs a new notification task.
     * 
     * @param iNotificationId     The ID of the notification.
     * @param sServerUniqueId     The server's unique ID.
     * @param sServerAccountId    The server's account ID.
     * @param connectionProfile   The connection profile to login with.
     */
    public NotificationActionTask(int iNotificationId, String sServerUniqueId, String sServerAccountId, ConnectionProfile connectionProfile)
    {
        m_iNotificationId = iNotificationId;
        m_sServerUuid = sServerUniqueId;
        m_sAccountId = sServerAccountId;
        m_connection = connectionProfile;
    }

    /**
     * Runs on the background thread with a non-null API and login. It returns SUCCESS or FAIL. An
     * exception that escapes it is caught by doInBackground and reported as NO_ACCESS.
     */
    protected abstract ResultType onExecute(XLoginInfo features, XAPI api, Params... taskParams);

    /**
     * Final so that every action goes through the same login and logout handling.
     */
    @Override
    protected final ResultType doInBackground(Params... params)
    {
        XAPI xapi = null;
        XLoginInfo loginInfo = null;
        // Records whether this task opened its own session. Only that session is logged out, so
        // the app's shared session stays open.
        boolean bHasDoneLogIn = false;

        try
        {
            // Initialize Welvatec
            if (!Welvatec.isInitialized())
            {
                // Welvatec must be initialized before any API or login call below.
                Welvatec.initialize();
            }

            // Get the current welvatec instance, or create a new one for the connection to use.
            if (matchConnectedAccount(m_sServerUuid, m_sAccountId))
            {
                // The notification belongs to the account already logged in, so the current
                // session is reused and no login is needed.
                xapi = Welvatec.getAPI();
                loginInfo = Welvatec.getLoginInfo();
            }
            else
            {
                // A separate instance is used so the app's current session is not replaced by this
                // account's login.
                xapi = Welvatec.getNewWelvatecInstance(m_connection); 
                loginInfo = Welvatec.login(m_connection, xapi);
                bHasDoneLogIn = true;
            }

            // A null API or login skips the action and reports NO_ACCESS.
            if (xapi != null && loginInfo != null)
            {
                return onExecute(loginInfo, xapi, params);
            }
            else
            {
                return ResultType.NO_ACCESS;
            }
        }
        catch (Exception e)
        {
            // Failed to login to OSN
            String exceptionMessage = LOGIN_EXCEPTION_MSG;
            s_logger.log(Level.SEVERE, exceptionMessage, e);
            // Any exception in this block, including one escaping onExecute, is reported as a
            // login failure.
            return ResultType.NO_ACCESS;
        }
        finally
        {
            // Runs after onExecute has produced the result. A logout failure is only logged and
            // does not change the result.
            if (bHasDoneLogIn && xapi != null && loginInfo != null)
            {
                s_logger.log(Level.INFO, "[Logout] Logging out of {0}", m_connection.getOsnConnectionUri()); //$NON-NLS-1$
                try
                {
                    xapi.call(XConnectModule.Server.class).logout();
                }
                catch (Exception e)
                {
                    s_logger.log(Level.SEVERE, "[Logout] Logout Failed", e); //$NON-NLS-1$
                }
            }
        }
    }

    @Override
    protected final void onPostExecute(ResultType resultType)
    {
        super.onPostExecute(resultType);

        // NO_ACCESS shows only the login error toast. The notification and its cached payload are
        // kept.
        if (resultType == ResultType.NO_ACCESS)
        {
            Toast.makeText(GlobalContext.getContext(), R.string.error_notification_action_account_login_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = GlobalContext.getContext();
        int iMessageId = getSuccessToastMessage();
        if (resultType == ResultType.FAIL)
        {
            iMessageId = getFailureToastMessage();
        }
        Toast.makeText(context, iMessageId, Toast.LENGTH_SHORT).show();

        // If the action was successful, remove the notification.
        if (resultType == ResultType.SUCCESS && m_iNotificationId > 0)
        {
            // Reached only on SUCCESS with a positive notification ID. A zero or negative ID
            // leaves both the notification and the cache untouched.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(m_iNotificationId);

            // Remove the payload from the cache as well.
            PayloadCache.instanceOf().remove(m_iNotificationId);
        }
    }

    /**
     * Matches the given server account and server UUID with the current connected account.
     * 
     * @param sServerUuid    The unique ID of the server.
     * @param sServerAccount The server account.
     * @return True if the given parameters match the current account connected. False otherwise.
     */
    private boolean matchConnectedAccount(String sServerUuid, String sServerAccount)
    {
        // Without a session there is no connected account to match, so a new login is needed.
        if (!Welvatec.isLoggedIn())
        {
            return false;
        }

        // If the ID or account is null then it won't match.
        if (sServerUuid == null || sServerAccount == null)
        {
            return false;
        }

        ConnectionProfile currentAccount = Welvatec.getCurrentAccountProfile();
        if (currentAccount == null)
        {
            return false;
        }

        String sC9ServerId = AccountProvider.INSTANCE.getServerUniqueId(currentAccount);
        // The account ID is turned into a string so it can be compared with the string passed in.
        // Both the server ID and the account ID must match.
        String sC9AccountId = String.valueOf(AccountProvider.INSTANCE.getServerAccountId(currentAccount));

        return sServerUuid.equals(sC9ServerId) && sServerAccount.equals(sC9AccountId);
    }

    /**
     * Gets the ID of the string resource to use in a Toast on failure.
     * 
     * @return The ID of the string resource to use in a Toast on failure.
     */
    public abstract int getFailureToastMessage();

    /**
     * Gets the ID of the string resource to use in a Toast on success.
     * 
     * @return The ID of the string resource to use in a Toast on success.
     */
    public abstract int getSuccessToastMessage();
}

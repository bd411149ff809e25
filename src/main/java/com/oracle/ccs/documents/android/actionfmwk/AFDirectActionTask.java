/*
 * Runs a non-UI action in the background and reports the outcome with a toast. doInBackground
 * fetches the user profile and creates an AppLink only when the action's URL or data expression
 * needs them. It then fills in both expressions, sends one HTTP request with the action's method
 * and keeps only the status code. Any failure stores the exception and returns null. onPostExecute
 * turns the exception, a null response or a status other than 200 into the failure toast.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.oracle.ccs.documents.android.api.OkHttpURLConnectionFactory;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import oracle.webcenter.sync.client.ActionFrameworkUtils;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.AFInvoke;
import oracle.webcenter.sync.data.AppLink;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.UserInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to execute a direct (i.e. non-UI) action.
 */
public final class AFDirectActionTask extends AsyncTask<Void, Void, AFDirectActionTaskResponse> {
    private static final Logger LOGGER = LogUtil.getLogger(AFDirectActionTask.class);

    private Context context;
    private AFAction action;
    private Item item;
    private RequestContext requestContext;
    /**
     * Set by doInBackground on any caught failure, and read on the main thread in onPostExecute.
     */
    private Exception exception;

    public static void executeDirectAction(final Context context, final AFAction action, final Item item, final RequestContext requestContext) {
        final AFDirectActionTask task = new AFDirectActionTask(context, action, item, requestContext);
        // The thread pool lets several direct actions run in parallel instead of queuing on the
        // default serial executor.
        task.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    public AFDirectActionTask(final Context context, final AFAction action, final Item item, final RequestContext requestContext) {
        this.context = context;
        this.action = action;
        this.item = item;
        this.requestContext = requestContext;
    }

    /**
     * Exceptions from the profile and AppLink calls are caught, recorded and reported by toast.
     */
    @SneakyThrows
    @Override
    protected AFDirectActionTaskResponse doInBackground(Void... voids) {
        AFInvoke invoke = action.getInvoke();
        //Parse the URL.  We may need User details.
        UserInfo userInfo;
        String serverAccountId = SyncClientManager.getClient().getServerAccountId();

        // Data is checked only when it is non-blank, so an action with no data needs a profile
        // only if its URL expression asks for one.
        if (ActionFrameworkUtils.isUserInfoRequired(invoke.getUrl()) ||
            (StringUtils.stripToNull(invoke.getData()) != null &&
             ActionFrameworkUtils.isUserInfoRequired(invoke.getData()))) {

            try {
                userInfo = SyncClientManager.getClient(serverAccountId).getUserService().getCurrentUserProfile();
            } catch (final Exception e) {
                exception = e;
                LOGGER.log(Level.SEVERE, "Error getting user profile for action", e);
                // Returning here skips the AppLink and the request; the null result leads to the
                // failure toast.
                return null;
            }
        } else {
            userInfo = null;
        }

        //App Link may be needed for URL or data expression
        AppLink appLink = null;
        if (ActionFrameworkUtils.isAppLinkInfoRequired(invoke.getUrl()) ||
            (StringUtils.stripToNull(invoke.getData()) != null &&
             ActionFrameworkUtils.isAppLinkInfoRequired(invoke.getData()))) {
            try {
                // userInfo is still null here when neither expression needs user details.
                appLink = SyncClientManager.getClient(serverAccountId).getAppLinkService().createAppLink(item.getId(), userInfo,
                                                                                                         invoke.getAppLinkRole());
            } catch (final Exception e) {
                exception = e;
                LOGGER.log(Level.SEVERE, "Error creating app link for action", e);
                return null;
            }
        }

        String inputUrl = ActionFrameworkUtils.parseInvokeExpression(invoke.getUrl(), item, userInfo, appLink, requestContext, true);

        //Execute based on invoke method
        String data;
        if (StringUtils.stripToNull(invoke.getData()) != null) {
            data = ActionFrameworkUtils.parseInvokeExpression(invoke.getData(), item, userInfo, appLink, requestContext, true);
        } else {
            data = null;
        }

        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(inputUrl);
            httpConnection = OkHttpURLConnectionFactory.instance().openConnection(url);
            // The request method is the string form of the action's configured invoke method.
            httpConnection.setRequestMethod(invoke.getMethod().toString());
            // Send post request
            if (StringUtils.stripToNull(data) != null) {
                // A body is written only when the parsed data is non-blank; otherwise the request
                // goes out with no body.
                httpConnection.setDoOutput(true);
                OutputStream outputStream = httpConnection.getOutputStream();
                outputStream.write(data.getBytes());
                outputStream.flush();
                outputStream.close();
            }

            // Reading the status code completes the request; the response body is never read.
            int responseCode = httpConnection.getResponseCode();
            LOGGER.log(Level.FINEST, "Response Code : " + responseCode);

            return new AFDirectActionTaskResponse(responseCode);
        } catch (final Exception e) {
            exception = e;
            LOGGER.log(Level.SEVERE, "Error making action HTTP request", e);
            return null;
        } finally {
            // Disconnect runs on success and on failure alike, once the status is known or the
            // request has failed.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(final AFDirectActionTaskResponse response) {
        // A blank display name falls back to the action name, as on the UI action screen.
        String actionName;
        if (StringUtils.stripToNull(action.getDisplayName()) != null) {
            actionName = action.getDisplayName();
        } else {
            actionName = action.getName();
        }

        // Only HTTP 200 counts as success: a 204 reply, for example, still shows the failure
        // toast.
        if (exception == null && response != null && response.responseCode == HttpURLConnection.HTTP_OK) {
            Toast.makeText(context, context.getString(R.string.direct_action_execution_sucessful, actionName),
                           Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.direct_action_execution_failed, actionName),
                           Toast.LENGTH_LONG).show();
        }
    }
}

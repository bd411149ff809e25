/*
 * Routes an incoming deep-link URI to the matching screen and then closes itself. onCreate maps
 * the URI scheme through UriScheme and dispatches it. DOCSFCM links go to handleExternalScheme,
 * which makes sure the server UUID and account ID are present and that the matching account is
 * signed in, or else starts login or an account-switch dialog. It then hands the URI to
 * handleUriAction, which picks the handler for the link's action. OOT and WAG links go to
 * handleInternalScheme, which needs a logged-in session and opens a member list, conversation or
 * person screen from the first non-blank query parameter. Each path returns a LinkWorkflowState,
 * which onCreate turns into a silent finish or an error toast followed by a finish.
 */
package com.oracle.ccs.mobile.android.application;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.UriScheme;
import com.oracle.ccs.mobile.WelvatecExceptionType;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ToastyRunnable;
import com.oracle.ccs.mobile.android.flags.FlagsListActivity;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.notification.AccountSwitchDialog;
import com.oracle.ccs.mobile.android.notification.cache.PayloadCache;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.id.XObjectID;

/**
 * Pass-through activity: onCreate sets no content view here, and it finishes itself once a link
 * has been dispatched or has failed.
 */
public final class LinkHandlerActivity extends BaseFragmentActivity {

    private static final String MISSING_SERVER_INSTANCE_PARAMS_MSG = "[Link] External osn:// style links must include a server UUID ({0}) and an account ID ({1})";
    /**
     * MessageFormat treats a doubled single quote as one literal quote, so ''{0}'' prints the
     * argument wrapped in single quotes rather than suppressing the placeholder.
     */
    private static final String MISSING_ACCOUNT_MSG = "[Link] There is no account configured to handle server UUID ''{0}'' and account ID ''{1}''.";
    private static final String MISSING_POST_REPLY_DATA = "[Link] Unable to repy to a post from the URI because some required data is missing; conversationId={0}; chatId={1}";
    private static final String MUTATE_URI_WITH_SERVER_INSTANCE_PARAMS_MSG = "[Link] Mutating URI to include the last known server UUID and account ID: {0}";

    /**
     * Matched in onActivityResult to recognise the result of account provisioning; any other
     * request code is passed to the superclass.
     */
    private static final int REQUEST_CODE_ACCOUNT_PROVISIONING = 2;

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here, such
     * as the toasts from raiseException, run on the UI thread.
     */
    protected Handler m_toastyHandler = new Handler();

    // Finishes the activity without a transition animation.
    private void finishWithoutAnimation() {
        finish();
        // Called after finish so that the system skips the exit transition, which keeps this
        // pass-through screen from flashing when it closes.
        overridePendingTransition(0, 0);
    }

    /**
     * logging helper method.
     * To not flood logs; log only when verbose mode is enabled
     */
    static void log(String message){
        // Only the routine trace goes through this gate; warnings and severe errors are logged
        // through s_logger directly, whatever the verbose setting.
        if (LoginLoggingUtils.isVerboseLoginEnabled()) {
            s_logger.log(Level.INFO, "[Link]" + message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");
        super.onCreate(savedInstanceState);

        Intent parentIntent = getIntent();

        // Without a data URI there is nothing to route, so the activity closes quietly and shows
        // no error toast.
        if((parentIntent == null) || (parentIntent.getData() == null)){
            log("onCreate():null intent");
            finishWithoutAnimation();
            return;
        }
        Uri uri = parentIntent.getData();
        if (s_logger.isLoggable(Level.INFO)) {
            log("Intercepting URI: " + uri);
        }

        String uriScheme = uri.getScheme();
        log("scheme:" + uriScheme);
        // Starts as FAILURE so that an exception thrown inside either handler, before any
        // assignment happens, still leads to the error toast below.
        LinkWorkflowState resultState = LinkWorkflowState.FAILURE;
        final UriScheme scheme = UriScheme.findTypeById(uriScheme);
        // An unrecognised scheme returns early and finishes without the invalid-link toast that
        // the FAILURE case below shows.
        if (scheme == null) {
            s_logger.log(Level.WARNING, "[Link] Unable to parse scheme from ''{0}''", uri);
            finishWithoutAnimation();
            return;
        } else {
            try {
                switch (scheme) {
                    case DOCSFCM:
                        log("[Link]internal scheme: docsfcm");
                        resultState = handleExternalScheme(scheme, uri);
                        break;
                    case OOT:
                    case WAG:
                        log("[Link]external scheme: oot/wag");
                        resultState = handleInternalScheme(scheme, uri);
                        break;

                    default:
                        resultState = LinkWorkflowState.FAILURE;
                        s_logger.log(Level.WARNING,
                                     "[Link] There was no known scheme found in the URI ''{0}''",
                                     uri);
                        break;
                }
            } catch (Exception e) {
                // Every exception from the handlers is swallowed here after the connection state
                // has been updated; resultState keeps its FAILURE value, so the user still sees
                // the invalid-link toast.
                WelvatecExceptionUtil.setConnectionStateIfNetworkStatusChanged(e);
                // all errors are caught here so they are not caught at the platform level
                String errorMsg = MessageFormat.format("[Link] Unable to follow link ''{0}''", uri);
                s_logger.log(Level.SEVERE, errorMsg, e);
            }
        }
        // FAILURE shows a toast and closes; SUCCESS and any other value just close;
        // USER_INTERACTION_REQUIRED leaves the activity running with no toast.
        switch (resultState) {
        case FAILURE:
            raiseException(null, R.string.error_link_handler_invalid_link);
            finishWithoutAnimation();
            break;
        case USER_INTERACTION_REQUIRED:
            break;
        case SUCCESS:
        default:
            finishWithoutAnimation();
            break;
        }
    }

    /**
     * Resolves a string resource before delegating; a non-positive id, such as the 0 that means
     * none, falls back to the generic unknown-error text.
     */
    protected final void raiseException(Exception e, int message) {
        if (message <= 0) {
            message = R.string.error_generic_unknown;
        }
        final String msg = getString(message);

        raiseException(e, msg);
    }

    /**
     * A null message becomes the generic error text. Login starts when the exception type reports
     * not initialized or not logged in, or when the session is unusable (not initialized, not
     * logged in, or no API). The toast is posted in every case, even after login has started.
     */
    protected void raiseException(Exception e, String message) {
        if (message == null) {
            message = getString(R.string.error_generic_unknown);
        }

        s_logger.log(Level.INFO, "Exception=" + e);
        WelvatecExceptionType exceptionType = WelvatecExceptionUtil.getExceptionType(e);
        switch (exceptionType) {
        case NOT_INITIALIZED:
        case NOT_LOGGED_IN:
            startLoginActivity();
            break;
        default:
            if ( (!Welvatec.isInitialized())
                    || (!Welvatec.isLoggedIn())
                    || (null == Welvatec.getAPI()) ) {
                startLoginActivity();
            }
            break;
        }
        m_toastyHandler.post(new ToastyRunnable(this, message, Toast.LENGTH_LONG));
    }

    private void showAccountSwitchDialog(Uri uri){
        // Copies the launching intent so its extras and flags carry over, then swaps in the
        // possibly extended URI and retargets the intent at AccountSwitchDialog.
        final Intent intent = new Intent(getIntent());
        intent.setData(uri);
        intent.setClass(LinkHandlerActivity.this, AccountSwitchDialog.class);
         startActivity(intent);
    }

    protected void startLoginActivity() {
        GeneralIntentGenerator.invokeLogin(this, false, null);
    }

    /**
     * Handle docsfcm style links that carry a server UUID and an account ID.
     */
    private LinkWorkflowState handleExternalScheme(final UriScheme scheme, Uri uri) {
        log("handleExternalScheme");
            // Android's Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs,
            // so this check has to come before any parameter is read.
            if (!uri.isHierarchical()) {
                s_logger.log(Level.WARNING,
                             "[Link] osn:// URIs must be hierarchical and ''{0}'' is not.",
                             uri);
                return LinkWorkflowState.FAILURE;
            }

            // Keeps this path to DOCSFCM links; onActivityResult calls it with DOCSFCM as well.
            if (UriScheme.DOCSFCM != scheme) {
               return LinkWorkflowState.FAILURE;
           }

            ContentResolver resolver = getContentResolver();
            String serverUuid = uri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
            String accountId = uri.getQueryParameter(UriQueryParameter.USER_ID.getId());
            log("serverUuid=" + serverUuid + ";accountId=" + accountId);

            // If the URI carries neither identifier, fill them in from the current or
            // last connected account.
            if ( (serverUuid == null)
              && (accountId == null) ) {
                // Runs only when both identifiers are absent; a URI that carries just one of them
                // skips this and fails at the next check. Because neither parameter exists yet,
                // appending cannot create duplicates, and re-reading returns the appended values.
                uri = mutateWithRequiredParameters(uri);
                serverUuid = uri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
                accountId = uri.getQueryParameter(UriQueryParameter.USER_ID.getId());
                log("FROM QUERY PARAMS serverUuid=" + serverUuid + ";accountId=" + accountId);
            }

            // fail if either identifier is missing
            if ( (serverUuid == null)
              || (accountId == null) ) {
                // For example, a URI with a server UUID but no account ID ends here with FAILURE.
                log("missing server or account info");
                s_logger.log(Level.WARNING,
                             MISSING_SERVER_INSTANCE_PARAMS_MSG,
                             new Object[] { serverUuid, accountId} );
                return LinkWorkflowState.FAILURE;
            }

            // authenticate and handle action
            if (Welvatec.isLoggedIn() && AccountProvider.isConnectedToOSN(serverUuid, accountId)) {
                // The session is already on the account the link names, so the action runs in
                // place and its outcome becomes the outcome of the whole link.
                log("Logged into account already, handle action directly");
                return handleUriAction(uri);
            } else {
                // Null when no stored account matches this server UUID and account ID pair.
                ConnectionProfile profile = getTargetConnectionProfile(serverUuid, accountId);
                if (profile != null) {
                    if (!Welvatec.isLoggedIn()) {
                        log("!logged in, start app using correct account");
                        // Update the lastConnectedTime as this can be used later in mutateWithRequiredParameters()
                        // if the desired server UUID and/or account ID fields are not included in the URI.
                        AccountProvider.INSTANCE.updateLastConnectedTime(resolver, profile);

                        // start app using correct account
                        startLoginActivity();
                        // SUCCESS here means that login has been started; this branch does not run
                        // the link's action itself.
                        return LinkWorkflowState.SUCCESS;
                    }
                    // Logged in to a different account: the dialog gets the link so the user can
                    // decide whether to switch. Returning SUCCESS lets this activity finish while
                    // the dialog takes over.
                    showAccountSwitchDialog(uri);
                    return LinkWorkflowState.SUCCESS;
                } else {
                    s_logger.log(Level.WARNING,
                                  MISSING_ACCOUNT_MSG,
                                  new Object[] { serverUuid, accountId });
                    return LinkWorkflowState.FAILURE;
                }
            }
    }

    private LinkWorkflowState handleUriAction(Uri uri) {
        log("handleUriAction");
        final String queryParamAction = uri.getQueryParameter(UriQueryParameter.ACTION.getId());
        // Maps the action value back to an enum constant; an unknown value, or a missing one,
        // gives null and therefore FAILURE.
        final UriQueryParameter action = (queryParamAction != null)
                                                    ? UriQueryParameter.findTypeById(queryParamAction)
                                                    : null;
        if (action == null) {
            s_logger.log(Level.WARNING,
                         "[Link] There is no valid action in the URI ''{0}''",
                         uri);
            return LinkWorkflowState.FAILURE;
        }

        // findTypeById can resolve a value to any constant of the enum, so the action is also
        // checked against the ACTIONS set before it is dispatched.
        if (!UriQueryParameter.ACTIONS.contains(action)) {
            s_logger.log(Level.WARNING,
                         "[Link] The URI action ''{0}'' is not a valid action",
                         action);
            return LinkWorkflowState.FAILURE;
        }

        boolean handled = false;
        // Handler errors, for instance a NumberFormatException from a malformed numeric ID, are
        // logged here and leave handled false, which yields FAILURE.
        try {
            switch (action) {
            case OPEN_CONVERSATION :
                handled = openConversation(uri, false);
                break;
            case GOTO_CHAT :
                handled = openConversation(uri, true);
                break;
            case OPEN_FLAGS :
                handled = openFlags(uri);
                break;
            case OPEN_DOCUMENT :
                handled = openDocument(uri);
                break;
            case POST_REPLY :
                handled = replyToPost(uri);
                break;
            default:
                s_logger.log(Level.WARNING,
                             "[Link] The URI action ''{0}'' was not handled.",
                             action);
                return LinkWorkflowState.FAILURE;
            }
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE,
                         "Unable to handle URI",
                         e);
        }

        LinkWorkflowState retVal = (handled)
                                         ? LinkWorkflowState.SUCCESS
                                         : LinkWorkflowState.FAILURE;
        // The notification is dismissed only after a successful dispatch, so a link that failed
        // leaves its notification in the tray.
        if (retVal == LinkWorkflowState.SUCCESS) {
            clearNotification(uri);
        }

        return retVal;
    }

    private LinkWorkflowState handleInternalScheme(UriScheme scheme, Uri uri) {
        log("handleInternalScheme");
        // Internal links need an initialized, logged-in session; otherwise this returns FAILURE
        // without starting login.
        if (Welvatec.isInitialized() && Welvatec.isLoggedIn()) {
            String uriString = uri.toString();
            String paramValue = null;
            UriQueryParameter type = null;

            // find the first query parameter with a non-blank value
            for (UriQueryParameter currParameter : UriQueryParameter.values()) {
                type = currParameter;
                // Opaque URIs cannot use getQueryParameter, so the raw string is searched for the
                // text "id=" instead.
                if (uri.isHierarchical()) {
                    paramValue = uri.getQueryParameter(type.getId());
                } else {
                    String paramNameEquals = type.getId() + '=';
                    if (uriString.contains(paramNameEquals)) {
                        // Example: for the string a:b?k=42&m=1 and a parameter id of k, startPos
                        // points just past "k=", endPos is the index of the next '&', and the
                        // value is 42. When there is no following '&' the value runs to the end of
                        // the string.
                        int startPos = uriString.indexOf(paramNameEquals) + paramNameEquals.length();
                        int endPos = uriString.indexOf('&', startPos);
                        if (endPos > 0) {
                            paramValue = uriString.substring(startPos, endPos);
                        } else {
                            paramValue = uriString.substring(startPos);
                        }
                    }
                }
                if (StringUtil.isNotBlank(paramValue)) {
                    break;
                }
                // Reset so that type is non-null after the loop only when a constant matched and
                // triggered the break.
                type = null;
            }

            if ((type == null) || StringUtil.isBlank(paramValue)) {
                return LinkWorkflowState.FAILURE;
            }

            Intent intent = null;
            switch (type) {
            case WAG_MEMBERS:
                // A non-numeric value throws NumberFormatException, which reaches the catch in
                // onCreate and ends in FAILURE.
                long conversationId = Long.parseLong(paramValue);

                intent = OSNIntentGenerator.buildIntentForMemberList(conversationId, null, null);
                break;
            case WAG_CONVERSATION:
                conversationId = Long.parseLong(paramValue);
                XObjectID cid = XObjectID.valueOf(conversationId);
                // Defaults to the cached type; a recognised conversation type in a hierarchical
                // URI overrides it.
                ObjectType conversationType = BaseActivity.s_conversationTypeCache.getObjectType(cid);
                if (uri.isHierarchical()) {
                    final String param = uri.getQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId());
                    final ObjectType typeFromUri = ObjectType.findTypeById(param);
                    if (typeFromUri != null) {
                        conversationType = typeFromUri;
                    }
                }
                intent = OSNIntentGenerator.buildIntentForConversationDetail(conversationId, conversationType);
                break;
            case WAG_FOLDER:
            case WAG_DOCUMENT:
            case WAG_ARTIFACT:
                break;
            default:
                s_logger.log(Level.WARNING,
                         "[Link] Successfully parsed but could not handle unknown link type of {0} from URI ''{1}''",
                         new Object[] { type, uri });
                return LinkWorkflowState.FAILURE;
            // Placed after default, but switch matching ignores order, so WAG_USER values still
            // arrive here.
            case WAG_USER:
                long userId = Long.parseLong(paramValue);

                intent = OSNIntentGenerator.buildIntentForPersonDetail(userId);
                break;
            }
            startActivity(intent);
            return LinkWorkflowState.SUCCESS;
        }
        return LinkWorkflowState.FAILURE;
    }

    /*
     * Handles the result of the account provisioning request by routing the returned URI
     * through the external scheme handling.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent result) {
        log("onActivityResult!");
        if (reqCode == REQUEST_CODE_ACCOUNT_PROVISIONING) {
            log("provisioning!");
            // Only an OK result with data replays the link, using the URI returned in the extras,
            // and the activity closes afterwards.
            if ((result != null) && (resultCode == Activity.RESULT_OK)) {
                // handle the same uri after login
                Uri uri = result.getExtras().getParcelable("osn.intent.uri");
                handleExternalScheme(UriScheme.DOCSFCM, uri);
                finishWithoutAnimation();
            } else {
                // A cancelled or empty provisioning result is reported as an invalid link.
                raiseException(null, R.string.error_link_handler_invalid_link);
                finishWithoutAnimation();
            }
        } else {
            super.onActivityResult(reqCode, resultCode, result);
        }
    }

    private boolean openConversation(Uri uri, boolean goToChat) {
        final String conversationIdStr = uri.getQueryParameter(UriQueryParameter.CONVERSATION_ID.getId());
        final String conversationName = uri.getQueryParameter(UriQueryParameter.CONVERSATION_NAME.getId());
        final String primaryExternalId = uri.getQueryParameter(UriQueryParameter.PRIMARY_EXTERNAL_ID.getId());
        final String conversationTypeStr = uri.getQueryParameter(UriQueryParameter.CONVERSATION_TYPE.getId());


        final String chatIdStr = uri.getQueryParameter(UriQueryParameter.CHAT_ID.getId());
        // At least one of the conversation ID and the primary external ID must be non-blank; a
        // chat ID alone is not enough.
        boolean missingIdFromResolverUri = StringUtil.isBlank(conversationIdStr)
                                        && StringUtil.isBlank(primaryExternalId);
        if (missingIdFromResolverUri) {
            s_logger.log(Level.WARNING,
                         "[Link] The supplied URI of ''{0}'' must supply at least a ''{1}'' or a ''{2}'' to be valid.",
                         new Object[] {uri,
                                        UriQueryParameter.CONVERSATION_ID,
                                        UriQueryParameter.PRIMARY_EXTERNAL_ID});
            return false;
        }

        // A blank ID becomes 0, which sends the code below down the external-ID or fallback path.
        long conversationId = StringUtil.isNotBlank(conversationIdStr)
                                    ? Long.parseLong(conversationIdStr)
                                    : 0l;

        Intent intent = null;

        // If there was actually a conversation ID then we can generate an intent for detail
        if (conversationId > 0l) {
            XObjectID cid = XObjectID.valueOf(conversationId);
            // attempt to get the type from URI
            ObjectType conversationType = (conversationTypeStr != null)
                                            ? ObjectType.findTypeById(conversationTypeStr)
                                            : null;
            if (conversationType == ObjectType.UNKNOWN) {
                conversationType = null;
            }

            // if we can't get type from URI then make one more attempt at getting from the object type cache
            if (conversationType == null) {
                if (BaseActivity.s_conversationTypeCache.containsKey(cid)) {
                    conversationType = BaseActivity.s_conversationTypeCache.getObjectType(cid);
                }
            }

            // if we still don't have type will try conversation cache
            if (conversationType == null) {
                if (BaseActivity.s_conversationCache.containsKey(conversationId)) {
                    conversationType = BaseActivity.s_conversationCache.get(conversationId).getObjectType();
                }
            }

            if (conversationType != null) {
                long chatId = 0l;
                if (StringUtil.isNotEmpty(chatIdStr)) {
                    chatId = Long.parseLong(chatIdStr);
                }

                // Jumps to a specific chat only when asked to and a non-zero chat ID was given;
                // otherwise the conversation detail opens at its default position.
                if (goToChat && (chatId != 0l)) {
                    intent = OSNIntentGenerator.buildIntentForConversationDetail(conversationId, conversationName, chatId, conversationType);
                } else {
                    intent = OSNIntentGenerator.buildIntentForConversationDetail(conversationId, conversationName, conversationType);
                }
            }
        } else if (StringUtil.isNotBlank(primaryExternalId)) {
            log("bridge link!");
            // Only an external ID is known, so the bridge is given 0 as the conversation ID.
            intent = OSNIntentGenerator.buildIntentForConversationBridge(0l, primaryExternalId);
        }

        // Reached when no conversation type could be resolved, or when the ID parsed to 0 or less
        // with no external ID. Example: conversationId "0" and no external ID give a bridge intent
        // with 0 and null.
        if (intent == null) {
            intent = OSNIntentGenerator.buildIntentForConversationBridge(conversationId, primaryExternalId);
        }
        startActivity(intent);
        // Returns true whenever it gets past the guard; parse errors throw and are caught in
        // handleUriAction instead.
        return true;
    }

    private boolean openFlags(Uri uri) {
        Intent intent = new Intent(this, FlagsListActivity.class);
        startActivity(intent);
        return true;
    }

    private boolean replyToPost(Uri uri) {
        String conversationIdStr = uri.getQueryParameter(UriQueryParameter.CONVERSATION_ID.getId());
        String chatIdStr = uri.getQueryParameter(UriQueryParameter.CHAT_ID.getId());

        // Both IDs are required; missing either one is logged and treated as unhandled.
        if ((conversationIdStr == null) || (chatIdStr == null)) {
            s_logger.log(Level.WARNING,
                         MISSING_POST_REPLY_DATA,
                         new Object[] { conversationIdStr, chatIdStr});
            return false;
        }

        @SuppressWarnings("unused")
        final long cid = Long.parseLong(conversationIdStr);
        final long chatId = Long.parseLong(chatIdStr);

        Bundle data = new Bundle();
        // Only the chat ID is passed to the task, under the key that doInBackground reads.
        data.putLong("osn.intent.chat.id", chatId);

        new ReplyToChatTask(null).execute(data);

        // Returns true as soon as the task is queued, so handleUriAction clears the notification
        // before the chat has been fetched.
        return true;
    }

    /**
     * Fetches the chat off the main thread and then opens the reply screen for it; as an inner
     * class it starts that screen through this activity.
     */
    public final class ReplyToChatTask extends AsyncCallbackTask<Bundle, Void, XChatInfo> {

        public ReplyToChatTask(IAsyncTaskCallback callback){
            super(callback, R.id.osn_callback_id_asynctask_edit_post);
        }

        @Override
        protected XChatInfo doInBackground(Bundle...params) {

            Bundle values = params[0];
            long chatLongId = values.getLong("osn.intent.chat.id");

            XObjectID chatId = XObjectID.valueOf(chatLongId);

            try {
                XChatModule.Server module = Welvatec.getAPI().call(XChatModule.Server.class);
                return module.getChat(chatId);
            }catch(Exception wte){
                // Failures are reported through onExecuteFail with the chat error text, and null
                // is returned so that onPostExecute does nothing.
                onExecuteFail(wte, R.string.error_chat_edit);
            }
            return null;
        }

        @Override
        protected void onPostExecute(XChatInfo chat) {
            // No reply screen opens when the fetch failed.
            if(chat != null){
                Intent intent = OSNIntentGenerator.buildIntentForReplyToPost(chat);
                LinkHandlerActivity.this.startActivity(intent);
            }
        }
    }

    private ConnectionProfile getTargetConnectionProfile(String serverUuid, String accountId) {
        // Both identifiers must be present before the account store is queried; otherwise a
        // warning is logged and null is returned.
        if ((serverUuid != null) && (accountId != null)) {
            ContentResolver resolver = getContentResolver();
            return AccountProvider.INSTANCE.getConnectionProfile(resolver, serverUuid, accountId);
        } else {
            s_logger.log(Level.WARNING,
                         MISSING_SERVER_INSTANCE_PARAMS_MSG,
                         new Object[] { serverUuid, accountId} );
            return null;
        }
    }

    private ConnectionProfile getTargetConnectionProfile(Uri uri) {
        String serverUuid = uri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
        String accountId = uri.getQueryParameter(UriQueryParameter.USER_ID.getId());
        return getTargetConnectionProfile(serverUuid, accountId);
    }

    private void clearNotification(Uri uri) {
        String notificationIdStr = uri.getQueryParameter(UriQueryParameter.NOTIFICATION_ID.getId());
        if (notificationIdStr != null) {
            // A non-numeric notification ID throws NumberFormatException here.
            // NotificationManager.cancel removes the notification that was posted with this ID and
            // no tag.
            int notificationId = Integer.parseInt(notificationIdStr);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);

            // try to remove any data that we might have previously cached
            PayloadCache.instanceOf().remove(Integer.valueOf(notificationId));
        }
    }

    /**
     * Creates a new URI by adding the last known server UUID and account ID query parameters,
     * if the original URI is missing these parameters.
     *
     * @param uri the URI (without query parameters)
     * @return the URI with (hopefully valid) query parameters
     */
    private Uri mutateWithRequiredParameters(Uri uri) {
        Uri.Builder builder = uri.buildUpon();
        // Prefers the profile of the current session and falls back to the account connected most
        // recently; handleExternalScheme updates that timestamp before it starts login.
        ConnectionProfile profile = Welvatec.getCurrentAccountProfile();
        if (profile == null) {
            ContentResolver resolver = getContentResolver();
            profile = AccountProvider.INSTANCE.getLastConnectedProfile(resolver);
        }

        if (profile == null) {
            // if there is really no prior profile then return the URI unchanged
            return builder.build();
        }

        String serverUuid = AccountProvider.INSTANCE.getServerUniqueId(profile);
        // The numeric account ID is turned into text so that it matches the string the caller
        // compares.
        String accountId = String.valueOf(AccountProvider.INSTANCE.getServerAccountId(profile));
        builder.appendQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId(), serverUuid);
        builder.appendQueryParameter(UriQueryParameter.USER_ID.getId(), accountId);

        uri = builder.build();
        s_logger.log(Level.WARNING,
                     MUTATE_URI_WITH_SERVER_INSTANCE_PARAMS_MSG,
                     uri);
        return uri;
    }

    private boolean openDocument(Uri uri) {
        return true;
    }

    /**
     * Outcome of one link-handling path, which onCreate reads to decide between finishing
     * silently, showing an error toast and finishing, or staying open.
     */
    private enum LinkWorkflowState {
        SUCCESS,
        FAILURE,
        USER_INTERACTION_REQUIRED
    }
}

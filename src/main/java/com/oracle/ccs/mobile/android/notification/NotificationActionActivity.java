/*
 * A view-less activity that carries out a notification button's action, which is encoded as query
 * parameters in the launching intent's data URI. onCreate resolves the account from the server
 * hash and user id, refuses to act when the account is missing or lacks a password, and otherwise
 * passes the URI to handleUri. handleUri parses the ids and starts the matching async action: like
 * chat, mark chat read, clear flag, or mark conversation read. Every failure is logged and shown
 * as a short toast. The activity finishes in all cases, so nothing stays on screen.
 */
package com.oracle.ccs.mobile.android.notification;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.notification.async.ChatLikeAction;
import com.oracle.ccs.mobile.android.notification.async.ChatReadAction;
import com.oracle.ccs.mobile.android.notification.async.ClearFlagAction;
import com.oracle.ccs.mobile.android.notification.async.ConversationReadAction;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.id.XObjectID;

public class NotificationActionActivity extends Activity
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * MessageFormat patterns for java.util.logging; doubled quotes print a single quote around the
     * substituted value.
     */
    private static final String URI_NO_ACTION_MSG = "[Notification Action] There is no action defined in the notification URI";
    private static final String URI_NO_CHAT_ID_MSG = "[Notification Action] A chat ID is required for the URI ''{0}''";
    private static final String MISSING_SERVER_INSTANCE_PARAMS_MSG = "[Notification Action] External osn:// style links must include a server UUID ({0}) and an account ID ({1})";
    private static final String MISSING_URI_MSG = "[Notification Action] The supplied Intent was missing or its data Uri was missing.";
    private static final String PARSE_URI_ERROR_MSG = "[Notification Action] The Uri cannot be parsed.";
    private static final String ACCOUNT_REQUIRED_MSG = "[Notification Action] The password for account ''{0}'' on ''{1}'' is required.";
    private static final String MISSING_ACCOUNT_MSG = "[Notification Action] There is no account configured to handle the URI ''{0}''.";
    private static final String UNKNOWN_ACTION_MSG = "[Notification Action] The URI action ''{0}'' is unknown and can't be handled.";


    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        final Intent intent = getIntent();

        // Without a data URI there is nothing to parse, so the activity stops here and shows the
        // generic error.
        if (intent == null || intent.getData() == null)
        {
            s_logger.log(Level.WARNING, MISSING_URI_MSG);
            Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final Uri intentUri = intent.getData();
        // Logs the full URI only when FINE logging is enabled.
        if (s_logger.isLoggable(Level.FINE))
        {
            s_logger.log(Level.FINE, "[Notification Action] Handling URI: {0}", intentUri);
        }

        ConnectionProfile cp = null;

        // Any exception from parameter reading or the account lookup is reported as an unparseable
        // URI, and nothing is dispatched.
        try
        {
            cp = getTargetConnectionProfile(intentUri);
        }
        catch (Exception e)
        {
            s_logger.log(Level.WARNING, PARSE_URI_ERROR_MSG);
            Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A null profile means a parameter was missing or no matching account exists; the later
        // checks then skip dispatch.
        if (cp == null)
        {
            s_logger.log(Level.INFO, MISSING_ACCOUNT_MSG, intentUri);
            Toast.makeText(this, R.string.error_notification_action_missing_account, Toast.LENGTH_SHORT).show();
        }

        // A missing password shows its own message. Nothing is dispatched in that case
        // either.
        if (cp != null && cp.isPasswordMissing())
        {
            s_logger.log(Level.INFO, ACCOUNT_REQUIRED_MSG, new Object[]{cp.getUsername(), cp.getOsnConnectionUri()});
            Toast.makeText(this, R.string.error_notification_action_account_password_required, Toast.LENGTH_SHORT).show();
        }

        // Dispatch runs only with a resolved profile that has a password; each branch still
        // reaches finish().
        if (cp != null && !cp.isPasswordMissing())
        {
            handleUri(cp, intentUri);
        }

        finish();
    }

    /**
     * Reads every parameter up front, then validates the action and the id that the action needs
     * before starting an async task. An absent id becomes 0, and each action treats 0 as "not
     * given".
     */
    private void handleUri(ConnectionProfile cp, Uri actionUri)
    {
        int notificationId;
        String uuid;
        String userId;
        UriQueryParameter action;
        long chatId;
        long conversationId;

        try
        {
            final String id = actionUri.getQueryParameter(UriQueryParameter.NOTIFICATION_ID.getId());
            // A missing notification id becomes 0. A non-numeric value, such as "abc", throws
            // NumberFormatException and is handled by the catch below.
            notificationId = id != null ? Integer.parseInt(id) : 0;
            uuid = actionUri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
            userId = actionUri.getQueryParameter(UriQueryParameter.USER_ID.getId());
            final String actionValue = actionUri.getQueryParameter(UriQueryParameter.ACTION.getId());
            // An action value that findTypeById does not recognise gives null, which is handled
            // the same way as a missing action.
            action = actionValue != null ? UriQueryParameter.findTypeById(actionValue) : null;
            final String conversationIdValue = actionUri.getQueryParameter(UriQueryParameter.CONVERSATION_ID.getId());
            conversationId = conversationIdValue != null ? Long.parseLong(conversationIdValue) : 0;
            final String chatIdValue = actionUri.getQueryParameter(UriQueryParameter.CHAT_ID.getId());
            chatId = chatIdValue != null ? Long.parseLong(chatIdValue) : 0;
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
            return;
        }

        if (action == null)
        {
            s_logger.log(Level.WARNING, URI_NO_ACTION_MSG);
            Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
            return;
        }

        // The three chat actions reject a chat id of 0, and the conversation-read action rejects a
        // conversation id of 0. Other recognised parameter types reach the default branch.
        switch (action)
        {
            case MARK_CHAT_LIKE:
                if (0 == chatId)
                {
                    s_logger.log(Level.WARNING, URI_NO_CHAT_ID_MSG, actionUri);
                    Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
                    return;
                }
                final XObjectID likeChatId = XObjectID.valueOf(chatId);
                // Like and read-chat also receive the conversation id, which is 0 when the URI
                // omits it.
                new ChatLikeAction(notificationId, uuid, userId, cp, XObjectID.valueOf(conversationId)).execute(likeChatId);
                break;
            case MARK_CHAT_READ:
                if (0 == chatId)
                {
                    s_logger.log(Level.WARNING, URI_NO_CHAT_ID_MSG, actionUri);
                    Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
                    return;
                }
                final XObjectID readChatId = XObjectID.valueOf(chatId);
                new ChatReadAction(notificationId, uuid, userId, cp, XObjectID.valueOf(conversationId)).execute(readChatId);
                break;
            case CLEAR_FLAG:
                if (0 == chatId)
                {
                    s_logger.log(Level.WARNING, URI_NO_CHAT_ID_MSG, actionUri);
                    Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
                    return;
                }
                final XObjectID clearFlagChatId = XObjectID.valueOf(chatId);
                // Clear-flag needs only the chat id; no conversation id is passed.
                new ClearFlagAction(notificationId, uuid, userId, cp).execute(clearFlagChatId);
                break;
            case MARK_CONVERSATION_READ:
                if (0 == conversationId)
                {
                    s_logger.log(Level.WARNING, URI_NO_CHAT_ID_MSG, actionUri);
                    Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
                    return;
                }
                final XObjectID readConversationId = XObjectID.valueOf(conversationId);
                new ConversationReadAction(notificationId, uuid, userId, cp).execute(readConversationId);
                break;
            // Reached by any UriQueryParameter that is not one of the four actions, for example a
            // parameter name supplied in the action slot.
            default:
                s_logger.log(Level.WARNING, UNKNOWN_ACTION_MSG, action);
                Toast.makeText(this, R.string.error_notification_action_generic, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Look up the ConnectionProfile belonging to the user on the server specified in the URI.
     *
     * @param uri OSN URI containing the target user id and hive uuid in the query paramaters.
     * @return the corresponding profile or null if none configured.
     */
    private ConnectionProfile getTargetConnectionProfile(Uri uri)
    {
        // Both the server hash and the user id are required to select the profile from the account
        // provider.
        final String hive = uri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
        final String account = uri.getQueryParameter(UriQueryParameter.USER_ID.getId());
        if (hive == null || account == null)
        {
            s_logger.log(Level.WARNING, MISSING_SERVER_INSTANCE_PARAMS_MSG, new Object[]{hive, account});
            return null;
        }
        final ContentResolver cr = getContentResolver();
        // Exceptions thrown by the provider are not caught here; they reach the catch in onCreate.
        return AccountProvider.INSTANCE.getConnectionProfile(cr, hive, account);
    }
}

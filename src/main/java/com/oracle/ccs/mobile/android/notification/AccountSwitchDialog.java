/*
 * Handles an external link that targets a different account. onCreate reads a server UUID hash and
 * a user ID from the query of the launching Intent's data URI. If both are present, it shows a
 * yes/no dialog, and onClick takes the answer. "No" closes the activity. "Yes" looks up the
 * matching ConnectionProfile through AccountProvider and passes it, flagged as an account switch,
 * to GeneralIntentGenerator.invokeLogin. The two fields carry the IDs from onCreate to onClick,
 * and the IAsyncTaskCallback methods finish the activity on any response or error.
 */
package com.oracle.ccs.mobile.android.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.oracle.ccs.mobile.UriQueryParameter;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used for prompting a user to switch accounts due to a handle click
 * from an external app.
 */
public final class AccountSwitchDialog
        extends AppCompatActivity
        implements DialogInterface.OnClickListener, IAsyncTaskCallback {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final String MISSING_INTENT_MSG = "[Link] Unable to switch to a different account because this activity doesn't have an Intent";
    private static final String MISSING_URI_MSG = "[Link] Unable to switch to a different account because this activity doesn't have a data URI";
    /**
     * The {0} and {1} placeholders are filled from the parameters array by the logger's
     * MessageFormat-style formatting, so a missing value shows as null.
     */
    private static final String MISSING_SERVER_INSTANCE_PARAMS_MSG = "[Link] External osn:// style links must include a server UUID ({0}) and an account ID ({1})";
    /**
     * In MessageFormat a doubled single quote prints one literal quote, so the two IDs appear
     * wrapped in single quotes in the log.
     */
    private static final String MISSING_ACCOUNT_MSG = "[Link] There is no account configured to handle server UUID ''{0}'' and account ID ''{1}''.";

    /**
     * Both fields stay null until onCreate parses the URI; onClick can only run after both were
     * checked non-null, because the dialog is shown only then.
     */
    private String m_sServerUuid = null;
    private String m_sAccountId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            s_logger.log(Level.WARNING, MISSING_INTENT_MSG);
            return;
        }

        final Uri uri = intent.getData();
        if (uri == null) {
            s_logger.log(Level.WARNING, MISSING_URI_MSG);
            return;
        }

        // The query keys come from UriQueryParameter, so links must use those exact parameter
        // names for the lookup to match.
        m_sServerUuid = uri.getQueryParameter(UriQueryParameter.SERVER_UUID_HASH.getId());
        m_sAccountId = uri.getQueryParameter(UriQueryParameter.USER_ID.getId());
        s_logger.info("[Link]targetAccount=" + m_sAccountId);

        // Both IDs are needed to pick an account; with either missing, the problem is logged and
        // no dialog is shown.
        if ((m_sServerUuid == null) || (m_sAccountId == null)) {
            Object[] parameters = {m_sServerUuid, m_sAccountId};
            s_logger.log(Level.WARNING, MISSING_SERVER_INSTANCE_PARAMS_MSG, parameters);
            return;
        }

        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; both buttons
        // report to onClick through this activity.
        new AlertDialog.Builder(this)
                       .setTitle(R.string.accounts_switch_dialog_title)
                       .setIcon(R.drawable.product_icon_launcher)
                       .setMessage(R.string.accounts_switch_dialog_text)
                       .setCancelable(false)
                       .setPositiveButton(R.string.button_yes, this)
                       .setNegativeButton(R.string.button_no, this)
                       .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Declining dismisses the dialog and closes the activity without touching accounts.
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
            finish();
            return;
        }

        // The lookup is keyed on the server UUID hash and account ID pair taken from the link.
        ConnectionProfile connectionProfile =
            AccountProvider.INSTANCE.getConnectionProfile(getContentResolver(),
                                                          m_sServerUuid,
                                                          m_sAccountId);

        
        // No configured account matches this server and account pair. This case is logged and the activity closes.
        if (connectionProfile == null) {
            s_logger.log(Level.INFO, MISSING_ACCOUNT_MSG, new Object[] {m_sServerUuid, m_sAccountId});
            finish();
            return;
        }

        // The profile travels as a Serializable extra, next to a boolean that marks the login as
        // an account switch.
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.ACCOUNT", connectionProfile);
        args.putBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", true);

        GeneralIntentGenerator.invokeLogin(this, false, args);

        // This branch calls no finish(); only the callback methods below close the activity.
        dialog.cancel();
    }

/////////////////////////////////////////////////////////////////////////////////////////
// From IAsyncTaskCallback
/////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Context getContext() {
        // The activity itself serves as the Context the async task machinery asks for.
        return this;
    }

    @Override
    public void onAsyncTaskResponse(int callbackId, Bundle state) {
        // Any response closes the activity, whatever the callbackId.
        finish();
    }

    @Override
    public void onAsyncTaskError(int callbackId, ResultType errorType, Bundle state,
                                 Exception exception, int serverErrorCode) {
        // Errors also just close the activity; the error type, exception and server code are
        // ignored.
        finish();
    }
}

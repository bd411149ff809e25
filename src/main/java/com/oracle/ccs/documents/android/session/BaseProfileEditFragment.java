/*
 * Shared behaviour for screens where the user checks a profile's username and server, enters the
 * password and starts a login. onViewCreated looks up the form widgets, fills them from the
 * profile through loadSettings and wires the connect button and the password watcher. Those paths
 * and the IME done listener all end in the subclass hooks verifyDataAndStartLogin or
 * setSubmitButtonEnabledState. Errors and warnings share one text view in different colours, and
 * with accessibility on, showing it rewires keyboard focus so the message sits between the last
 * visible field and the connect button.
 */
package com.oracle.ccs.documents.android.session;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Base fragment for editing the credentials of a connection profile
 * and starting the login.
 */
public abstract class BaseProfileEditFragment extends BaseLoginFragment implements View.OnClickListener {

    /**
     * Argument key for a LoginTask result, stored next to the profile by the two-argument
     * createArgs.
     */
    private static final String ARG_LOGIN_RESULT = LoginTask.LoginResult.class.getName();

    /**
     * Listener for subclasses to attach: the keyboard's Done action submits the form like the
     * connect button, and any other action falls through to default handling.
     */
    protected final TextView.OnEditorActionListener m_imeDoneListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyDataAndStartLogin();
                return true;
            }
            return false;
        }
    };


    protected EditText passwordEditText = null;
    protected TextView usernameTextView = null;
    protected TextView connectionUriTextView = null;
    protected TextView errorTextView = null;
    protected Button connectButton;

    /**
     * Only afterTextChanged matters; each edit of the password re-evaluates whether the submit
     * button should be enabled.
     */
    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing - necessary to implement TextWatcher
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing - necessary to implement TextWatcher
        }

        @Override
        public void afterTextChanged(Editable s) {
            setSubmitButtonEnabledState();
        }
    };

    protected static Bundle createArgs(ConnectionProfile connectionProfile, LoginTask.LoginResult loginResult) {
        // Builds on the base arguments so the profile key stays the same one BaseLoginFragment
        // reads.
        Bundle args = createArgs(connectionProfile);
        args.putSerializable(ARG_LOGIN_RESULT, loginResult);
        return args;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset background image
        getActivity().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.oracle_splash_background));
    }

    /**
     * When view is created, setup ui controls.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        connectButton = (Button) view.findViewById(R.id.oracle_button_ok_docs);
        // A layout may omit the connect button, so it is null-checked here and in the focus logic.
        if (connectButton != null) {
            connectButton.setOnClickListener(this);
        }

        usernameTextView = (TextView) view.findViewById(R.id.account_settings_username_edittext);
        connectionUriTextView = (TextView) view.findViewById(R.id.account_settings_server_edittext);
        passwordEditText = (EditText) view.findViewById(R.id.account_settings_password_edittext);
        // Unlike the button, the username, server, password and error views are used here and in
        // loadSettings without null checks, so every layout must provide them.
        passwordEditText.addTextChangedListener(textWatcher);
        errorTextView = (TextView) view.findViewById(R.id.account_settings_error_textview);
        if (isAccessibilityEnabled) {
            // A polite live region makes screen readers announce changes to the message without
            // interrupting current speech.
            errorTextView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        }

        if (OAuthDevConfig.isBrowserLoginEnabled()) {
            // With browser login enabled, a warning occupies the message view from the start.
            showWarning(getResources().getString(R.string.login_ext_browser_warning_message));
        }

        // Runs last so every field has been looked up before it is filled.
        loadSettings();
    }

    /**
     * Example: with an error shown and the server field visible, moving down from the server field
     * reaches the error text, and moving up from the connect button returns to it. With no error
     * shown, the server field links directly to the button. The password field is used as the
     * anchor only when the server field is hidden.
     */
    protected void adjustUIForKeyboardNavigation() {
        // set the keyboard focus order, including the error text when it is shown
        if ((null != errorTextView) && (errorTextView.getVisibility() == View.VISIBLE)) {
            if ((null != connectionUriTextView) && (connectionUriTextView.getVisibility() == View.VISIBLE)) {
                connectionUriTextView.setNextFocusDownId(R.id.account_settings_error_textview);
                connectionUriTextView.setNextFocusForwardId(R.id.account_settings_error_textview);
                errorTextView.setNextFocusUpId(R.id.account_settings_server_edittext);
            } else if ((null != passwordEditText) && (passwordEditText.getVisibility() == View.VISIBLE)) {
                passwordEditText.setNextFocusDownId(R.id.account_settings_error_textview);
                passwordEditText.setNextFocusForwardId(R.id.account_settings_error_textview);
                errorTextView.setNextFocusUpId(R.id.account_settings_password_edittext);
            }
            if ((null != connectButton) && (connectButton.getVisibility() == View.VISIBLE)) {
                connectButton.setNextFocusUpId(R.id.account_settings_error_textview);
            }
        } else {
            if ((null != connectionUriTextView) && (connectionUriTextView.getVisibility() == View.VISIBLE) && (null != connectButton) && (connectButton.getVisibility() == View.VISIBLE)) {
                connectionUriTextView.setNextFocusDownId(R.id.oracle_button_ok_docs);
                connectionUriTextView.setNextFocusForwardId(R.id.oracle_button_ok_docs);
                connectButton.setNextFocusUpId(R.id.account_settings_server_edittext);
            } else if ((null != passwordEditText) && (passwordEditText.getVisibility() == View.VISIBLE) && (null != connectButton) && (connectButton.getVisibility() == View.VISIBLE)) {
                passwordEditText.setNextFocusDownId(R.id.oracle_button_ok_docs);
                passwordEditText.setNextFocusForwardId(R.id.oracle_button_ok_docs);
                connectButton.setNextFocusUpId(R.id.account_settings_password_edittext);
            }
        }
    }


    protected void loadSettings() {
        ConnectionProfile settings = connectionProfile;
        String username = settings.getUsername();
        String connectionUri = settings.getDOCSConnectionUri();

        // restore saved entries in edittext's, if any
        usernameTextView.setText(username);

        // Bearer profiles put the stored encrypted-password value into the field as it is, and
        // other types use ConnectionProfile.getPassword; with no auth type set, the field is left
        // as the layout provides it.
        if (connectionProfile.isAuthTypeSet()) {
            if (connectionProfile.isBearer()) {
                passwordEditText.setText(settings.getEncryptedPassword());
            } else {
                passwordEditText.setText(ConnectionProfile.getPassword(settings));
            }
        }

        connectionUriTextView.setText(connectionUri);

    }

    /**
     * Abstract method to be implemented by sub-classes, to be called
     * when {@link #onClick(View)} is called on a {@code View} in order
     * to validate/verify the data provided by the user before then
     * executing the login.
     */
    protected abstract void verifyDataAndStartLogin();

    /**
     * Called after every password edit; subclasses decide when the connect button is enabled.
     */
    protected abstract void setSubmitButtonEnabledState();

    @Override
    public void onClick(final View v) {
        int clickedViewId = v.getId();

        // Only the connect button triggers a login; clicks on any other view using this listener
        // are ignored.
        if (clickedViewId == R.id.oracle_button_ok_docs) {
            verifyDataAndStartLogin();
        }
    }

    /**
     * Returns the LoginResult passed in the fragment arguments.
     */
    protected final LoginTask.LoginResult getLoginResult() {
        // Null when the fragment was created with the one-argument createArgs.
        return (LoginTask.LoginResult) getArguments().getSerializable(ARG_LOGIN_RESULT);
    }

    protected final void showError(final String str, final boolean setFocus) {
        // Errors use red text, while warnings use another colour in the same view.
        errorTextView.setTextColor(getResources().getColor(R.color.oracle_red));
        showErrorMessage(str, setFocus);
    }

    protected final void showWarning(final String str) {
        errorTextView.setTextColor(getResources().getColor(R.color.external_browser_text));
        // we don't want to set the focus when showing warning message
        showErrorMessage(str, false);
    }

    /**
     * The accessibility state is read again here instead of using isAccessibilityEnabled, so it
     * reflects the current setting.
     */
    protected final void showErrorMessage(final String str, final boolean setFocus) {
        errorTextView.setText(str);
        errorTextView.setVisibility(View.VISIBLE);
        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            if (setFocus) {
                // Focus and the notification event are sent only when requested, so warnings do
                // not move focus.
                errorTextView.requestFocus();
                errorTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            }
            // Focus order is rewired each time the message is shown, because it depends on which
            // fields are visible.
            adjustUIForKeyboardNavigation();
        }
    }

    protected final void clearError() {
        // GONE also removes the message's space from the layout.
        errorTextView.setVisibility(View.GONE);
    }

    protected final InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The password field's window token is used, so the field must exist when this is called.
     */
    protected final void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (null != inputMethodManager) {
            // hide the soft keyboard
            inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }
    }

}

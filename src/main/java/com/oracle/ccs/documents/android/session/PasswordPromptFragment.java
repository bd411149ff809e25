package com.oracle.ccs.documents.android.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.oracle.ccs.documents.android.session.LoginAccountFragment.AccountSettingsCallback;
import com.oracle.ccs.documents.android.session.LoginTask.LoginResult;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.authentication.Encryption;
import com.oracle.webcenter.cloud.documents.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Prompts for the password of an existing connection profile.
 */
public final class PasswordPromptFragment extends BaseProfileEditFragment
{
    /**
     * The profile and the last login result travel in the fragment arguments, which the framework
     * restores when it recreates the fragment.
     */
    public static PasswordPromptFragment newInstance(final ConnectionProfile connectionProfile,
                                                     final LoginResult error)
    {
        final PasswordPromptFragment fragment = new PasswordPromptFragment();
        fragment.setArguments(createArgs(connectionProfile, error));
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // ActionBar background should be transparent, But the background of its parent window exists.
        // Remove parent background, to make ActionBar color to be equal with view background
        getActivity().getWindow().setBackgroundDrawable(null);

        final View pv = inflater.inflate(R.layout.signin_password_prompt, container, false);

        final Button switchAccountButton = (Button) pv.findViewById(R.id.athena_id_account_switcher);
        switchAccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Opens the account selector for the current profile's id.
                final Intent landingAccountSettings = AccountSelectorActivity.generateIntent(getActivity(), connectionProfile.getId());
                getActivity().startActivity(landingAccountSettings);
            }
        });
        switchAccountButton.setVisibility(View.VISIBLE);

        final TextView prompt = (TextView) pv.findViewById(R.id.signin_message);
        prompt.setText(R.string.password_prompt_message);

        /**
         *  The privacy and legal buttons are not shown on the password prompt.
         */
        final View buttonsPanel = pv.findViewById(R.id.privacy_legal_buttons);
        buttonsPanel.setVisibility(View.GONE);

        return pv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Show the error when the last login failed with invalid credentials
         * and a password was saved (e.g. password changed).
         */
        LoginResult mostRecentResult = getLoginResult();
        // Shown only when the last result was INVALID_CREDENTIALS and an encrypted password
        // exists. The second argument is true only on first creation, not after a restore.
        if (mostRecentResult != null && mostRecentResult == LoginResult.INVALID_CREDENTIALS
            && connectionProfile.getEncryptedPassword() != null)
        {
            showError(getString(R.string.login_failed_invalid_credentials), savedInstanceState == null);
        }

        // Allow Done to work as login button
        passwordEditText.setOnEditorActionListener(m_imeDoneListener);

        // On first creation, focus the password field and show the keyboard
        if (savedInstanceState == null)
        {
            // Put initial focus on password, but not if TalkBack is on and an
            // error message was displayed. Otherwise, set focus so that TalkBack will
            // accessible the contents of the edit text field.
            AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity().
                    getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean accessibilityEnabled = accessibilityManager.isEnabled();
            if (!accessibilityEnabled || errorTextView.getVisibility() != View.VISIBLE)
            {
                passwordEditText.requestFocus();
            }

            // Show the soft keyboard once the EditText has been laid out
            passwordEditText.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // This runs later on the view's message queue, so the input method manager may
                    // be unavailable by then.
                    InputMethodManager inputMgr = getInputMethodManager();
                    if (inputMgr != null)
                    {
                        inputMgr.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }

        // Password must be re-entered after data loss and does not persist.
        passwordEditText.setText("");
        // Evaluated after the field is cleared, so the connect button starts disabled.
        setSubmitButtonEnabledState();
        adjustUIForKeyboardNavigation();
    }

    @Override
    protected void setSubmitButtonEnabledState()
    {
        // Empty text disables the connect button, and any character enables it.
        if (StringUtils.isEmpty(passwordEditText.getText().toString()))
        {
            connectButton.setEnabled(false);
        }
        else
        {
            connectButton.setEnabled(true);
        }
    }

    @Override
    protected void verifyDataAndStartLogin()
    {

        clearError();
        Editable password = passwordEditText.getText();

        // This check does not rely on the connect button state, since the Done key can also reach
        // this method.
        if (password == null || password.length() == 0)
        {

            showError(getString(R.string.login_error_input_invalid_password), true);

            // Put focus in password, but not if TalkBack is on and an
            // error message was displayed. Otherwise move focus to
            // edit text field to force accessibility to look at it.
            if (!isAccessibilityEnabled || errorTextView.getVisibility() != View.VISIBLE)
            {
                passwordEditText.requestFocus();
            }

            return;
        }

        // The keyboard is hidden only once the input passes the check.
        hideSoftKeyboard();
        try
        {
            // The password is stored only in encrypted form. If encryption throws, the exception
            // is printed and the profile, which still holds its previous password, is not handed
            // to the caller.
            connectionProfile.setPassword(Encryption.encrypt(password.toString()));
            connectionProfile.setPasswordSaved(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        returnAccountToCaller(connectionProfile);
    }

    /* Hands the updated profile to the hosting activity if it implements AccountSettingsCallback */
    private void returnAccountToCaller(ConnectionProfile account)
    {
        // If the hosting activity does not implement AccountSettingsCallback, the edited profile
        // goes nowhere.
        if (getActivity() instanceof AccountSettingsCallback)
        {
            final AccountSettingsCallback callback = (AccountSettingsCallback)getActivity();
            callback.onEditDone(account);
        }
    }
}

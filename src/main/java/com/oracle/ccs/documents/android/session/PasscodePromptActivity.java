/*
 * Prompts for a passcode and checks it through SecurityManager. Digits come from the on-screen
 * PasscodeKeyboard or the soft keyboard, and a text watcher submits automatically once four
 * characters are present. On success the activity finishes; on failure it shows an error, clears
 * the field and announces the change to accessibility services. Back does not dismiss the prompt,
 * and the forgot button signs the user out.
 */
package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Activity prompt user for passcode
 */
public final class PasscodePromptActivity extends Activity implements
        TextView.OnEditorActionListener, View.OnClickListener
{
    private EditText passcodeView;
    private TextView errorPromptTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Manage passcode prompt specific set up here
        setContentView(R.layout.signin_passcode_prompt);

        // A resource flag decides per device configuration whether the prompt is locked to
        // portrait.
        final Boolean isPasscodePromptPortraitOnly = getResources().getBoolean(R.bool.passcode_prompt_screen_portrait_only);
        if (isPasscodePromptPortraitOnly)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        passcodeView = ((EditText) findViewById(R.id.passcode_value));
        passcodeView.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        passcodeView.setOnEditorActionListener(this);
        passcodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s == null)
                    return;

                // The first character of a new attempt blanks the previous error text; the view
                // stays visible but empty.
                if(s.length() == 1){
                    errorPromptTextView.setText("");
                }

                // Four characters trigger submission with no Done press; when a failed check
                // clears the field, the watcher sees length 0 and submits nothing.
                if(s.length() == 4) {
                    submitPasscode();
                }
            }
        });


        // init keyboard
        PasscodeKeyboard keyboard = new PasscodeKeyboard(findViewById(R.id.passcode_tablelayout));
        keyboard.setEditText(passcodeView);

        findViewById(R.id.buttonForgot).setOnClickListener(this);
        errorPromptTextView = (TextView) findViewById(R.id.passcode_error_prompt_text);
        setTitle(((TextView) findViewById(R.id.passcode_title)).getText());
    }

    @Override
    public void onBackPressed()
    {
        // The home-simulation intent is started instead of finishing, so the prompt stays on top
        // when the user comes back.
        startActivity(GeneralIntentGenerator.buildIntentForHomeSimulation());
    }

    /**
     * Method for verifying the entered passcode
     */
    protected void submitPasscode()
    {
        Editable passcode = passcodeView.getText();

        SecurityManager.instance().verifyPasscode(this,
                new SecurityManager.VerifyCallback() {
                    @Override
                    public void onVerificationResult(boolean success) {
                        if (success) {
                            finish();
                        } else {
                            errorPromptTextView
                                    .setText(R.string.enter_passcode_error);
                            errorPromptTextView.setVisibility(View.VISIBLE);
                            // Clearing the field restarts entry from zero, so the next four digits
                            // submit again.
                            passcodeView.setText("");
                            // The title is set to the error text so the error is what the window
                            // reports as its title.
                            setTitle(errorPromptTextView.getText());
                            // Let accessibility services announce the error
                            PasscodePromptActivity.this.getWindow().getDecorView()
                                    .sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                        }
                    }
                }, passcode);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // If this was called through the DONE key on software keyboard, execute
        // the onclick.
        if (event == null
                || (event.getAction() == KeyEvent.ACTION_DOWN && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            // A hardware Enter arrives as IME_NULL with a key-down event, and Done arrives with a
            // null event; both submit whatever length has been typed.
            switch (actionId)
            {
            case EditorInfo.IME_NULL:
                // fall-through
            case EditorInfo.IME_ACTION_DONE:
                submitPasscode();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        /**
         * Forgot Passcode was clicked. This signs the user out completely so that they
         * can then re-login and set a new passcode.
         */
        if (v.getId() == R.id.buttonForgot)
        {
            // Signing out fully lets the user log in again and set a new passcode.
            ServerAccountManager.signoutForForgotPasscode(this);
        }
    }
}

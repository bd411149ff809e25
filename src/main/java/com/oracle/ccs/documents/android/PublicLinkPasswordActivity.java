/*
 * Prompts for the password of a protected public link, checks it with a background task and
 * returns it to the calling activity. onCreate reads the link id and item id from the intent,
 * attaches a text watcher that keeps submit enabled only while the field has text, and registers
 * on the scoped bus so onPublicLinkPasswordEvent receives the task's result. A wrong or blank
 * password counts toward MAX_ATTEMPTS and clears the field. Any other failure shows a toast and
 * finishes with RESULT_ERROR. Success caches the item and finishes with RESULT_OK and the
 * password.
 */
package com.oracle.ccs.documents.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordEvent;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordTask;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.InvalidPasswordForLinkAccessException;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity that prompts the user for a password to a public link if a password is required.
 */
public final class PublicLinkPasswordActivity extends BaseFragmentActivity implements View.OnClickListener
{

    /**
     * Count of rejected attempts, blank ones included, at which invalidPassword closes the screen:
     * with 5, the fifth rejection finishes without setting a result instead of showing the error
     * again.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Indicates an error resulting in failed password verification.
     */
    private static final int RESULT_ERROR = RESULT_FIRST_USER;

    private EditText accessCodeEditText;
    private Button submitButton;
    private TextView errorTextView;

    private String publicLinkId;
    private ResourceId resourceId;

    private boolean isAccessibilityEnabled;

    /**
     * Only invalidPassword increments this, and it is never reset; it is not saved in instance
     * state, so a recreated activity counts from zero.
     */
    private int attemptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.signin_public_link_access_code_layout);
        // Registration lets the @Subscribe method onPublicLinkPasswordEvent receive
        // PublicLinkPasswordEvent posts from scopedBus.
        scopedBus.register(this);

        // getStringExtra and getSerializableExtra return null when the caller omits the extra, and
        // these values go unchecked to PublicLinkPasswordTask.
        publicLinkId = getIntent().getStringExtra("oracle.wcc.intent.extra.PUBLIC_LINK_ID");
        resourceId = (ResourceId) getIntent().getSerializableExtra("oracle.wcc.intent.extra.PUBLIC_LINK_ITEM_ID");

        accessCodeEditText = (EditText) findViewById(R.id.access_code);
        accessCodeEditText.addTextChangedListener(textWatcher);

        errorTextView = (TextView) findViewById(R.id.error);
        submitButton = (Button) findViewById(R.id.oracle_button_ok_docs);
        submitButton.setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.information_layout)).setVisibility(View.GONE);

        setTitle(R.string.public_link_pwd_prompt);

        // The field is still empty at this point, so the button starts disabled.
        setSubmitButtonEnabledState();

        // Read once here, so invalidPassword does not see later changes to the accessibility
        // setting.
        isAccessibilityEnabled = ((AccessibilityManager)getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();

        accessCodeEditText.requestFocus();

        if (isAccessibilityEnabled) {
            // The error is announced at start only if the layout shows it already.
            if (errorTextView.getVisibility() == View.VISIBLE) {
                doAccessibilityAnnouncement(errorTextView.getText().toString());
            }

            accessCodeEditText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Replaces the node's content description with the hint string, so screen
                    // readers speak the hint for the field.
                    info.setContentDescription(getText(R.string.public_link_pwd_hint));
                }
            });
        }
    }

    /**
     * Enable submit button if user has entered some text or disable if field is empty
     */
    private void setSubmitButtonEnabledState()
    {
        // isEmpty counts whitespace as text, so "  " enables the button; onClick then rejects it
        // through isBlank.
        if (StringUtils.isEmpty(accessCodeEditText.getText().toString()))
        {
            submitButton.setEnabled(false);
        }
        else
        {
            // Typing again hides the last error message.
            errorTextView.setVisibility(View.GONE);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Field initializers run at construction, so this watcher exists before onCreate attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            setSubmitButtonEnabledState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {}
    };

    @Override
    public void onClick(View v)
    {
        String password = accessCodeEditText.getText().toString();

        // Whitespace-only input uses up an attempt without contacting the server.
        if (StringUtils.isBlank(password)) {
            invalidPassword();
        }
        else {
            // The check runs in the background; its outcome arrives later through
            // onPublicLinkPasswordEvent.
            new PublicLinkPasswordTask(resourceId, null, publicLinkId, password).execute();
        }
    }

    @Subscribe
    public void onPublicLinkPasswordEvent(final PublicLinkPasswordEvent event)
    {
        if (event.exception != null) {
            // Only this exception type counts as a wrong password; any other exception ends the
            // screen.
            if (event.exception instanceof InvalidPasswordForLinkAccessException) {
                invalidPassword();
            }
            else {
                new SyncAsyncTaskFailure(event.exception, R.string.public_link_pwd_error).showToast(this);
                // RESULT_ERROR lets the caller tell a failed check apart from the RESULT_CANCELED
                // it gets when the user backs out or runs out of attempts.
                setResult(RESULT_ERROR);
                finish();
            }

            // The return keeps the caching and RESULT_OK path below for events without an
            // exception.
            return;
        }

        /*
         * Store the resource in the item cache.
         */
        ContentApplication.appCtx().getItemCache().put(event.item);

        /*
         * Provide the password back to the calling activity.
         */
        Intent data = new Intent();
        // Returns the text the field holds now under this extra key.
        data.putExtra("oracle.wcc.intent.extra.PUBLIC_LINK_PASSWORD", accessCodeEditText.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private void invalidPassword() {
        attemptCount++;
        // For example, after four rejections attemptCount becomes 5 on the next one, and the
        // activity finishes.
        if (attemptCount >= MAX_ATTEMPTS) {
            finish();
        }
        else {
            errorTextView.setVisibility(View.VISIBLE);
            // Clearing the field also disables submit through the text watcher, while the error
            // stays visible.
            accessCodeEditText.setText("");

            if (isAccessibilityEnabled) {
                doAccessibilityAnnouncement(errorTextView.getText().toString());
            }
        }
    }
}

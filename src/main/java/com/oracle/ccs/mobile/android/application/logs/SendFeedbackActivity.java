/*
 * Screen where the user types a description, chooses whether to include logs, and sends both by
 * mail. Send builds the intent with SystemInfoUtil and LaunchEmailUtil and opens a chooser. When
 * the chooser returns, with any result, the screen asks ReaperService to delete the temporary zip
 * files and then closes. The static log method is the shared warning logger for this package.
 */
package com.oracle.ccs.mobile.android.application.logs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

/**
 * Activity to send feedback.
 */
public class SendFeedbackActivity extends BaseActivity implements View.OnClickListener, ServerAccountManager.ConnectionProfileNotRequired {

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Every message gets the "[logs]" tag and is written at WARNING level. LaunchEmailUtil and the
     * click handler both report through it.
     */
    public static void log(String message) {
        s_logger.warning("[logs]" + message);
    }

    private Button m_sendButton = null;
    private Button m_cancelButton = null;
    private CheckBox m_logsCheckbox;
    private EditText m_descriptionText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return R.string.titlebar_send_feedback;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.feedback;
    }

    @Override
    protected boolean isLoginRequiredForActivity() {
        // The feedback screen can open without a signed-in account, and it shows no navigation
        // menu.
        return false;
    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    protected void initializeViews() {
        m_sendButton = (Button) findViewById(R.id.feedback_send_button);
        m_cancelButton = (Button) findViewById(R.id.feedback_cancel_button);
        m_logsCheckbox = (CheckBox) findViewById(R.id.feedback_logs_checkbox);
        m_logsCheckbox.setText(R.string.feedback_checkbox_text);
        m_descriptionText = (EditText) findViewById(R.id.feedback_description);
        m_sendButton.setOnClickListener(this);
        m_cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_send_button:
                launchMail();
                break;
            case R.id.feedback_cancel_button:
                finish();
                break;
            default:
                log("Unknown view ID received the click event." + view.getId());
                break;
        }
    }

    private void launchMail() {
        // The mail body is the filled system-info template with the user's description placed
        // inside. The checkbox state decides whether a log archive is built and attached.
        Intent email = LaunchEmailUtil.getEmailIntent(this, SystemInfoUtil.getSystemInfo(this, m_descriptionText.getText().toString()), m_logsCheckbox.isChecked());
        String title = getBaseContext().getString(R.string.person_detail_email_send_mail);
        try {
            // The chooser makes the user pick an app each time. When it returns, control comes
            // back to onActivityResult.
            startActivityForResult(Intent.createChooser(email, title), 953);
        }
        catch (ActivityNotFoundException exception) {
            // This is thrown when no installed app handles ACTION_SEND. The screen then stays
            // open.
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every request and result code. If a zip directory has been recorded,
        // ReaperService is told to remove its .zip files, and the screen closes either way.
        Intent cleanupIntent = ZipLogFileUtil.logFileCleanupIntent(this);
        if (cleanupIntent != null) {
            startService(cleanupIntent);
        }
        finish();
    }
}

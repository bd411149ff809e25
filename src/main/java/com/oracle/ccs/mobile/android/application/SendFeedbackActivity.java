/*
 * Screen that builds a feedback e-mail from an asset template and can attach zipped log files.
 * onCreate loads the template once into a static field, and the Send button then calls launchMail.
 * launchMail fills the template's ${...} tokens with the app version and the user's description
 * and, if the logs checkbox is ticked, with device build and memory figures, then opens an e-mail
 * chooser. With logs attached, createLogZipFile packs every .log file from the device log
 * directory into a temporary zip. When the chooser returns, onActivityResult starts ReaperService
 * on the temp directory for .zip files and closes the screen.
 */
package com.oracle.ccs.mobile.android.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.service.ReaperService;
import com.oracle.ccs.mobile.android.util.AssetUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Send Feedback Activity
 *
 */
public class SendFeedbackActivity extends BaseActivity
        implements View.OnClickListener, ServerAccountManager.ConnectionProfileNotRequired
{
    /**
     * Each placeholder is wrapped in Pattern.quote because replaceFirst treats its first argument
     * as a regex, and "$", "{" and "}" would otherwise be read as regex syntax instead of literal
     * text.
     */
    private static final String TOKEN_APPLICATION =
        Pattern.quote("${application}");
    private static final String TOKEN_DEVICE =
        Pattern.quote("${device}");
    private static final String TOKEN_BUILD_ID =
        Pattern.quote("${build_id}");
    private static final String TOKEN_BUILD_TYPE =
        Pattern.quote("${build_type}");
    private static final String TOKEN_MANUFACTURER =
        Pattern.quote("${manufacturer}");
    private static final String TOKEN_MODEL =
        Pattern.quote("${model}");
    private static final String TOKEN_PRODUCT =
        Pattern.quote("${product}");
    private static final String TOKEN_SDK_VERSION =
        Pattern.quote("${sdk_version}");
    private static final String TOKEN_SDK_MINOR =
        Pattern.quote("${sdk_minor}");
    private static final String TOKEN_RELEASE =
        Pattern.quote("${release}");
    private static final String TOKEN_BOARD =
        Pattern.quote("${board}");
    private static final String TOKEN_BRAND =
        Pattern.quote("${brand}");
    private static final String TOKEN_TOTAL_HEAP =
        Pattern.quote("${total_heap}");
    private static final String TOKEN_PROCESS_MEMORY =
        Pattern.quote("${process_memory}");
    private static final String TOKEN_PROCESS_SHARED_MEMORY =
        Pattern.quote("${process_shared_memory}");
    private static final String TOKEN_AVAILABLE_MEMORY =
        Pattern.quote("${available_memory}");
    private static final String TOKEN_DESCRIPTION =
        Pattern.quote("${description}");

    //
    // Template string
    //
    private static String s_sTemplate = null;

    //
    // Zip file folder path
    //
    private static File s_zippedLogsDirectory =
                            ApplicationFileSystem.getExternalTempDirectory();

    /**
     * Initialize views on create
     */
    @Override
    protected void initializeViews()
    {
        // These views must be bound before onClick or launchMail run, since both read the fields
        // set here.
        this.m_sendButton = (Button) findViewById(R.id.feedback_send_button);
        this.m_cancelButton = (Button) findViewById(R.id.feedback_cancel_button);
        this.m_logsCheckbox = (CheckBox) findViewById(R.id.feedback_logs_checkbox);
        this.m_logsCheckbox.setText(R.string.feedback_checkbox_text);
        this.m_descriptionText = (EditText) findViewById(R.id.feedback_description);

        this.m_sendButton.setOnClickListener(this);
        this.m_cancelButton.setOnClickListener(this);
    }

    /**
     * Actions executed when this activity is being created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The template is static, so it is read from the asset only once per process and reused by
        // later instances; launchMail depends on it being set here first.
        if (s_sTemplate == null)
        {
            s_sTemplate = AssetUtil.getAssetAsString("feedback_template.txt");
        }
    }

    /**
     * Receive click events
     *
     */
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            // Send builds and launches the mail; Cancel just closes the screen without sending.
            case R.id.feedback_send_button:
                    launchMail();
                break;

            case R.id.feedback_cancel_button:
                    finish();
                break;

            default:
                s_logger.log(Level.WARNING,
                             "Unknown view ID ''{0}'' received the click event.",
                             view.getId());
                break;
        }
    }

    /**
     * Launches the e-mail intent
     */
    private void launchMail()
    {
        //
        // User text
        //
        String mailText = s_sTemplate.replaceFirst(TOKEN_APPLICATION,
                                                   Version.getVersion());
        // The user's description is passed through Matcher.quoteReplacement so that a "$" or "\"
        // typed by the user is inserted literally rather than read as a group reference or escape.
        mailText = mailText.replaceFirst(TOKEN_DESCRIPTION,
                                         Matcher.quoteReplacement(this.m_descriptionText.getText().toString()));

        boolean attachLogs = this.m_logsCheckbox.isChecked();
        // The device and memory tokens are filled only when logs are attached; otherwise they stay
        // in the text as written in the template.
        if (attachLogs)
        {
            //
            // System data
            //
            mailText = mailText.replaceFirst(TOKEN_BOARD,
                                           Build.BOARD);
            mailText = mailText.replaceFirst(TOKEN_BRAND,
                                           Build.BRAND);
            mailText = mailText.replaceFirst(TOKEN_DEVICE,
                                           Build.DEVICE);
            mailText = mailText.replaceFirst(TOKEN_MODEL,
                                           Build.MODEL);
            mailText = mailText.replaceFirst(TOKEN_PRODUCT,
                                           Build.PRODUCT);
            mailText = mailText.replaceFirst(TOKEN_MANUFACTURER,
                                           Build.MANUFACTURER);
            mailText = mailText.replaceFirst(TOKEN_RELEASE,
                                           Build.VERSION.RELEASE);
            // SDK_INT is an int, so it is concatenated with "" to get the String replaceFirst
            // needs.
            mailText = mailText.replaceFirst(TOKEN_SDK_VERSION,
                                           Build.VERSION.SDK_INT + "");
            mailText = mailText.replaceFirst(TOKEN_SDK_MINOR,
                                           Build.VERSION.INCREMENTAL + "");
            mailText = mailText.replaceFirst(TOKEN_BUILD_ID,
                                           Build.ID);
            mailText = mailText.replaceFirst(TOKEN_BUILD_TYPE,
                                           Build.TYPE);

            //
            // Memory usage
            //
            final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryInfo fills this caller-owned object, from which availMem, the free system
            // memory in bytes, is read.
            final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // getMemoryClass is the per-app heap limit in megabytes.
            mailText = mailText.replaceFirst(TOKEN_TOTAL_HEAP,
                                             activityManager.getMemoryClass() + "");
            mailText = mailText.replaceFirst(TOKEN_AVAILABLE_MEMORY,
                                             memInfo.availMem + "");
            // A one-element array holding only this process's id, so element 0 of the result
            // describes this app.
            final int[] pids = new int[1];
            pids[0] = android.os.Process.myPid();
            final Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            // The private and shared dirty totals are reported in kilobytes.
            mailText = mailText.replaceFirst(TOKEN_PROCESS_MEMORY,
                                             memoryInfo[0].getTotalPrivateDirty() + "");
            mailText = mailText.replaceFirst(TOKEN_PROCESS_SHARED_MEMORY,
                                             memoryInfo[0].getTotalSharedDirty() + "");
        }

        Intent intent = OSNIntentGenerator.buildIntentForFeedback(mailText);

        // A failure while zipping is logged and the mail is still sent, only without the
        // attachment; a null result, meaning no logs were found, also leaves the attachment out.
        if (attachLogs)
        {
            try
            {
                final File zipLogFile = createLogZipFile();
                if (zipLogFile != null)
                {
                    // The zip is passed as a file URI in EXTRA_STREAM, so the receiving mail app
                    // reads it straight from the temp directory.
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(zipLogFile));
                }
            }
            catch (final IOException _e)
            {
                s_logger.log(Level.SEVERE, _e.getMessage(), _e);
            }
        }

        // The chooser lets the user pick a mail app; its result, whatever it is, arrives in
        // onActivityResult, which starts the cleanup and closes the screen.
        startActivityForResult(Intent.createChooser(intent,
                               this.getBaseContext().getString(R.string.person_detail_email_send_mail)),
                               899);
    }

    /**
     * Creates zip file for logs
     *
     * @return zip file for logs
     * @throws IOException
     */
    public File createLogZipFile()
       throws IOException
    {
        final File logsDirectory = DeviceFileSystem.getLogDirectory();
        FileInputStream inputStream = null;
        // listFiles returns null when the directory is missing or can't be read, which is handled
        // the same as an empty directory.
        final File[] logs = logsDirectory.listFiles(new AcceptLogFileFilter());
        if (logs == null || logs.length == 0)
        {
            // Returning null instead of an empty archive tells launchMail to attach nothing.
            return null;
        }
        // Names are made unique by createTempFile, e.g. "logs" + random digits + ".zip", so
        // repeated sends don't overwrite each other.
        final File zipLogFile = File.createTempFile("logs",
                                                    ".zip",
                                                    s_zippedLogsDirectory);
        final ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(zipLogFile));
        // A fixed 8096-byte buffer is reused for every file, so memory use doesn't grow with log
        // size.
        byte[] buffer = new byte[8096];
        try
        {
           for (final File log : logs)
           {
               // Entries use the bare file name, so the archive is flat, and each entry must be
               // opened before its bytes are written and closed after.
               outputStream.putNextEntry(new ZipEntry(log.getName()));
               try
               {
                   inputStream = new FileInputStream(log);
                   int len;
                   // read returns -1 at end of file, ending the copy; each chunk writes only the
                   // len bytes actually read.
                   while ((len = inputStream.read(buffer)) > 0)
                   {
                       outputStream.write(buffer, 0, len);
                   }
                   outputStream.closeEntry();
               }
               finally
               {
                   // Each log stream is closed in its own finally, so a failed read doesn't leave
                   // that file open while the exception propagates.
                   if (inputStream != null) inputStream.close();
               }
           }
        }
        finally
        {
            // Closing the zip stream writes the archive's central directory; without it the file
            // would not be a readable zip.
            outputStream.close();
        }
        return zipLogFile;
    }

    /**
     * Log files filter
     *
     */
    private static final class AcceptLogFileFilter implements FileFilter
    {
        @Override
        public boolean accept(final File pathname)
        {
           // Only regular names ending in lower-case ".log" are zipped; the check is
           // case-sensitive, so "app.LOG" is skipped.
           if (pathname == null)
           {
               return false;
           }
           if (pathname.getName().endsWith(".log"))
           {
               return true;
           }
           return false;
        }
    }

    /**
     * Get information about login required for the activity
     */
    @Override
    protected boolean isLoginRequiredForActivity()
    {
        return false;
    }

    /**
     * Get action bar title resource Id
     */
    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.titlebar_send_feedback;
    }

    /**
     * Get layout resource Id
     */
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.feedback;
    }

    @Override
    protected boolean isNavigationMenuSupported()
    {
        return false;
    }

    /**
     * Handles Send E-Mail activity result
     *
     */
    @Override
    protected void onActivityResult(final int _requestCode,
                                    final int _resultCode,
                                    final Intent _data)
    {
        super.onActivityResult(_requestCode, _resultCode, _data);

        // The reaper is given the zip folder and the ".zip" extension as extras, so temporary log
        // archives there can be removed after the mail app has had its chance to read them.
        final Intent reaperService = new Intent(this, ReaperService.class);
        reaperService.putExtra("osn.intent.reaper.directory", s_zippedLogsDirectory.getAbsolutePath());
        reaperService.putExtra("osn.intent.reaper.file_extension", ".zip");
        startService(reaperService);

        // The screen closes after any chooser result, whether sent or cancelled.
        finish();
    }

    /**
     * The logs checkbox decides both whether device details are filled in and whether a zip is
     * attached.
     */
    private CheckBox m_logsCheckbox;
    private Button m_sendButton = null;
    private Button m_cancelButton = null;
    private EditText m_descriptionText = null;
}

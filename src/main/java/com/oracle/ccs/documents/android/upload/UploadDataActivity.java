package com.oracle.ccs.documents.android.upload;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.AccountAdapter;
import com.oracle.ccs.documents.android.async.AsyncTaskLoader;
import com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog;
import com.oracle.ccs.documents.android.folder.FolderPickerDialog;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.dialog.CustomAlertDialogLayout;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.android.BaseMultiFileActivity;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.IIntentCode;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.conversation.async.UploadMultipleFilesTask;
import com.oracle.ccs.mobile.android.conversation.util.UriObject;
import com.oracle.ccs.mobile.android.util.DOCSServerUriType;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.lang3.StringUtils;

/**
 * An activity used to upload files to the Documents client, it is normally started when
 * uploading files from a different application
 */
public final class UploadDataActivity extends BaseMultiFileActivity implements
    com.oracle.ccs.documents.android.session.SecurityManager.PasscodeVerifiedCallback{

  /**
   * Bundle key under which the chosen destination folder survives recreation; onSaveInstanceState
   * writes it and onCreate reads it back.
   */
  private static final String SAVED_STATE_EXTRA_SELECTED_FOLDER = "athena.intent.folder_selected";
  private static final Logger LOG = LogUtil.getLogger(UploadDataActivity.class);
  /**
   * Request code for the storage permission prompt; onRequestPermissionsResult matches on it and
   * finishes the activity for any other code.
   */
  private static final int STORAGE_PERMISSIONS_CODE = 2;

  public static String TAG = "[upload]";
  /**
   * Ensures onPasscodeVerified launches the login screen at most once per activity instance, even
   * if the passcode is verified repeatedly.
   */
  private boolean loginInvoked = false;

  /**
   * The dialog layout that holds the information about the file being uploaded
   */
  private CustomAlertDialogLayout dialogLayout;

  /**
   * Dialog message text view
   */
  private TextView dialogMessage;

  /**
   * Shared text used when ACTION_SEND has no stream; submit forwards it as EXTRA_TEXT, so it stays
   * null for stream-based shares.
   */
  private String m_fileContentText;

  /**
   * Builds the confirmation message with the file count and their total size
   */
  private static final class UploadDataLoader extends AsyncTaskLoader<String> {

    /**
     * The URIs whose sizes are summed; a new loader is built on each restart, so the sum reflects
     * the list at that moment.
     */
    private final List<UriObject> uploadDataList;

    UploadDataLoader(Context context, List<UriObject> uploadDataList) {
      super(context);
      this.uploadDataList = uploadDataList;
    }

    @Override
    public String loadInBackground() {

      // Kept as long so several large files add up without int overflow; with an empty list it
      // stays 0 and the message reports zero files.
      long totalSize = 0;
      for (UriObject data : uploadDataList) {
        totalSize += UriType.getUriType(data.Uri).getSize();
      }

      // The count is passed twice: once to pick the plural form and once to fill the placeholder.
      // Example: two files of 1,048,576 and 3,145,728 bytes give count 2 and a formatted total of
      // 4,194,304 bytes.
      return GlobalContext.getContext().getResources().getQuantityString(
          R.plurals.upload_confirmation_multiple,
          uploadDataList.size(), uploadDataList.size(), FormatUtil.formatBytes(getContext(), totalSize));
    }
  }

  /**
   * Loader callbacks that show the confirmation message
   */
  private final class UploadDataLoaderCallbacks
      implements LoaderManager.LoaderCallbacks<String> {
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
      // Hands the activity's live backing list to the loader; deleteFile restarts the loader so a
      // removed file drops out of the message.
      return new UploadDataLoader(UploadDataActivity.this, m_backingList);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
      dialogMessage.setText(data);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate; the permission prompt is asynchronous and its answer arrives in
    // onRequestPermissionsResult.
    checkPermissions();
    super.onCreate(savedInstanceState);
    scopedBus.register(this);
    m_showFolderPicker = true;

    // Restores the user's folder and account after recreation; without saved state,
    // initializeViews derives the top-level folder from the account instead.
    if (savedInstanceState != null) {
      m_destinationFolderSelector = (AbstractItemPickerDialog.FolderSelection)savedInstanceState.getSerializable(SAVED_STATE_EXTRA_SELECTED_FOLDER);
      setAccountId(savedInstanceState.getString("oracle.wcc.intent.extra.ACCOUNT_ID"));
    }

    setTitle(R.string.upload_file_to_application_title);

    // Loader id 0 is the same id that deleteFile restarts.
    getSupportLoaderManager().initLoader(0, null, new UploadDataLoaderCallbacks());

  }

  protected void checkPermissions() {
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {

      // No explanation needed; request the permission
      requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          STORAGE_PERMISSIONS_CODE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      // If the user grants access, the check runs again and makes no new request. If the user
      // denies it, the activity stays open.
      case STORAGE_PERMISSIONS_CODE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkPermissions();
        }
        return;
      }
      default: {
        finish();
        return;
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(SAVED_STATE_EXTRA_SELECTED_FOLDER, m_destinationFolderSelector);
    outState.putString("oracle.wcc.intent.extra.ACCOUNT_ID", getAccountId());
  }


  @Override
  public void onPasscodeVerified() {
    // Requires all three: not logged in, login not yet launched by this instance, and the activity
    // not already finishing.
    if (!Welvatec.isLoggedIn() && !loginInvoked && !isFinishing()) {
      LOG.log(Level.INFO, "Application is not connected; starting a Login activity for result");
      GeneralIntentGenerator.invokeLogin(this, true);
      loginInvoked = true;
    }
  }
  
  
  /**
   * Initializes GUI components
   */
  protected void initializeViews() {
    // Wraps the content view as a dialog; both buttons route their clicks to this activity's
    // onClick.
    dialogLayout = new CustomAlertDialogLayout(findViewById(android.R.id.content));
    dialogLayout.setTitle(R.string.upload_file_to_application_title);
    dialogLayout.setPositiveButton(R.string.button_upload_file, this);
    dialogLayout.setNegativeButton(R.string.button_cancel, this);

    dialogMessage = (TextView) findViewById(R.id.docs_file_upload_dialog_message);
    m_destinationFolderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSelectFolder();  
      }
    });
    // Without an account, login is launched and its outcome is handled in onActivityResult.
    if (getAccountId() == null) {
      GeneralIntentGenerator.invokeLogin(this, true, null);
    }
    
    // With neither a saved folder nor an account, setup stops here, leaving the folder display,
    // button state and account spinner for after login.
    if (m_destinationFolderSelector == null) {
      if (getAccountId() == null) {
        return;
      }
      m_destinationFolderSelector = FolderPickerDialog.createTopLevelFolderSelection(this, getAccountId());
    }
    populateFolderToUploadTo();
    // Uploading is allowed only into a writable folder; onFolderSelected repeats this check for
    // every new choice.
    dialogLayout.setPositiveButtonEnabled(m_destinationFolderSelector.isSelectedFolderWritable());
    initAccountSpinner();

  }
  
  /**
   * Returns true at the first URI of the DOCS server type; an empty list yields false.
   */
  private boolean areFilesFromOurApp() {
    for (UriObject backingItem : m_backingList) {
      if (UriType.getUriType(backingItem.Uri) instanceof DOCSServerUriType) { 
        return true;
      }
    }
    return false;
  }
  
  private void initAccountSpinner() {
    Spinner accountSpinner = (Spinner) findViewById(R.id.account_spinner);
    final AccountAdapter accountAdapter = new AccountAdapter(this, AccountProvider.INSTANCE.getAccounts(getContentResolver()));
    accountSpinner.setAdapter(accountAdapter);

    // Any file coming from the app's own server locks the account choice to the current account.
    if (areFilesFromOurApp()) {
      //The user selected files from the app, hence can't switch accounts
      accountSpinner.setEnabled(false);
      
    } else {
        accountSpinner.setEnabled(true);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ConnectionProfile connection = (ConnectionProfile) parent.getItemAtPosition(position); 
            // Reselecting the current account, as the initial setSelection does, only updates the
            // spoken description. Choosing a different account resets the destination to its
            // top-level folder.
            if (!StringUtils.equals(connection.getDOCSAccountId(), getAccountId())) {
              setAccountId(connection.getDOCSAccountId());
              m_destinationFolderSelector = FolderPickerDialog.createTopLevelFolderSelection(UploadDataActivity.this, getAccountId());
              populateFolderToUploadTo();
              // An account whose sync client is not initialized first needs a login for that
              // specific connection, passed as the ACCOUNT extra.
              if (!SyncClientManager.isInitialized(connection.getDOCSAccountId())) {
                Bundle extras = new Bundle();
                extras.putSerializable("oracle.wcc.intent.extra.ACCOUNT", connection);
                extras.putBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", false);
                GeneralIntentGenerator.invokeLogin(UploadDataActivity.this, true, extras);
              }
            } 
            
            accountSpinner.setContentDescription(getString(R.string.screen_reader_upload_file_to_account_button_content_desc, connection.getName()));
          }
  
          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            // Clears the destination when nothing is selected.
            m_destinationFolderSelector = null;
          }
        });
        
    }

    
    // Positions the spinner on the current account, so its listener sees an unchanged account id
    // and keeps the folder.
    accountSpinner.setSelection(accountAdapter.getPosition(getAccountId()));
  }
  
  @Override
  protected void deleteFile() {
    // The base removes the file; restarting the loader then recomputes the count and size message.
    super.deleteFile();
    // just updating UI
    getSupportLoaderManager().restartLoader(0, null, new UploadDataLoaderCallbacks());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent extras) {
    super.onActivityResult(requestCode, resultCode, extras);
    LOG.log(Level.INFO, "UploadDataActivity: requestCode="+requestCode+", resultCode="+resultCode);
    // A successful online login rebuilds the account spinner. Offline mode or a failed or
    // cancelled login shows a message and closes the activity.
    if (requestCode == IIntentCode.REQUEST_LOGIN_RESULT) {
      if (resultCode == RESULT_OK) {
        if (extras.getBooleanExtra("oracle.wcc.intent.extra.OFFLINE_MODE", false)) {
          showOfflineMsgAndFinish();
        } else {
          initAccountSpinner(); 
        }
      } else {
        Toast.makeText(this, R.string.upload_cannot_connect_to_server, Toast.LENGTH_LONG).show();  
        finish();
      }
    }
  }
  
  private void showOfflineMsgAndFinish() {
    Toast.makeText(this, R.string.upload_offline_mode, Toast.LENGTH_LONG).show();
    finish();
  }
  
  public void downloadSharedFile(Uri uri, String mimeType) {
    log("downloadSharedFile:" + uri.getPath());
    UploadFileData data = new UploadFileData(uri, mimeType);
    log("fileName=" + data.getFileName());
    // Try-with-resources closes the stream after reading its available byte count; any failure
    // while opening or reading is only logged.
    try (InputStream inputStream = data.getStream(getContext())) {
      log("bytes available:" + inputStream.available());
    } catch(Exception ex) {
      log("Exception opening stream:" + ex);
    }
  }
  
  protected void initializeIntentExtras(Bundle savedInstanceState) {
    // Get the data URI
    Intent intent = getIntent();
    String action = intent.getAction();
    String mimeType = intent.getType();
    log("ACTION received:" + action);
    log("mimeType:" + mimeType);
    
    // The data URI takes precedence over EXTRA_STREAM.
    if (StringUtils.equals(action, Intent.ACTION_SEND)) {
      Uri contentUri = intent.getData();
      if (contentUri == null) {
        contentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      }
      
      // The fallback needs both a non-empty subject and non-empty text.
      if (contentUri == null) {

        // No stream; fall back to the subject and text of the shared content
        String fileName = savedInstanceState.getString(Intent.EXTRA_SUBJECT);
        m_fileContentText = savedInstanceState.getString(Intent.EXTRA_TEXT);
        if (!StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(m_fileContentText)) {
          log("Upload data: filename = " + fileName + ";mimeType = " + mimeType);
          try {
            contentUri = Uri.parse("subject://" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
          } catch (final UnsupportedEncodingException ex) {
            log("UnsupportedEncodingException:"+ex.getMessage());
          }
        }
        
        // With no stream and no usable subject and text, there is nothing to upload, so the user
        // is told and the activity closes.
        if (contentUri == null) {
          log("Intent does not have a serializable data. Mime type:" + mimeType);
          Toast.makeText(this, R.string.send_failed_cannot_open_file, Toast.LENGTH_SHORT).show();
          finish();        
          return;
        }
      } else {
        log("Uploading data: uri = " + contentUri + ";mimeType = " + mimeType);
      }
      
      UriObject data = new UriObject(contentUri, null, null);
      m_backingList.add(data);
        
    } else if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {      
      // An absent or empty stream list closes the activity with the same message as a failed
      // single share.
      List<Uri> multipleContent = savedInstanceState.getParcelableArrayList(Intent.EXTRA_STREAM); 
      if (multipleContent == null || multipleContent.size() == 0) {
        LOG.log(Level.SEVERE, "Null or empty EXTRA_STREAM for ACTION_SEND_MULTIPLE");
        Toast.makeText(this, R.string.send_failed_cannot_open_file, Toast.LENGTH_SHORT).show();
        finish();
        return;
      }
      
      // More than 25 shared items shows the selection limit message and finishes the activity.
      if (multipleContent.size() > 25) {
        String message = getString(R.string.gallery_select_limit, 25);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();  
        finish();
      }
      
      for (Uri content : multipleContent) {
        UriObject data = new UriObject(content, null, null);
        m_backingList.add(data);
      }
        
      log("Uploading multiple files: count = " + multipleContent.size() + ";mimeType = " + mimeType);
    } else {
      // Any action other than the two send actions is rejected with an IllegalArgumentException.
      LOG.log(Level.SEVERE, TAG+"Invalid action {0}", action);
      throw new IllegalArgumentException("Invalid action " + action);
    }
  }

  private void onSelectFolder() {
    // The picker opens on the current selection, which may be the top-level folder derived from
    // the account.
    FolderPickerDialog folderPickerDialog = FolderPickerDialog.createInstance(m_destinationFolderSelector);
    folderPickerDialog.show(getSupportFragmentManager(), FolderPickerDialog.getDialogTag());
   }
  
  @Override
  public void onFolderSelected(FolderPickerDialog folderPickerDialog,
                               AbstractItemPickerDialog.FolderSelection selection, Serializable recentFolderSelection,
                               RequestContext requestContext) {
    super.onFolderSelected(folderPickerDialog, selection, recentFolderSelection, requestContext);
    // The base stores the new selection first, so the writable check sees the folder just picked.
    dialogLayout.setPositiveButtonEnabled(m_destinationFolderSelector.isSelectedFolderWritable());
  }
  
  
  @Override
  public void onClick(View view) {
    // Offline taps close the activity. Online taps upload only when at least one item is present,
    // and otherwise do nothing.
    if (view.getId() == R.id.oracle_button_ok_docs) {
      if (!ConnectivityUtils.isNetworkConnected(this)) {
        showOfflineMsgAndFinish();
      } else if (m_backingList.size() >= 1) {
        submit();
      }
      return;

    } else if (view.getId() == R.id.oracle_button_cancel_docs) {
      finish();
      return;
    }
    
    // Views other than the two dialog buttons are handled by the base class.
    super.onClick(view);
  }

  private void submit() {
    // Tags are read from the view before the submit bundle is built, so the bundle can include
    // them; the shared text is then added on top.
    m_sTags = tagsView.getTags();
    Bundle extras = this.createSubmitBundle();
    extras.putString(Intent.EXTRA_TEXT, m_fileContentText);
    UploadMultipleFilesTask task = new UploadMultipleFilesTask(this);
    // The activity finishes right after starting the task, without waiting for its result.
    task.execute(extras);
    finish();
  }
  
  /**
   * Every diagnostic call in this class goes through here, so their message strings are still
   * built but then discarded.
   */
  public static void log(String text) {
    // Logging is intentionally disabled
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.docs_file_upload_dialog;
  }
}

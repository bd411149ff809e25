package com.oracle.ccs.mobile.android.people;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.document.async.PictureRefreshTask;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.UploadUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserAddressInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserPhoneNumberInfo;
import welvatec.common.modules.user.infos.XUserProfileFieldsInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.http.XHTTPHeader;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XUpdater;

/**
 * Edit screen for one user's profile. It loads the profile, the user and the editable-field rules
 * in one batched call. On save it sends only the fields that differ from the loaded values, and it
 * uploads or deletes the picture separately.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

  protected AvatarImageDownloader m_imageDownloader = null;

  private Button m_changeImageButton = null;
  private Button m_clearImageButton = null;
  private Button m_addPhoneButton = null;
  private ImageView m_profileImage = null;
  private Uri m_imageUri = null;
  private Uri m_existingUri;
  private ProgressDialog m_progressDialog = null;
  private ProgressBar m_progressBar = null;
  private EditText m_profileNameEditText;
  private EditText m_profileEmailEditText;
  private EditText m_profileTitleEditText;
  private EditText m_profileDescriptionEditText;
  private EditText m_profileExpertiseEditText;
  private ViewGroup m_phoneTable;
  private EditText m_addressLine1EditText;
  private EditText m_addressLine2EditText;
  private EditText m_addressCityEditText;
  private EditText m_addressStateEditText;
  private EditText m_addressZipEditText;
  private EditText m_addressCountryEditText;
  private EditText m_profileExternalEditText;

  private long m_lProfileId;
  private XObjectID m_profileId;
  private XUserProfileInfo m_profile;
  private XUserInfo m_user;
  private String m_sProfileName;
  private XUserProfileFieldsInfo m_profileFieldsInfo;

  // The profile values as loaded from the server, used to detect what the user has changed
  private XUpdater m_existingValues;

  /**
   *  The class that handles all of the clicking, choosing and capturing of the photo
   *  that either goes on, or is on the user's profile.
   */
  CapturePhoto m_caputrePhoto;

  // indciates whether the user wishes to clear the avatar image 
  private boolean m_imageCleared = false;

  /**
   *  TRUE if the URL entered by the user for external resources is in a valid format, 
   *  FALSE otherwise
   *  
   *  @param  url The URL that the user wishes to save as an external URL
   */
  public boolean isValidUrl(String url) {
    try {
      new URL(url);
    }

    // Something was wrong with the URL 
    catch (MalformedURLException e) {
      return false;
    }

    // Everything all good!
    return true;
  }

  @Override
  public void onAsyncTaskResponse(int taskID, Bundle intentExtras) {
    switch (taskID) {
      // The save task succeeded, so the caller gets RESULT_OK.
      case R.id.osn_callback_id_asynctask_profile_edit:
        // All went well. Go back to the detail activity
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

        // Close the progress dialog shown while saving
        m_progressDialog.dismiss();
        // The dialog is dismissed before finish() so it is not left attached to a closing window.
        finish();
        break;

      default:
        super.onAsyncTaskResponse(taskID, intentExtras);
        break;

    }
  }

  @Override
  public void onAsyncTaskError(int taskID, ResultType resultType, Bundle extras, Exception ex, int errorResourceId) {
    super.onAsyncTaskError(taskID, resultType, extras, ex, errorResourceId);
    // A failed save shows the error and keeps the screen open, so the changes can be saved again.
    if (taskID == R.id.osn_callback_id_asynctask_profile_edit) {
      m_progressDialog.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.osn_button_change:
        m_caputrePhoto.chooseCameraOrGallery();
        break;

      case R.id.osn_button_clear:
        clearImage();
        break;

      case R.id.person_detail_image_delete:
        // This cast relies on profile_phone_table in the layout being a TableLayout.
        TableLayout phoneTable = (TableLayout) m_phoneTable;
        // Row positions shift as rows are removed, so look up the row holding this delete button
        for (int i = 0; i < phoneTable.getChildCount(); i++) {
          if (phoneTable.getChildAt(i).findViewById(R.id.person_detail_image_delete) == v) {
            phoneTable.removeViewAt(i);
            break;
          }
        }
        break;

      case R.id.person_detail_phone_add:
        TableLayout table = (TableLayout) m_phoneTable;
        // Position equals the child count, so the new row is appended at the end.
        int position = table.getChildCount();
        String sLabel = getString(R.string.profile_hint_new_phone_label);
        String sPhone = getString(R.string.profile_hint_new_phone_number);
        // Enabled is always true here because the add button is hidden when phone numbers may not
        // be edited.
        addTableRow("",// label 
            "", // phone number
            sLabel, // label hint
            sPhone, // number hint
            getString(R.string.profile_remove_phone_number_content_desc), // image content description
            position, table, true);
        break;

      default:
        s_logger.log(Level.WARNING, "Unknown view ID ''{0}'' received the click event in edit profile.", v.getId());
        break;
    }
  }

  /**
   * clears the user's profile picture 
   */
  private void clearImage() {
    m_caputrePhoto.clear();
    // Dropping the chosen URI stops the save task from uploading the picture that was just
    // cleared.
    m_imageUri = null;
    // This flag makes the save task call deleteProfilePicture.
    m_imageCleared = true;

    int resId = ImagePlaceholder.USER_PROFILE.getResourceId();
    m_profileImage.setImageResource(resId);

    // INVISIBLE, unlike GONE, keeps the button's space so the layout does not shift.
    m_clearImageButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Loads an error dialog with all of the options that you expect from people 
   * and then sets the focus to the view that needs to be fixed.
   *
   * @param stringId 
   *          string resource of the message to display in the dialog.
   * @param focusOnThis 
   *          The view that should get the focus
   * */
  private void displayValidationErrorDialog(int stringId, View focusOnThis) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.profile_details_error_dialog_title)
        .setMessage(stringId)
        .setPositiveButton(R.string.button_ok, null);

    builder.show();
    // show() does not block, so focus moves at once while the dialog is still open.
    focusOnThis.requestFocus();
  }

  /**
   * launchProfileSaveAsyncTask - This collects all of the fields that have
   * changed on the activity into an XUpdater, shows a progress dialog and
   * starts the task that sends the changes to the server.
   */
  private void launchProfileSaveAsyncTask() {

    // Hold on to all of the changes that the user has made to their profile via an XUpdater.
    // Only the fields whose values differ from the ones loaded from the server are put into it.
    XUpdater changes = new XUpdater();

    // Create the field map based on the values provided by the user 
    Map<String, String> map = createFieldMap();
    // Each field is compared with its loaded value. If nothing differs, the updater stays empty
    // and the save task skips updateProfile entirely.
    for (Map.Entry<String, String> field : map.entrySet()) {
      updateIfChanged(changes, field.getKey(), field.getValue());
    }

    // Phone numbers are only sent when the server allows editing them, or sent no field rules.
    if (m_profileFieldsInfo == null || m_profileFieldsInfo.AllowEditPhoneNumber) {
      // Blank phone numbers are skipped while the list is built
      List<XUserPhoneNumberInfo> phoneNumbers = createPhoneNumberList();
      havePhoneNumbersChanged(changes, phoneNumbers);
    }

    // Saving again while the dialog is up does not stack a second one. The dialog is indeterminate
    // and cannot be cancelled.
    if (m_progressDialog == null || !m_progressDialog.isShowing()) {
      m_progressDialog = ProgressDialog.show(EditProfileActivity.this, null,
          getString(R.string.profile_update), true, false);
    }

    // Execute the task
    UpdateProfileTask updateProfile = new UpdateProfileTask(EditProfileActivity.this);
    // The updater arrives in the task as params[0].
    updateProfile.execute(changes);
  }

  /**
   *  havePhoneNumbersChanged - returns true if any of the phone numbers have changed, or a phone number has been added, 
   *  otherwise false. 
   *  @param   changes        The persistent structure that monitors which properties have changed 
   *  @param   phoneNumbers   The phone numbers currently in the profile editor
   *  
   *  @return true if any of the phone numbers have changed, or one has been added, otherwise false
   */
  private boolean havePhoneNumbersChanged(XUpdater changes, List<XUserPhoneNumberInfo> phoneNumbers) {

    boolean bChanged = false;
    // This baseline list is the one storeInitialValues took from the loaded profile.
    List oldPhoneNumbers = m_existingValues.getList("PhoneNumbers");
    final int oldPhoneCount = oldPhoneNumbers.size();
    final int newPhoneCount = phoneNumbers.size();
    // A different count is enough to send the whole new list without comparing entries. Example: 1
    // old number and 2 filled rows sends both rows. An added row left blank is not counted,
    // because blank rows were already dropped.
    if (newPhoneCount != oldPhoneCount) {
      changes.put("PhoneNumbers", phoneNumbers);
      return true;
    }

    // The two lists are the same size, so lets see if any of the content has changed

    final int phoneCount = phoneNumbers.size();
    // Entries are compared by position, so reordering the same numbers also counts as a change.
    for (int i = 0; i < phoneCount; i++) {
      XUserPhoneNumberInfo oldPhone = (XUserPhoneNumberInfo) oldPhoneNumbers.get(i);
      XUserPhoneNumberInfo newPhone = phoneNumbers.get(i);

      // Either the label or the number of this entry may have changed
      if (!newPhone.Name.equals(oldPhone.Name)) {
        // The name has been changed
        bChanged = true;
        break; // of the loop 
      } else if (!newPhone.Number.equals(oldPhone.Number)
          && (oldPhone.Number == null || !newPhone.Number.equals(PhoneNumberUtils.formatNumber(oldPhone.Number)))) {
        // The phone number itself has been changed
        bChanged = true;
        break; // of the loop
      }
    }

    if (bChanged) {
      // If there is a new phone number in the list, lets make sure that it replaces the old phone number list 
      changes.put("PhoneNumbers", phoneNumbers);
    }
    return bChanged;

  }

  /**
   * Look for every phone number that has been set and add it to a new list.
   * @return the list of phone numbers.
   */
  private List<XUserPhoneNumberInfo> createPhoneNumberList() {
    ViewGroup table = m_phoneTable;
    int iPhoneCount = table.getChildCount();
    // The list is sized for every row, but it can come out shorter because blank rows are skipped.
    List<XUserPhoneNumberInfo> listPhones = new ArrayList<XUserPhoneNumberInfo>(iPhoneCount);
    for (int i = 0; i < iPhoneCount; i++) {
      View row = table.getChildAt(i);
      EditText etLabel = (EditText) row.findViewById(R.id.person_detail_row_label);

      EditText etValue = (EditText) row.findViewById(R.id.person_detail_row_value);

      String sPhoneNumber = etValue.getText().toString();
      // Only send the phone number back if it has been set
      if (!StringUtil.isBlank(sPhoneNumber)) {
        XUserPhoneNumberInfo phoneNumber = new XUserPhoneNumberInfo();
        phoneNumber.Name = etLabel.getText().toString();
        phoneNumber.Number = sPhoneNumber;
        listPhones.add(phoneNumber);
      }
    }

    return listPhones;
  }

  /**
   * creates the field map. This maps every editable profile field name to the value
   * currently entered by the user.
   * @return the field map.
   */
  private Map<String, String> createFieldMap() {
    // These keys must match the keys storeInitialValues puts in m_existingValues. A key missing
    // there reads as null and is compared as "". Disabled fields are included too, but they are
    // only sent if their text differs.
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("FullName", m_profileNameEditText.getText().toString());
    fields.put("Title", m_profileTitleEditText.getText().toString());
    fields.put("Link", m_profileExternalEditText.getText().toString());
    fields.put("Expertise", m_profileExpertiseEditText.getText().toString());
    fields.put("EMailAddress", m_profileEmailEditText.getText().toString());
    fields.put("AddressLine1", m_addressLine1EditText.getText().toString());
    fields.put("AddressLine2", m_addressLine2EditText.getText().toString());
    fields.put("AddressCity", m_addressCityEditText.getText().toString());
    fields.put("AddressState", m_addressStateEditText.getText().toString());
    fields.put("AddressCountry", m_addressCountryEditText.getText().toString());
    fields.put("AddressZipCode", m_addressZipEditText.getText().toString());
    fields.put("Biography", m_profileDescriptionEditText.getText().toString());

    return fields;

  }

  /**
   * updates changes if the value has changed
   * @param changes Holds the changes that need to be written up to the server 
   * @param fieldName The name of the field that we would like to change
   * @param newValue  What the new value of the field will be 
   * @return true if these replaced the existing values 
   */
  private boolean updateIfChanged(XUpdater changes, String fieldName, String newValue) {
    boolean bChanged;
    String oldValue = m_existingValues.getString(fieldName);

    // A null loaded value counts as "". Example: Title null on the server and an empty box gives
    // "" equals "", so Title is not sent.
    bChanged = ((oldValue == null ? "" : oldValue).equals(newValue) ? false : true);
    if (bChanged) {
      changes.put(fieldName, newValue);
    }
    return bChanged;
  }

  /**
   * Supplied with a list of phone numbers, this will cycle through them and add each of them
   * to the list of phone number rows. This will cycle through and add each number as required.
   * @param phones The phone numbers we would like to display in the list of phone numbers.
   */
  private void listPhoneNumbers(List<XUserPhoneNumberInfo> phones) {
    String sPhoneNumber;

    // Without field rules, the rows stay editable.
    boolean bEnabled = m_profileFieldsInfo == null || m_profileFieldsInfo.AllowEditPhoneNumber;

    for (XUserPhoneNumberInfo phoneNumber : phones) {
      // Entries with a null number get no row. Numbers are shown formatted.
      if (phoneNumber.Number != null) {
        sPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber.Number);
        addPhoneNumberRow(m_phoneTable, phoneNumber.Name, sPhoneNumber, bEnabled);
      }
    }
  }

  private void populateFields() {
    // The name box is filled separately, from m_sProfileName in onPostExecute.
    m_profileEmailEditText.setText(m_profile.EMailAddress);
    m_profileTitleEditText.setText(m_profile.Title);
    m_profileDescriptionEditText.setText(m_profile.Biography);
    m_profileExpertiseEditText.setText(m_profile.Expertise);
    m_profileExternalEditText.setText(m_profile.Link);

    XUserAddressInfo address = m_profile.Address;
    // With no address, the boxes stay empty, matching the "" stored as the baseline for each
    // address field.
    if (address != null) {
      m_addressLine1EditText.setText(address.Line1);
      m_addressLine2EditText.setText(address.Line2);
      m_addressCityEditText.setText(address.City);
      m_addressStateEditText.setText(address.State);
      m_addressZipEditText.setText(address.ZipCode);
      m_addressCountryEditText.setText(address.Country);
    }

  }

  /**
   * Make sure all of the fields that the user has provided are valid
   * @return TRUE if all valid, FALSE otherwise (and an error dialog is displayed)
   */
  private boolean validateFields() {

    EditText editTextEMailAddress = m_profileEmailEditText;
    String sEmail = editTextEMailAddress.getText().toString();

    // Check that the e-mail address entered is a valid e-mail address format
    if (!StringUtil.isBlank(sEmail) && !StringUtil.isValidEmail(sEmail)) {
      displayValidationErrorDialog(R.string.profile_email_invalid, editTextEMailAddress);
      return false;
    }

    // Get the title and check for max length
    EditText editTextTitle = m_profileTitleEditText;
    String title = editTextTitle.getText().toString();

    // Example: a 256-character title passes and 257 characters are rejected.
    final int MAX_TITLE_LENGTH = 256;
    if (!StringUtil.isBlank(title) && title.length() > MAX_TITLE_LENGTH) {
      displayValidationErrorDialog(R.string.profile_title_max_length_exceeded, editTextTitle);
      return false;
    }

    // Make sure all of the phone numbers are ok
    ViewGroup table = m_phoneTable;
    int iPhoneCount = table.getChildCount();
    for (int i = 0; i < iPhoneCount; i++) {
      View row = table.getChildAt(i);
      EditText etLabel = (EditText) row.findViewById(R.id.person_detail_row_label);
      EditText etValue = (EditText) row.findViewById(R.id.person_detail_row_value);

      String sLabel = etLabel.getText().toString();
      String sPhoneNumber = etValue.getText().toString();
      // A label is required only when the row has a number. A row with just a label passes and is
      // dropped later when the list is built.
      if (!StringUtil.isBlank(sPhoneNumber)) {
        if (StringUtil.isBlank(sLabel)) {
          displayValidationErrorDialog(R.string.profile_phone_label_empty, etLabel);
          return false;
        }
      }
    }

    // check external resource, something has been entered in the box that we need to check
    EditText editTextExternalResource = m_profileExternalEditText;
    String sExternalResource = editTextExternalResource.getText().toString();

    // A blank link is allowed. Otherwise it must parse as a URL with a protocol.
    if (!StringUtil.isBlank(sExternalResource)) {
      if (!isValidUrl(sExternalResource)) {
        displayValidationErrorDialog(R.string.profile_external_invalid, editTextExternalResource);
        return false;
      }
    }

    return true;
  }

  @Override
  protected void initializeIntentExtras(Bundle intentExtras) {
    super.initializeIntentExtras(intentExtras);
    // A missing extra gives id 0.
    m_lProfileId = intentExtras.getLong("osn.intent.person.id", 0L);
    m_profileId = XObjectID.valueOf(m_lProfileId);
  }

  @Override
  protected void initializeViews() {
    m_changeImageButton = findViewById(R.id.osn_button_change);
    m_clearImageButton = findViewById(R.id.osn_button_clear);
    m_addPhoneButton = findViewById(R.id.person_detail_phone_add);
    m_changeImageButton.setOnClickListener(this);
    m_addPhoneButton.setOnClickListener(this);
    m_clearImageButton.setOnClickListener(this);

    m_profileImage = findViewById(R.id.osn_image_profile);
    m_profileNameEditText = findViewById(R.id.profile_name_edittext);
    m_profileEmailEditText = findViewById(R.id.profile_email_edittext);
    m_profileDescriptionEditText = findViewById(R.id.profile_description_edittext);
    m_phoneTable = findViewById(R.id.profile_phone_table);
    m_addressLine1EditText = findViewById(R.id.profile_address_line1_edittext);
    m_addressLine2EditText = findViewById(R.id.profile_address_line2_edittext);
    m_addressCityEditText = findViewById(R.id.profile_address_city_edittext);
    m_addressStateEditText = findViewById(R.id.profile_address_state_edittext);
    m_addressZipEditText = findViewById(R.id.profile_address_zip_edittext);
    m_addressCountryEditText = findViewById(R.id.profile_address_country_edittext);
    m_profileTitleEditText = findViewById(R.id.profile_title_edittext);
    m_profileExpertiseEditText = findViewById(R.id.profile_expertise_edittext);
    m_profileExternalEditText = findViewById(R.id.profile_external_edittext);

    // The bar stays visible until PersonDetailsTask finishes and hides it.
    m_progressBar = (ProgressBar) findViewById(R.id.osn_progressbar);
    m_progressBar.setIndeterminate(true);
    m_progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected int getActionBarTitleResourceId() {
    return R.string.titlebar_profile_edit;
  }

  @Override
  protected boolean isNavigationMenuSupported() {
    return false;
  }

  @Override
  protected boolean isDarkGrayDialogActivity() {
    return true;
  }

  @Override
  protected void addActionBarActions(Menu menu) {
    addAction(menu, ActionButton.PROFILE_EDIT_SAVE, 2);
  }

  @Override
  protected boolean isEditor() {
    return true;
  }

  @Override
  protected boolean isActionVisible(ActionButton action) {
    switch (action) {
      case PROFILE_EDIT_SAVE: {
        return true;
      }
    }
    return super.isActionVisible(action);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
    switch (action) {
      case PROFILE_EDIT_SAVE:
        // Without a loaded profile nothing is saved. On a validation failure the error dialog is
        // already showing. Either way the item falls through to the base handling.
        if (m_existingValues != null && validateFields()) {
          launchProfileSaveAsyncTask();
          return true;
        }
        break;
    }

    return super.onOptionsItemSelected(item, action);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // User has cancelled out of the choosing or capturing photo
    if (resultCode == Activity.RESULT_CANCELED) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }

    switch (requestCode) {
      // SELECT IMAGE
      case 951:
        // Without result data, any previously chosen URI is kept.
        if (null != data && null != data.getData()) {
          m_imageUri = data.getData();
        }

        if (m_imageUri != null) {
          // Set the scaled preview in the image view if it has been selected
          PictureRefreshTask pictureRefreshTask = new PictureRefreshTask(this,
              R.id.osn_id_intent_code_select_image_upload, null, m_profileImage);
          pictureRefreshTask.execute(new Uri[] { m_imageUri });

          // Enable the "Clear" button because the user would have specified an image
          m_clearImageButton.setVisibility(View.VISIBLE);
          // Picking a picture after Clear cancels the pending delete.
          m_imageCleared = false;
        }
        break;

      // CAMERA PHOTO
      case 954:
        PictureRefreshTask pictureTask = new PictureRefreshTask(this, R.id.osn_id_intent_code_take_picture_upload, null,
            m_profileImage);
        // The camera result is read from the capture helper's URI, not from the intent data.
        pictureTask.execute(new Uri[] { m_caputrePhoto.getUri() });

        // Enable the "Clear" button because the user would have specified an image
        m_clearImageButton.setVisibility(View.VISIBLE);
        // Taking a photo after Clear cancels the pending delete.
        m_imageCleared = false;
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    m_caputrePhoto = new CapturePhoto(this);
    m_imageDownloader = UserProfileImageDownloader.instanceOf(ImagePlaceholder.USER_PROFILE);
    PersonDetailsTask personDetailsTask = new PersonDetailsTask();
    // The task reads m_profileId, so it has to be set by this point.
    personDetailsTask.execute(m_profileId);
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.edit_profile;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Prevent the keyboard from popping up
    hideSoftKeyboard(m_profileNameEditText);
  }

  private int addPhoneNumberRow(ViewGroup table, String sLabel, String sPhoneNumber, boolean bEnabled) {
    // Rows are appended at the end. Empty hints leave the layout's own hints in place.
    int position = table.getChildCount();
    return addTableRow(sLabel, sPhoneNumber, "", "",
        getString(R.string.profile_remove_phone_number_content_desc), position, table, bEnabled);
  }

  /**
   * Adds a divider to the provided table
   * @param table the table holding the person details
   */
  void addDivider(ViewGroup table) {
    LayoutInflater inflater = getLayoutInflater();
    inflater.inflate(R.layout.edit_profile_divider, table, true);
  }

  /**
   * Adds a row to the table with the provided strings as the labels and values and 
   * positions it at the given position
   * @param sLabel the label for the new table row
   * @param sValue the value for the new table row
   * @param sLabelHint the hint label for the new table row
   * @param sValueHint the hint for the value for the new table row
   * @param sDeleteButtonTag the content description for the delete image button
   * @param position the position to add the row at 
   * @param parentTable the internal table holding the person details
   * @param bEnabled the flag indicating whether edit features should be enabled for the new table row
   * @return the id of the row
   */
  int addTableRow(String sLabel, String sValue, String sLabelHint, String sValueHint, String sDeleteButtonTag,
      final int position, ViewGroup parentTable, boolean bEnabled) {
    View row = getActionRow(parentTable);
    EditText tvLabel = (EditText) row.findViewById(R.id.person_detail_row_label);
    if (!sLabelHint.isEmpty()) {
      tvLabel.setHint(sLabelHint);
    }
    EditText tvValue = (EditText) row.findViewById(R.id.person_detail_row_value);
    if (!sValueHint.isEmpty()) {
      tvValue.setHint(sValueHint);
    }

    // Only the value box and the delete button follow bEnabled. The label box stays editable.
    tvValue.setEnabled(bEnabled);

    tvLabel.setText(sLabel);
    tvValue.setText(sValue);

    View ivDelete = row.findViewById(R.id.person_detail_image_delete);
    // The delete handler finds the row by its button rather than by this tag, because positions
    // shift as rows are removed.
    ivDelete.setTag(R.id.person_detail_row_position, position);
    ivDelete.setOnClickListener(this);
    ivDelete.setEnabled(bEnabled);

    // A blank description leaves the layout's own content description in place.
    if (StringUtils.stripToNull(sDeleteButtonTag) != null) {
      ivDelete.setContentDescription(sDeleteButtonTag);
    }

    parentTable.addView(row, position);
    return row.getId();
  }

  /**
   * @param parentTable the parent table to hold the row
   * @return a new, not yet attached, editable row with a label, a value and a delete button.
   */
  View getActionRow(ViewGroup parentTable) {
    LayoutInflater inflater = getLayoutInflater();
    // Not attached here, so the caller decides the position. The parent is still passed so the row
    // gets the parent's layout params.
    return inflater.inflate(R.layout.edit_profile_row, parentTable, false);
  }

  /**
   * Pass on the information about the permissions request to the takePhoto class to handle
   * correctly
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    // Permission results are only needed by the capture helper, which may have requested them.
    m_caputrePhoto.handlePermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Task to retrieve a previous user profile.
   *
   */
  private class PersonDetailsTask extends PooledAsyncTask<XObjectID, Void, XUserProfileInfo> {

    private final static int BATCHED_REQUEST_SIZE = 4;
    
    private final List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);
    private final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);

    @Override
    protected XUserProfileInfo doInBackground(XObjectID... params) {

      // Only the first id is used.
      XObjectID id = params[0];
      try {
        XAPI api = Welvatec.getAPI();
        int size, x;

        XAPIPackage profilePackage = new XAPIPackage();
        profilePackage.stuff(XUserModule.Server.class).getProfile(id);
        m_batchedRequests.add(profilePackage);
        m_requestTypes.add(BatchedRequestType.USER_PROFILE);

        XAPIPackage userPackage = new XAPIPackage();
        userPackage.stuff(XUserModule.Server.class).getUser(id);
        m_batchedRequests.add(userPackage);
        m_requestTypes.add(BatchedRequestType.USER);

        // Query profile field information to see which fields are editable
        XAPIPackage profieFieldsInfoPackage = new XAPIPackage();
        profieFieldsInfoPackage.stuff(XUserModule.Server.class).getProfileFieldsInfo(id);
        m_batchedRequests.add(profieFieldsInfoPackage);
        m_requestTypes.add(BatchedRequestType.USER_PROFILE_FIELDS_INFO);

        // get responses from the server 
        Object[] responses = api.call(m_batchedRequests);
        
        size = responses.length;
        for (x = 0; x < size; x++) {
          final BatchedRequestType requestType = m_requestTypes.get(x);
          Object response = responses[x];
          // A failed request is reported and its field stays unset, while the other responses are
          // still read.
          if (response instanceof XExceptionInfo) {
            raiseBatchedError((XExceptionInfo) response, requestType);
            continue;
          }
          switch (requestType) {
            case USER_PROFILE: {
              m_profile = (XUserProfileInfo) responses[x];
              break;
            }
            case USER: {
              m_user = (XUserInfo) responses[x];
              m_sProfileName = m_user.DisplayName;
              break;
            }
            case USER_PROFILE_FIELDS_INFO: {
              m_profileFieldsInfo = (XUserProfileFieldsInfo) responses[x];
              break;
            }
            default: {
              s_logger.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to edit the user's profile.", requestType);
              break;
            }
          }
        }
      } catch (Exception e) {
        s_logger.log(Level.SEVERE, e.getMessage(), e);
      }

      return m_profile;
    }

    private void disableProfileFields() {
      // Existing rows are disabled separately, by listPhoneNumbers reading the same flag.
      if (!m_profileFieldsInfo.AllowEditPhoneNumber) {
        m_addPhoneButton.setVisibility(View.GONE);
      }

      if (!m_profileFieldsInfo.AllowEditMail) {
        m_profileEmailEditText.setEnabled(false);
      }

      if (!m_profileFieldsInfo.AllowEditAddress) {
        m_addressLine1EditText.setEnabled(false);
        m_addressLine2EditText.setEnabled(false);
        m_addressCityEditText.setEnabled(false);
        m_addressStateEditText.setEnabled(false);
        m_addressZipEditText.setEnabled(false);
        m_addressCountryEditText.setEnabled(false);
      }

      if (!m_profileFieldsInfo.AllowEditFullName) {
        m_profileNameEditText.setEnabled(false);
      }

      if (!m_profileFieldsInfo.AllowEditTitle) {
        m_profileTitleEditText.setEnabled(false);
      }
    }

    /**
     * Store the Initial values so that when we come to saving the new values, we can see if they have
     * been changed.
     */
    private void storeInitialValues() {
      // The baseline is taken from the loaded profile, not from the boxes. Its keys must match
      // createFieldMap. An absent address stores "" for every address field.
      m_existingValues = new XUpdater();
      m_existingValues.put("FullName", m_profile.FullName);
      m_existingValues.put("Title", m_profile.Title);
      m_existingValues.put("Organization", m_profile.Organization);
      m_existingValues.put("Link", m_profile.Link);
      m_existingValues.put("Expertise", m_profile.Expertise);

      m_existingValues.put("EMailAddress", m_profile.EMailAddress);
      m_existingValues.put("Biography", m_profile.Biography);

      m_existingValues.put("PhoneNumbers", m_profile.PhoneNumbers);

      XUserAddressInfo address = m_profile.Address;
      m_existingValues.put("AddressLine1", address == null ? "" : address.Line1);
      m_existingValues.put("AddressLine2", address == null ? "" : address.Line2);
      m_existingValues.put("AddressCity", address == null ? "" : address.City);
      m_existingValues.put("AddressState", address == null ? "" : address.State);
      m_existingValues.put("AddressCountry", address == null ? "" : address.Country);
      m_existingValues.put("AddressZipCode", address == null ? "" : address.ZipCode);
    }

    @Override
    protected void onPostExecute(XUserProfileInfo profile) {

      // The bar is hidden even when loading failed.
      m_progressBar.setVisibility(View.GONE);

      if (profile == null) {
        // With no profile the form stays empty.
        return;
      }
      if (m_profileFieldsInfo != null) {
        disableProfileFields();
      }

      if (m_user != null) {
        final ImageKey key = AvatarImageFacade.getImageKey(m_user.ID, m_profile);
        m_imageDownloader.download(key, m_profileImage);
      }

      // Show the clear button so that even the placeholder image can be cleared
      m_clearImageButton.setVisibility(View.VISIBLE);

      // A null picture id is treated as 0, meaning no picture.
      long pictureId = profile.ProfilePictureID == null ? 0L : profile.ProfilePictureID.toLong();
      if (pictureId != 0L) {
        m_caputrePhoto.setImageFile(ApplicationFileSystem.getAvatarImageFile(pictureId));

        // Remember the URI of the existing profile picture so that an unchanged picture is not uploaded again
        if (m_caputrePhoto.hasImage()) {
          m_existingUri = m_caputrePhoto.getUri();
        }
      }
      // FullName wins over the user's display name when it is not blank. If it is blank, the box
      // shows the display name while the baseline keeps the blank FullName, so a later save sends
      // that display name as FullName.
      if (!StringUtil.isBlank(profile.FullName)) {
        m_sProfileName = profile.FullName;
      }      

      List<XUserPhoneNumberInfo> phoneNumbers = profile.PhoneNumbers;
      listPhoneNumbers(phoneNumbers);

      m_profileNameEditText.setText(m_sProfileName);
      populateFields();

      // Store the current values
      storeInitialValues();
    }

  }

  /**
   * Perform an asynchronous request to the server to update the user's profile
   *
   */
  private class UpdateProfileTask extends AsyncCallbackTask<XUpdater, Void, XUserProfileInfo> {

    private Uri m_uri;

    public UpdateProfileTask(IAsyncTaskCallback factory) {
      // This id routes completion to the matching case in onAsyncTaskResponse.
      super(factory, R.id.osn_callback_id_asynctask_profile_edit);
    }

    /**
     * Clears the image from the server by contacting the server via an api call
     */
    private void clearImage(XAPI api) {
      api.call(XUserModule.Server.class).deleteProfilePicture();
    }

    /**
     * Upload the image to the services in order to save the new or modified image so that 
     * it is associated with the user.
     * Display an error message if the upload fails
     * 
     */
    private void uploadImage(XAPI api) {
      try {
        // Create a form field to provide chunked response from server that should includ HTTP status of upload
        Map<String, String> formFields = new HashMap<String, String>();
        // This form field asks the server to report the upload status in the response body.
        formFields.put("ReturnStatusInBody", "json");

        // The content type is taken from the kind of URI being uploaded.
        RequestBody fileUploadBody = UploadUtil.buildRequestBody(formFields,
            UriType.getUriType(m_uri).getDisplayName(), m_uri);

        String serverURL = UploadUtil.getUploadServletPath("UserPictureUploadApi", -1L);

        List<XHTTPHeader> headers = Welvatec.getAPI().getHeaders();
        headers.add(new XHTTPHeader("Transfer-Encoding", "chunked"));
        Request request = api.getSession().getRequest(serverURL, fileUploadBody, headers);
        Call call = api.getSession().getOkHttpClient().newCall(request);
        
        Response response = call.execute();
        int responseCode = response.code();
        response.close();
        // Any status other than 200 shows a toast, and the field update still goes ahead.
        if (responseCode != HttpURLConnection.HTTP_OK) {
          toastError();
        }
      } catch (Exception ex) {
        s_logger.log(Level.WARNING, ex.getMessage(), ex);
        toastError();
      }
    }

    private void toastError(){
      // This method is called from the background thread, so the toast is posted to the UI thread.
      runOnUiThread(new Runnable() {
          public void run() {
            Toast.makeText(EditProfileActivity.this, R.string.profile_update_picture_error, Toast.LENGTH_LONG).show();;
          }
      });
    }

    @Override
    protected XUserProfileInfo doInBackground(XUpdater... params) {
      XUserProfileInfo result = null;
      // A picture picked from the gallery or camera result takes precedence over the one the
      // capture helper holds.
      if (m_imageUri != null) {
        m_uri = m_imageUri;
      }
      if (m_imageUri == null && m_caputrePhoto.hasImage()) {
        m_uri = m_caputrePhoto.getUri();
      }

      // Upload only when there is a URI and it is not the existing picture's URI. An unchanged
      // picture has m_uri equal to m_existingUri, so it is not sent again.
      boolean uploadImage = (m_uri != null && (m_existingUri == null || !m_existingUri.equals(m_uri)));

      try {
        // The changed fields are held in an XUpdater, which maps field names to their new values
        XUpdater fieldMap = params[0];
        XAPI api = Welvatec.getAPI();

        // The upload runs before any delete. After Clear, m_imageUri is null, so usually only the
        // delete runs.
        if (uploadImage) {
          uploadImage(api);
        }

        if (m_imageCleared) {
          clearImage(api);
        }

        // There are, possibly no changes to go through here. If there are no changes then we do not 
        // even ask the server, we just go through and act like we have.
        if (!fieldMap.isEmpty()) {
          XUserModule.Server server = api.call(XUserModule.Server.class);
          result = server.updateMyProfile(fieldMap);
        }
      } catch (Exception e) {
        s_logger.log(Level.SEVERE, "Unable to update profile", e);
        // Reported through onAsyncTaskError, so the screen stays open with the changes.
        onExecuteFail(e, 0);
      }
      // This is null when there were no field changes or the call failed.
      return result;
    }
  }

}

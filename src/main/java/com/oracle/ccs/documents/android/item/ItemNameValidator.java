package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidNameException.InvalidNameCauseEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Validates item names via the Sync client validation rules while the user is
 * typing. If validation rules are broken, then error info appears as an error.
 * If accessibility is enabled, then a toast is displayed with a human friendly
 * error message instead of the default more-technical error.
 */
public final class ItemNameValidator implements TextWatcher {
  private final TextView nameField;

  private final boolean isFolder;

  /**
   * This is captured once at attach time. Turning accessibility on or off later does not change
   * this validator.
   */
  private final boolean accessible;

  /**
   * Attaches the validator to the name field. DO NOT attach the returned
   * ItemNameValidator a second time
   *
   * @param nameField The view to attach to.
   * @param isFolder  Whether the name is for a folder.
   * @return the attached validator
   */
  public static ItemNameValidator attach(TextView nameField, boolean isFolder) {

    AccessibilityManager manager = (AccessibilityManager) nameField.getContext()
        .getSystemService(Context.ACCESSIBILITY_SERVICE);
    boolean accessibilityEnabled = manager.isEnabled();

    ItemNameValidator validator = new ItemNameValidator(nameField, isFolder,
        accessibilityEnabled);
    // In accessible mode no watcher is attached, so validation runs only through explicit
    // validate() calls, and a toast never fires on every keystroke.
    if (!accessibilityEnabled) {
      // If accessibility isn't enabled then attach to the field
      nameField.addTextChangedListener(validator);
    }
    return validator;
  }

  private ItemNameValidator(TextView nameField, boolean isFolder, boolean accessible) {
    this.nameField = nameField;
    this.isFolder = isFolder;
    this.accessible = accessible;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // While typing, empty names and internal words are not reported, so clearing the field
    // mid-edit shows no error.
    validate(false);
  }

  /**
   * Runs a manual validation check and presents an error if the text is now
   * invalid. If accessibility is enabled, then a toast is shown rather than an
   * error tooltip
   *
   * @param checkForEmptyName Whether empty names and internal words are reported as errors.
   * @return Whether validation succeeded, in other words there's no error.
   */
  public boolean validate(boolean checkForEmptyName) {
    final int error = validateName(nameField.getText().toString(),
        checkForEmptyName, isFolder);

    // validateName returns a string resource id or -1, and resource ids are never negative.
    boolean hasError = (error >= 0);

    if (!accessible) {
      // Accessibility is NOT enabled, so show inline errors.
      String message = null;
      if (hasError) {
        message = nameField.getResources().getString(error);
      }
      // Passing null clears any error left from an earlier invalid state.
      nameField.setError(message);
    } else if (hasError) {
      // Accessibility is enabled, so show a toast message instead.
      int mappedError;
      // Only the invalid-characters error has a separate screen-reader wording. Every other error
      // is shown as it is.
      if (error == R.string.invalid_name_error_invalid_chars) {
        // Show a more friendly message.
        mappedError = R.string.screen_reader_invalid_name_error_invalid_chars;
      } else {
        mappedError = error;
      }

      Toast.makeText(nameField.getContext(), mappedError, Toast.LENGTH_SHORT).show();
    }

    return !hasError;
  }

  /**
   * Validates a name via the sync client rules. Returns a localized string id to
   * be used for display.
   *
   * @param name       The name to check.
   * @param checkEmpty Whether empty names and internal words are reported as errors.
   * @param isFolder   The name is for a folder
   * @return the id of a string containing an error message or -1 if there's no
   * error.
   */
  public static int validateName(String name, boolean checkEmpty,
                                 boolean isFolder) {
    // We manually strip to ensure name is correct
    name = StringUtils.strip(name);

    // The name is validated after stripping, so " report " is checked as "report".
    try {
      // Trust the sync client to tell use if the name is kosher.
      SyncClientUtils.validateItemName(name,isFolder);
    } catch (InvalidNameException ex) {
      InvalidNameCauseEnum cause = ex.getInvalidNameIssue();
      if (cause == InvalidNameCauseEnum.INVALID_NAME_TOO_LONG) {
        return R.string.invalid_name_error_too_long;
      } else if (cause == InvalidNameCauseEnum.INVALID_NAME_INVALID_CHARS) {
        return R.string.invalid_name_error_invalid_chars;
      } else if (cause == InvalidNameCauseEnum.INVALID_NAME_START_WITH_SPACE) {
        return R.string.invalid_name_error_start_space;
      } else if (cause == InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD && checkEmpty) {
        return R.string.invalid_name_error_internal_word;
      } else if (cause == (InvalidNameCauseEnum.INVALID_NAME_EMPTY) && checkEmpty) {
        // The blank-name message depends on whether a folder is being created or a file renamed.
        int errorId =
            isFolder ? R.string.create_new_folder_blank_error : R.string.file_rename_blank_error;
        return errorId;
      }
    }
    return -1;
  }
}

package com.oracle.ccs.documents.android.application;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.ccs.documents.android.session.PasscodeKeyboard;
import com.oracle.ccs.documents.android.session.SecurityManager;
import com.oracle.ccs.documents.android.util.Crypto;
import com.oracle.ccs.documents.android.util.Crypto.CredentialsHolder;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.webcenter.cloud.documents.android.R;

/** Sets/changes/disables passcode. Passcode has length {@link #PASSCODE_LENGTH}. */
public final class ChangePasscodeActivity extends BaseActivity {
   // Constants

   // Passcode length
   public static final int PASSCODE_LENGTH = 4;

   // Mode of editor
   public enum Mode {
      /**
       * Parsed by name from the intent extra in initializeIntentExtras, so renaming a constant
       * breaks any caller that passes its string.
       */
      CHANGE_PASSCODE, SET_PASSCODE, DISABLE_PASSCODE
   }

   // Watches an edit text for PASSCODE_LENGTH chars, validates it and moves to the next step; also sets IME actionId
   private final class PasscodeWatcher implements TextWatcher {


      // Registers itself on the edit text and adds the IME action
      private PasscodeWatcher(EditText editText, int actionId) {
         // The watcher registers itself, so callers only construct it and keep no reference. The
         // action flag is ORed into the existing IME options rather than replacing them.
         this.editText = editText;
         this.actionId = actionId;
         editText.addTextChangedListener(this);
         editText.setImeOptions(editText.getImeOptions() | actionId);
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      /**
       * Acts only when the text reaches exactly PASSCODE_LENGTH characters: the fourth digit of
       * 1234 triggers validation, while the clearing done by resetWithMessage gives length 0 and
       * returns early. A shown error hides again when the first digit of a retry arrives. doOk
       * runs in disable mode right after the current passcode validates, and otherwise only after
       * the confirmation field validates.
       */
      @Override
      public void afterTextChanged(Editable s) {
         // Clear error
         if (((s != null) && (s.length() == 1)))
            errorMessageTextView.setVisibility(View.INVISIBLE);

         // Exit
         if ((s == null) || (s.length() != PASSCODE_LENGTH))
            return;

         // If correct passcode, move to next passcode edit text
         if (validateFields(editText)) {
            // This block runs only on success, so a rejected entry leaves the keyboard on the
            // same, now cleared, field.
            if (editText.getId() == R.id.edit_passcode_existing) {
               m_passcodeKeyboard.setEditText(newEdit);
            } else if (editText.getId() == R.id.edit_passcode_new) {
               m_passcodeKeyboard.setEditText(confirmEdit);
            }

            // SET_PASSCODE never shows the existing-passcode field, so only the new-to-confirm
            // step applies there. DISABLE_PASSCODE changes no visibility because doOk closes the
            // screen next.
            switch (mode) {
               case SET_PASSCODE:
                  if (editText.getId() == R.id.edit_passcode_new) {
                     confirmEdit.setVisibility(View.VISIBLE);
                     confirmLabel.setVisibility(View.VISIBLE);
                     doAccessibilityAnnouncement(confirmLabel.getText().toString());
                     newLabel.setVisibility(View.GONE);
                     newEdit.setVisibility(View.GONE);
                  }
                  break;

               case CHANGE_PASSCODE:
                  if (editText.getId() == R.id.edit_passcode_existing) {
                     promptEdit.setVisibility(View.GONE);
                     promptLabel.setVisibility(View.GONE);
                     newLabel.setVisibility(View.VISIBLE);
                     newEdit.setVisibility(View.VISIBLE);
                     // Announced after the field becomes visible so the spoken label matches the
                     // step now shown.
                     doAccessibilityAnnouncement(newLabel.getText().toString());
                  } else if (editText.getId() == R.id.edit_passcode_new) {
                     newLabel.setVisibility(View.GONE);
                     newEdit.setVisibility(View.GONE);
                     confirmEdit.setVisibility(View.VISIBLE);
                     confirmLabel.setVisibility(View.VISIBLE);
                     doAccessibilityAnnouncement(confirmLabel.getText().toString());
                  }
                   break;

               default:
                  break;
            }

            // Do OK if valid
            if ((mode == Mode.DISABLE_PASSCODE) || (editText.getId() == R.id.edit_passcode_confirm))
               doOk();
         }
      }

      // Fields
      private final EditText editText;
      private final int actionId;
   }

   /** {@inheritDoc} */
   @Override
   protected int getLayoutResourceId() {
      return R.layout.change_passcode_screen;
   }

   /** {@inheritDoc} */
   @Override
   protected int getActionBarTitleResourceId() {
      int resId;

      switch (mode) {
         case SET_PASSCODE:
            resId = R.string.enter_passcode;
            break;

         case CHANGE_PASSCODE:
            resId = R.string.settings_passcode_subtitle_change;
            break;

         case DISABLE_PASSCODE:
            resId = R.string.settings_passcode_subtitle_toggle_disable;
            break;

         default:
            resId = R.string.enter_passcode;
      }

      return resId;
   }


   @Override
   protected boolean isEditor() {
      return true;
   }


   @Override
   protected boolean isDarkGrayDialogActivity() {
      return true;
   }


   @Override
   protected boolean isNavigationMenuSupported() {
      return false;
   }

   /** {@inheritDoc} */
   @Override
   protected void initializeViews() {
      errorMessageTextView = ((TextView) findViewById(R.id.dialog_message));
      promptLabel = ((TextView) findViewById(R.id.edit_passcode_existing_label));
      newLabel = ((TextView) findViewById(R.id.edit_passcode_new_label));
      confirmLabel = ((TextView) findViewById(R.id.edit_passcode_confirm_label));

      promptEdit = ((EditText) findViewById(R.id.edit_passcode_existing));
      newEdit = ((EditText) findViewById(R.id.edit_passcode_new));
      confirmEdit = ((EditText) findViewById(R.id.edit_passcode_confirm));

      m_passcodeKeyboard = new PasscodeKeyboard(findViewById(R.id.passcode_tablelayout));

      switch (mode) {
         // No watcher is attached to promptEdit in this mode, so validateFields never receives it
         // here.
         case SET_PASSCODE:
            m_passcodeKeyboard.setEditText(newEdit);
            promptLabel.setVisibility(View.GONE);
            promptEdit.setVisibility(View.GONE);
            confirmLabel.setVisibility(View.GONE);
            confirmEdit.setVisibility(View.GONE);
            break;

         case CHANGE_PASSCODE:
            m_passcodeKeyboard.setEditText(promptEdit);
            newLabel.setVisibility(View.GONE);
            newEdit.setVisibility(View.GONE);
            confirmLabel.setVisibility(View.GONE);
            confirmEdit.setVisibility(View.GONE);
            new PasscodeWatcher(promptEdit, EditorInfo.IME_ACTION_NEXT);
            break;

         case DISABLE_PASSCODE:
            m_passcodeKeyboard.setEditText(promptEdit);
            newLabel.setVisibility(View.GONE);
            newEdit.setVisibility(View.GONE);
            confirmLabel.setVisibility(View.GONE);
            confirmEdit.setVisibility(View.GONE);
            new PasscodeWatcher(promptEdit, EditorInfo.IME_ACTION_DONE);
             break;

         default:
            break;
      }

      // Both later fields are watched in every mode. In DISABLE_PASSCODE they stay hidden, because
      // doOk finishes the activity once the current passcode validates.
      new PasscodeWatcher(newEdit, EditorInfo.IME_ACTION_NEXT);
      new PasscodeWatcher(confirmEdit, EditorInfo.IME_ACTION_DONE);

      // Announce the first visible field once, after the first layout, then remove the listener
      final View passcodeLayout = findViewById(R.id.passcode_layout);
      ViewTreeObserver viewTreeObserver = passcodeLayout.getViewTreeObserver();

      viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            switch (mode) {
               case SET_PASSCODE:
                  doAccessibilityAnnouncement(newLabel.getText().toString());
                  break;

               case CHANGE_PASSCODE:
                  doAccessibilityAnnouncement(promptLabel.getText().toString());
                  break;

               case DISABLE_PASSCODE:
                  doAccessibilityAnnouncement(promptLabel.getText().toString());
                  break;

               default:
                  break;
            }

            // Removing the listener limits the announcement to the first layout pass. Without
            // this, later layouts, such as those caused by visibility changes, would repeat it.
            passcodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      });
   }

   /** {@inheritDoc} */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Make the screen orientation portrait only
      if (getResources().getBoolean(R.bool.passcode_prompt_screen_portrait_only))
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      // Caching initial accessibility state of the device
      final AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
      // Captured once here and consulted only by resetWithMessage. Toggling accessibility while
      // the screen is open therefore does not change whether errors are announced.
      isAccessibilityEnabled = accessibilityManager.isEnabled();
   }

   /** {@inheritDoc} */
   @Override
   protected void initializeIntentExtras(Bundle bundle) {
      super.initializeIntentExtras(bundle);
      // bundle.getString returns null when the extra is absent, and Mode.valueOf then throws, as
      // it does for any name that is not a constant. mode must be set before initializeViews and
      // getActionBarTitleResourceId run, since both switch on it.
      mode = Mode.valueOf(bundle.getString("osn.intent.passcode.mode"));
   }

   /** Validate passcode. Sets error message if invalid.
    * @return true if valid. */
   private boolean validateFields(EditText editText) {
      final SecurityManager securityManager = SecurityManager.instance();

      // Validate current passcode
      if (editText == promptEdit) {
         // SET_PASSCODE has no current passcode to check, so the current-passcode test is skipped
         // in that mode.
         final boolean requiresCurrent = (mode == Mode.CHANGE_PASSCODE) || (mode == Mode.DISABLE_PASSCODE);
         final CredentialsHolder holder = Crypto.constructHolder(promptEdit.getText());

         try {
            // Verify current passcode
            if (requiresCurrent && ((holder.length() != PASSCODE_LENGTH) || !securityManager.verifyPasscode(promptEdit.getText()))) {
               resetWithMessage(editText, R.string.enter_passcode_error);
               return false;
            }
         } finally {
            holder.obfuscate();
         }
      }

      // Only disable does not want new passcode
      if (mode != Mode.DISABLE_PASSCODE) {
         // Built even when the current field is being validated. In that case neither branch below
         // matches and the method returns true.
         final CredentialsHolder newHolder = Crypto.constructHolder(newEdit.getText());

         try {
            // Check length
            if (editText == newEdit) {
               if (newHolder.length() != PASSCODE_LENGTH) {
                  resetWithMessage(editText, R.string.change_passcode_error_4_digits_only);
                  return false;
               }
            }

            // Check equality against confirmation
            else if (editText == confirmEdit) {
               final CredentialsHolder confirmationHolder = Crypto.constructHolder(confirmEdit.getText());

               try {
                  // Example: new 1234 with confirmation 1243 fails here. Only the confirmation is
                  // cleared, while 1234 stays in the hidden new field for the retry.
                  if (!newHolder.equals(confirmationHolder)) {
                     resetWithMessage(editText, R.string.change_passcode_error_does_not_match);
                     return false;
                  }
               } finally {
                  confirmationHolder.obfuscate();
               }
            }
         } finally {
            newHolder.obfuscate();
         }
      }

      return true;
   }

   /** Do OK action. Saves the new passcode, or clears it when disabling, and closes the activity */
   private void doOk() {
      final SecurityManager securityManager = SecurityManager.instance();

      // Save new passcode
      if (mode == Mode.DISABLE_PASSCODE) {
         // No entered text is read in this mode; the new and confirm fields are never filled
         // before this point.
         securityManager.setPasscode(null);
      } else {
         final CredentialsHolder holder = Crypto.constructHolder(newEdit.getText());

         try {
            // Reads newEdit rather than confirmEdit, relying on validateFields having required the
            // two to be equal before doOk is reached.
            securityManager.setPasscode(holder);
         } finally {
            holder.obfuscate();
         }
      }

      // Exit activity
      finish();
   }

   /** Reset passcode fields and set error message.
    * @param editText Edit text to reset
    * @param stringId String ID of error message. */
   private void resetWithMessage(EditText editText, int stringId) {
      // Show error message
      errorMessageTextView.setText(stringId);
      errorMessageTextView.setVisibility(View.VISIBLE);

      // If accessibility enabled announce error message
      if (isAccessibilityEnabled) {
         doAccessibilityAnnouncement(errorMessageTextView.getText().toString());
      }
      // Clearing fires the field's watcher with empty text, which returns early without
      // revalidating.
      editText.setText(null);
   }

   // Fields
   private TextView promptLabel;
   private EditText promptEdit;
   private TextView newLabel;
   private EditText newEdit;
   private TextView confirmLabel;
   private EditText confirmEdit;
   private TextView errorMessageTextView;
   private Mode mode;
   /**
    * One keyboard types into one field at a time; initializeViews and the watcher retarget it as
    * each step completes.
    */
   private PasscodeKeyboard m_passcodeKeyboard;
   /**
    * Snapshot taken in onCreate and used only to decide whether error messages are announced.
    */
   private boolean isAccessibilityEnabled;
}

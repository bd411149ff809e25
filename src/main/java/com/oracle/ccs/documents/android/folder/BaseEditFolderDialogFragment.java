/*
 * Provides a shared dialog for entering a folder name and description, and leaves the actual
 * create or update to subclasses through editFolder. onCreate reads the request context from the
 * arguments and sets OK and Cancel buttons. onCreateView inflates the form, attaches a name
 * validator and connects the description field's editor action to the dialog. Pressing OK goes
 * through doOk, which passes the stripped name and the raw description to editFolder and then
 * dismisses, but only when the validator accepts the name.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.item.ItemNameValidator;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.documents.android.ui.OnEditorActionListeners;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseEditFolderDialogFragment extends BaseDialogFragment {
   protected EditText name;
   protected EditText description;
   protected ItemNameValidator nameValidator;
   protected RequestContext requestContext;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Subclasses use requestContext after calling super.onCreate, so it has to be set here
      // first. The key must match the one their factory methods put into the arguments.
      requestContext = (RequestContext) getArguments().getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

      setPositiveButton(R.string.button_ok);
      setNegativeButton(R.string.button_cancel);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.docs_edit_folder, container, false);

      name = (EditText) v.findViewById(R.id.athena_edit_folder_name);
      description = (EditText) v.findViewById(R.id.athena_edit_folder_description);

      name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            // The soft keyboard is forced visible only when the field gains focus; losing focus
            // leaves the input mode as it is.
            if (hasFocus) {
               // TODO: Can we fix this in XML?
               getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
         }
      });

      nameValidator = ItemNameValidator.attach(name, true);
      LabelFocusListener.install(name, description); // TODO: Does this really do anything?
      description.setOnEditorActionListener(OnEditorActionListeners.onDoneSubmitDialog(getDialog(), this));

      return v;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Only the positive button goes through validation; Cancel and any other button use the base
      // handling.
      if (which == DialogInterface.BUTTON_POSITIVE) {
         doOk();
      } else {
         super.onClick(dialog, which);
      }
   }

   @Override
   public void doOk() {
      // An invalid name keeps the dialog open, because submit, and with it dismiss, is skipped.
      if (nameValidator.validate(true)) {
         submit();
      }
   }

   private void submit() {
      String folderName = name.getText().toString();
      String folderDescription = description.getText().toString();

      // Only the name has leading and trailing whitespace stripped, so "  Docs  " becomes "Docs";
      // the description is passed exactly as typed.
      editFolder(StringUtils.strip(folderName), folderDescription);

      dismiss();
   }

   /**
    * Called once for each accepted submit, before the dialog is dismissed, and given the already
    * stripped name.
    */
   protected abstract void editFolder(String name, String description);
}

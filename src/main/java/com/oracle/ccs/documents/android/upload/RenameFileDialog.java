package com.oracle.ccs.documents.android.upload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.file.RenameFileTask;
import com.oracle.ccs.documents.android.item.ItemNameValidator;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.documents.android.ui.OnEditorActionListeners;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Dialog used to get name of the file to rename it
 */
public final class RenameFileDialog extends BaseDialogFragment {

    private File item;
    private EditText descriptionField;
    private EditText fileNameField;
    private ItemNameValidator fileNameValidator;
    private TextView fileExtField;
    private String fileName;
    private String fileExt;
    private RequestContext requestContext;

    /**
     * Factory method for creating the RenameFileDialog
     *
     * @param file The file to rename
     * @param requestContext The request context used for the rename
     * @return The RenameFileDialog created
     */
    public static RenameFileDialog createRenameDialog(File file, final RequestContext requestContext) {
        // Arguments go in the fragment bundle, so onCreate can read them back after the fragment
        // is recreated.
        RenameFileDialog renameDialog = new RenameFileDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", file);
        bundle.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        renameDialog.setArguments(bundle);
        return renameDialog;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        requestContext = (RequestContext) bundle.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        item = (File)bundle.getSerializable("item");
        // Example: "report.final.pdf" gives the base name "report.final" and the extension "pdf".
        // A name without an extension gives an empty extension, which is left empty.
        fileName = FilenameUtils.getBaseName(item.getName());
        fileExt = FilenameUtils.getExtension(item.getName());
        // getExtension returns the extension without its dot. Prefixing the dot makes the label
        // show ".pdf", and getFullFileName pairs that value with the edited base name.
        if (StringUtils.isNotEmpty(fileExt) && fileExt.charAt(0) != '.') {
            fileExt = '.' + fileExt;
        }
        setTitle(R.string.edit_file);
        setPositiveButton(R.string.button_ok);
        setNegativeButton(R.string.button_cancel);
    }

    /**
     * Called to have the fragment instantiate its user interface view
     *
     * @param inflater LayoutInflater to be used to inflate the view
     * @param container The ViewGroup that will be the parent of the fragment's UI
     * @param savedInstanceState Previously saved state of the dialog fragment, if any
     * @return View for the fragment's UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.docs_rename_file_dialog, container, false);
    }

    /**
     * Override that for validations
     * @param savedInstanceState Saved state of the fragment for its re-creation
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the base name is editable. The extension is shown in a separate TextView and is
        // reused unchanged on rename.
        fileNameField = (EditText)view.findViewById(R.id.upload_rename_file_dialog_baseFileName);
        fileNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Forces the soft keyboard to appear whenever the name field gains focus.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        fileExtField = (TextView)view.findViewById(R.id.upload_rename_file_dialog_file_extension);
        fileNameValidator = ItemNameValidator.attach(fileNameField, false);
        updateFileName();
        descriptionField = (EditText) view.findViewById(R.id.upload_rename_file_dialog_description);
        // Next moves from the name to the description, and the description's editor action submits
        // the dialog.
        fileNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        descriptionField.setImeOptions(EditorInfo.IME_NULL);
        descriptionField.setOnEditorActionListener(OnEditorActionListeners.onDoneSubmitDialog(getDialog(), this));
        if(item != null){
            descriptionField.setText(item.getDescription());

        }
        LabelFocusListener.install(descriptionField);

    }

    private void updateFileName(){
        fileNameField.setText(fileName);
        fileExtField.setText(fileExt);
        fileExtField.setContentDescription(getString(R.string.screen_reader_file_extension_content_desc, fileExt));
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button goes through validation in doOk. Every other button uses the
        // base handling.
        if(which == DialogInterface.BUTTON_POSITIVE){
            doOk();
        }
        else {
            super.onClick(dialog, which);
        }
    }


    /**
     * Validates the new name and starts renaming the file
     */
    @Override
    public void doOk() {

        // An invalid name keeps the dialog open with nothing renamed.
        if(!fileNameValidator.validate(true)) {
            return;
        }
        String description = descriptionField.getText().toString();
        // The dialog is dismissed right after the rename task is handed off, without waiting for
        // its result.
        RenameFileTask.rename(item, getFullFileName(), description, requestContext);
        dismiss();
    }

    private String getFullFileName(){
        return UploadFileData.makeFileName(fileNameField.getText(), fileExt);
    }

}

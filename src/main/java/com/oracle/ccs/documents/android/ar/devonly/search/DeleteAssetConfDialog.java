/*
 * Asks the user to confirm permanent deletion of one or more assets, and on OK starts a
 * DeleteItemTask for them. newInstance stores the items and the request context in the arguments.
 * onCreate reads them back and sets the title and buttons, and onCreateView builds the message and
 * two checkboxes. The checkboxes write into the deleteAllTranslations and deleteMasterTranslations
 * fields as they are clicked, and doOk passes those fields to the task before running it and
 * closing the dialog.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.item.async.DeleteItemTask;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;

/**
 * Confirmation dialog for deleting assets.
 *
 */
public final class DeleteAssetConfDialog extends BaseDialogFragment {

    /**
     * Public tag for showing and finding this dialog.
     */
    public static final String DIALOG_TAG = "ar_delete_asset_conf_dialog";

    private ArrayList<Item> assets;

    private RequestContext requestContext;

    private CheckBox deleteAllTranslationsCB;
    private boolean deleteAllTranslations;
    private CheckBox deleteMasterTranslationsCB;
    private boolean deleteMasterTranslations;
    private TextView message;

    public static DeleteAssetConfDialog newInstance(ArrayList<Item> assets,
                                                    RequestContext requestContext) {
        final DeleteAssetConfDialog df = new DeleteAssetConfDialog();

        final Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putSerializable("assets", assets);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        df.setArguments(args);

        return df;
    }

    /**
     * By default all translations are kept and the master translation is deleted. These values
     * seed the checkboxes in onCreateView.
     */
    public DeleteAssetConfDialog() {
        super();
        deleteAllTranslations = false;
        deleteMasterTranslations = true; //Default is true. Look for checkboxes onclick for new values
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Unchecked cast of the list newInstance stored under the same key.
        this.assets = (ArrayList<Item>) args.getSerializable("assets");
        this.requestContext = ((RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT"));
        setTitle(R.string.delete_confirmation_dialog_title);
        setPositiveButton(R.string.button_ok);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.ar_delete_assets_dialog, container, false);
        message = (TextView) root.findViewById(R.id.ar_delete_asset_message);
        message.setText(getDeleteAssetConfirmMessage(getContext(), assets));

        deleteAllTranslationsCB = (CheckBox) root.findViewById(R.id.ar_delete_all_translations);
        // Each checkbox starts from its field, and its click listener keeps the field in step.
        // doOk reads the fields, not the checkboxes.
        deleteAllTranslationsCB.setChecked(deleteAllTranslations);
        deleteAllTranslationsCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllTranslations = ((CheckBox) v).isChecked();
            }
        });

        deleteMasterTranslationsCB = (CheckBox) root.findViewById(R.id.ar_delete_master_translations);
        deleteMasterTranslationsCB.setChecked(deleteMasterTranslations);
        deleteMasterTranslationsCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMasterTranslations = ((CheckBox) v).isChecked();
            }
        });

        return root;
    }

    private static String getDeleteAssetConfirmMessage(Context context, List<Item> files) {
        String confirmMessage;

        // Example: one item gives the single-asset text with that item's name, and three items
        // give the plural text formatted with 3. An empty list also takes the plural branch, with
        // a count of 0.
        if (files.size() == 1) {
            confirmMessage = context.getString(R.string.confirm_delete_permanently_single_asset,
                    files.iterator().next().getName());
        } else {
            confirmMessage = context.getString(R.string.confirm_delete_permanently_multiple_assets,
                    files.size());
        }

        return confirmMessage;
    }

    @Override
    public void doOk() {
        // The two literal booleans are passed as given. The request context and both translation
        // flags are set before the task starts.
        DeleteItemTask deleteTask = new DeleteItemTask(assets, false, true);
        deleteTask.setRequestContext(requestContext);
        deleteTask.setDeleteAllTranslations(deleteAllTranslations);
        deleteTask.setDeleteMasterTranslation(deleteMasterTranslations);
        // The task is started and the dialog dismissed right away, without waiting for the
        // deletion to finish.
        deleteTask.executeConcurrent();
        this.dismiss();
    }

}

/*
 * Shows a picker in which the user moves through folders and ticks up to MAX_SELECTED_FILES files
 * in the current folder, then hands the ticked files to a caller-supplied Callback. The folder
 * stack and callback go in through the fragment arguments in createInstance and are read back
 * later, so they are kept if the dialog is recreated. Row clicks drive the state: a folder click
 * or ancestor navigation clears the selection and disables "Select", while a file click toggles
 * its row checkbox and re-enables "Select" once at least one item is selected.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.AbstractItemPickerViewHolderList;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.Validate;

/**
 * Dialog that prompts the user to select one or more files.
 */
public final class FilePickerDialog extends AbstractItemPickerDialog
{
    // Constants
    private static final String DIALOG_TAG = "file.select.dialog"; //$NON-NLS-1$
    /**
     * Upper bound on ticked files, checked in handleListItemClicked before each toggle.
     */
    private static final int MAX_SELECTED_FILES = 10;

    // Interface that the caller must implement, to receive notification when the user
    // selects files.
    public interface Callback extends Serializable
    {
        /**
         * Gets the checked items from the current folder and the dialog's requestContext at the
         * time "Select" is pressed.
         */
        void onFilesSelected(List<File> files, RequestContext newRoot);
    }

    /**
     * Throws IllegalArgumentException unless navRoot is a FolderSelectionStack; a null navRoot
     * also fails the instanceof test.
     */
    public static FilePickerDialog createInstance(FolderSelection navRoot, Callback callback)
    {
        Validate.isTrue(navRoot instanceof FolderSelectionStack, "Selector must be obtained from dialog"); //$NON-NLS-1$

        FilePickerDialog dialog = new FilePickerDialog();
        Bundle args = new Bundle();
        // Both values go into the argument Bundle rather than fields, so a dialog rebuilt from its
        // arguments still finds them; the Serializable bound on Callback is what lets it be stored
        // here.
        args.putSerializable("FOLDER_SELECTOR", navRoot); //$NON-NLS-1$
        args.putSerializable("CALLBACK", callback); //$NON-NLS-1$
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Disable the "Select" button until the user has selected at least one file.
        getDialogLayout().setPositiveButtonEnabled(false);
    }

    protected void setPickerTitle()
    {
        setTitle(R.string.select_files_title);
    }

    @Override
    public void onNavigateAncestor(int stackPosition)
    {
        // Clearing the selection before moving up keeps every ticked file within the folder being
        // shown.
        getItemListAdapter().clearSelection();
        getDialogLayout().setPositiveButtonEnabled(false);
        super.onNavigateAncestor(stackPosition);
    }

    /** @see com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog#setPositiveButtonDetails(android.os.Bundle) */
    @Override
    protected void setPositiveButtonDetails(Bundle arguments)
    {
        setPositiveButton(R.string.button_select);
    }

    /** @see com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog#onPositiveButtonClicked() */
    @Override
    protected void onPositiveButtonClicked()
    {
        // The raw list is passed on as the callback's List<File> without a per-element check.
        List selected = getItemListAdapter().getCheckedItems();
        getCallback().onFilesSelected(selected, requestContext);
        dismiss();
    }

    /** @see com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog#handleListItemClicked(
     *      oracle.webcenter.sync.data.Item, android.view.View, int) */
    @Override
    protected void handleListItemClicked(Item itemData, View itemView, int position)
    {
        // Opening a folder drops the current selection the same way ancestor navigation does, then
        // lets the superclass navigate.
        if (itemData.isFolder())
        {
            getItemListAdapter().clearSelection();
            getDialogLayout().setPositiveButtonEnabled(false);
            super.handleListItemClicked(itemData, itemView, position);
        }
        else
        {
            // User clicked a file row. Toggle the selection, unless the MAX_SELECTED_FILES limit is reached,
            // in which case we display a message and leave the row unchecked.
            CheckBox checkbox = (CheckBox)itemView.findViewById(R.id.item_list_row_selection_view);

            // The limit is checked before the toggle, so with ten files already ticked every file
            // click shows the toast and sets that row's box to unchecked, including a row that was
            // ticked; the "Select" button state is not updated on this path.
            if (getItemListAdapter().getCheckedItems().size() == MAX_SELECTED_FILES)
            {
                Toast toast = Toast.makeText(getActivity(), R.string.files_select_limit, Toast.LENGTH_LONG);
                toast.show();

                checkbox.setChecked(false);
            }
            else
            {
                checkbox.setChecked(!checkbox.isChecked());

                // Update the enabled state of the "Select" button.
                int numChecked = getItemListAdapter().getSelectedItemCount();
                // For example, unticking the only selected file gives numChecked 0 and disables
                // "Select".
                boolean enabled = numChecked > 0;
                getDialogLayout().setPositiveButtonEnabled(enabled);
            }
        }
    }

    private Callback getCallback()
    {
        // Reads back the callback stored by createInstance; it is present only if the dialog was
        // built there.
        return (Callback)getArguments().getSerializable("CALLBACK"); //$NON-NLS-1$
    }

    protected ItemListAdapter onCreateItemListAdapter()
    {
        return new FilePickerListAdapter(getActivity(), itemListManager);
    }

    private final class FilePickerListAdapter extends ItemListAdapter
    {
        public FilePickerListAdapter(Context context, AbstractItemListManager itemListManager)
        {
            // The adapter shares the dialog's click listener and loads no thumbnails for any file.
            super(context, itemListManager, null, FilePickerDialog.this.clickListener, false,
                  AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.NONE);
        }

        protected int getListLayoutResourceId()
        {
            return R.layout.item_picker_list_row_multi_select;
        }

        @Override
        protected RecyclerView.ViewHolder getListItemViewHolder(ViewGroup parent)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(getListLayoutResourceId(), parent, false);
            return new MultiFilePickerViewHolder(view, FilePickerDialog.this.clickListener);
        }

        @Override
        public boolean showMoreView()
        {
            // Hides the per-row "more" view, since picker rows only offer selection.
            return false;
        }
    }

    /**
     * Row holder whose checkbox is enabled only for file rows.
     */
    final class MultiFilePickerViewHolder extends AbstractItemPickerViewHolderList
    {
        private CheckBox rowCheckbox;

        public MultiFilePickerViewHolder(View itemView, AbstractViewHolderRecyclerView.ClickListener clickListener)
        {
            super(itemView, clickListener);

            rowCheckbox = (CheckBox)rowView.findViewById(R.id.item_list_row_selection_view);
        }

        public void setItem(IListRowActionHandler clickHandler, Item itemData, Drawable overlayIcon, boolean setListItemTextColor,
                            boolean hasMoreView)
        {
            super.setItem(clickHandler, itemData, overlayIcon, setListItemTextColor, hasMoreView);
            if (itemData.isFile())
            {
                rowCheckbox.setEnabled(true);
                // Rows are recycled, so each rebind sets the box from the adapter's checked items
                // rather than keeping the state left by the row's previous item.
                boolean checked = getItemListAdapter().getCheckedItems().contains(itemData);
                rowCheckbox.setChecked(checked);
            }
            else
            {
                // Folder rows get a disabled, unticked box so they can never be ticked.
                rowCheckbox.setEnabled(false);
                rowCheckbox.setChecked(false);
            }
        }
    }

    public static String getDialogTag()
    {
        return DIALOG_TAG;
    }
}

/*
 * Lets the user choose a destination folder in a dialog built on the item-picker base class, then
 * hands the choice to a callback. Static factories put the folder selection stack, the
 * positive-button text resource and an optional Serializable extra into the fragment arguments.
 * showCopyMoveDialog starts browsing either at a public-link folder taken from the item cache or
 * at the account's top level, and passes the copy or move data as the extra. While the user
 * browses, the create-folder button and the positive button are available only in a folder that
 * can receive content. On confirmation the host activity, or ItemActions as a fallback, receives
 * the selection and the dialog then closes.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.async.CopyMoveData;
import com.oracle.ccs.documents.android.ui.CheatSheetLongClickListener;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.Validate;

public class FolderPickerDialog extends AbstractItemPickerDialog {

    /**
     * Called when this dialog is dismissed.
     */
    public interface Callback {
        /**
         * The method called when this dialog is successfully dismissed with selected folder
         * @param folderPickerDialog  this folder picker dialog instance
         * @param selector user selected folder selection object
         * @param extra the extra argument passed to this dialog during creation via
         *              {@link FolderPickerDialog#createInstanceInternal(FolderSelection, int, Serializable)}
         *              method; null by default
         * @param requestContext    the request context of the selected item
         */
        void onFolderSelected(FolderPickerDialog folderPickerDialog, FolderSelection selector, Serializable extra,
                              RequestContext requestContext);
    }

    /**
     * Uses the plain select label and no extra, so Callback.onFolderSelected receives null as its
     * extra.
     */
    public static FolderPickerDialog createInstance(FolderSelection selection) {
        return createInstanceInternal(selection, R.string.button_select, null);
    }

    /**
     *
     * @param selection the selection presentation of current selected folders
     * @param positiveButtonTextResId the text of the positive action button (outer button)
     * @param extra the arbitrary extension argument that will be passed to {@link Callback#onFolderSelected(FolderPickerDialog, FolderSelection, Serializable, RequestContext)} method
     * @return new instance of this dialog
     */
    public static FolderPickerDialog createInstanceInternal(FolderSelection selection, int positiveButtonTextResId, Serializable extra) {
        // Validate.isTrue throws IllegalArgumentException for a null selection or any other
        // FolderSelection type, so only stacks built by this class are accepted.
        Validate.isTrue(selection instanceof FolderSelectionStack, "Selector must be obtained from dialog");
        final FolderPickerDialog dialog = new FolderPickerDialog();
        final Bundle bundle = new Bundle();
        // Values kept in the arguments bundle survive fragment recreation; POSITIVE_BUTTON_TEXT is
        // read back in setPositiveButtonDetails.
        bundle.putSerializable("FOLDER_SELECTOR", selection);
        bundle.putInt("POSITIVE_BUTTON_TEXT", positiveButtonTextResId);
        bundle.putSerializable("EXTRA", extra);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static void showCopyMoveDialog(FragmentActivity activity, List<Item> selectedItems, RequestContext requestContext, boolean copy) {
        // Validate.notEmpty throws on a null or empty list; without a public link, the first
        // item's server account picks the top-level selection.
        Validate.notEmpty(selectedItems);
        final CopyMoveData copyMoveData = new CopyMoveData(selectedItems, copy);
        final FolderPickerDialog.FolderSelection selection;
        // With a public link, browsing starts at the linked folder looked up in ItemCache by
        // resourceId. A missing entry, an entry with no item, a deleted entry or a file each show
        // a toast and return without opening the dialog.
        if (requestContext != null && requestContext.publicLinkId != null) {
            final ItemCache.Entry cacheEntry = ItemCache.instance().get(requestContext.resourceId);
            if (cacheEntry == null || cacheEntry.getItem() == null || cacheEntry.isDeleted()) {
                Toast.makeText(activity, R.string.folder_picker_error_public_link_item_not_found, Toast.LENGTH_LONG).show();
                return;
            }
            if (cacheEntry.getItem().isFile()) {
                Toast.makeText(activity, R.string.folder_picker_error_public_link_file, Toast.LENGTH_LONG).show();
                return;
            }
            selection = new FolderSelectionStack((Folder) cacheEntry.getItem(), true);
        } else {
            selection = FolderPickerDialog.createTopLevelFolderSelection(activity, selectedItems.get(0).getServerAccountId());
        }
        // The button label tells copy from move, and copyMoveData becomes the extra handed back on
        // confirmation.
        final FolderPickerDialog dialog = FolderPickerDialog.createInstanceInternal(selection, copy ? R.string.button_select_copy_here : R.string.button_select_move_here, copyMoveData);
        // The request context is set on the instance rather than stored in the arguments bundle.
        dialog.setRequestContext(requestContext);
        dialog.show(activity.getSupportFragmentManager(), getDialogTag());
    }

    /**
     * The same tag is used to show the dialog and is returned by getDialogTag, so callers can find
     * it in the fragment manager.
     */
    private static final String DIALOG_TAG = "folder.select.dialog";

    protected ImageButton createFolderButton;

    @Override
    protected void setPickerTitle() {
        setTitle(R.string.select_folder_title);
    }

    @Override
    protected void setPositiveButtonDetails(Bundle arguments) {
        setPositiveButton(arguments.getInt("POSITIVE_BUTTON_TEXT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The button comes from the base layout. It is made visible here, and
        // updateActionsVisibility later hides it again when the browsed folder cannot take new
        // content.
        createFolderButton = (ImageButton) view.findViewById(R.id.athena_id_action_create_folder);
        createFolderButton.setVisibility(View.VISIBLE);
        createFolderButton.setOnLongClickListener(CheatSheetLongClickListener.INSTANCE);
        createFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onCreateFolder(); }
        });

        return view;
    }

    private void onCreateFolder() {
        // The new folder is created inside the folder on top of the selector stack, using this
        // dialog's request context.
        CreateFolderDialogFragment.showNewFolderDialog(getActivity(), selector.peek().getFolderResourceId(), requestContext);
    }

    @Override
    protected void updateActionsVisibility() {
        // One rule drives both controls, so a folder that can't receive content can neither get a
        // new subfolder nor be confirmed.
        createFolderButton.setVisibility(canAddContentToBrowsedFolder() ? View.VISIBLE : View.GONE);
        getDialogLayout().setPositiveButtonEnabled(canAddContentToBrowsedFolder());
    }

    protected boolean canAddContentToBrowsedFolder() {
        // The "@cloudHome" id counts as writable even without a loaded parent folder. Otherwise
        // the parent folder must be non-null and grant WRITE, so a folder without WRITE hides the
        // button and disables confirmation.
        final boolean isCloudHome = "@cloudHome".equals(itemListManager.getFolderResourceId().id);
        final Folder folder = itemListManager.getParentFolder();
        final boolean canWrite = folder != null && folder.getCapability(CapabilityEnum.WRITE);
        return isCloudHome || canWrite;
    }

    @Override
    protected void onPositiveButtonClicked() {
        // The callback runs before dismiss, so it sees the dialog, the current selector and the
        // request context while the dialog is still attached.
        getCallback().onFolderSelected(this, selector, arg, requestContext);
        dismiss();
    }

    private Callback getCallback() {
        final FragmentActivity activity = getActivity();
        // An activity that does not implement Callback falls back to the ItemActions singleton.
        return activity instanceof Callback ? (Callback) activity : ItemActions.instance();
    }


    ///////////////////////////
    // Adapter for browsable //
    ///////////////////////////
    @Override
    protected ItemListAdapter onCreateItemListAdapter() {
        return new FolderPickerListAdapter(getActivity(), itemListManager);
    }

    protected final class FolderPickerListAdapter extends BasicPickerListAdapter {
        public FolderPickerListAdapter(Context context, AbstractItemListManager itemListManager) {
            super(context, itemListManager);
        }
        @Override
        public int getItemCount() {
            // Starts from the full size and subtracts each entry that is an Item but not a folder;
            // entries that are not Items stay counted. Example: 5 entries including 2 files give
            // 3, plus 1 while the fetch is unfinished, so 4, and 3 once it is done.
            final int itemCount = getSize();
            int folderCount = itemCount;
            for (int i=0; i < itemCount; i++) {
                final Object item = getRecyclerViewDataManager().get(i);
                if (item instanceof Item && !((Item) item).isFolder()) {
                    --folderCount;
                }
            }
            return getRecyclerViewDataManager().isFetchDone() ? folderCount : folderCount+1;
        }
    }

    public static String getDialogTag() {
        return DIALOG_TAG;
    }
}

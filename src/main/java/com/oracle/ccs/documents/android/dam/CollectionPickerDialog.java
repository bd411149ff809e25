/*
 * Dialog that lists collections for the user to pick one, in one of two modes chosen by its
 * arguments. Built with only a collection id, it works in selection-only mode: the row with that
 * id is marked, and a click reports just the collection. Built with items, a click reports the
 * collection together with those items. In that mode, collections passed in as already holding the
 * items are marked and disabled. Results reach the hosting activity only if it implements
 * Callback. Rows come from CollectionsItemListManager, starting at a folder with id "@collections"
 * under the last accessed account.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.AbstractItemPickerViewHolderList;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.ItemViewHelper;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;

public class CollectionPickerDialog extends AbstractItemPickerDialog
{
    /**
     * Selection-only factory. No items are stored, and that absence is what makes onCreate choose
     * selection-only mode.
     */
    public static CollectionPickerDialog createInstance(String collectionSelectedOnInvoke)
    {
        FolderSelectionStack initialFolderSelectionStack = getInitialFolderSelectionStack();
        Bundle args = getDefaultBundle(initialFolderSelectionStack);
        args.putString(COLLECTION_SELECTED_ON_INVOKE, collectionSelectedOnInvoke);

        CollectionPickerDialog dialog = new CollectionPickerDialog();
        dialog.setArguments(args);

        return dialog;
    }
    /**
     * Add-items factory. Storing the items under the content item key switches onCreate into add
     * mode. The list is cast to Serializable, so its runtime class must implement it or the cast
     * throws ClassCastException.
     */
    public static CollectionPickerDialog createInstance(List<Item> selectedItems, List<CollectionFolder>currentlySelectedCollections)
    {
        FolderSelectionStack initialFolderSelectionStack = getInitialFolderSelectionStack();
        Bundle args = getDefaultBundle(initialFolderSelectionStack);

        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", (Serializable)selectedItems);

        // Bundle.putSerializable needs a Serializable value. An ArrayList is stored as is, and any
        // other List is first copied into a new one. A null list leaves the key out, so onCreate
        // keeps currentlySelectedCollections null and no row is marked.
        if(currentlySelectedCollections != null)
        {
            ArrayList<CollectionFolder>currentCollsInArrayList;
            if(currentlySelectedCollections instanceof ArrayList)
            {
                currentCollsInArrayList = (ArrayList)currentlySelectedCollections;
            }
            else
            {
                currentCollsInArrayList = new ArrayList<>();
                currentCollsInArrayList.addAll(currentlySelectedCollections);
            }
            args.putSerializable(CURRENTLY_SELECTED_COLLECTIONS, currentCollsInArrayList);
        }

        CollectionPickerDialog dialog = new CollectionPickerDialog();
        dialog.setArguments(args);

        return dialog;
    }

    private static FolderSelectionStack getInitialFolderSelectionStack()
    {
        Folder initialFolder = new Folder(ServerAccountManager.getLastAccessedAccount().getDOCSAccountId(),
                                          "@collections");
        return new FolderSelectionStack(initialFolder, false);
    }

    /**
     * Every instance gets this starting stack under "FOLDER_SELECTOR" before any mode-specific
     * extras are added.
     */
    private static Bundle getDefaultBundle(FolderSelectionStack folderSelectionStack)
    {
        Bundle args = new Bundle();
        args.putSerializable("FOLDER_SELECTOR", folderSelectionStack);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // getString returns null when the key is absent, which is the case for dialogs built by
        // the add-items factory.
        collectionSelectedOnInvoke = args.getString(COLLECTION_SELECTED_ON_INVOKE);

        List<Item> itemTransferred = null;
        // The mode depends on whether the key is present, not on its value. A bundle from the
        // add-items factory is therefore in add mode even when its list is empty.
        if(args.containsKey("oracle.wcc.intent.extra.CONTENT_ITEM"))
        {
            itemTransferred = (List<Item>)args.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
            items = itemTransferred;
            dialogSelectionOnly = false;
        }
        else
        {
            dialogSelectionOnly = true;
        }


        // This key is absent in selection-only mode and when null was passed to the factory, so
        // the field then stays null.
        if(args.containsKey(CURRENTLY_SELECTED_COLLECTIONS))
        {
            currentlySelectedCollections = (List<CollectionFolder>)args.getSerializable(CURRENTLY_SELECTED_COLLECTIONS);
        }
    }

    @Override
    public AbstractItemListManager createItemListManager(ResourceId resourceId)
    {
        return new CollectionsItemListManager(getActivity(), resourceId);
    }

    @Override
    protected ItemListAdapter onCreateItemListAdapter()
    {
        return new CollectionPickerListAdapter(getActivity(), itemListManager);
    }

    @Override
    protected void setPickerTitle()
    {
        setTitle(R.string.select_collection);
    }

    @Override
    protected boolean displayBreadcrumbs()
    {
        return false;
    }

    /**
     * A click is reported only when the host implements Callback and the clicked item is a
     * collection folder. The dialog is dismissed in every case, so clicking any other row just
     * closes it.
     */
    @Override
    protected void handleListItemClicked(Item item, View view, int position)
    {
        if(null != getCallback() && item.isCollectionFolder())
        {
            if(dialogSelectionOnly)
            {
                getCallback().onCollectionSelected((CollectionFolder)item);
            }
            else
            {
                getCallback().onCollectionSelectedForItems((CollectionFolder)item, this.items);
            }
        }

        dismiss();
    }

    /**
     * The host is told which mode was cancelled; DigitalAssetsActivity uses this to restore its
     * previous filter only in selection-only mode.
     */
    @Override
    protected void onNegativeButtonClicked()
    {
        if(null != getCallback())
        {
            getCallback().onCollectionPickerCancelled(dialogSelectionOnly);
        }
    }

    /**
     * The host is looked up on every call instead of being cached. The result is null when the
     * dialog is detached, because getActivity then returns null, or when the activity does not
     * implement Callback.
     */
    private Callback getCallback()
    {
        FragmentActivity activity = getActivity();
        return activity instanceof CollectionPickerDialog.Callback ?
            (CollectionPickerDialog.Callback) activity : null;
    }

    public static String getDialogTag()
    {
        return DIALOG_TAG;
    }

    /**
     * Implemented by the hosting activity. Each reported click calls exactly one of the two
     * selection methods, chosen by dialogSelectionOnly.
     */
    public interface Callback
    {
        void onCollectionPickerCancelled(boolean dialogSelectionOnly);

        void onCollectionSelected(CollectionFolder item);

        // Adds the given items to the chosen collection.
        void onCollectionSelectedForItems(CollectionFolder item, List<Item> items);
    }

    /**
     * The same clickListener from the picker base is given to the superclass and to every view
     * holder this adapter creates.
     */
    protected final class CollectionPickerListAdapter extends ItemListAdapter
    {
        public CollectionPickerListAdapter(Context context,
                                           AbstractItemListManager itemListManager)
        {
            // ThumbnailsForWhichFiles.NONE asks for no thumbnails, which matches the view holder
            // hiding its thumbnail layout on every bind.
            super(context, itemListManager, null, clickListener, false,
                  AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.NONE);
        }

        @Override
        protected RecyclerView.ViewHolder getListItemViewHolder(ViewGroup parent)
        {
            // The row is inflated without attaching it to parent, because RecyclerView attaches
            // row views itself.
            View view = LayoutInflater.from(parent.getContext())
                              .inflate(getListLayoutResourceId(), parent, false);
            return new CollectionPickerViewHolder(view, clickListener);
        }

        @Override
        protected int getListLayoutResourceId()
        {
            return R.layout.item_picker_list_row_single_select;
        }

        @Override
        public boolean showMoreView()
        {
            return false;
        }
    }

    private final class CollectionPickerViewHolder extends AbstractItemPickerViewHolderList
    {
        public CollectionPickerViewHolder(View row, AbstractViewHolderRecyclerView.ClickListener listener) {
            super(row, listener);
            // The thumbnail container is found once per row view, so each setItem can hide it
            // without another lookup.
            thumbnailLayout = rowView.findViewById(R.id.oracle_thumbnail_layout);
        }

        /**
         * Only item is used here; rowHandler, drawable, coloredIcon and isEnabled do not affect
         * the row. The cast to CollectionFolder assumes every row in this list is a collection.
         */
        @Override
        public void setItem(
            IListRowActionHandler rowHandler, Item item, Drawable drawable,
            boolean coloredIcon, boolean isEnabled) {
            ItemViewHelper.setNameTextView(item, rowView.getContext(), nameView, true);
            thumbnailLayout.setVisibility(View.GONE);

            CollectionFolder coll = (CollectionFolder)item;
            // Color and selection marking differ between selection-only mode and adding items to a collection.
            if(dialogSelectionOnly)
            {
                // StringUtils.equals is null-safe. With no id passed in, only a collection whose
                // id is also null would match. For example, invoked with id "A", the row for "A"
                // shows the check image and every other row hides it.
                boolean isChoosen = StringUtils.equals(coll.getId(), collectionSelectedOnInvoke);

                // INVISIBLE rather than GONE keeps the image's space, so names line up whether or
                // not a row is marked.
                rowSelectedImage.setVisibility(isChoosen ? View.VISIBLE : View.INVISIBLE);
                nameView.setTextColor(CollectionPickerDialog.this.getContext().getResources()
                                      .getColor(R.color.osn_generic_row_item_main_text_highlight));
            }
            else
            {
                // Collections the items already belong to are shown as selected and disabled.
                boolean isSelected = (null != currentlySelectedCollections) &&
                                     (currentlySelectedCollections.contains(coll));

                rowSelectedImage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                // Enabled state is set on every bind, true as well as false, because recycled view
                // holders keep whatever state they had for the row they showed before.
                rowView.setEnabled(!isSelected);
                int textRes = isSelected ? R.color.oracle_label_gray :
                              R.color.osn_generic_row_item_main_text_highlight;
                nameView.setTextColor(CollectionPickerDialog.this.getContext().getResources()
                                      .getColor(textRes));
            }
        }

        private View thumbnailLayout;
    }

    /**
     * getDialogTag exposes this tag to code that shows or looks up the dialog.
     */
    private static final String DIALOG_TAG = "collection.select.dialog";
    private static final String COLLECTION_SELECTED_ON_INVOKE = "COLLECTION_SELECTED_ON_INVOKE";
    private String collectionSelectedOnInvoke = null;
    /**
     * True when the dialog was built without items. It is fixed in onCreate and read by click
     * handling, cancel reporting and row binding.
     */
    private boolean dialogSelectionOnly;
    // Items to add and the collections they already belong to.
    private List<Item> items = null;
    private static final String CURRENTLY_SELECTED_COLLECTIONS = "CURRENTLY_SELECTED_COLLECTIONS";
    private List<CollectionFolder> currentlySelectedCollections = null;
}

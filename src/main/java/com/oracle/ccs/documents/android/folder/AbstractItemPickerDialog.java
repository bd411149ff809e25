/*
 * Shows a dialog for picking a folder by drilling into it, with a breadcrumb bar for going back
 * up. A FolderSelectionStack passed in the arguments holds the path from the root to the current
 * folder. Clicking a folder pushes onto the stack and tapping a breadcrumb pops it; each change
 * goes through onSelectorStateChanged, which switches the item list manager and refreshes both the
 * list and the breadcrumbs. Subclasses supply the title, the positive button and the confirm
 * behaviour. Non-folder rows are shown disabled.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.image.ItemIcons;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.AbstractItemPickerViewHolderList;
import com.oracle.ccs.documents.android.item.FolderItemListManager;
import com.oracle.ccs.documents.android.item.ItemListAdapter;
import com.oracle.ccs.documents.android.item.ItemListManagersAdministrator;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.ui.BreadcrumbControl;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.Stack;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

public abstract class AbstractItemPickerDialog extends BaseDialogFragment implements BreadcrumbControl.OnNavigateListener {
    /**
     * Argument keys: the folder stack, an extra Serializable kept in arg, and the positive button
     * text, which subclasses read in setPositiveButtonDetails.
     */
    protected static final String PARAMS_CALLBACK = "CALLBACK";
    protected static final String EXTRA = "EXTRA";
    protected static final String PARAMS_FOLDER_SELECTOR = "FOLDER_SELECTOR";
    protected static final String POSITIVE_BUTTON_TEXT = "POSITIVE_BUTTON_TEXT";

    protected BreadcrumbControl breadcrumbs;
    protected CustomRecyclerView listView;
    protected ItemListAdapter listAdapter;
    protected AbstractItemListManager itemListManager;

    protected RequestContext requestContext;
    protected FolderSelectionStack selector;
    protected Serializable arg;

    /**
     * Uses the current itemListManager, so it must run after setItemListManager.
     */
    protected ItemListAdapter onCreateItemListAdapter() {
        return new BasicPickerListAdapter(getActivity(),itemListManager);
    }

    /**
     * Builds a stack holding only a root folder, made from the given id, marked writable and named
     * from a string resource.
     */
    public static FolderSelection createTopLevelFolderSelection(Context context, String rootFolderId) {
        final Folder rootFolder = new Folder(rootFolderId, "@cloudHome");
        rootFolder.setName(context.getString(R.string.upload_initial_to_folder_name));

        return new FolderSelectionStack(rootFolder, true/*writable*/);
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        // The arguments must contain a FolderSelectionStack under this key. The cast fails for any
        // other FolderSelection implementation, and a missing bundle fails on getArguments.
        this.selector = (FolderSelectionStack) args.getSerializable(PARAMS_FOLDER_SELECTOR);
        this.arg = args.getSerializable(EXTRA);

        // The title and buttons are set in onCreate, before any view exists.
        setPickerTitle();

        setPositiveButtonDetails(args);

        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_picker_dialog, container);

        ViewStub vs = (ViewStub) view.findViewById(R.id.dialog_title_actions);
        vs.setLayoutResource(R.layout.item_picker_dialog_actions);
        vs.inflate();

        final HorizontalScrollView breadcrumbScroller = (HorizontalScrollView) view.findViewById(R.id.breadcrumb_scroller);
        this.breadcrumbs = (BreadcrumbControl) view.findViewById(R.id.breadcrumb_layout);

        if (displayBreadcrumbs()) {
            this.breadcrumbs.setOnNavigateListener(this);
            breadcrumbScroller.setVisibility(View.VISIBLE);
        } else {
            breadcrumbScroller.setVisibility(View.GONE);
        }

        // Set up item list manager
        setItemListManager(this.selector.peek().folderResourceId);
        listView = (CustomRecyclerView) view.findViewById(android.R.id.list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // getItemListAdapter creates the adapter only once; setListAdapter then attaches it to the
        // RecyclerView.
        listAdapter = getItemListAdapter();
        setListAdapter(listAdapter);
        BoilerplateView emptyView = (BoilerplateView) view.findViewById(android.R.id.empty);
        // The empty view takes its image and messages from the adapter, so the no-items,
        // no-network and server-unreachable texts are set on the adapter.
        emptyView.setData(listAdapter);
        listAdapter.setNoItemsImage(R.drawable.watermark_folder);
        listAdapter.setNoItemsString(getString(R.string.no_items_in_folder));
        listAdapter.setNoNetworkString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string.no_connection_no_internet)));
        listAdapter.setServerUnreachableString(getString(R.string.unable_to_browse_folder_no_connection, getString(R.string.no_connection_server_unavailable)));
        listView.setEmptyView(emptyView);

        return view;
    }
    protected ItemListAdapter getItemListAdapter() {
        if (listAdapter == null) {
            listAdapter = onCreateItemListAdapter();
        }
        return listAdapter;
    }

    public void setListAdapter(ItemListAdapter listAdapter) {
        this.listAdapter = listAdapter;
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // breadcrumbs was assigned in onCreateView, so calling this here is safe from a null
        // breadcrumb control.
        onSelectorStateChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionsVisibility();
        // The observer is attached only between onResume and onPause, so list changes update the
        // actions only while the dialog is in the foreground.
        listAdapter.registerDataSetObserver(itemListObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        listAdapter.unregisterDataSetObserver(itemListObserver);
    }

    protected void updateActionsVisibility() {
        // do nothing
    }

    /**
     * Only onChanged is overridden, so range notifications such as item inserts do not trigger
     * updateActionsVisibility.
     */
    private final RecyclerView.AdapterDataObserver itemListObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // the whole item list has changed
            updateActionsVisibility();
        }
    };

    protected boolean displayBreadcrumbs() {
        return true;
    }

    protected abstract void setPickerTitle();

    protected void setPositiveButtonDetails(Bundle params) {
        // caller to handle it if needed
    }

    protected void onPositiveButtonClicked() {
        // do nothing
    }

    protected void onNegativeButtonClicked() {
        // do nothing.
    }

    protected AbstractViewHolderRecyclerView.ClickListener clickListener = new AbstractViewHolderRecyclerView.ClickListener() {
        @Override
        public void onItemClicked(View view, int position) {
            // Selection is toggled for every row; handleListItemClicked then decides whether to
            // navigate.
            getItemListAdapter().toggleSelection(position);
            Item item = (Item) getItemListAdapter().getItem(position);
            handleListItemClicked(item, view, position);
        }

        @Override
        public boolean onItemLongClicked(View view, int position) {
            return false;
        }
    };

    protected void handleListItemClicked(Item item, View view, int position) {
        // Clicking a non-folder only changes selection; clicking a folder descends into it.
        if (item.isFolder()) {
            loadFolderItems((Folder) item);
        }
    }

    private void loadFolderItems(Folder folder) {
        // Writability is taken from the folder's WRITE capability at the time of the click and
        // stored with its stack entry.
        final boolean writable =
                folder.getCapability(CapabilityEnum.WRITE);

        this.selector.push(folder, writable);
        onSelectorStateChanged();
    }

    @Override
    public void onNavigateAncestor(int pos) {
        // pos is the breadcrumb index, with the root at 0, and pos + 1 entries are kept. For
        // example, with root, A, B and C on the stack, pos 1 pops C and B and leaves A on top.
        // Since pops is at least 1, the root is never removed here. If pos is beyond the top,
        // nothing is popped.
        int pops = pos + 1;
        while (this.selector.size() > pops) {
            this.selector.pop();
        }

        onSelectorStateChanged();
    }

    protected void onSelectorStateChanged() {
        setItemListManager(this.selector.peek().folderResourceId);
        // Called from onCreateView and onViewCreated, so the adapter may not exist on every call.
        if (listAdapter != null) {//might not create yet
            listAdapter.notifyDataSetChanged();
        }
        // The stack itself serves as the breadcrumb data, so the labels follow its entries from
        // the root upward.
        this.breadcrumbs.setBreadcrumbData(this.selector);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative path passes the click on to the base dialog's handler.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AbstractItemPickerDialog.this.onPositiveButtonClicked();
        } else {
            AbstractItemPickerDialog.this.onNegativeButtonClicked();
            super.onClick(dialog, which);
        }
    }

    public void setItemListManager(ResourceId folderResourceId) {

        // Staying on the same folder keeps the current manager and skips a refresh.
        if (this.itemListManager != null && this.itemListManager.getFolderResourceId().equals(folderResourceId)) {
            return;
        }

        // try find existing item list manager
        itemListManager = ItemListManagersAdministrator.getItemListManager(folderResourceId);
        if (itemListManager == null) {
            this.itemListManager = createItemListManager(folderResourceId);
            this.itemListManager.setRequestContext(requestContext);
        } else {
            itemListManager.refresh(true);
        }

        if (listAdapter != null) { // might not create yet
            // The adapter is pointed at the new manager; onSelectorStateChanged then notifies it
            // to redraw.
            listAdapter.setRecyclerViewDataManager(itemListManager);
        }
    }

    public AbstractItemListManager createItemListManager(ResourceId folderResourceId) {
        return new FolderItemListManager(getActivity(), folderResourceId);
    }


    /**
     * A read-only view of the chosen folder. It extends Serializable so that it can travel in a
     * Bundle.
     */
    public interface FolderSelection extends Serializable {
        String getSelectedFolderName();

        ResourceId getSelectedFolderResourceId();

        int getSelectedFolderIcon();

        boolean isSelectedFolderWritable();
    }

    /**
     * The bottom of the stack is the root and the top is the current folder. The constructor
     * pushes the root, so peek has an entry unless pop is called directly until the stack is
     * empty.
     */
    public static class FolderSelectionStack implements FolderSelection, BreadcrumbControl.BreadcrumbData<FolderData> {
        private static final long serialVersionUID = 1L;

        final Stack<FolderData> selectionStack = new Stack<FolderData>();

        public FolderSelectionStack(Folder rootFolder, boolean writable) {
            this.selectionStack.push(new FolderData(rootFolder, writable));
        }

        @Override
        public ResourceId getSelectedFolderResourceId() {
            // Each getter reads the top entry, meaning the folder currently shown.
            return this.selectionStack.peek().folderResourceId;
        }

        @Override
        public String getSelectedFolderName() {
            return this.selectionStack.peek().folderName;
        }

        @Override
        public int getSelectedFolderIcon() {
            return this.selectionStack.peek().folderIcon;
        }

        @Override
        public boolean isSelectedFolderWritable() {
            return this.selectionStack.peek().writable;
        }

        @Override
        public int getRootIcon() {
            return 0;
        }

        @Override
        public int size() {
            return this.selectionStack.size();
        }

        @Override
        public String getLabelAt(int index) {
            return getItemAt(index).folderName;
        }

        @Override
        public FolderData getItemAt(int index) {
            // Index 0 is the root, matching the position passed to onNavigateAncestor.
            return this.selectionStack.get(index);
        }

        public FolderData peek() {
            return this.selectionStack.peek();
        }

        public FolderData pop() {
            return this.selectionStack.pop();
        }

        public FolderData push(Folder folder, boolean writable) {
            final FolderData fd = new FolderData(folder, writable);
            this.selectionStack.push(fd);
            return fd;
        }
    }

    /**
     * A serializable snapshot of a folder taken when it is pushed: its resolved resource id, name,
     * small icon resource and writability. Later changes to the Folder are not reflected.
     */
    protected static class FolderData implements Serializable {
        private static final long serialVersionUID = 1L;

        final ResourceId folderResourceId;
        final String folderName;
        final int folderIcon;
        final boolean writable;

        FolderData(Folder folder, boolean writable) {
            this.folderResourceId = folder.getResolvedResourceId();
            this.folderName = folder.getName();
            this.folderIcon = ItemIcons.instance().getSmallFolderIcon(folder);
            this.writable = writable;
        }

        public ResourceId getFolderResourceId() {
            return folderResourceId;
        }
    }

    protected final class FolderPickerViewHolder extends AbstractItemPickerViewHolderList {
        public FolderPickerViewHolder(View itemView, AbstractViewHolderRecyclerView.ClickListener listener) {
            super(itemView, listener);
        }

        @Override
        public void setItem(IListRowActionHandler mgrIn, final Item row, Drawable dr, boolean evenRow, boolean refreshData) {
            // The caller's evenRow value is ignored and false is always passed on.
            super.setItem(mgrIn, row, dr, false, refreshData);

            //disable non-folder items
            final boolean isFolder = row.isFolder();

            // Rows are enabled only for folders, so other items appear disabled.
            this.rowView.setEnabled(isFolder);
        }
    }

    protected class BasicPickerListAdapter extends ItemListAdapter {

        public BasicPickerListAdapter(Context context, AbstractItemListManager itemListManager) {
            // No request context is passed, no FAB row is added and no file thumbnails are
            // loaded.
            super(context, itemListManager, null, clickListener, false /* includeFABRow */, AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.NONE);
        }

        @Override
        protected RecyclerView.ViewHolder getListItemViewHolder(ViewGroup parent) {
            // Rows are inflated without attaching them to the parent, and each holder reports
            // clicks to the dialog's clickListener.
            View view = LayoutInflater.from(parent.getContext()).inflate(getListLayoutResourceId(), parent, false);
            return new FolderPickerViewHolder(view, clickListener);
        }

        @Override
        protected int getListLayoutResourceId() {
            return R.layout.item_picker_list_row_single_select;
        }

        /**
         * Returns false so that the picker list shows no "more" view.
         */
        @Override
        public boolean showMoreView() {
            return false;
        }
    }
}

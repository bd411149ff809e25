/*
 * Presents a multi-select list of AR collections in a dialog and reports the chosen set through a
 * callback. createInstance packs the available collections and an optional asset into fragment
 * arguments. onCreate unpacks them and seeds the selection from the asset's current collections.
 * onCreateView then shows either an empty-state message or a RecyclerView. The inner adapter and
 * view holder are non-static, so they read and toggle the dialog's selectedARCollections list
 * directly, and doOk hands that list to the callback set through setDialogResultHandler.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;

/**
 * Dialog for choosing a set of Asset Collections.
 * Provide a list of available AssetCollections
 *
 */
public class AssetCollectionsDialog extends BaseDialogFragment {
    /**
     * createInstance and onCreate both use these argument keys, so they must stay the same or
     * onCreate finds nothing.
     */
    private static final String PARAMS_ASSET = "PARAMS_ASSET";
    private static final String PARAMS_AVAILABLE_COLLECTIONS = "PARAMS_AVAILABLE_COLLECTIONS";

    /**
     * onCreate replaces this with the list stored in the arguments, so the initial empty list is
     * only seen before onCreate runs.
     */
    private ArrayList <ARCollection> availableCollections = new ArrayList<ARCollection>();

    private Asset asset;

    /**
     * Holds the working selection, which starts as the asset's collections and is changed in place
     * by row clicks. Membership tests go through contains and remove, so they depend on
     * ARCollection.equals.
     */
    private ArrayList<ARCollection> selectedARCollections = new ArrayList<ARCollection>();

    private RecyclerView listView;
    private BoilerplateView boilerplateView;

    private ARCollectionsListAdapter listAdapter;

    /**
     * Stays null unless setDialogResultHandler is called. In that case cancel and doOk skip the
     * notification but still close.
     */
    private OnAssetCollectionsSelectedCallback callback;

    private static final String DIALOG_TAG = "ar.collections.select.dialog";

    /**
     * The asset is optional. When it is null its key is left out of the bundle, so onCreate's
     * containsKey check fails and the selection starts empty.
     */
    public static AssetCollectionsDialog createInstance (ArrayList<ARCollection> availableCollections, Asset asset) {
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_AVAILABLE_COLLECTIONS, availableCollections);
        if (asset != null) {
            args.putSerializable(PARAMS_ASSET, asset);
        }
        AssetCollectionsDialog dialog = new AssetCollectionsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * onDone receives the live selection list itself, not a copy.
     */
    public static interface OnAssetCollectionsSelectedCallback {
        public void onDone(List<ARCollection> selectedCollections);
        public void onCancel();
    }

    public void setDialogResultHandler(OnAssetCollectionsSelectedCallback dialogCallbackHandler) {
        callback = dialogCallbackHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This raw cast relies on createInstance having stored an ArrayList under this key. The
        // value is null if null was passed in, and onCreateView treats that the same as an empty
        // list.
        availableCollections = (ArrayList)args.getSerializable(PARAMS_AVAILABLE_COLLECTIONS);
        // This runs only when an asset was supplied. The selection is rebuilt from the arguments
        // each time onCreate runs, and savedInstanceState is not read here.
        if (args.containsKey(PARAMS_ASSET)) {
            asset = (Asset)args.getSerializable(PARAMS_ASSET);
            //initialize selected collections to the asset's collections.
            selectedARCollections.addAll(asset.getARCollections());
        }
        setTitle(R.string.ar_assets_collections);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_picker_dialog,container);
        listView = (RecyclerView)rootView.findViewById(android.R.id.list);

        // Null and empty lists both take this branch. No positive button is added here, so Cancel
        // is the only way out.
        if (availableCollections == null || availableCollections.size() <= 0) {
            boilerplateView = (BoilerplateView)rootView.findViewById(android.R.id.empty);
            BoilerplateView.SimpleBoilerplateViewData data = new BoilerplateView.SimpleBoilerplateViewData();
            // With zero available collections, the boilerplate shows the no-collections text. The
            // list is set to GONE, so it takes no space.
            data.setBoilerplateContent(0, getContext().getString(R.string.ar_no_collections_for_repos));
            boilerplateView.setData(data);
            boilerplateView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            // The adapter holds the same list reference as availableCollections, so its item count
            // always equals that list's size.
            listAdapter = new ARCollectionsListAdapter(getActivity(), availableCollections);
            listView.setAdapter(listAdapter);
            // Done is added only when there is at least one collection to choose.
            setPositiveButton(R.string.actionbar_menu_done);
        }

        return rootView;
    }

    @Override
    public void cancel() {
        // The base cancel runs first, and then the callback, if one is set, is told.
        super.cancel();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void doOk() {
        if (callback != null) {
            // Passes the field itself, so the receiver sees the list exactly as the clicks left
            // it.
            callback.onDone(selectedARCollections);
        }
        // The dialog is closed only after the callback has been notified.
        this.getDialog().dismiss();
    }

    public static String getDialogTag() {
        return DIALOG_TAG;
    }

    private class ARCollectionsListAdapter extends RecyclerView.Adapter<ARCollectionsListViewHolder> {
        private final Context context;
        private final ArrayList<ARCollection> collections;

        public ARCollectionsListAdapter(Context appContext, ArrayList<ARCollection> collections) {
            this.context = appContext;
            this.collections = collections;
        }

        /**
         * Returns Object, and the click handler casts it back to ARCollection.
         */
        public Object getItem(int position) {
            return collections.get(position);
        }

        @Override
        public ARCollectionsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Rows use a generic selectable-row layout. The view holder hides that layout's
            // profile image area.
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.file_preview_annotations_filter_dialog_row, parent, false);
            return new ARCollectionsListViewHolder(itemView, context);
        }

        @Override
        public void onBindViewHolder(ARCollectionsListViewHolder viewHolder, int position) {
            ARCollection c = collections.get(position);
            // Binding sets both the name and the check mark, so a recycled row never keeps the
            // previous item's mark.
            viewHolder.setARCollection(c);
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }
    }

    private class ARCollectionsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView selectedImageView;
        TextView name;

        public ARCollectionsListViewHolder(View itemView, Context context) {
            super(itemView);
            selectedImageView = (ImageView)itemView.findViewById(R.id.item_list_row_selected);
            name = (TextView)itemView.findViewById(R.id.item_list_row_name);
            View profile_layout = itemView.findViewById(R.id.osn_layout_profileimage);
            profile_layout.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        public void setARCollection(ARCollection collection) {
            name.setText(collection.getName());
            // The check mark's visibility mirrors membership in the shared selection list.
            boolean selected = selectedARCollections.contains(collection);
            selectedImageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Toggle selection of the collection
         */
        @Override
        public void onClick(View v) {
            // The row's position is read when it is clicked, not cached at bind time, so it
            // matches the current adapter data.
            int position = getAdapterPosition();
            ARCollection collection = (ARCollection)listAdapter.getItem(position);
            ImageView selectedImage = (ImageView)v.findViewById(R.id.item_list_row_selected);
            // A selected collection is removed and its mark hidden, and an unselected one is added
            // and its mark shown. Example: if the asset already had collection A, the first tap on
            // A removes it and a second tap adds it back. Because add happens only when contains
            // is false, clicks never add the same collection twice.
            boolean selected = selectedARCollections.contains(collection);
            if (selected) {
                selectedARCollections.remove(collection);
                selectedImage.setVisibility(View.INVISIBLE);
            } else {
                selectedARCollections.add(collection);
                selectedImage.setVisibility(View.VISIBLE);
            }
        }
    }

}

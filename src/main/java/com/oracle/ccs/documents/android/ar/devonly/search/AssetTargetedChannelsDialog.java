/*
 * Lets the user pick several channels to target for an asset, handing the picked set to a callback
 * when Done is pressed. Arguments built by createInstance carry the available channels and,
 * optionally, the asset. onCreate reads them back and preselects the asset's targeted channels,
 * then onCreateView shows an empty-state message or the channel list. The inner adapter and view
 * holder are non-static and share the dialog's selectedChannels list: row clicks toggle it, and
 * doOk passes it to the callback registered through setDialogResultHandler.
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

import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Channel;

/**
 * Dialog for selecting a set of Targeted Channels for any given asset.
 * Provide a list of available Channels
 *
 */
public class AssetTargetedChannelsDialog extends BaseDialogFragment {
    /**
     * createInstance writes under these keys and onCreate reads under them, so both must agree.
     */
    private static final String PARAMS_ASSET = "PARAMS_ASSET";
    private static final String PARAMS_AVAILABLE_TARGETED_CHANNELS = "PARAMS_AVAILABLE_TARGETED_CHANNELS";

    /**
     * onCreate overwrites this with the list from the arguments, which may be null.
     */
    private ArrayList <Channel> availableChannels = new ArrayList<Channel>();

    private Asset asset;

    /**
     * Holds the working selection, seeded from the asset and toggled in place by row clicks.
     * contains and remove compare entries with Channel.equals.
     */
    private ArrayList<Channel> selectedChannels = new ArrayList<Channel>();

    private RecyclerView listView;

    private ChannelsListAdapter listAdapter;

    /**
     * Stays null until setDialogResultHandler is called. Without it, cancel and doOk only close
     * the dialog.
     */
    private OnAssetChannelsSelectedCallback callback;

    private static final String DIALOG_TAG = "ar.targeted.channels..select.dialog";

    /**
     * A null asset is simply not stored, so the dialog opens with nothing preselected.
     */
    public static AssetTargetedChannelsDialog createInstance (ArrayList<Channel> availableChannels, Asset asset) {
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_AVAILABLE_TARGETED_CHANNELS, availableChannels);
        if (asset != null) {
            args.putSerializable(PARAMS_ASSET, asset);
        }
        AssetTargetedChannelsDialog dialog = new AssetTargetedChannelsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * onDone is given selectedChannels itself rather than a copy.
     */
    public static interface OnAssetChannelsSelectedCallback {
        public void onDone(List<Channel> selectedChannels);
        public void onCancel();
    }

    public void setDialogResultHandler(OnAssetChannelsSelectedCallback dialogCallbackHandler) {
        callback = dialogCallbackHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This unchecked cast assumes the ArrayList stored by createInstance.
        availableChannels = (ArrayList)args.getSerializable(PARAMS_AVAILABLE_TARGETED_CHANNELS);
        if (args.containsKey(PARAMS_ASSET)) {
            asset = (Asset)args.getSerializable(PARAMS_ASSET);
            //initialize selected given asset.
            selectedChannels.addAll(asset.getARTargetedChannels()); //Send in selected targeted channels
        }
        setTitle(R.string.ar_assets_targeted_collections);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_picker_dialog,container);
        listView = (RecyclerView)rootView.findViewById(android.R.id.list);

        // Both a null list and an empty list land here. Since no positive button is set on this
        // path, the user can only cancel.
        if (availableChannels == null || availableChannels.size() <= 0) {
            BoilerplateView boilerplateView = (BoilerplateView)rootView.findViewById(android.R.id.empty);
            BoilerplateView.SimpleBoilerplateViewData data = new BoilerplateView.SimpleBoilerplateViewData();
            // Example: with no channels for the repository, the empty-state text appears and the
            // list is hidden with GONE.
            data.setBoilerplateContent(0, getContext().getString(R.string.ar_no_channels_for_repos));
            boilerplateView.setData(data);
            boilerplateView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);
            // The adapter keeps the same list reference, so getItemCount reports
            // availableChannels' size.
            listAdapter = new ChannelsListAdapter(getActivity(), availableChannels);
            listView.setAdapter(listAdapter);
            // Done is offered only when the list has entries.
            setPositiveButton(R.string.actionbar_menu_done);
        }

        return rootView;
    }

    @Override
    public void cancel() {
        // The base cancel runs before the optional onCancel notification.
        super.cancel();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void doOk() {
        if (callback != null) {
            // Hands over the shared selection list, so the receiver sees the toggles made during
            // this dialog's life.
            callback.onDone(selectedChannels);
        }
        this.getDialog().dismiss();
    }

    public static String getDialogTag() {
        return DIALOG_TAG;
    }

    private class ChannelsListAdapter extends RecyclerView.Adapter<ChannelsListViewHolder> {
        private final Context context;
        private final ArrayList<Channel> channels;

        public ChannelsListAdapter(Context appContext, ArrayList<Channel> channels) {
            this.context = appContext;
            this.channels = channels;
        }

        /**
         * Typed as Object, so onClick casts the result to Channel.
         */
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public ChannelsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.file_preview_annotations_filter_dialog_row, parent, false);
            return new ChannelsListViewHolder(itemView, context);
        }

        @Override
        public void onBindViewHolder(ChannelsListViewHolder viewHolder, int position) {
            Channel c = channels.get(position);
            // Sets both the name and the mark on every bind, so recycled rows do not keep stale
            // check marks.
            viewHolder.setChannel(c);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    private class ChannelsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView selectedImageView;
        TextView name;

        public ChannelsListViewHolder(View itemView, Context context) {
            super(itemView);
            selectedImageView = (ImageView)itemView.findViewById(R.id.item_list_row_selected);
            name = (TextView)itemView.findViewById(R.id.item_list_row_name);
            // The shared row layout contains a profile image area that channel rows hide.
            View profile_layout = itemView.findViewById(R.id.osn_layout_profileimage);
            profile_layout.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        public void setChannel(Channel channel) {
            name.setText(channel.getName());
            boolean selected = selectedChannels.contains(channel);
            selectedImageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Toggle selection of the channel
         */
        @Override
        public void onClick(View v) {
            // Looks up the position at click time so the clicked row maps to the adapter's current
            // item.
            int position = getAdapterPosition();
            Channel channel = (Channel)listAdapter.getItem(position);
            ImageView selectedImage = (ImageView)v.findViewById(R.id.item_list_row_selected);
            // Toggles membership: a selected channel is removed and its mark hidden, otherwise it
            // is added and the mark shown. Example: with channel B preselected from the asset, one
            // tap on B deselects it and the next tap selects it again. Adding only after a failed
            // contains keeps duplicates out.
            boolean selected = selectedChannels.contains(channel);
            if (selected) {
                selectedChannels.remove(channel);
                selectedImage.setVisibility(View.INVISIBLE);
            } else {
                selectedChannels.add(channel);
                selectedImage.setVisibility(View.VISIBLE);
            }
        }
    }

}

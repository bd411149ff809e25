/*
 * Shows the filter panel for the asset search: a grid or list toggle, spinners for collections,
 * channels and languages, and switch rows for asset types, content types and approval statuses.
 * The host activity is taken as the listener in onAttach. setFilterOptions works on a new options
 * object built from the caller's, and it needs the view from onCreateView because it then builds
 * every section. Switches update that object as they are toggled, while the spinners are read only
 * when done is pressed. At that point "All" entries become null, areAllContentTypesSelected is
 * worked out, and the object goes to the listener.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.ItemViewHelper;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.AssetSearchRequest.DigitalAssetType;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.ARLanguage;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.ContentType;
import oracle.webcenter.sync.data.Repository;

import org.apache.commons.lang3.StringUtils;

public class ARSearchAllAssetsFilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Id of the synthetic "All" entry that each adapter puts at position 0; onDonePressed turns a
     * selection with this id into null, meaning no restriction.
     */
    private static final String ALL_ID = "ALL_ID";

    /**
     * Set in onCreateView; initializeViews looks up every widget through it, so setFilterOptions
     * must come after the view exists.
     */
    private View mRootView;
    private OnAssetsFilterListener mListener;
    /**
     * Options being edited; the switch listeners, the radio buttons and onDonePressed all change
     * this object, and done passes it to the listener.
     */
    private AssetsFilterOptions mFilterOptions;

    private ViewGroup mTypeTable;
    private ViewGroup mStatusTable;

    private Spinner collectionsSpinner;
    private Spinner channelsSpinner;
    private Spinner languagesSpinner;
    private ViewGroup mContentTypeTable;

    private List<Channel> availableChannels;
    private List<ARCollection> availableCollections;
    private List<ARLanguage> availableLanguages;
    private List<ContentType> availableContentTypes;

    public static ARSearchAllAssetsFilterFragment newInstance() {
        return new ARSearchAllAssetsFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.digital_assets_filter, container, false);
        return mRootView;
    }


    public void setFilterOptions(AssetsFilterOptions filterOptions, Repository repository,
                                 List<ARCollection> availableCollections,
                                 List<ARLanguage> availableLanguages) {
        // Edits go to a new AssetsFilterOptions built from the argument, and that new object is
        // what onDonePressed later sends on.
        mFilterOptions = new AssetsFilterOptions(filterOptions);
        this.availableCollections = availableCollections;
        this.availableLanguages = availableLanguages;
        // Content types and channels come from the repository, which therefore must not be null,
        // while collections and languages come from the caller.
        this.availableContentTypes = repository.getContentTypes();
        this.availableChannels = repository.getChannels();
        // Every section is rebuilt here: the spinners get new adapters and the switch tables are
        // emptied first, so repeated calls do not stack rows.
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnAssetsFilterListener; otherwise the failed cast is
            // rethrown with a message naming the context.
            mListener = (OnAssetsFilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }




    protected void initializeViews() {
        RadioButton gridView = (RadioButton) mRootView.findViewById(R.id.dam_grid_view);
        RadioButton listView = (RadioButton) mRootView.findViewById(R.id.dam_list_view);
        gridView.setOnClickListener(this);
        listView.setOnClickListener(this);
        // Exactly one of the two radio buttons starts checked, chosen by listView.
        gridView.setChecked(!mFilterOptions.listView);
        listView.setChecked(mFilterOptions.listView);

        initializeCollectionsView();
        initializeChannelsView();
        initializeLanguagesView();
        initializeDocTypeViews();
        initializeContentTypeViews();
        initializeApprovalStatusViews();

        mRootView.findViewById(R.id.osn_button_done).setOnClickListener(this);
    }

    private void initializeDocTypeViews() {
        mTypeTable = (ViewGroup) mRootView.findViewById(R.id.dam_filter_table_type);
        // Rows from an earlier call are removed before the type rows are added again.
        mTypeTable.removeAllViews();

        OnCheckedChangeListener typeSwitchChangeListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DigitalAssetType type = (DigitalAssetType) buttonView.getTag(R.id.osn_tag_object);
                if (isChecked) {
                    // The contains check prevents duplicates, because setChecked in addTableRow
                    // fires this listener for rows that start checked while their type is already
                    // in the list.
                    if (!mFilterOptions.selectedTypes.contains(type)) {
                        mFilterOptions.selectedTypes.add(type);
                    }
                } else {
                    mFilterOptions.selectedTypes.remove(type);
                }
            }

        };

        int nItems = DigitalAssetType.values().length;
        DigitalAssetType[] types = DigitalAssetType.values();
        for (int i = 0; i < nItems; i++) {
            int strResId = getDocTypeResourceId(types[i]);
            // A type that getDocTypeResourceId maps to 0 gets no row, so it cannot be toggled
            // here.
            if (strResId > 0) {
                addTableRow(types[i], strResId, null, mTypeTable, typeSwitchChangeListener,
                        mFilterOptions.selectedTypes.contains(types[i]));
            }
        }
    }

    private int getDocTypeResourceId(DigitalAssetType type) {
        switch (type) {
            case IMAGE:
                return R.string.digital_assets_doctype_images;
            case VIDEO:
                return R.string.digital_assets_doctype_videos;
            case DOCUMENT:
                return R.string.digital_assets_doctype_documents;
            case HTML:
                return R.string.digital_assets_doctype_html;
            case OTHER:
                return R.string.digital_assets_doctype_other;
        }
        // 0 means the type has no label string; the caller skips such types.
        return 0;
    }


    private void initializeCollectionsView() {

        collectionsSpinner = (Spinner) mRootView.findViewById(R.id.ar_collections_filter_spinner);
        collectionsSpinner.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.ar_collections_filter_title).setVisibility(View.VISIBLE);

        ARCollectionsAdapter adapter = new ARCollectionsAdapter(getContext(), availableCollections);
        collectionsSpinner.setAdapter(adapter);

        if (mFilterOptions.selectedARCollection != null) {
            // getPosition searches the backing list, which does not hold the All entry, so the
            // spinner index is one higher: a collection at list index 2 is shown at spinner
            // position 3. If the collection is not found, the spinner stays on All.
            int position = adapter.getPosition(mFilterOptions.selectedARCollection);
            if (position >= 0) {
                collectionsSpinner.setSelection(position + 1);
            }
        }

    }

    private void initializeChannelsView() {

        channelsSpinner = (Spinner) mRootView.findViewById(R.id.ar_channels_filter_spinner);
        channelsSpinner.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.ar_channels_filter_title).setVisibility(View.VISIBLE);

        ChannelsAdapter adapter = new ChannelsAdapter(getContext(), availableChannels);
        channelsSpinner.setAdapter(adapter);

        if (mFilterOptions.selectedChannel != null) {
            // The same one-place shift applies here: a channel at list index 0 is at spinner
            // position 1.
            int position = adapter.getPosition(mFilterOptions.selectedChannel);
            if (position >= 0) {
                channelsSpinner.setSelection(position + 1);
            }
        }

    }


    private void initializeLanguagesView() {

        languagesSpinner = (Spinner) mRootView.findViewById(R.id.ar_languages_filter_spinner);
        languagesSpinner.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.ar_languages_filter_title).setVisibility(View.VISIBLE);

        LanguagesAdapter adapter = new LanguagesAdapter(getContext(), availableLanguages);
        languagesSpinner.setAdapter(adapter);

        if (mFilterOptions.selectedLanguage != null) {
            // Non-translatable is a synthetic entry at position 1 that is not in the backing list,
            // so it is matched by id rather than looked up.
            if (StringUtils.equals(mFilterOptions.selectedLanguage.getId(), "nonTranslatable")) {
                languagesSpinner.setSelection(1);
            } else {
                int position = adapter.getPosition(mFilterOptions.selectedLanguage);
                if (position >= 0) {
                    // Adding 2 skips All and non-translatable: a language at list index 0 is shown
                    // at spinner position 2.
                    languagesSpinner.setSelection(position + 2);
                }
            }
        }
    }

    private void initializeContentTypeViews() {
        mContentTypeTable = (ViewGroup) mRootView.findViewById(R.id.ar_filter_content_types_table);
        final View title = mRootView.findViewById(R.id.ar_filter_content_types_title);

        if (availableContentTypes != null) {
            // A null or empty list falls through to hide the table and its title; otherwise rows
            // are built and the method returns before the hiding steps.
            if (availableContentTypes.size() >= 1) {
                mContentTypeTable.removeAllViews();
                mContentTypeTable.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                OnCheckedChangeListener typeSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ContentType type = (ContentType) buttonView.getTag(R.id.osn_tag_object);
                        if (isChecked) {
                            if (!mFilterOptions.selectedContentTypes.contains(type)) {
                                mFilterOptions.selectedContentTypes.add(type);
                            }
                        } else {
                            mFilterOptions.selectedContentTypes.remove(type);
                        }
                    }

                };

                for (ContentType type : availableContentTypes) {
                    // When every content type was selected, each row starts checked, and the
                    // listener fired by setChecked adds each type to selectedContentTypes.
                    addTableRow(type, 0, type.getName(), mContentTypeTable, typeSwitchChangeListener,
                            mFilterOptions.areAllContentTypesSelected || mFilterOptions.selectedContentTypes.contains(type));
                }
                return;
            }
        }
        mContentTypeTable.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
    }

    private void initializeApprovalStatusViews() {
        mStatusTable = (ViewGroup) mRootView.findViewById(R.id.dam_filter_table_status);
        mStatusTable.removeAllViews();

        OnCheckedChangeListener statusSwitchChangeListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ARApprovalStatusEnum type = (ARApprovalStatusEnum) buttonView.getTag(R.id.osn_tag_object);
                if (isChecked) {
                    if (!mFilterOptions.selectedStatuses.contains(type)) {
                        mFilterOptions.selectedStatuses.add(type);
                    }
                } else {
                    mFilterOptions.selectedStatuses.remove(type);
                }
            }

        };

        int nItems = ARApprovalStatusEnum.values().length;
        ARApprovalStatusEnum[] statuses = ARApprovalStatusEnum.values();
        for (int i = 0; i < nItems; i++) {
            int strResId = ItemViewHelper.getARStatusResourceId(statuses[i]);
            // Statuses for which ItemViewHelper returns no string resource are left out of the
            // table.
            if (strResId > 0) {
                addTableRow(statuses[i], strResId, null, mStatusTable, statusSwitchChangeListener,
                        mFilterOptions.selectedStatuses.contains(statuses[i]));
            }
        }
    }

    /**
     * Inflates one switch row with either a string resource or literal text (title wins when not
     * null), then adds a divider after it. It returns the row's view id, which the callers here
     * ignore.
     */
    private int addTableRow(Object tagObject, int titleResId, String title, ViewGroup viewGroup,
                            OnCheckedChangeListener switchChangeListener, boolean isChecked) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.digital_assets_filter_switch, viewGroup, false);
        Switch switch1 = (Switch) view.findViewById(R.id.switch1);
        if (title == null) {
            switch1.setText(titleResId);
        } else {
            switch1.setText(title);
        }
        switch1.setOnCheckedChangeListener(switchChangeListener);
        // The tag must be in place before setChecked, because setChecked fires the listener and
        // the listener reads this tag to know what to add or remove.
        switch1.setTag(R.id.osn_tag_object, tagObject);
        switch1.setChecked(isChecked);
        viewGroup.addView(view);
        addDivider(viewGroup);
        return view.getId();
    }

    private void addDivider(ViewGroup parentView) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        inflater.inflate(R.layout.divider, parentView, true);
    }

    @Override
    public void onClick(View v) {
        // The grid and list buttons only set the flag; nothing reaches the listener until done is
        // pressed.
        switch (v.getId()) {
            case R.id.dam_grid_view:
                mFilterOptions.listView = false;
                break;
            case R.id.dam_list_view:
                mFilterOptions.listView = true;
                break;
            case R.id.osn_button_done:
                onDonePressed();
                break;
            default:
                break;

        }
    }

    public void onDonePressed() {
        // The All entry at position 0 gives each spinner an item to return even when its backing
        // list is empty. An All selection clears the option to null.
        ARCollection spinnerCollection = (ARCollection) collectionsSpinner.getSelectedItem();
        if (StringUtils.equals(spinnerCollection.getId(), ALL_ID)) {
            mFilterOptions.selectedARCollection = null;
        } else {
            mFilterOptions.selectedARCollection = spinnerCollection;
        }

        Channel spinnerChannel = (Channel) channelsSpinner.getSelectedItem();
        if (StringUtils.equals(spinnerChannel.getId(), ALL_ID)) {
            mFilterOptions.selectedChannel = null;
        } else {
            mFilterOptions.selectedChannel = spinnerChannel;
        }

        ARLanguage spinnerLanguage = (ARLanguage) languagesSpinner.getSelectedItem();
        // The non-translatable entry does not have ALL_ID, so it is kept as selectedLanguage with
        // id "nonTranslatable", which initializeLanguagesView matches when the panel is shown
        // again.
        if (StringUtils.equals(spinnerLanguage.getId(), ALL_ID)) {
            mFilterOptions.selectedLanguage = null;
        } else {
            mFilterOptions.selectedLanguage = spinnerLanguage;
        }

        // For example, 3 available types with 3 selected gives true and 2 of 3 gives false. With
        // no available types, an empty selection also counts as all.
        mFilterOptions.areAllContentTypesSelected = mFilterOptions.selectedContentTypes.size() ==
                (availableContentTypes == null ? 0 : availableContentTypes.size());

        // Notify the listener that the filter options have been selected.
        if (mListener != null) {
            mListener.onFilterOptionsSelected(mFilterOptions);
        }
    }


    public interface OnAssetsFilterListener {
        void onFilterOptionsSelected(AssetsFilterOptions filterOptions);
    }

    private class LanguagesAdapter extends ArrayAdapter<ARLanguage> {

        /**
         * Two synthetic entries, shown at positions 0 and 1 and never present in the backing list,
         * both built with the sync client's server account id.
         */
        ARLanguage allLanguages;
        ARLanguage nonTranslatable;

        public LanguagesAdapter(Context context, List<ARLanguage> languages) {
            super(context, android.R.layout.simple_spinner_item, languages);
            String serverAccountId = SyncClientManager.getClient().getServerAccountId();
            allLanguages = new ARLanguage(serverAccountId, ALL_ID, null, null);
            allLanguages.setName(getString(R.string.tabbar_tab_all));

            nonTranslatable = new ARLanguage(serverAccountId, "nonTranslatable", null, null);
            nonTranslatable.setName(getString(R.string.ar_nonTranslatable));
        }

        @Override
        public int getCount() {
            //adding two option for all and non-translatable
            return super.getCount() + 2;
        }

        @Override
        public ARLanguage getItem(int position) {
            if (position == 0) {
                return allLanguages;
            }
            if (position == 1) {
                return nonTranslatable;
            }
            return super.getItem(position - 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getLanguageView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getLanguageView(position, convertView, parent);
        }

        private View getLanguageView(int position, View convertView, ViewGroup parent) {
            // super.getView obtains the item through the overridden getItem and fills in its
            // toString text, which this method then replaces with a label.
            TextView view = (TextView) super.getView(position, convertView, parent);
            if (position == 0 || position == 1) {
                ARLanguage lang = position == 0 ? allLanguages : nonTranslatable;
                view.setText(lang.getName());
            } else {
                ARLanguage lang = getItem(position);
                String text;
                // The country is shown only when it holds non-blank text. Both formats also show
                // the language id.
                if (StringUtils.stripToNull(lang.getCountry()) != null) {
                    text = getContext().getString(R.string.ar_language_with_country_info, lang.getLanguage(), lang.getCountry(), lang.getId());
                } else {
                    text = getContext().getString(R.string.ar_language_info, lang.getLanguage(), lang.getId());
                }
                view.setText(text);
            }
            return view;
        }
    }

    private class ChannelsAdapter extends ArrayAdapter<Channel> {

        Channel allChannel;


        public ChannelsAdapter(Context context, List<Channel> channels) {
            super(context, android.R.layout.simple_spinner_item, channels);
            // The id is ALL_ID, which is what onDonePressed checks to turn a channel selection
            // into null.
            allChannel = new Channel("ALL_ID", ALL_ID);
            allChannel.setName(getString(R.string.tabbar_tab_all));
        }

        @Override
        public int getCount() {
            //adding one option for all
            return super.getCount() + 1;
        }

        @Override
        public Channel getItem(int position) {
            if (position == 0) {
                return allChannel;
            }
            // Channels from the list are shifted by one: position 1 returns list item 0.
            return super.getItem(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getChannelView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getChannelView(position, convertView, parent);
        }

        private View getChannelView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (position == 0) {
                view = (TextView) super.getView(position, convertView, parent);
                // Position 0 is the synthetic All entry, labelled from the same string resource
                // used for its name.
                view.setText(R.string.tabbar_tab_all);
            } else {
                view = (TextView) super.getView(position, convertView, parent);
                Channel channel = getItem(position);
                view.setText(channel.getName());
            }
            return view;
        }
    }


    private class ARCollectionsAdapter extends ArrayAdapter<ARCollection> {

        ARCollection allCollection;


        public ARCollectionsAdapter(Context context, List<ARCollection> collections) {
            super(context, android.R.layout.simple_spinner_item, collections);
            // Both arguments are ALL_ID, so a selection of this entry is recognised by its id in
            // onDonePressed.
            allCollection = new ARCollection(ALL_ID, ALL_ID);
            allCollection.setName(getString(R.string.tabbar_tab_all));
        }

        @Override
        public int getCount() {
            //adding one option for all
            return super.getCount() + 1;
        }

        @Override
        public ARCollection getItem(int position) {
            if (position == 0) {
                return allCollection;
            }
            // Collections from the list are shifted by one: position 3 returns list item 2, which
            // mirrors the +1 used in initializeCollectionsView.
            return super.getItem(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCollectionView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCollectionView(position, convertView, parent);
        }

        private View getCollectionView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (position == 0) {
                view = (TextView) super.getView(position, convertView, parent);
                view.setText(R.string.tabbar_tab_all);
            } else {
                view = (TextView) super.getView(position, convertView, parent);
                ARCollection collection = getItem(position);
                // Other rows show the collection's name in place of the toString text set by
                // super.getView.
                view.setText(collection.getName());
            }
            return view;
        }
    }

}

/*
 * Shows a panel of switches and view-mode radio buttons that edits a copy of
 * DigitalAssetsFilterOptions and hands it back to the hosting activity. onAttach takes the
 * activity as the listener, and onCreateView inflates the root layout. setFilterOptions must come
 * after onCreateView, because it copies the options and then builds the rows inside mRootView.
 * Each switch carries its enum value as a tag, and shared check-change listeners add that value to
 * or remove it from the copy's lists, while the radio buttons set its listView flag. Pressing Done
 * sends the edited copy to the listener.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.item.ItemViewHelper;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.AbstractDAMSearchRequest.DocTypeEnum;
import oracle.webcenter.sync.data.ApprovalStatusEnum;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DigitalAssetsFilterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DigitalAssetsFilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the hosting context in onAttach; it stays null until then, which is why
     * onDonePressed checks it.
     */
    protected OnDigitalAssetsFilterListener mListener;

    protected View mRootView;
    protected ViewGroup mTypeTable;
    protected ViewGroup mStatusTable;
    /**
     * Private working copy made by setFilterOptions; switch and radio changes write into it, so
     * the caller's object is untouched.
     */
    protected DigitalAssetsFilterOptions mFilterOptions;


    public DigitalAssetsFilterFragment() {
        // Required empty public constructor
    }

    public static DigitalAssetsFilterFragment newInstance() {
        return new DigitalAssetsFilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getArguments();
        mRootView = inflater.inflate(R.layout.digital_assets_filter, container, false);

        return mRootView;
    }

    public void setFilterOptions(DigitalAssetsFilterOptions options) {
        // Copying first keeps edits away from the caller's instance. initializeViews reads
        // mRootView, so onCreateView must already have run or the first findViewById throws a
        // NullPointerException.
        mFilterOptions = new DigitalAssetsFilterOptions(options);
        initializeViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here at attach time rather than
            // later when Done is pressed.
            mListener = (OnDigitalAssetsFilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    protected void initializeViews() {
        TextView typeTitle = (TextView) mRootView.findViewById(R.id.dam_filter_type);
        typeTitle.setText(R.string.digital_assets_filter_type_title);

        mTypeTable = (ViewGroup) mRootView.findViewById(R.id.dam_filter_table_type);
        // Clearing the table first lets setFilterOptions be called again without duplicating rows.
        mTypeTable.removeAllViews();
        CompoundButton.OnCheckedChangeListener typeChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The tag is the enum value that addTableRow attached, so one listener serves
                // every type row.
                DocTypeEnum type = (DocTypeEnum) compoundButton.getTag(R.id.osn_tag_object);
                if (isChecked) {
                    // The contains guard keeps the list free of duplicates, which matters because
                    // addTableRow calls setChecked after attaching this listener and can fire it
                    // for values already selected.
                    if (!mFilterOptions.selectedTypes.contains(type))
                        mFilterOptions.selectedTypes.add(type);
                } else
                    mFilterOptions.selectedTypes.remove(type);
            }
        };
        int typeCount = DocTypeEnum.values().length;
        DocTypeEnum types[] = DocTypeEnum.values();
        for(int i=0; i<typeCount; i++ ) {

            // Only Images, Videos and Documents map to a label; any other value yields 0 and gets
            // no row.
            int resource = getDocTypeResourceId(types[i]);
            // skip unsupported types
            if (resource > 0)
                addTableRow(types[i], resource, mTypeTable, typeChangeListener, mFilterOptions.selectedTypes.contains(types[i]) );
        }

        mStatusTable = (ViewGroup) mRootView.findViewById(R.id.dam_filter_table_status);
        mStatusTable.removeAllViews();
        CompoundButton.OnCheckedChangeListener statusChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                ApprovalStatusEnum status = (ApprovalStatusEnum) compoundButton.getTag(R.id.osn_tag_object);
                if (isChecked) {
                    if (!mFilterOptions.selectedStatuses.contains(status))
                        mFilterOptions.selectedStatuses.add(status);
                } else
                    mFilterOptions.selectedStatuses.remove(status);

            }
        };

        int statusCount = ApprovalStatusEnum.values().length;
        ApprovalStatusEnum statuses[] = ApprovalStatusEnum.values();
        for (int i = 0; i < statusCount; i++) {
            // A status gets a row only where the helper returns a positive string id.
            int resource = ItemViewHelper.getStatusResourceId(statuses[i]);
            if( resource > 0)
                addTableRow(statuses[i], resource, mStatusTable, statusChangeListener, mFilterOptions.selectedStatuses.contains(statuses[i]) );
        }


        RadioButton gridView = (RadioButton) mRootView.findViewById(R.id.dam_grid_view);
        RadioButton listView = (RadioButton) mRootView.findViewById(R.id.dam_list_view);
        gridView.setOnClickListener(this);
        listView.setOnClickListener(this);
        // Exactly one of the two radio buttons starts checked to match the flag; for example,
        // listView false checks the grid button.
        gridView.setChecked( !mFilterOptions.listView );
        listView.setChecked( mFilterOptions.listView );


        View done = mRootView.findViewById(R.id.osn_button_done);
        done.setOnClickListener(this);
    }

    /**
     * Returns the label string id for a document type, or 0 for any type the switch does not
     * handle, which callers treat as unsupported.
     */
    private int getDocTypeResourceId(DocTypeEnum type ) {
        int resourceId = 0;
        switch( type ) {
            case Images: {
                resourceId = R.string.digital_assets_doctype_images;
                break;
            }
            case Videos: {
                resourceId = R.string.digital_assets_doctype_videos;
                break;
            }
            case Documents:{
                resourceId = R.string.digital_assets_doctype_documents;
                break;
            }
        }
        return resourceId;
    }

    /**
     * Inflates one switch row, labels it, and attaches the listener before setting the initial
     * state, so that state also passes through the listener into mFilterOptions. It then appends
     * the row and a divider to parent. getActivity must be non-null, so the fragment has to be
     * attached.
     */
    private int addTableRow(Object object, int resource, ViewGroup parent, CompoundButton.OnCheckedChangeListener listener, boolean checked ) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.digital_assets_filter_switch, parent, false );

        Switch switchView = (Switch)view.findViewById(R.id.switch1);
        switchView.setText(resource);
        switchView.setOnCheckedChangeListener(listener);
        switchView.setTag(R.id.osn_tag_object, object);
        switchView.setChecked( checked );

        parent.addView(view);

        addDivider(parent);

        return view.getId();
    }

    private void addDivider(ViewGroup parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // attachToRoot true adds the divider straight into parent, so no addView call is needed.
        inflater.inflate( R.layout.divider, parent, true);
    }

    @Override
    public void onClick(View v) {

        // The grid and list buttons only record the choice in the working copy; nothing reaches
        // the listener until Done.
        switch( v.getId()) {
            case R.id.dam_grid_view: {
                mFilterOptions.listView = false;
                break;
            }
            case R.id.dam_list_view: {
                mFilterOptions.listView = true;
                break;
            }
            case R.id.osn_button_done: {
                onDonePressed();
                break;
            }
        }
    }

    /**
     * Delivers the working copy itself, so toggles made after Done keep changing the same object
     * the listener received.
     */
    public void onDonePressed() {

        if (mListener != null) {
            mListener.onFilterOptionsSelected(mFilterOptions);
        }
    }

    public interface OnDigitalAssetsFilterListener {
        void onFilterOptionsSelected(DigitalAssetsFilterOptions options);
    }

}

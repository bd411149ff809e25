/*
 * Supplies a static form with one row per entry of the fields array. The Field enum pairs each row
 * with its label resource. Divider entries render as inflated header TextViews, and every other
 * entry falls through to the StaticFormAdapter value view. Subclasses fill fields in the order the
 * rows should appear, since getCount, getLabelRes, isSeparator and getValueView all index it by
 * position. Later value changes go through updateFieldTextValue, which finds the row in the
 * LinearFormLayout by the Field constant's name. The date helpers turn a Calendar or a millisecond
 * time into DateUtil's relative-time text.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ui.form.FormView;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.ui.form.StaticFormAdapter;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Calendar;

abstract public class BaseDetailsSummaryAdapter extends StaticFormAdapter {
    /**
     * Each constant carries a string resource id that serves as the row label and, for the five
     * Divider constants, as the header text. The constant's toString() is the key
     * updateFieldTextValue hands to the layout, so renaming a constant changes that key.
     */
    public enum Field {
        DividerGeneral(R.string.item_properties_section_general),
        Name(R.string.item_properties_label_name),
        Contains(R.string.file_detail_row_label_contains),
        Description(R.string.item_properties_label_description),
        Location(R.string.item_location),
        Size(R.string.file_detail_row_label_size),
        Version(R.string.file_detail_row_label_version),
        MediaGroup(R.string.item_properties_label_media_group),
        AssetType(R.string.item_properties_label_asset_type),
        MediaType(R.string.item_properties_label_media_type),
        VirusStatus(R.string.file_properties_label_virus_scan_status),
        SyncStatus(R.string.item_properties_label_sync_status),
        Tags(R.string.item_tags),
        DAMCollections(R.string.item_collections),
        DividerAssetDetails(R.string.item_properties_section_asset_details),
        ARStatus(R.string.digital_assets_filter_status_title),
        Repository(R.string.repository),
        Channels(R.string.item_channels),
        Collections(R.string.item_collections),
        Translations(R.string.translations),
        DividerWorkflowDetails(R.string.item_properties_label_workflow),
        WorkflowName(R.string.item_properties_label_workflow_name),
        WorkflowDueDate(R.string.item_properties_label_workflow_due_date),
        WorkflowTaskName(R.string.item_properties_label_workflow_task_name),
        DividerUserUpdates(R.string.item_properties_section_user_updates),
        Owner(R.string.item_properties_label_owner),
        Created(R.string.item_properties_label_created_on_date),
        CreatedBy(R.string.item_properties_label_created_by),
        LastModified(R.string.item_properties_label_last_updated_date),
        LastModifiedBy(R.string.item_properties_label_modified_by),
        Deleted(R.string.item_properties_label_deleted_date),
        DeletedBy(R.string.item_properties_label_deleted_by),
        Reserved(R.string.locked),
        ReservedBy(R.string.locked_by),
        DividerCustomAttributes(R.string.item_properties_section_asset_attributes),
        Attributes(R.string.item_properties_section_attributes);

        public final int label;
        Field(int label) {
            this.label = label;
        }
    }

    /**
     * Kept so that updateFieldTextValue can change a row's value after the form has been laid out.
     */
    protected LinearFormLayout linearFormLayout;
    /**
     * Starts empty, so getCount returns 0 until a subclass assigns the rows to show. Positions
     * passed to the methods below index this array directly, so a position past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    protected Field[] fields = new Field[0];

    protected BaseDetailsSummaryAdapter(Context context, LinearFormLayout linearFormLayout) {
        super(context);
        this.linearFormLayout = linearFormLayout;
    }

    @Override
    protected int getLabelRes(int pos) {
        return fields[pos].label;
    }

    @Override
    public int getCount() {
        return fields.length;
    }

    /**
     * Only the five Divider constants count as separators. This list must match the header cases
     * in getValueView, or a header row would be treated as a value row, or the reverse.
     */
    @Override
    public boolean isSeparator(int pos) {
        Field field = fields[pos];
        switch (field) {
            case DividerGeneral:
            case DividerAssetDetails:
            case DividerUserUpdates:
            case DividerWorkflowDetails:
            case DividerCustomAttributes:
                return true;

            default:
                return false;
        }
    }

    @Override
    public TextView getValueView(int pos, ViewGroup listView, LayoutInflater inflater) {
        Field field = fields[pos];

        // Each divider gets a header view labelled from its own constant. Every other field gets
        // the standard value view from StaticFormAdapter.
        switch (field) {
            case DividerGeneral:
                return getHeaderView(listView, inflater, Field.DividerGeneral.label);

            case DividerAssetDetails:
                return getHeaderView(listView, inflater, Field.DividerAssetDetails.label);

            case DividerUserUpdates:
                return getHeaderView(listView, inflater, Field.DividerUserUpdates.label);

            case DividerWorkflowDetails:
                return getHeaderView(listView, inflater, Field.DividerWorkflowDetails.label);

            case DividerCustomAttributes:
                return getHeaderView(listView, inflater, Field.DividerCustomAttributes.label);

            default:
                return super.getValueView(pos, listView, inflater);
        }
    }

    /**
     * Inflates without attaching the view to listView. The returned header gets listView's layout
     * params but is not yet its child.
     */
    private TextView getHeaderView(ViewGroup listView, LayoutInflater inflater, int labelRes) {
        TextView view = (TextView) inflater.inflate(R.layout.docs_form_header, listView, false);
        view.setText(labelRes);
        return view;
    }

    /**
     * Applies the change handler to the row keyed by field.toString(), for example "Name" for
     * Field.Name. The text is set only when that row's child is a TextView; any other view is left
     * unchanged.
     */
    protected void updateFieldTextValue(final Field field, final String value) {
        linearFormLayout.updateFieldValue(field.toString(), new FormView.ChangeHandler() {
            @Override
            public void updateView(View child) {
                if (child instanceof TextView) {
                    ((TextView)child).setText(value);
                }
            }
        });
    }

    /**
     * Returns "" for null, so callers can set the text without a null check. Otherwise only
     * element 0 of DateUtil's result is used, and the content description that setDateTextViews
     * applies is dropped.
     */
    protected String getCalendarAsString(Calendar dateTime) {
        if (dateTime == null) {
            return "";
        } else {
            return DateUtil.getTimeAgoStringWithContentDesc(context.getResources(), dateTime.getTimeInMillis())[0];
        }
    }

    /**
     * Leaves the view untouched when the Calendar is null, rather than clearing it as
     * getCalendarAsString's "" would.
     */
    protected void setDateTextViews(TextView dateView, Calendar dateTime) {
        if (dateTime != null) {
            setDateTextViews(dateView, dateTime.getTimeInMillis());
        }
    }

    /**
     * Element 0 of DateUtil's result becomes the visible text and element 1 the content
     * description, so accessibility services read different text from what is displayed.
     */
    protected void setDateTextViews(TextView dateView, long dateTime) {
        String[] dateTimeStrs = DateUtil.getTimeAgoStringWithContentDesc(context.getResources(), dateTime);
        dateView.setText(dateTimeStrs[0]);
        dateView.setContentDescription(dateTimeStrs[1]);
    }
}

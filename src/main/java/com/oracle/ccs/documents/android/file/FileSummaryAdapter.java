/*
 * Supplies the rows of a file's details form: a fixed, ordered list of fields, whether each row is
 * hidden, the text for each row, and the view that shows its value. Anything that is not specific
 * to files is handed to the base adapter. The offline sync record and the DAM collection names are
 * held here and can be set after construction. Every method looks up its field by position in the
 * array the constructor builds, so that array's order decides which row each position shows.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.image.ItemIcons;
import com.oracle.ccs.documents.android.item.AbstractItemSummaryAdapter;
import com.oracle.ccs.documents.android.item.BaseDetailsSummaryAdapter.Field;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.util.UserUtil;
import com.oracle.ccs.mobile.util.FormatUtil;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

public class FileSummaryAdapter extends AbstractItemSummaryAdapter
{
    /**
     * Local offline record for this file; while it is null the file has no sync state, so isHidden
     * hides the SyncStatus row.
     */
    private OfflineFile syncedFile;
    /**
     * Set from the constructor's dam flag; the DAMCollections row is shown only when this is true.
     */
    private boolean invokedFromDam;
    /**
     * Comma-joined collection names built by setDAMCollections; it stays null until a non-empty
     * list is given.
     */
    private String damCollections;


    public FileSummaryAdapter(LinearFormLayout view, Context context, RequestContext requestContext,
                              File file, OfflineFile syncedFile, boolean dam,
                              boolean readOnly, boolean invokedFromView)
    {
        super(view, context, requestContext, file, readOnly, invokedFromView);
        this.syncedFile = syncedFile;
        invokedFromDam = dam;
        // Positions passed to isHidden, getItem and getValueView index this array, so reordering
        // it reorders the form; for example, position 4 is Size and position 0 is the general
        // divider.
        fields = new Field[] {
                Field.DividerGeneral,
                Field.Name,
                Field.Description,
                Field.Location,
                Field.Size,
                Field.Version,
                Field.Tags,
                Field.VirusStatus,
                Field.SyncStatus,
                Field.DAMCollections,
                Field.DividerUserUpdates,
                Field.Owner,
                Field.Reserved,
                Field.ReservedBy,
                Field.LastModified,
                Field.LastModifiedBy,
                Field.Created,
                Field.CreatedBy,
                Field.Deleted,
                Field.DeletedBy };
    }

    /**
     * @param syncedFile  the syncedFile to set
     */
    public void setSyncedFile(OfflineFile syncedFile)
    {
        this.syncedFile = syncedFile;
    }

    @Override
    public boolean isHidden(int position)
    {
        File file = (File)item;

        switch (fields[position])
        {
            case VirusStatus:
                return VirusScanStatus.isStatusHidden(file.getVirusScanStatus());

            case SyncStatus:
                // A file with no offline record has no sync state to show.
                return syncedFile == null ? true : false;

            case DAMCollections:
                return invokedFromDam ? false : true;

            case Reserved:
                // The Reserved row depends only on a reservation date, and ReservedBy only on a
                // reserving user; the two are checked independently, so either can show without
                // the other.
                return file.getReservationDate() != null ? false : true;

            case ReservedBy:
                return file.getReservedBy() != null ? false : true;

            default:
                return super.isHidden(position);
        }
    }

    @Override
    public String getItem(int position)
    {
        File file = (File)item;

        switch (fields[position])
        {
            case VirusStatus:
                return VirusScanStatus.getVirusStatusString(file, getResources());

            case DAMCollections:
                return damCollections;

            case SyncStatus:
            {
                // A non-blank sync error takes precedence; otherwise the text is the content
                // description of the same status icon that getValueView draws for this row.
                String syncError = syncedFile.getSyncError();
                if (!StringUtils.isBlank(syncError))
                {
                    return syncError;
                }
                else
                {
                    return getResources().getString(ItemIcons.getSyncStatusIconInfo(syncedFile).contentDescResourceId);
                }
            }

            case Reserved:
                return getCalendarAsString(file.getReservationDate());

            case ReservedBy:
                return UserUtil.getDisplayUsername(context.getResources(), file.getReservedBy(), false);

            case Size:
                // FormatUtil turns the raw byte count into a readable size string.
                return FormatUtil.formatBytes(getContext(), file.getSize());

            case Version:
                return file.getRevisionId();
                
            default:
                return super.getItem(position);
        }
    }

    @Override
    public TextView getValueView(int position, ViewGroup convertView, LayoutInflater inflater)
    {
        File file = (File)item;
        // The base view is built first, so the SyncStatus and Reserved cases only add an icon or
        // date text on top of it.
        TextView view = super.getValueView(position, convertView, inflater);

        Field field = fields[position];
        switch (field)
        {
            case SyncStatus:
                // The status icon goes in the start (left) drawable slot, and only when an offline
                // record exists.
                if (syncedFile != null)
                {
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            ItemIcons.getSyncStatusIconInfo(syncedFile).imageResourceId, 0, 0, 0);
                }
                break;

            case Reserved:
            {
                // Date text and the reservation status icon are applied only when someone holds
                // the reservation.
                if (file.getReservedBy() != null)
                {
                    setDateTextViews(view, file.getReservationDate());
                    view.setCompoundDrawablesWithIntrinsicBounds(
                            ItemIcons.instance().getStatusIcon(file).imageResourceId, 0, 0, 0);
                }
                break;
            }

            default:
                // Other fields take their view straight from the base adapter.
                return super.getValueView(position, convertView, inflater);
        }

        return view;
    }

    /**
     * Joins collection names in list order with ", " and pushes the result into the DAMCollections
     * row; a null or empty list leaves both the stored text and the row as they were.
     */
    public void setDAMCollections(List<CollectionFolder> damCollectionsList)
    {
        if (damCollectionsList != null && damCollectionsList.size() > 0)
        {
            StringBuilder damCollectionsBuilder = new StringBuilder();
            int counter = 0;
            for (CollectionFolder damCollection : damCollectionsList)
            {
                damCollectionsBuilder.append(damCollection.getName());
                // The counter is compared before it is incremented, so every name except the last
                // gets a separator. For names A, B, C the checks are 0<2, 1<2 and 2<2, giving "A,
                // B, C".
                if (counter++ < damCollectionsList.size() - 1)
                {
                    damCollectionsBuilder.append(", ");
                }
            }
            damCollections = damCollectionsBuilder.toString();
            updateFieldTextValue(Field.DAMCollections, damCollections);
        }
    }
}

/*
 * Supplies the summary rows for a folder. The constructor fixes which fields appear and in what
 * order. getItem formats the Contains row from the folder's child file and folder counts and
 * leaves every other field to the base adapter.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;

import com.oracle.ccs.documents.android.item.AbstractItemSummaryAdapter;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

public final class FolderSummaryAdapter extends AbstractItemSummaryAdapter {

    public FolderSummaryAdapter(LinearFormLayout linearLayout, Context context, RequestContext requestContext, Folder item,
                                boolean isTagsSectionEnabled, boolean isLocationEnabled) {
        super(linearLayout, context, requestContext, item, isTagsSectionEnabled, isLocationEnabled);

        // Positions passed to getItem index into this array, so reordering it moves rows and
        // changes which row gets the Contains text.
        this.fields = new Field[]{
                Field.DividerGeneral,
                Field.Name,
                Field.Contains,
                Field.Description,
                Field.Location,
                Field.Tags,
                Field.DividerUserUpdates,
                Field.Owner,
                Field.LastModified,
                Field.LastModifiedBy,
                Field.Created,
                Field.CreatedBy,
                Field.Deleted,
                Field.DeletedBy
        };
    }

    @Override
    public String getItem(int position) {
        final Folder folder = (Folder) this.item;
        switch (fields[position]) {
            case Contains:
                // The counts are passed files first, then folders, to fill the file_children_count
                // format string.
                return getResources().getString(R.string.file_children_count, folder.getChildFilesCount(), folder.getChildFoldersCount());
            default:
                return super.getItem(position);
        }
    }
}

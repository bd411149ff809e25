package com.oracle.ccs.mobile.android.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Holder class to represent member & leader views.
 *
 */
public final class MemberViewHolder
{
    /**
     * Member row original layout
     */
    public View RowLayout;

    /**
     * Member image
     */
    public ImageView AvatarImage;

    /**
     * The layout that contains the Leader AvatarImage
     */
    public View AvatarLayout;

    /**
     * Member name
     */
    public TextView MemberName;

    /**
     * Member status
     */
    public TextView MemberStatus;

    /**
     * Row Check if visible
     */
    public CheckBox RowCheck;

    /**
     * Member More Bar divider
     */
    public View MoreDivider;

    /**
     * Member More
     */
    public ImageView MoreView;

    /**
     * Looks up the row's child views once for reuse. An id absent from the inflated layout leaves
     * its field null.
     */
    public MemberViewHolder(View view)
    {
        this.RowLayout = view.findViewById(R.id.osn_list_row);
        this.AvatarImage = (ImageView) view.findViewById(R.id.osn_image_avatar);
        this.AvatarLayout = view.findViewById(R.id.osn_layout_profileimage);
        this.MemberName = (TextView) view.findViewById(R.id.osn_people_row_name);
        this.MemberStatus = (TextView) view.findViewById(R.id.osn_people_row_status);
        this.MoreDivider = view.findViewById(R.id.osn_row_action_more_divider);
        this.MoreView = (ImageView) view.findViewById(R.id.osn_row_action_more);

        // Layouts without a checkbox leave RowCheck null, so callers must check it before use.
        View rowCheck = view.findViewById(R.id.osn_checkbox);
        if (rowCheck != null)
        {
            RowCheck = (CheckBox)rowCheck;
        }
    }
}

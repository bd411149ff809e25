/*
 * Holds the child views of one flag assignment row, found once by id when the row is inflated, so
 * the adapter can reuse them on every bind without further lookups. The constructor also sets
 * initial states: the "flagged by" line starts hidden and the avatar starts as the list
 * placeholder until the adapter sets an image.
 */
package com.oracle.ccs.mobile.android.flags;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * The view holder for a flag assignment row
 */
public class FlagManagementViewHolder
{
    //***************************************************
    // Data Members
    //***************************************************
    public TextView     nameView;
    public TextView     assignedByView;
    public ImageView    personImage;
    public ImageView    flagImage;
    public ImageView    clearImage;
    public Button       clearButton;
    public TextView     rowBanner;

    //***************************************************
    // Constructors
    //***************************************************
    /**
     *
     * @param p_view
     *      The view
     */
    public FlagManagementViewHolder(final View p_view)
    {
        nameView = (TextView) p_view.findViewById(R.id.flags_assign_user_name);
        assignedByView = (TextView)p_view.findViewById(R.id.flags_assign_flagged_by);
        // Hidden until the adapter has a non-blank "flagged by" text to show.
        assignedByView.setVisibility(View.GONE);
        personImage = (ImageView) p_view.findViewById(R.id.flags_assign_profile_image);
        // Shown until the adapter sets a stub or external placeholder or a download fills it.
        personImage.setImageResource(ImagePlaceholder.USER_LIST.getResourceId());
        clearImage = (ImageView) p_view.findViewById(R.id.flag_clear);
        clearButton = (Button) p_view.findViewById(R.id.flag_clear_button);
        flagImage = (ImageView) p_view.findViewById(R.id.flags_assign_flag_type);
        rowBanner = (TextView) p_view.findViewById(R.id.flags_assign_row_banner);
    }
}

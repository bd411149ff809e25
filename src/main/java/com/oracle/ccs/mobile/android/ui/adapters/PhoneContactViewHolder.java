package com.oracle.ccs.mobile.android.ui.adapters;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Checked Text View row is intended to simplify views.
 */
public class PhoneContactViewHolder
{
    /**
     * Row original layout
     */
    public View RowLayout;

    /**
     * Avatar image of the contact
     */
    public ImageView AvatarImage;

    
    public CheckedTextView RowCheck;

    /**
     * Only the avatar and the checked text are looked up here; RowLayout stays null.
     */
    public PhoneContactViewHolder(View view)
    {
        view.getContext().getResources();

        this.AvatarImage = (ImageView)view.findViewById(R.id.osn_image_avatar);
        // android.R.id.text1 is the platform id used by the built-in checked list row layouts.
        this.RowCheck = (CheckedTextView) view.findViewById(android.R.id.text1);
    }
    

}

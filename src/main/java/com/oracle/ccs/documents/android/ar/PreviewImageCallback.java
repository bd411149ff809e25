package com.oracle.ccs.documents.android.ar;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Callback class for Picasso. Used to perform UI related operations if thumbnail loading fails.
 * 
 */
class PreviewImageCallback implements Callback {

    /**
     * Fragment whose preview image is hidden when loading fails.
     */
    final CAASItemPropertiesFragment fragment;

    /**
     * Instantiates a new picasso callback.
     * 
     * @param fragment the fragment whose preview image this callback updates
     */
    PreviewImageCallback(CAASItemPropertiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {}

    @Override
    public void onError() {
        // Hides only the image, not previewThumbnailLayout. onSuccess does nothing.
        fragment.previewThumbnailImage.setVisibility(ImageView.GONE);
    }

}

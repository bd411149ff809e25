/*
 * Receives either the loaded preview bitmap or the PreviewError that stopped loading.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.graphics.Bitmap;

public interface PreviewImageLoadTarget {
    void onImageLoaded(Bitmap image);
    void onImageLoadError(BitmapPreviewUtils.PreviewError error);
}

package com.oracle.ccs.mobile.android.bitmap;

import android.graphics.Bitmap;

/**
 * The bitmap a {@link CropImageView} shows. The crop screen turns the pixels themselves, so the
 * bitmap is always shown upright.
 */
public class RotateBitmap {

    private final Bitmap m_bitmap;

    public RotateBitmap(Bitmap bitmap) {
        m_bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }

    public int getWidth() {
        return m_bitmap.getWidth();
    }

    public int getHeight() {
        return m_bitmap.getHeight();
    }
}

package com.oracle.ccs.mobile.android.conversation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ImageUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.ref.WeakReference;

/**
 * Custom ImageView that handles resetting states/views based on whether
 * the image downloader gets an image or a placeholder.
 */
public final class MemberImageView extends ImageView {

    private WeakReference<TextView> m_overlayTextViewWeakRef;
    private boolean m_bShowOverlayView = false;
    private int m_overlayBackgroundDrawableResId = R.drawable.ic_empty_avatar_circle;

    public MemberImageView(Context context) {
        super(context);
    }
    public MemberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MemberImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
    }

    public void initialize(TextView overlayTextView, boolean bShowOverlayView) {
        this.m_overlayTextViewWeakRef = new WeakReference<>(overlayTextView);
        this.m_bShowOverlayView = bShowOverlayView;
    }

    /**
     * A custom resource can be used for displaying different overlay background with text on top instead of the default one.
     * For this to work, the text view passed to intialize() should contain the overlay text.
     *
     * @param overlayBackgroundDrawableResId - a drawable resource like R.drawable.ic_empty_avatar_group
     */
    public void setOverlayBackgroundDrawableResId(int overlayBackgroundDrawableResId) {
        this.m_overlayBackgroundDrawableResId = overlayBackgroundDrawableResId;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if(m_bShowOverlayView) {
            bitmap = ImageUtils.getBitmap(getContext(), m_overlayBackgroundDrawableResId);
        }
        super.setImageBitmap(bitmap);
        if(null == bitmap) {
            return;
        }
        if(null == m_overlayTextViewWeakRef) {
            return;
        }
        TextView overlayTextView = m_overlayTextViewWeakRef.get();
        if (overlayTextView != null) {
            overlayTextView.setVisibility(m_bShowOverlayView ? VISIBLE : GONE);
        }
    }
}

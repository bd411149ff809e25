/*
 * Holds the state of one overlay menu entry: the row view it is drawn in, its action id, its
 * titles, its icon and a set of flags. Most fields are plain values that callers set and read
 * back. Only setDisabled and the two view getters touch the row itself, and they find the icon and
 * title views inside the container on each call. The constructors are package-private, so items
 * are created from within the overlaymenu package.
 */
package com.oracle.ccs.mobile.android.ui.overlaymenu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Represents an overlay menu entry item.
 */
public class OverlayItem {
    
    /**
     * Row view given at construction; every view lookup and the resources used when disabling come
     * from it, so it must contain iv_icon and tv_title.
     */
    private final View  m_container;
    private String      m_sTitle;
    /**
     * Set only by the constructor; setTitle doesn't change it, and the constructors without a
     * titleCaps argument leave it null.
     */
    private final String m_sTitleCaps;
    private Drawable    m_icon;
    private int         m_iActionId;
    private boolean     m_bSticky;
    private boolean     m_bSelected;
   
    /**
     * These flags start as visible, unchecked, not asynchronous and enabled; of all the flags,
     * only m_bEnabled is tied to a change in the row's views.
     */
    private boolean     m_bVisible = true;
    private boolean     m_bChecked = false;
    private boolean     m_bImageViewAsynchronous = false;
    private boolean     m_bEnabled = true;
    
    /**
     * Creates an item with a title and the uppercase version of the title.
     */
    OverlayItem(View container, int actionId, String title, String titleCaps, Drawable iconDrawable) {
        m_container = container;
        m_iActionId = actionId;
        m_sTitle = title;
        m_sTitleCaps = titleCaps;
        m_icon = iconDrawable;
    }

    OverlayItem(View container, int actionId, String title) {
        this(container, actionId, title, null, null);
    }

    OverlayItem(View container, int actionId, String title, String titleCaps) {
        this(container, actionId, title, titleCaps, null);
    }
    
    OverlayItem(View container, int actionId, String title, Drawable iconDrawable) {
        this(container, actionId, title, null, iconDrawable);
    }
    
    public View getContainer() {
        return m_container;
    }

    public ImageView getImageView() {
        // Looked up with findViewById on each call rather than cached, so it returns null if the
        // row holds no iv_icon.
        return (ImageView) m_container.findViewById(R.id.iv_icon);
    }
    
    public TextView getTextView() {
        return (TextView) m_container.findViewById(R.id.tv_title);
    }
    
    public void setTitle(String title) {
        this.m_sTitle = title;
    }

    public final boolean isVisible() {
        return m_bVisible;
    }

    public final void setVisible(boolean bVisible) {
        this.m_bVisible = bVisible;
    }

    public final void setDisabled() {
        /* Disable the OverlayMenu item and give it a grey color */
        ImageView imageView = getImageView();
        // The alpha comes from an integer resource and is passed to ImageView.setAlpha(int), which
        // takes values from 0 to 255.
        imageView.setAlpha(m_container.getContext().getResources().getInteger(R.integer.alpha_image_disabled));
        TextView titleView = getTextView();
        titleView.setTextColor(m_container.getContext().getResources().getColor(R.color.oracle_text_gray));
        // This is one-way, because the class has no method that sets the flag back to true or
        // restores the alpha and colour.
        m_bEnabled = false;
    }
    
    public boolean isEnabled() {
        return m_bEnabled;
    }
    
    public final void setChecked(boolean bChecked) {
        this.m_bChecked = bChecked;
    }

    public boolean isChecked() {
        return m_bChecked;
    }

    public String getTitle() {
        return m_sTitle;
    }

    /**
     * Returns the uppercase title given in the constructor, or null if none was given.
     * @return The item title in uppercase 
     */
    public String getCapitalizedTitle() {
        return m_sTitleCaps;
    }

    public void setIcon(Drawable icon) {
        this.m_icon = icon;
    }

    public Drawable getIcon() {
        return m_icon;
    }

    public void setActionId(int actionId) {
        this.m_iActionId = actionId;
    }

    public int getActionId() {
        return m_iActionId;
    }

    public void setSticky(boolean m_bSticky) {
        this.m_bSticky = m_bSticky;
    }

    public boolean isSticky() {
        return m_bSticky;
    }
    
    public void setSelected(boolean m_bSelected) {
        this.m_bSelected = m_bSelected;
    }
    
    public boolean isSelected() {
        return m_bSelected;
    }

    public void setImageViewAsynchronous(boolean m_bImageViewAsynchronous) {
        this.m_bImageViewAsynchronous = m_bImageViewAsynchronous;
    }

    public boolean isImageViewAsynchronous() {
        return m_bImageViewAsynchronous;
    }
}

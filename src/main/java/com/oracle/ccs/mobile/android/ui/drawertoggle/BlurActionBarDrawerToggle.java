/*
 * Covers the screen content with a blurred snapshot while the navigation drawer slides open. On
 * the first slide step with a positive offset, showBlur draws the content view into a bitmap,
 * blurs it and inserts an ImageView just above the content in the same parent; each later step
 * sets that view's alpha to the offset. A zero offset or a closed drawer removes the overlay. init
 * must supply the content view before sliding, or no overlay is made.
 */
package com.oracle.ccs.mobile.android.ui.drawertoggle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A drawer toggle that blurs the screen content while the drawer opens: a blurred snapshot of the
 * content is laid over it, more opaque the further the drawer is open, and removed once it closes.
 */
public class BlurActionBarDrawerToggle extends ActionBarDrawerToggle
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private final Activity m_activity;
    private View m_contentView;
    /**
     * Passed to Blur.fastblur as given; init does not check it.
     */
    private int m_iRadius;
    private ImageView m_blurredView;

    public BlurActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                     int openDrawerContentDescRes, int closeDrawerContentDescRes)
    {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        m_activity = activity;
    }

    /** The view to blur, and the blur radius (1 to 25). */
    public void init(View contentView, int radius)
    {
        m_contentView = contentView;
        m_iRadius = radius;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        super.onDrawerSlide(drawerView, slideOffset);
        // A zero offset means fully closed, so the overlay is dropped and the next opening takes a
        // fresh snapshot.
        if (slideOffset <= 0f)
        {
            removeBlur();
            return;
        }
        if (m_blurredView == null)
        {
            showBlur();
        }
        // Checked again because showBlur leaves the field null when the content cannot be
        // captured.
        if (m_blurredView != null)
        {
            // Half open (0.5) shows the blurred copy at half opacity.
            m_blurredView.setAlpha(slideOffset);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);
        removeBlur();
    }

    /** Lays a blurred snapshot over the content; leaves the content as it is when that cannot be made. */
    private void showBlur()
    {
        // A content view that has no size yet, or no ViewGroup parent, can be neither snapshotted
        // nor overlaid.
        if (m_contentView == null || !(m_contentView.getParent() instanceof ViewGroup)
                || m_contentView.getWidth() <= 0 || m_contentView.getHeight() <= 0)
        {
            return;
        }
        try
        {
            final Bitmap snapshot = Bitmap.createBitmap(m_contentView.getWidth(), m_contentView.getHeight(), Bitmap.Config.ARGB_8888);
            m_contentView.draw(new Canvas(snapshot));
            final Bitmap blurred = Blur.fastblur(m_activity, snapshot, m_iRadius);
            m_blurredView = new ImageView(m_activity);
            m_blurredView.setImageBitmap(blurred);
            m_blurredView.setAlpha(0f);
            final ViewGroup parent = (ViewGroup) m_contentView.getParent();
            // One index past the content puts the overlay above it in drawing order, and the
            // shared layout params give it the same position and size.
            parent.addView(m_blurredView, parent.indexOfChild(m_contentView) + 1, m_contentView.getLayoutParams());
        }
        catch (RuntimeException e)
        {
            s_logger.log(Level.WARNING, "Unable to blur the content behind the navigation drawer", e);
            m_blurredView = null;
        }
    }

    private void removeBlur()
    {
        if (m_blurredView != null)
        {
            ((ViewGroup) m_blurredView.getParent()).removeView(m_blurredView);
            m_blurredView = null;
        }
    }
}

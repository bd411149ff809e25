package com.oracle.ccs.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.oracle.ccs.mobile.android.application.GlobalContext;

/**
 * Utility class that is responsible to set a background drawable on a view.<br/><br/>
 * This class can be used to set the right background while getting back to the UI thread after an async operation.
 */
public final class ViewBackgroundRunnable implements Runnable
{
    // Managed Members
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * The view that should updated.
     */
    private final View m_view;
    
    /**
     * The drawable that should be set as background.
     */
    private final Drawable m_drawable;
    
    
    // Creation Method
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * Creates a new background runnable instance.
     * 
     * @param view - The view that will be updated, its background will be set with the given drawable (Must be != <code>null</code>).
     * @param drawable - The background drawable of the view.
     */
    public ViewBackgroundRunnable(View view, Drawable drawable)
    {
        /* Sets the members */
        m_view = view;
        // A null drawable is accepted and clears the background. run() skips the update silently,
        // with no retry, while GlobalContext has no context.
        m_drawable = drawable;
    }
    
    
    // Overridden Methods
    // -----------------------------------------------------------------------------------------------------------------
    
    @Override
    public void run()
    {
        /* Leave here if the context is not defined yet */
        if(GlobalContext.getContext() == null) return;
        
        /* Update the view's background */
        m_view.setBackgroundDrawable(m_drawable);
    }
}

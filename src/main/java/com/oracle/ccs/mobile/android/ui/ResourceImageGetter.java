package com.oracle.ccs.mobile.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

/**
 * Utility class that is responsible to load an image resource by name, inside the Html.fromHtml method call.
 */
public final class ResourceImageGetter implements Html.ImageGetter
{
    // Managed Singleton members and static loggers
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * The default logger used by this runnable.
     */
    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    
    // Managed members
    // -----------------------------------------------------------------------------------------------------------------
    
    private Context m_context;
    
    /**
     * The drawable that should be inserted.
     */
    private Drawable m_drawable = null;
    
    /**
     * The name of the resource image that was requested last.
     */
    private String m_sResouceImageName = null;
    
    
    // Creation Method
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * Creates a new resource image getter instance.
     * 
     * @param context - The context used to look up the drawable resources.
     */
    public ResourceImageGetter(Context context)
    {
        /* Set the managed member */
        m_context = context;
    }
    
    
    // Overridden Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public Drawable getDrawable(String sResourceImageName)
    {
        if(sResourceImageName == m_sResouceImageName && m_drawable != null)
        {
            return m_drawable;
        }
        else
        {
            // The name is recorded before the lookup, even when no drawable is found.
            m_sResouceImageName = sResourceImageName;
            Resources res = m_context.getResources();
            // Looks in this app's package first, then falls back to the platform's "android"
            // package. getIdentifier returns 0 when a name is found in neither.
            int resId = res.getIdentifier(sResourceImageName, "drawable", m_context.getPackageName());
    		if(resId == 0){
    			resId = res.getIdentifier(sResourceImageName, "drawable", "android");
    		}
    		if (resId == 0){
    			// When this returns null, Html.fromHtml shows its own default image instead.
    			return null;
    		} else {
    			Drawable drawable = res.getDrawable(resId);
    			// Html draws an image at its drawable's bounds, so they are set to the intrinsic
    			// size; bounds left unset are empty.
    			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable; 
    		}
        }
    }
    
    /**
     * Resets the current loaded image.
     */
    public void reset()
    {
        // Also clears the remembered name, so the next request looks the resource up again.
        m_sResouceImageName = null;
        m_drawable = null;
    }
}

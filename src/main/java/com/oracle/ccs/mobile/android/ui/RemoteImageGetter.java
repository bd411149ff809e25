package com.oracle.ccs.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.widgets.AsynchronousDrawable;
import com.oracle.ccs.mobile.android.ui.widgets.IAsynchronousDrawableFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class that is responsible to load an async image inside the Html.fromHtml method call.
 */
public final class RemoteImageGetter implements Html.ImageGetter
{
    // Managed Singleton members and static loggers
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * The default logger used by this runnable.
     */
    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    /**
     * The default factory instance that is used if no custom factory is defined. 
     */
    private final static IAsynchronousDrawableFactory s_factory = new DefaultDrawableFactory();
    
    
    // Managed members
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * The associated text container.
     */
    private final TextView m_container;
    
    /**
     * The drawable that should be inserted.
     */
    private AsynchronousDrawable m_drawable = null;
    
    /**
     * The current url that is loaded currently and already fetched (if m_drawable != null).
     */
    private String m_sUrl = null;
    
    /**
     * The custom drawable factory instance. This member takes preference over the default one.
     */
    private IAsynchronousDrawableFactory m_customFactory = null;
    
    
    // Creation Method
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * Creates a new remote image getter instance.
     * 
     * @param container - The container in which the drawable should be displayed (Must be != <code>null</code>).
     */
    public RemoteImageGetter(final TextView container)
    {
        /* Set the managed member */
        m_container = container;
    }
    
    
    // Overridden Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public Drawable getDrawable(final String sUrl)
    {
        /* If no url is defined, just reset the image and return the null image */
        if(sUrl == null)
        {
            reset();
            // A null url drops the cached drawable, so this branch always returns null.
            return m_drawable;
        }
        
        /* If the url is already loaded, return the fetched image, else continue to download */
        if(sUrl.equals(m_sUrl)) return m_drawable;
        
        /* Just dump a loading action to the logger */
        if(s_logger.isLoggable(Level.FINE))
        {
            s_logger.log
            (
                Level.FINE, "[UI] Requesting a remote image at ''{0}''", sUrl
            );
        }

        /* Create a new AsynchronousDrawable instance with the default one or the custom one, if defined */
        m_drawable = ((m_customFactory == null) ? s_factory : m_customFactory).instantiate(m_container, sUrl);
        
        /* Update the managed member  */
        m_sUrl = sUrl;
        
        // m_drawable and m_sUrl cache only the last url, so alternating between two urls builds a
        // new drawable each time.
        return m_drawable;
    }
    
    
    // Managed Methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Sets a new custom factory that is used to instantiate the image.
     * 
     * @param factory - The new factory, null will unset the current one.
     */
    public void setFactory(final IAsynchronousDrawableFactory factory)
    {
        // The factory is read only when a new url arrives. A url that is already loaded keeps the
        // drawable built by the previous factory.
        m_customFactory = factory;
    }

    /**
     * Resets the currently loaded image.
     */
    public void reset()
    {
        // Clears the drawable and the url.
        m_drawable = null;
        m_sUrl = null;
    }
    
    
    // Private Inner classes
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * The default drawable factory.
     */
    private final static class DefaultDrawableFactory implements IAsynchronousDrawableFactory
    {
        @Override
        public AsynchronousDrawable instantiate(TextView container, String sUrl)
        {
            // Holds no state and is shared by every getter through s_factory.
            return new AsynchronousDrawable(container, sUrl);
        }
    }
}

package com.oracle.ccs.mobile.android.device;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.IntentAvailability;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Utility for determining the device type the client is running on.  The DeviceType enum defines the list
 * of device types currently identified.
 */
public final class DeviceUtil
{
    private static final Logger     s_logger = Logger.getLogger( LogCategory.OSN.getCategory() );
    private static Boolean s_isTabletBySize = null;
    
    /**
     * Retrieve the type of device the client is running on.
     * 
     * @return DeviceType
     */
    public static DeviceType getDeviceType()
    {
        Context ctx = GlobalContext.getContext();
        TelephonyManager tm = ((TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE ));
        // A missing telephony service is treated as a tablet.
        if (tm == null)
            return DeviceType.TABLET;
        
        // a phone needs a telephony radio and must also be able to handle the dial intent
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
            // A device with a radio but no app that handles ACTION_DIAL still counts as a tablet.
            if (IntentAvailability.isAvailable(ctx, Intent.ACTION_DIAL))
                return DeviceType.PHONE;
            return DeviceType.TABLET;
        }
        
        return DeviceType.TABLET;
    }
    
    
    /**
     * Will determine if the client is running on a tablet (true) or not (false).  The method uses the 
     * ScreenSize.
     * @return <code>true</code> if the device screen size is greater than or equals to "7" inches; <code>false</code> if the screen size is less than 7"
     */
    public static boolean isTabletBySize()
    {
        if (s_isTabletBySize != null)       // cached result, since it should not change during the lifespan of the process
            return (s_isTabletBySize == true);
        
        Context ctx = GlobalContext.getContext();
        DisplayMetrics metrics = new DisplayMetrics();
        // This stays 0.0 if measuring throws, which rounds to 0 and gives false.
        double screenSize = 0.0;
        
        try
        {
            WindowManager wm = (WindowManager)ctx.getSystemService( Context.WINDOW_SERVICE );
            // The diagonal is in inches and is rounded before comparing, so 6.5" counts as a
            // tablet. For example, 1080x1920 at 420 dpi gives 2.57" by 4.57", a 5.24" diagonal,
            // which rounds to 5 and is not a tablet.
            wm.getDefaultDisplay().getMetrics( metrics );
            // convert to inches
            screenSize = Math.sqrt( ( Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2) ));
        }
        catch (Exception e)
        {
            // After a failure nothing is cached, so the next call measures again.
            s_logger.log( Level.SEVERE, "Unable to determine the screen size of this device; defaulting to false for isTablet()", e );
        }
        
        // round to nearest whole integer
        long iScreenSize = Math.round( screenSize );
        
        // if less than 2, most likely a failed attempt; do not store
        // else, assign the result (true if >= 7)
        if (iScreenSize >= 2)
            s_isTabletBySize = (iScreenSize >= 7);
        
        // log it for posterity
        s_logger.log(Level.INFO, "[Device] The screen on this device has been calculated at {0} inches (rounded from {1})", new Object[] { iScreenSize, screenSize } );
        
        // return based on whether the integer has been set to 7 or greater (again default to false if the screen size is less than 2
        return (iScreenSize >= 7);
    }
    

    /**
     * Will determine if there is network connectivity (available).
     * @return <code>false</code> if there is no network activity available; <code>true</code> otherwise
     */
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)GlobalContext.getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
        // This is null when there is no active network, which reports as unavailable.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ( (ni != null) && ni.isConnected() );
    }

    /**
     * Hide the soft keyboard.
     * @param view
     */
    public static void hideSoftKeyboard(View view)
    {
        // The application context is used here, so the view only supplies the window token.
        InputMethodManager inputMgr = (InputMethodManager)GlobalContext.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        inputMgr.hideSoftInputFromWindow( view.getWindowToken(), 0 );

    }

    /**
     * Show the soft keyboard.
     * @param view
     */
    public static void showSoftKeyboard(View view)
    {
        Context ctx = GlobalContext.getContext();
        // Focus is requested first so the keyboard attaches to this view. SHOW_IMPLICIT marks the
        // request as not made explicitly by the user.
        view.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager)ctx.getSystemService( Context.INPUT_METHOD_SERVICE );
        inputMgr.showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );
    }
    

    
}

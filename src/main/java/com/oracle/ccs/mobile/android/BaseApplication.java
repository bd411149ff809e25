/*
 * When the application is created, it makes itself the global context, initializes version data,
 * installs the uncaught exception logger as the default handler and logs build details. On
 * termination it stops NetworkTrafficService. The static helpers ask the keyguard and power
 * services, through GlobalContext, whether the screen is locked or on, and return false if the
 * query throws. isApplicationInForeground looks through the running processes for this package.
 * The class also holds two sites menu positions that callers store and read back.
 */
package com.oracle.ccs.mobile.android;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.log.UncaughtExceptionLogger;
import com.oracle.ccs.mobile.android.service.NetworkTrafficService;

import java.util.List;
import java.util.logging.Level;

/**
 * The BaseApplication class is the starting point of all Android applications.
 */
public abstract class BaseApplication extends ContentApplication
{
	/**
	 * -1 means no position has been stored yet. Both positions hold only what the setters were
	 * last given.
	 */
	private int     m_iSitesMenuPosition = -1;
	private int     m_iSitesFirstVisibleMenuPosition = -1;
	public boolean firstItemRetrieval = true;
	public long m_startTime;

	@Override
    public void onCreate()
    {
        super.onCreate();
        
        // This is set before anything else, so the static helpers below, which read
        // GlobalContext.getContext(), find this application.
        GlobalContext.setContext(this);
        
        Version.initialize();
        
        // Hook up our uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger.instanceOf());

        s_logger.log(Level.FINE, "{0} Application Build ...", getApplicationName()); //NON-NLS
        s_logger.log(Level.FINE, "-       Application: {0}", Version.getApplicationName()); //NON-NLS
        s_logger.log(Level.FINE, "-       Version: {0} {1}", new Object[] { Version.getBuildString(), Version.getBuildDate() }); //NON-NLS
        s_logger.log(Level.FINE, "-       Version Code: {0}", Version.getVersionCode()); //NON-NLS
    	DeviceFileSystem.log();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        
        // The service is stopped after the superclass has handled termination.
        stopService(new Intent(this, NetworkTrafficService.class));
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Is the screen locked?
     *
     * Keyguard (lock screen) is locked up and visible
     *
     * @return true if the device/screen is locked and false if it is unlocked.
     */
    public static boolean isScreenLocked()
    {
        // Starts as false, so if the keyguard query throws, the screen is reported as unlocked.
        boolean bIsLocked = false;

        try
        {
            final KeyguardManager myKM = (KeyguardManager)GlobalContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            bIsLocked = myKM.inKeyguardRestrictedInputMode();
        }
        catch (Exception ex)
        {
            s_logger.log(Level.SEVERE, "Unable to determine if the screen is locked", ex); //NON-NLS
        }

        return(bIsLocked);
    }

    /**
     * Is the screen on?
     *
     * @return true if the device is currently interactive and false if it is not.
     */
    public static boolean isScreenOn()
    {
        // Starts as false, so if the power service query throws, the screen is treated as off.
        boolean bIsScreenOn = false;

        try
        {
        	final PowerManager myPowerManager = (PowerManager) GlobalContext.getContext().getSystemService(Context.POWER_SERVICE);
        	bIsScreenOn = myPowerManager.isInteractive();
        }
        catch (Exception ex)
        {
            s_logger.log(Level.SEVERE, "Unable to determine if the screen is on", ex); //NON-NLS
        }

        return(bIsScreenOn);
    }

    public boolean isApplicationInForeground()
    {
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        //Note: This could return null.
        final List<RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();

        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (services == null)
        {
            return(false);
        }

        boolean isActivityFound = false;

        for (final RunningAppProcessInfo runningServiceInfo : services)
        {
            if (runningServiceInfo == null)
            {
                continue;
            }

            // Only the first entry whose process name equals the package name is checked. The loop
            // stops there whether or not that process is in the foreground.
            if (runningServiceInfo.processName.equals(getPackageName()))
            {
                // Only IMPORTANCE_FOREGROUND counts. Any other importance level leaves the result
                // false.
                if (RunningAppProcessInfo.IMPORTANCE_FOREGROUND == runningServiceInfo.importance)
                {
                    isActivityFound = true;
                }

                break;
            }
        }

        return(isActivityFound);
    }
    
    public int getSitesMenuPosition() 
    {
    	return(m_iSitesMenuPosition);
    }

    public void setSitesMenuPosition(final int iSitesMenuPosition)
    {
    	m_iSitesMenuPosition = iSitesMenuPosition;
    }

    public int getFirstVisibleSitesMenuPosition() 
    {
    	return(m_iSitesFirstVisibleMenuPosition);
    }

    public void setFirstVisibleSitesMenuPosition(final int iSitesFirstVisibleMenuPosition)
    {
    	m_iSitesFirstVisibleMenuPosition = iSitesFirstVisibleMenuPosition;
    }
}

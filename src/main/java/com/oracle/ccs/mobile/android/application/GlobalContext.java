package com.oracle.ccs.mobile.android.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A simple class that provides access to the global application context and makes sure the context
 * is alive for the lifetime of the application.
 * <p>
 * The static methods of this class are only valid if they are called from a thread that is associated
 * with a running android application.
 * A call to {@link GlobalContext#setContext(android.app.Application)} will instantiate the global
 * application context that can be retrieved using {@link GlobalContext#getContext()}
 * <p>
 * This API must be called from the Application init, or from the first activity's onCreate or constructor.
 *
 */
public final class GlobalContext
{
    /**
     * Holds only the application context, never an activity, so keeping it static for the process
     * lifetime does not pin any screen in memory.
     */
    private static Context s_applicationContext;

    /**
     * Returns the global application context.
     * @return
     *  The global application context or null if the current app was not yet started or has
     *  already been shutdown
     */
    public static Context getContext()
    {
        return s_applicationContext;
    }

    /**
     * Sets the context for this application.
     * @param applicationContext The Application object to use. This application object can be used to
     *                           retrieve the application context by calling {@link Context#getApplicationContext()}
     *                           A null value is ignored.
     */
    public static void setContext(Application applicationContext)
    {
        if (applicationContext != null)
        {
            GlobalContext.s_applicationContext = applicationContext.getApplicationContext();
        }
    }

    public static void setContext(Context context)
    {
        if (context != null)
        {
            // Passing any context, an activity included, stores its application context; null is
            // ignored and the previous value kept.
            GlobalContext.s_applicationContext = context.getApplicationContext();
        }
    }
    
    /**
     * Tests if the current thread is the UI thread or a background thread.
     *
     * @return
     *  true if this method is being called from the UI thread; false if this
     *  method is being called from a background thread
     */
    public static boolean isCurrentThreadUI()
    {
        Thread mainThread = Looper.getMainLooper().getThread();

        // Compares thread ids against the main looper's thread; the result is true only on the
        // main thread.
        if (mainThread.getId() == Thread.currentThread().getId())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Show a Toast message in the future.
     * @param toastMessage
     *  The text to display in the toast.
     */
    public static void postToastMessage(final String toastMessage)
    {
        // now show the toast message
        Handler handler = new Handler(Looper.getMainLooper());

        // If no context is set yet, the message is silently dropped.
        if (GlobalContext.getContext() != null)
        {
            // Posting to the main looper lets this be called from background threads, since the
            // toast is created and shown on the UI thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast toast = Toast.makeText(GlobalContext.getContext(), toastMessage, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    public static void restartApplication()
    {
        if (s_applicationContext != null)
        {
            Intent intent = s_applicationContext.getPackageManager()
                    .getLaunchIntentForPackage( s_applicationContext.getPackageName() );
            // addFlags keeps the NEW_TASK flag already carried by the launch intent, which
            // CLEAR_TASK and starting from an application context both rely on.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK );
            s_applicationContext.startActivity( intent );
        }
    }
}

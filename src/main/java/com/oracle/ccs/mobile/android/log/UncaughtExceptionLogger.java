/*
 * Logs each uncaught exception at SEVERE and records a crash flag for the next start. It then
 * passes the exception to the default handler that was in place when this class was initialized.
 * The single instance is built during static initialization, so that is the moment the handler is
 * captured.
 */
package com.oracle.ccs.mobile.android.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler{

    private static final String MESSAGE_TEMPLATE = "An uncaught exception from thread ''{0}'' has caused this application to Force Close";
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static Thread.UncaughtExceptionHandler s_originalHandler = null;
    private static UncaughtExceptionLogger s_instance=new UncaughtExceptionLogger();
    
    private UncaughtExceptionLogger()
    {
    	s_originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    public static UncaughtExceptionLogger instanceOf()
    {
    	return s_instance;
    }
	 
    @Override
	public void uncaughtException(Thread thread, Throwable ex)
	{

		// Doubled single quotes print literal quotes, and the thread is shown by its toString, for
		// example 'Thread[main,5,main]'.
		String aMessage = MessageFormat.format(MESSAGE_TEMPLATE, thread);
		
	    s_logger.log(Level.SEVERE, aMessage, ex);

        // remember the crash for the next application start
        Context context = CloudDocumentsApplication.appCtx();
        SharedPreferences preferences = context.getSharedPreferences("com.oracle.content.mobile.android", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("application_crashed", true);
        // commit writes synchronously, so the flag is on disk before the process is torn down.
        editor.commit();

        // Delegating keeps the platform's normal crash handling after the logging is done.
        s_originalHandler.uncaughtException(thread, ex);

	}

}

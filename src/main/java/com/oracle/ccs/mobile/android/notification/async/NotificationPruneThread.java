package com.oracle.ccs.mobile.android.notification.async;

import android.content.ContentResolver;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationProvider;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple thread that will remove notifications from the database after a certain period of time.
 * 
 */
public final class NotificationPruneThread extends Thread
{
    /**
     * The logger.
     */
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * The number of days older to delete the notifications.
     */
    private final int m_iDaysToKeep;

    /**
     * Constructor.
     * 
     * @param numDays The number of days older to remove notifications.
     */
    public NotificationPruneThread(int numDays)
    {
        // The fixed name makes the thread easy to identify in thread dumps and logs.
        super("osn-notification-prune-thread"); //$NON-NLS-1$

        // Holds the number of days to count back from now; it is negated when the cutoff is
        // computed in run.
        m_iDaysToKeep = numDays;

        // Set the thread priority to the lowest possible.
        setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run()
    {
        // Create a date that is the configured number of days older than the current date.
        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        // With 7, the cutoff is exactly seven days before now in UTC, keeping the time of day. A
        // negative count would move the cutoff into the future.
        currentDate.add(Calendar.DATE, m_iDaysToKeep * -1);
        Date mostRecentDateToKeep = currentDate.getTime();

        // Prune the database.
        try
        {
            ContentResolver contentResolver = GlobalContext.getContext().getContentResolver();
            // Returns the number of rows the provider deleted for this cutoff; that count is
            // logged below.
            int iNumPruned = NotificationProvider.INSTANCE.delete(contentResolver, mostRecentDateToKeep);
            s_logger.log(Level.FINE, "[GCM] Removed {0} row(s) from the notification database that were " +
                "older than {1}", new Object[] {iNumPruned, mostRecentDateToKeep}); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            // A failure is only logged; the thread ends without retrying.
            s_logger.log(Level.SEVERE, "Unable to prune notification database", e); //$NON-NLS-1$
        }
    }
}

/*
 * Runnable that shows a toast built from a literal string or a string resource. If the toast
 * cannot be made, it logs the error instead of throwing, and it drops its Context after the single
 * attempt.
 */
package com.oracle.ccs.mobile.android.async;

import android.content.Context;
import android.widget.Toast;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ToastyRunnable implements Runnable {
    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private Context m_context = null;

    private String m_sMessage = null;
    private int m_iResourceString = 0;
    private int m_iLength = 0;

    public ToastyRunnable(Context context, String sMessage, int iLength) {
        m_context = context;
        m_sMessage = sMessage;
        m_iLength = iLength;
    }

    public ToastyRunnable(Context context, int iResourceString, int iLength) {
        m_context = context;
        m_iResourceString = iResourceString;
        m_iLength = iLength;
        // The resource is resolved here at construction, so the context must be non-null;
        // m_iResourceString is kept only for the failure log.
        m_sMessage = m_context.getResources().getString(iResourceString);
    }

    @Override
    public void run() {

        try {
            // Get the context for that you need to display a toast.
            Toast.makeText(m_context, m_sMessage, m_iLength).show();
        } catch (Exception e) {
            // With the String constructor, m_iResourceString stays 0, so this log reports ID 0.
            s_logger.log(
                    Level.SEVERE,
                    MessageFormat.format("Unable to produce a toast for resource with ID ''{0}''",
                            Integer.valueOf(m_iResourceString)), e);
        } finally {
            // Clear the context variable.
            m_context = null;
        }
    }
}

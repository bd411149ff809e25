/*
 * Tells the server to add one conversation to the current user's recents, on a dedicated
 * background thread. The call is skipped with a warning when no user is logged in, and any failure
 * is only logged, so the starter of the thread gets no result back.
 */
package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public final class RecentConversationThread extends Thread {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private final XObjectID m_conversationId;

    public RecentConversationThread(final XObjectID conversationId) {
        m_conversationId = conversationId;

        // Lowest thread priority, so this call competes least with other threads.
        final int priority = Thread.MIN_PRIORITY;
        setPriority(priority);
    }

    @Override
    public void run() {

        // Checked before the API is fetched, so a logged-out session never reaches the server.
        if (!Welvatec.isLoggedIn()) {
            s_logger.log(Level.WARNING, "Unable to add conversation to recents because the user is not logged in");
            return;
        }

        try {
            XAPI api = Welvatec.getAPI();
            api.call(XConversationModule.Server.class).addConversationToRecents(m_conversationId);
        }
        catch (Exception e) {
            String msg = MessageFormat.format("Unable to add conversation with ID {0} to recents", m_conversationId);
            s_logger.log(Level.SEVERE, msg, e);
        }
    }
}

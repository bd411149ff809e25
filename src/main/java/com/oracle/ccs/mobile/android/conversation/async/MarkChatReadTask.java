package com.oracle.ccs.mobile.android.conversation.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public final class MarkChatReadTask extends PooledAsyncTask<XChatInfo, Void, Void> {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private long m_conversationId;
    private boolean m_read = true;

    /**
     * 
     * Constructs a new instance based on the supplied object ID.
     * 
     * @param conversationId
     *            the conversation's ID
     */
    public MarkChatReadTask(long conversationId) {
        this.m_conversationId = conversationId;
    }

    public MarkChatReadTask(long conversationId, boolean read) {
        this.m_conversationId = conversationId;
        this.m_read = read;
    }

    @Override
    protected Void doInBackground(XChatInfo... params) {
        // A null varargs array means there is nothing to mark, so the API is not called.
        if (params == null) {
            return null;
        }

        // Extract the ordinals
        List<Integer> ordinals = new ArrayList<Integer>(params.length);
        // Chats are identified to the server by their ordinal within the conversation, not by chat
        // ID.
        for (XChatInfo chat : params) {
            ordinals.add(chat.Ordinal);
        }

        try {
            XAPI api = Welvatec.getAPI();
            // m_read defaults to true, so the single-argument constructor always marks chats read.
            if (m_read)
                api.call(XChatModule.Server.class).markChatsRead(XObjectID.valueOf(m_conversationId), ordinals);
            else
                api.call(XChatModule.Server.class).markChatsUnread(XObjectID.valueOf(m_conversationId), ordinals);

        }
        catch (Exception ex) {
            // Failures are only logged. The task returns null either way, so callers get no
            // success or failure signal.
            s_logger.log(Level.SEVERE,
                         "Unable to mark chats with ordinals ''{0}'' as unread in conversation with ID ''{1}''",
                         new Object[] { ordinals, m_conversationId });
        }

        return null;
    }
}

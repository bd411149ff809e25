/*
 * Tracks per-conversation flags, namely object type, muted state and gadget id, keyed by XObjectID
 * in one shared instance. rebuildCache runs the base rebuild and then sends one batched request
 * for muted conversations, marking each returned ID muted. putWidget and putMuted create an entry
 * on first use and then set their fields; clearMuted only changes an entry that already exists.
 * isWidget, isMuted and getObjectType read entries and fall back to defaults when an ID has no
 * entry.
 */
package com.oracle.ccs.mobile.android.conversation.cache;

import android.os.Process;

import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.util.RequestFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationDetailFilterInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.id.XObjectID;

public final class ConversationTypeCache extends EvictingCache<XObjectID, ConversationTypeCache.ConversationData> {

    private static final String s_cacheName = "osn-conversation-type-cache";

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final ConversationTypeCache s_instance = new ConversationTypeCache();

    private ConversationTypeCache() {
        super(s_cacheName, 0, false, 0);
    }

    public static ConversationTypeCache instanceOf() {
        return s_instance;
    }

    @Override
    public void rebuildCache() {
        super.rebuildCache();
        // NOTE: build the batched API request(s); request types are kept in the same order as the requests
        List<CacheRequestType> requestTypes = new ArrayList<CacheRequestType>(10);
        List<XAPIPackage> requests = new ArrayList<XAPIPackage>(3);
        XConversationDetailFilterInfo filter;
        XAPIPackage xAPIPackage;

        // NOTE: muted - returns all muted conversations
        filter = RequestFilter.createMutedCacheFilter();
        xAPIPackage = new XAPIPackage();
        xAPIPackage.stuff(XConversationModule.Server.class).getConversationsDetail(filter);
        requests.add(xAPIPackage);
        requestTypes.add(CacheRequestType.MUTED);

        // NOTE: process resulting API request(s)
        try {
            Object[] responses = Welvatec.getAPI().call(requests);

            // With no responses the method returns without marking any conversation muted.
            if (responses == null || responses.length == 0) {
                return;
            }

            for (int i = 0; i < responses.length; i++) {
                // A response of another type, null included, is logged and skipped while later
                // indexes are still handled; the doubled quotes print as literal single quotes in
                // the log message.
                if (!(responses[i] instanceof XConversationDetailInfo)) {
                    s_logger.log(Level.WARNING, "Unexpected response of ''{0}'' for batched response index ''{1}'' while trying to cache conversation IDs", new Object[] { responses[i],i });
                    continue;
                }

                XConversationDetailInfo convoDetail = (XConversationDetailInfo) responses[i];
                CacheRequestType requestType = requestTypes.get(i);

                // Only MUTED has a handler, and any other type is only logged.
                switch (requestType) {
                    case MUTED:
                        cacheResultsForMuted(convoDetail);
                        break;
                    default:
                        s_logger.log(Level.WARNING, "Unable to cache unknown response type of ''{0}'' when caching conversation object type IDs", requestType);
                }
            }
        } catch (Exception e) {
            // Any failure in the call or in handling is logged and swallowed, so IDs marked muted
            // before the failure keep their flag.
            s_logger.log(Level.SEVERE, "Unable to build the conversation object type cache.", e);
        }
    }

    private void cacheResultsForMuted(XConversationDetailInfo convoDetail) {
        // A null detail or a null ID list marks nothing.
        if (convoDetail == null || convoDetail.ConversationIDs == null) {
            return;
        }

        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "Caching {0} conversation IDs that are muted", convoDetail.ConversationIDs.size());
        }
        // Goes through putMuted, so an ID with no entry yet gets a new entry that keeps the
        // default CONVERSATION type.
        for (XObjectID muteID : convoDetail.ConversationIDs) {
            putMuted(muteID);
        }
    }

    public void putWidget(XObjectID id, XObjectID gadgetID) {
        ConversationData data = get(id);

        // A missing entry is created with defaults and stored before its fields are set; for new
        // and existing entries alike the type is then forced to CONVERSATION.
        if (data == null) {
            data = new ConversationData();
            this.put(id, data);
        }

        data.GadgetId = gadgetID;
        data.ConversationType = ObjectType.CONVERSATION;
    }

    public void putMuted(XObjectID id) {
        ConversationData data = this.get(id);

        if (data == null) {
            data = new ConversationData();
            this.put(id, data);
        }

        data.Muted = true;
    }

    /**
     * Leaves the entry in place with Muted false; an ID with no entry is ignored.
     */
    public void clearMuted(XObjectID id) {
        ConversationData data = this.get(id);
        if (data != null) {
            data.Muted = false;
        }
    }


    public boolean isWidget(XObjectID conversationID) {
        ConversationData conversationData = this.get(conversationID);
        if (conversationData != null) {
            // A null gadget id, or one whose toLong() is 0, counts as not a widget, as does an ID
            // with no entry.
            return conversationData.GadgetId != null && conversationData.GadgetId.toLong() != 0;
        }

        return false;
    }

    public boolean isMuted(XObjectID conversationID) {
        ConversationData conversationData = super.get(conversationID);
        if (conversationData != null) {
            return conversationData.Muted;
        }

        return false;
    }

    /**
     * Note that a null value can never be stored in a cache as an internal null means that it was not found in the cache.
     * Therefore a CONVERSATION type is returned for an ID that is not found in the cache.
     */
    public ObjectType getObjectType(XObjectID conversationID) {
        ConversationData conversationData = this.get(conversationID);
        // An ID with no entry reads as CONVERSATION, the same value a new entry starts with.
        return conversationData == null ? ObjectType.CONVERSATION : conversationData.ConversationType;
    }

    @Override
    public int getBackgroundThreadPriority() {
        // Overrides the base method to return Android's THREAD_PRIORITY_BACKGROUND constant.
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    // ==== Helper Classes ====

    public static final class ConversationData {
        /**
         * A new entry starts as a CONVERSATION that is not muted and has no gadget id.
         */
        public ObjectType ConversationType = ObjectType.CONVERSATION;
        public boolean Muted = false;
        public XObjectID GadgetId = null;
    }

    /**
     * Tags each batched request so that its response can be routed; rebuildCache only ever adds
     * MUTED, so GADGET would reach the default branch.
     */
    private static enum CacheRequestType {
        GADGET,
        MUTED;
    }
}

package com.oracle.ccs.mobile.android.conversation.cache;

import android.content.ContentResolver;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationDetailConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationDetailInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

/**
 * Singleton in-memory cache of conversations keyed by numeric id. Only get(Long, ContentResolver)
 * and getName(Long, ContentResolver) fall back to a network fetch on a miss.
 */
public final class ConversationCache extends EvictingCache<Long, Conversation> {

    private static final String s_sCacheName = "osn-conversation-cache";

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private static final ConversationCache s_instance = new ConversationCache();
    private static final ConversationTypeCache s_conversationTypeCache = ConversationTypeCache.instanceOf();

    private ConversationCache() {
        super(s_sCacheName, 0, false, 0);
    }

    public static ConversationCache instanceOf() {
        return s_instance;
    }

    /**
     * Retrieves the conversation name from the cache with the given Id.
     *
     * @param lConversationId
     *            the conversation Id to capture the name for
     *
     * @return the conversation name or null if not found
     */
    public String getName(Long lConversationId) {
        // Reads the cache only, so a miss returns null without any network call.
        Conversation conversation = get(lConversationId);

        if (conversation == null) {
            return null;
        }

        return conversation.getName();
    }

    /**
     * Retrieves the conversation name from the cache with the given Id. If not found in the cache the conversation is fetched
     * via a network call
     *
     * @param lConversationId
     *            the conversation Id to capture the name for
     * @param resolver
     *            the content resolver
     *
     * @return the conversation name or null if not found
     */
    public String getName(Long lConversationId, ContentResolver resolver) {
        Conversation conversation = get(lConversationId, resolver);

        if (conversation == null) {
            return null;
        }

        return conversation.getName();
    }

    /**
     * Retrieves the conversation from the cache with the given Id. If not found in the cache the conversation is fetched via a
     * network call
     *
     * @param lConversationId
     *            the conversation Id to capture the conversation for
     * @param resolver
     *            the content resolver
     *
     * @return the full conversation or null if not found
     */
    public Conversation get(Long lConversationId, ContentResolver resolver) {
        // A null id returns null without touching the cache or the network.
        if (lConversationId == null) {
            return null;
        }

        // NOTE: check cache first
        Conversation conversation = super.get(lConversationId);
        // NOTE: a cached conversation without a name is treated as incomplete
        boolean bIsConversationValid = conversation != null && conversation.getName() != null;

        if (bIsConversationValid) {
            return conversation;
        }

        // NOTE: if we are here its because we did not have the conversation in the cache or a cache value was found but is incomplete

        // make a network call for the conversation
        try {
            // Every step of the fetch is inside the try, so any failure is logged and does not
            // propagate.
            XAPI xAPI = Welvatec.getAPI();

            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE,
                        "{0} - Cache miss for conversation name with ID {1}, making network call to retrieve it", new Object[] {
                                m_sCacheName, lConversationId });
            }

            XConversationModule.Server requestService = xAPI.call(XConversationModule.Server.class);
            // The Long id is converted to an XObjectID for the server call.
            XConversationGetInfo conversationGetInfo = requestService.getConversation(XObjectID.valueOf(lConversationId));

            // bring into memory
            conversation = new Conversation(conversationGetInfo);

            // NOTE: only open conversations that are not walls are stored in the local database
            if (!conversationGetInfo.ConversationInfo.IsWall && !conversationGetInfo.ConversationInfo.State.isClosed()) {
                // Walls and closed conversations are not written to the local database. They are
                // still cached in memory below.
                ConversationProvider.INSTANCE.insert(resolver, conversationGetInfo);
            }
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, "Unable to fetch conversation name for ID " + lConversationId, e);
        }

        // After a failed fetch, conversation still holds the nameless cached entry or null. The
        // entry is put back, and null is never stored.
        if (conversation != null) {
            put(lConversationId, conversation);
        }

        return conversation;
    }

    /**
     * Adds all of the specified conversations to the cache. If any of the specified conversations already exist in the cache,
     * then the old values are replaced with those that are specified
     *
     * @param conversationInfos
     *            the conversations to be added
     */
    public void putAll(List<XConversationInfo> conversationInfos) {
        // A null or empty list is a no-op. Existing entries with the same id are replaced.
        if (conversationInfos != null && conversationInfos.size() > 0) {
            for (XConversationInfo conversationInfo : conversationInfos) {
                put(conversationInfo);
            }
        }
    }

    public void put(XConversationInfo conversationInfo) {
        if (conversationInfo == null) {
            return;
        }

        // The key is the boxed value of ID.toLong(), the same form get(Long) looks up.
        put(Long.valueOf(conversationInfo.ID.toLong()), new Conversation(conversationInfo));
    }

    /**
     * Adds all of the conversations in the {@link XConversationDetailInfo} to the cache. If any of the specified conversations
     * already exist in the cache, then the old values are replaced with the specified conversations.
     *
     * @param conversationDetailInfo
     *            the conversations to be added
     */
    public void put(XConversationDetailInfo conversationDetailInfo) {
        // Null detail entries and entries without a Conversation are skipped one by one.
        if (conversationDetailInfo == null || conversationDetailInfo.ConversationInfos == null) {
            return;
        }

        for (XConversationDetailConversationInfo conversationInfo : conversationDetailInfo.ConversationInfos) {
            if (conversationInfo != null && conversationInfo.Conversation != null) {
                put(conversationInfo.Conversation.ConversationInfo);
            }
        }
    }

    /**
     * Adds a conversation to the cache. If the conversation already exists in the cache then the existing value is replaced
     * with the new {@link Conversation} value
     *
     * @param lConversationId
     *            the conversation Id to set
     * @param conversation
     *            the conversation to set
     */
    @Override
    public void put(Long lConversationId, Conversation conversation) {
        super.put(lConversationId, conversation);
    }

    /**
     * Updates the existing Conversation in the cache with the conversation Name that is supplied. If the Conversation is not
     * found then a new Conversation is created with a default type and description
     *
     * @param conversationId
     *            the conversation Id whose Name should be updated
     * @param conversationName
     *            the new name of the conversation
     * @param conversationType
     *            the conversation type
     */
    public void updateOrNew(long conversationId, String conversationName, ObjectType conversationType) {
        // An existing entry is renamed in place, so conversationType only applies when a new entry
        // is created. Everyone holding that Conversation object sees the new name.
        Conversation conversation = get(Long.valueOf(conversationId));
        if (conversation == null) {
            // set default conversation type if not specified
            ObjectType conversationObjectType = conversationType == null ? ObjectType.CONVERSATION : conversationType;

            // the conversation is not in our local cache
            conversation = new Conversation(conversationId, conversationName, conversationObjectType, (String) null);
            put(Long.valueOf(conversationId), conversation);
        } else {
            conversation.setName(conversationName);
        }
    }
}

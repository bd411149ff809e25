package com.oracle.ccs.mobile.android.contentprovider;

import com.oracle.ccs.mobile.android.cache.EvictingCache;

import welvatec.common.modules.conversation.infos.XConversationGetInfo;

/**
 * This class provides a cache of {@link XConversationGetInfo} instances keyed by conversation id.
 *
 */
public final class SerializedConversationCache extends EvictingCache<Long, XConversationGetInfo>
{
    /**
     * One shared cache for the whole process, created eagerly when the class loads; the private
     * constructor keeps it the only instance.
     */
    private static final SerializedConversationCache s_instance = new SerializedConversationCache();

    public static SerializedConversationCache instanceOf()
    {
        return s_instance;
    }

    private SerializedConversationCache()
    {
        // The cache is registered under this fixed name, and the other arguments are passed
        // through to EvictingCache unchanged.
        super("osn-serialized-conversation-cache", 200, true, 0);
    }
}

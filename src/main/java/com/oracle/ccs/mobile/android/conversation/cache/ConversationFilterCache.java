/*
 * Holds lists of ListViewFilter in memory, keyed by a Long, in one shared instance.
 */
package com.oracle.ccs.mobile.android.conversation.cache;

import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;

import java.util.List;

/**
 * A cache that is used to hold Conversation List View Filters in memory.
 */
public final class ConversationFilterCache extends EvictingCache<Long, List<ListViewFilter>> {

    /**
     * Unlike the other caches here, which pass 0, false, 0, this one passes 50, true and a purge
     * delay of 0 to the base constructor.
     */
    private static final int HARD_CACHE_CAPACITY = 50;
    private static final int DELAY_BEFORE_PURGE = 0;

    private static final ConversationFilterCache s_instance = new ConversationFilterCache();

    private ConversationFilterCache() {
        super("osn-conversation-filter-cache", HARD_CACHE_CAPACITY, true, DELAY_BEFORE_PURGE);
    }

    public static ConversationFilterCache instanceOf() {
        return s_instance;
    }
}

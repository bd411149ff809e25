package com.oracle.ccs.mobile.android.conversation.cache;

import com.oracle.ccs.mobile.android.cache.EvictingCache;

import java.util.List;

import welvatec.core.id.XObjectID;

/**
 * Holds keys to conversations that are hidden from view when membership messages are delivered.
 */
public class MembershipMessageVisibilityCache extends EvictingCache<XObjectID, Boolean> {

    private static final String s_cacheName = "osn-conversation-membership-message-visiblity-cache";
    private static final MembershipMessageVisibilityCache s_instance = new MembershipMessageVisibilityCache();

    private MembershipMessageVisibilityCache() {
        super(s_cacheName, 0, false, 0);
    }

    public static MembershipMessageVisibilityCache instanceOf() {
        return s_instance;
    }

    // ==== Overridden Methods ====

    /**
     * Only values of {@link Boolean#TRUE} may be stored in the cache. Values in this cache are considered to be hidden by
     * default.
     */
    @Override
    public void put(XObjectID key, Boolean value) {
        // only allow true values to be cached
        if (value != null && value) {
            // Only TRUE is ever stored. FALSE or null removes the key, so isHiddenFor only has to
            // check presence.
            super.put(key, value);
        } else {
            // remove any potential cached value here
            remove(key);
        }
    }

    // ====== Custom Methods ======

    public void putHidden(XObjectID conversationKey) {
        put(conversationKey, Boolean.TRUE);
    }

    public void putVisible(XObjectID conversationKey) {
        put(conversationKey, Boolean.FALSE);
    }

    public boolean isHiddenFor(XObjectID conversationKey) {
        // Presence of the key means hidden, and absence means visible.
        boolean bIsHidden = get(conversationKey) != null;
        return bIsHidden;
    }

    /**
     * A null or empty list is a no-op. Every listed key is marked hidden.
     */
    public void putAll(List<XObjectID> conversationKeys) {
        if (conversationKeys == null || conversationKeys.size() <= 0) {
            return;
        }

        for (XObjectID conversationKey : conversationKeys) {
            putHidden(conversationKey);
        }
    }

    @Override
    public int size() {

        // Returns -1 before initialization, so callers must not read this as an entry count.
        if (!m_bInitialized) {
            // if not initialized return an invalid state immediately
            return -1;
        }

        return super.size();
    }
}

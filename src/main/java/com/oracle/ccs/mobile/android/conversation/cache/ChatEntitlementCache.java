/*
 * Keeps one shared cache of chat type info, the per-event flags such as commentable or likeable,
 * keyed by XNotificationEvent. getRebuildRequest builds a package that asks the chat server for
 * its chat types. processRebuildResponse then stores each returned info under its Type. If the
 * response is not a List, it builds an info from the flags each XNotificationEvent constant
 * reports and returns false instead of true.
 */
package com.oracle.ccs.mobile.android.conversation.cache;

import com.oracle.ccs.mobile.android.cache.BatchedCache;

import java.util.List;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatTypeInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.core.api.XAPIPackage;

public class ChatEntitlementCache extends BatchedCache<XNotificationEvent, XChatTypeInfo> {

    private static final String s_sCacheName = "osn-chat-entitlement-cache";

    private static final ChatEntitlementCache s_instance = new ChatEntitlementCache();

    private ChatEntitlementCache() {
        super(s_sCacheName, 0, false, 0);
    }

    public static ChatEntitlementCache instanceOf() {
        return s_instance;
    }

    @Override
    protected XAPIPackage getRebuildRequest() {
        XAPIPackage requestAPI = new XAPIPackage();
        requestAPI.stuff(XChatModule.Server.class).getChatTypes();
        return requestAPI;
    }

    @Override
    protected void beforeBatchedRebuild() {
        // currently we do nothing here
    }

    @Override
    protected boolean processRebuildResponse(Object rebuildRequestResponse) {
        // A List response is cast unchecked, so its elements are assumed to be XChatTypeInfo; true
        // reports that server data was used.
        if (rebuildRequestResponse != null && rebuildRequestResponse instanceof List<?>) {
            rebuildCache((List<XChatTypeInfo>) rebuildRequestResponse);
            return true;
        }
        // fall back to the entitlements known locally for each event
        rebuildCache(XNotificationEvent.values());
        return false;
    }

    private void rebuildCache(List<XChatTypeInfo> chatTypeInfos) {
        putAll(chatTypeInfos);
    }

    // ==== Helper Methods ====

    private void putAll(List<XChatTypeInfo> chatTypeInfos) {
        // A null or empty list stores nothing; each info is keyed by its Type field, so two infos
        // with the same Type share one key.
        if (chatTypeInfos != null && chatTypeInfos.size() > 0) {
            for (XChatTypeInfo chatTypeInfo : chatTypeInfos) {
                put(chatTypeInfo.Type, chatTypeInfo);
            }
        }
    }

    /**
     * Creates one info per enum constant and copies all eight flags from that constant, so every
     * event gets an entry even without server data.
     */
    private void rebuildCache(XNotificationEvent[] values) {
        for (XNotificationEvent value : values) {
            XChatTypeInfo info = new XChatTypeInfo();
            info.Type = value;
            info.Commentable = value.isCommentable();
            info.Editable = value.isEditable();
            info.Followupable = value.isFollowupable();
            info.Grouping = value.isGrouping();
            info.Likeable = value.isLikeable();
            info.Markable = value.isMarkable();
            info.Removable = value.isRemovable();
            info.Starable = value.isStarable();
            put(value, info);
        }
    }
}

/*
 * Handles property events. When a conversation's properties change, it stores the conversation in
 * the shared conversation cache and then forwards the change to activities. Removal events and
 * user-property events are accepted and ignored.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import java.util.List;

import welvatec.client.modules.properties.XPropertiesModuleClientEvents;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;

public final class PropertiesCallback
    extends BaseCallback
    implements XPropertiesModuleClientEvents
{
    public PropertiesCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyPropertiesChanged(
        XObjectID entity,
        List<XPropertyInfo> properties,
        XConversationInfo conversation)
    {
        // The cache is refreshed before activities are notified, so it already holds this
        // conversation when they react.
        s_conversationCache.put(conversation);
        this.getActivityStackProxy().onPropertiesChanged(entity, properties, conversation);
    }

    /**
     * Has an empty body; removals neither touch the cache nor reach activities.
     */
    @Override
    @Deprecated
    public void notifyPropertiesRemoved(
        XObjectID entity,
        List<String> propertyNames,
        XConversationInfo conversation)
    {
    }

    /**
     * User property changes are dropped as well.
     */
    @Override
    public void notifyUserPropertiesChanged(
        XObjectID user,
        List<XPropertyInfo> properties,
        XConversationInfo conversation)
    {
    }
}

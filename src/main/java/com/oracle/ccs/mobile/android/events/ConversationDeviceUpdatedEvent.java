/*
 * Groups a conversation, a device and that device's list of notification settings for the
 * conversation into one event, each held in a final field set only by the constructor.
 */
package com.oracle.ccs.mobile.android.events;

import java.util.List;

import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;

/**
 * An event carrying a conversation's device notification settings.
 */
public class ConversationDeviceUpdatedEvent
{
    public final XConversationInfo conversation;
    public final XDeviceInfo device;
    /**
     * The final modifier fixes only the list reference; the list's contents can still change if
     * the sender keeps and edits it.
     */
    public final List<XDeviceConversationNotificationSettingInfo> settings;

    //region -- Construction --
    public ConversationDeviceUpdatedEvent(XConversationInfo conversation, XDeviceInfo device, List<XDeviceConversationNotificationSettingInfo> settings)
    {
        this.conversation = conversation;
        this.device = device;
        this.settings = settings;
    }
    //endregion
}

/*
 * Forwards per-conversation device notification settings to the activity stack. Removal, creation
 * and update events for devices are received but ignored.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import java.util.List;

import welvatec.client.modules.device.XDeviceModuleClientEvents;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;

public final class DeviceCallback extends BaseCallback implements XDeviceModuleClientEvents
{
	public DeviceCallback(Application app) {
		super(app);
	}

	/**
	 * Passes the conversation, device and settings list through unchanged, with no cache or
	 * provider update.
	 */
	@Override
	public void notifyConversationDeviceUpdated(XConversationInfo conversation, XDeviceInfo device, List<XDeviceConversationNotificationSettingInfo> settings)
	{		
        IActivityCallback as = getActivityStackProxy();
        as.onConversationDeviceUpdated(conversation, device, settings);
	}

	
	/**
	 * Removing a device from a conversation is ignored, so activities hear only about updates.
	 */
	@Override
	public void notifyConversationDeviceRemoved(XConversationInfo conversation, XDeviceInfo device)
	{
		
	}

	@Override
	public void notifyDeviceCreated(XDeviceInfo device)
	{

	}

	@Override
	public void notifyDeviceRemoved(XDeviceInfo device)
	{

	}

	@Override
	public void notifyDeviceUpdated(XDeviceInfo device)
	{

	}
}

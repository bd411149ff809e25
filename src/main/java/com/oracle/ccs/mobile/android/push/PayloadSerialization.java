package com.oracle.ccs.mobile.android.push;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.push.serialization.DateSerialization;
import com.oracle.ccs.mobile.android.push.serialization.XFollowupTypeDeserializer;
import com.oracle.ccs.mobile.android.push.serialization.XNotificationEventDeserializer;
import com.oracle.ccs.mobile.android.push.serialization.XNotificationGroupDeserializer;
import com.oracle.ccs.mobile.android.push.serialization.XObjectIDSerialization;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;
import welvatec.core.id.XObjectID;

/**
 * Static class for serializing/deserializing push notification payloads.
 */
public final class PayloadSerialization
{
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * Built once in the static block and shared by every call; a Gson instance can be used from
	 * several threads.
	 */
	private static final Gson s_gson;

	
	/**
	 * These adapters replace Gson's default handling of the payload's enums, object IDs and dates;
	 * a payload type missing here falls back to the default mapping.
	 */
	static
	{
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(XNotificationGroup.class, new XNotificationGroupDeserializer());
		builder.registerTypeAdapter(XObjectID.class, new XObjectIDSerialization());
		builder.registerTypeAdapter(XFollowupType.class, new XFollowupTypeDeserializer());
		builder.registerTypeAdapter(XNotificationEvent.class, new XNotificationEventDeserializer());
		builder.registerTypeAdapter(Date.class, new DateSerialization());
		s_gson = builder.create();
	}

	/** Dummy private constructor. */
	private PayloadSerialization()
	{
	}

	/**
	 * Attempts to deserialize the payload JSON passed as text.  If it fails, then null is returned; otherwise 
	 * the {@link XPushGCMPayloadInfo} instance representing the serialized payload is returned.
	 */
	public static XPushGCMPayloadInfo deserialize(String jsonText)
	{
		// A null input returns null without logging, so callers cannot tell it apart from a parse
		// failure.
		if (jsonText == null)
			return null;

		XPushGCMPayloadInfo payload = null;
		try
		{
			// Gson also returns null for empty or blank text, without throwing.
			payload = s_gson.fromJson(jsonText, XPushGCMPayloadInfo.class);
		}
		catch (Exception exception)
		{
			// The full payload text goes into the log alongside the exception.
			String msg = MessageFormat.format("Unable to process GCM JSON Payload: ''{0}''", jsonText);
			s_logger.log(Level.SEVERE, msg, exception);
		}

		return payload;
	}

	/**
	 * Serializes the {@link XPushGCMPayloadInfo} payload instance into text that represents the GCM specification.  If serialization
	 * fails, then null is returned.
	 */
	public static String serialize(XPushGCMPayloadInfo payload)
	{
		// As with deserialize, null means either no payload or a failed serialization.
		if (payload == null)
			return null;

		String payloadJson = null;
		try
		{
			payloadJson = s_gson.toJson(payload);
		}
		catch (Exception exception)
		{
			s_logger.log(Level.SEVERE, "Unable to serialize GCM Payload", exception);
		}

		return payloadJson;
	}
}

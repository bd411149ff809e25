/*
 * Names URI query parameter ids and maps an exact id string back to its constant, with UNKNOWN as
 * the fallback. The static block first indexes every constant by id, logging any duplicate, and
 * then builds the ACTIONS, INTERNAL and EXTERNAL sets that group constants for membership tests.
 */
package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum UriQueryParameter {
	WAG_ARTIFACT("artifact"),
	WAG_DOCUMENT("document"),
	WAG_CONVERSATION("conversation"),
	WAG_CONFERENCE("joinconf"),
	WAG_FOLDER("folder"),
	WAG_MESSAGE("message"),
	WAG_USER("user"),
	WAG_MEMBERS("members"),
	WAG_GROUP("group"),
	WAG_WIDGET("widget"),
	PRIMARY_EXTERNAL_ID("primaryExternalID"),
	CONVERSATION_ID("conversationId"),
	CONVERSATION_NAME("conversationName"),
	CONVERSATION_TYPE("conversationType"),
	CHAT_ID("chatId"),
	SERVER_UUID_HASH("serverUuidHash"),
	USER_ID("userId"),
	NOTIFICATION_ID("notificationId"),
	
	DOCUMENT_ID("documentId"),
	DOCUMENT_NAME("documentName"),
	DOCUMENT_MIME_TYPE("documentMimeType"),
	VERSION_ID("versionId"),
	VERSION_NUMBER("versionNumber"),
	VERSION_SIZE_BYTES("versionSizeBytes"),
	VERSION_PAGES("versionPages"),
	
	ACTION("action"),
	OPEN("open"),
	OPEN_CONVERSATION("openConversation"),
	GOTO_CHAT("goToChat"),
	OPEN_OVERVIEW("openOverview"),
	OPEN_FLAGS("openFlags"),
	OPEN_DOCUMENT("openDocument"),
	POST_REPLY("postReply"),
	CLEAR_FLAG("clearFlag"),
	MARK_CHAT_READ("markChatRead"),
	MARK_CHAT_LIKE("markChatLike"),
	MARK_CONVERSATION_READ("markConversationRead"),
	
	AUTHENTICATION_CONFIG("authConfig"),
	
	UNKNOWN("link/unknown");
	
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	
	private static final Map<String, UriQueryParameter> s_typeLookup;
	public static final EnumSet<UriQueryParameter> ACTIONS;
	public static final EnumSet<UriQueryParameter> INTERNAL;
	public static final EnumSet<UriQueryParameter> EXTERNAL;
	
	static {
		s_typeLookup = new HashMap<String, UriQueryParameter>();
		
		for (UriQueryParameter type : EnumSet.allOf(UriQueryParameter.class)) {
			// A duplicate id keeps the later constant and logs the id together with both constant
			// names.
			UriQueryParameter previousMapping = s_typeLookup.put(type.m_sType, type);
			
			if (previousMapping != null) {
				s_logger.log(Level.SEVERE, "[Enum] An ActionButton enumeration with ID {0} already exists for {1} and was replaced by {2}", new Object[] {previousMapping.getId(), previousMapping.name(), type.name()});
			}
		}
		
		// Holds ten action constants; MARK_CHAT_LIKE is not among them.
		ACTIONS = EnumSet.of(OPEN,
				OPEN_CONVERSATION,
				GOTO_CHAT,
				OPEN_FLAGS,
				OPEN_OVERVIEW,
				OPEN_DOCUMENT,
				POST_REPLY,
				CLEAR_FLAG,
				MARK_CHAT_READ,
				MARK_CONVERSATION_READ);
		
		// Holds seven of the WAG_ constants; WAG_CONFERENCE, WAG_MEMBERS and WAG_WIDGET are left
		// out.
		INTERNAL = EnumSet.of(WAG_ARTIFACT,
				WAG_DOCUMENT,
				WAG_CONVERSATION,
				WAG_FOLDER,
				WAG_MESSAGE,
				WAG_USER,
				WAG_GROUP
				);
		
		// Holds eight parameters, including ACTION itself and AUTHENTICATION_CONFIG.
		EXTERNAL = EnumSet.of(SERVER_UUID_HASH,
				USER_ID,
				PRIMARY_EXTERNAL_ID,
				CONVERSATION_ID,
				CONVERSATION_TYPE,
				CHAT_ID,
				ACTION,
				AUTHENTICATION_CONFIG);
	}
	
	
	public static UriQueryParameter findTypeById(String sId) {
		// The match is case-sensitive: "conversationId" gives CONVERSATION_ID but "conversationid"
		// gives UNKNOWN, and a null id also finds no entry and gives UNKNOWN.
		UriQueryParameter type = s_typeLookup.get(sId);
		
		return (type == null) ? UNKNOWN : type;
	}
	
	/**
	 * Although it is declared after the static block, this is an instance field, so the
	 * constructor sets it before the block reads it.
	 */
	private String m_sType = null;
	
	private UriQueryParameter(String sType) {
		m_sType = sType;
	}
	
	public String getId() {
		return m_sType;
	}
	
	public String toString() {
		return m_sType;
	}
}

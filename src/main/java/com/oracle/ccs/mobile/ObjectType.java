/*
 * Lists the object kinds that can be named by an id string and resolves an id back to its
 * constant, ignoring case, with UNKNOWN as the fallback. The static block indexes every constant
 * by its lower-cased id when the class loads, and findTypeById lower-cases its argument the same
 * way before the lookup.
 */
package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum ObjectType {
	ANNOTATION_DRAFT("welvatec/annotation-draft"),
	CHAT("welvatec/chat"),
	CONVERSATION("welvatec/conversation"),
	CONVERSATION_ARTIFACTS("welvatec/conversation-artifacts"),
	CONVERSATION_CONFERENCES("welvatec/conversation-conferences"),
	CONVERSATION_PICTURE("welvatec/conversation-picture"),
	CONVERSATION_GETINFO("welvatec/conversation-getinfo"),
	CONVERSATION_TRACKS("welvatec/conversation-tracks"),
	FILE("welvatec/file"),
	CONTENT_FILE("File"),
	FOLDER("welvatec/folder"),
	CONTENT_FOLDER("Folder"),
	GADGET("welvatec/os-gadget"),
	GROUP("welvatec/group"),
	GROUP_MEMBERS("welvatec/group-members"),
	GROUP_PROFILE("welvatec/group-profile"),
	HIVE("welvatec/hive"),
	LIBRARY("welvatec/library"),
	ONE_ON_ONE("welvatec/one-on-one"),
	PROPERTY("welvatec/properties"),
	REALM_DATABASE("welvatec/realm-database"),
	REALM_LDAP("welvatec/realm-ldap"),
	RTC_CONFERENCE("welvatec/rtc-conference"),
	TAG("welvatec/tag"),
	USER("welvatec/user"),
	USER_CONTACTS("welvatec/user-contacts"),
	USER_PROFILE("welvatec/user-profile"),
	USER_SESSION("welvatec/user-session"),
	WALL_GROUP("welvatec/group-wall"),
	WALL_USER("welvatec/user-wall"),
	VERSION("welvatec/version"),
	WIDGET("welvatec/widget"),
	UNKNOWN("osn-android/unknown");
	
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	
	private final static Map<String, ObjectType> s_typeLookup = new HashMap<String, ObjectType>();
	/**
	 * Set once by the constructor and returned by both getId and toString.
	 */
	private String m_sType = null;
	
	static {
		for (ObjectType type : EnumSet.allOf(ObjectType.class)) {
			// Keys are lower-cased here and in findTypeById, so both sides must keep the same case
			// folding for lookups to match.
			ObjectType previousMapping = s_typeLookup.put(type.m_sType.toLowerCase(), type);
			
			if (previousMapping != null ) {
				// On a duplicate key the later constant takes the map entry, and the replaced one
				// is logged.
				s_logger.log(Level.SEVERE, "[Enum] An ObjectType enumeration with ID {0} already exists and was replaced", previousMapping);
			}
		}
	}
	
	public static ObjectType findTypeById(String sId) {
		if (sId == null)
			return UNKNOWN;
		
		// Example: "WELVATEC/Chat" folds to "welvatec/chat" and returns CHAT, "File" returns
		// CONTENT_FILE, and an unmatched id gives UNKNOWN.
		ObjectType type = s_typeLookup.get(sId.toLowerCase());
		
		return (type == null) ? UNKNOWN : type;
	}
	
	ObjectType(String sType) {
		m_sType = sType;
	}
	
	public String getId() {
		return m_sType;
	}
	
	public String toString() {
		return m_sType;
	}
}

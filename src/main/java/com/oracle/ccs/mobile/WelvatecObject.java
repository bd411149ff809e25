/*
 * Wraps a single data-transfer object in a holder that records its ObjectType and keeps the object
 * in the one field matching that type, leaving the other fields null. Instances come only from the
 * static wrap methods: the list form wraps each element with the same type, and the chat form is a
 * shortcut for CHAT.
 */
package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XFolderInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.info.XDTO;

public final class WelvatecObject extends XDTO {
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	
	private WelvatecObject() {
	}
	
	
	public XChatInfo ChatInfo = null;
	public XDocumentInfo DocumentInfo = null;
	public XFolderInfo FolderInfo = null;
	public XConversationInfo ConversationInfo = null;
	public XConversationGetInfo ConversationGetInfo = null;
	public XUserInfo UserInfo = null;
	public XGroupInfo GroupInfo = null;
	
	/**
	 * Set on every wrapper, including those whose type fills no info field.
	 */
	public ObjectType Type = null;
	
	public static WelvatecObject wrap(XDTO transformObject, ObjectType type) {
		// If either argument is null, the result is null rather than a wrapper.
		if (transformObject == null || type == null)
			return null;
		
		WelvatecObject wrapObject = new WelvatecObject();
		wrapObject.Type = type;
		
		// The cast must match the type: passing, for example, a group object with USER throws
		// ClassCastException.
		switch (type) {
			case GROUP:
				wrapObject.GroupInfo = (XGroupInfo) transformObject;
				break;
			case USER:
				wrapObject.UserInfo = (XUserInfo) transformObject;
				break;
			case CHAT:
				wrapObject.ChatInfo = (XChatInfo) transformObject;
				break;
			case FILE:
			// FILE and VERSION both store into DocumentInfo.
			case VERSION:
				wrapObject.DocumentInfo = (XDocumentInfo) transformObject;
				break;
			case FOLDER:
				wrapObject.FolderInfo = (XFolderInfo) transformObject;
				break;
			case CONVERSATION:
				wrapObject.ConversationInfo = (XConversationInfo) transformObject;
				break;
			case CONVERSATION_TRACKS:
				// CONVERSATION_TRACKS is accepted without storing the object, so the wrapper holds
				// only its Type.
				break;
			case CONVERSATION_GETINFO:
				wrapObject.ConversationGetInfo = (XConversationGetInfo) transformObject;
				break;
			default:
				// Other types are logged but still return a wrapper with every info field null.
				s_logger.log(Level.WARNING, "Cannot wrap unknown object type ''{0}''", type);
				break;
		}
		
		return wrapObject;
	}
	
	public static WelvatecObject wrap(XChatInfo chatInfo) {
		return wrap(chatInfo, ObjectType.CHAT);
	}
	
	public static List<WelvatecObject> wrap(List<? extends XDTO> transformObjects, ObjectType type) {
		if (transformObjects == null)
			return null;
		
		// Empty input gives a new empty list, and a null element becomes a null entry, so
		// positions stay aligned with the input.
		List<WelvatecObject> wrapObjects = new ArrayList<WelvatecObject>(transformObjects.size());
		
		if (transformObjects.size() == 0) {
			return wrapObjects;
		}

		for (XDTO transformObject : transformObjects) {
			wrapObjects.add(WelvatecObject.wrap(transformObject, type));
		}

		return wrapObjects;
	}
}

package com.oracle.ccs.mobile;

import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;

import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;

/**
 * A light, cached view of a conversation: id, name, type and state. Two
 * conversations are equal when their ids are.
 */
public class Conversation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long m_lId;
    private String m_sName;
    private final ObjectType m_objectType;
    private final ConversationState m_state;

    public Conversation(XConversationGetInfo getInfo) {
        this(getInfo.ConversationInfo);
    }

    public Conversation(XConversationInfo info) {
        this(info.ID.toLong(), info.Name, ObjectType.findTypeById(info.ObjectType), ConversationState.extractState(info));
    }

    public Conversation(XConversationEnterExitInfo info) {
        this(info.ConversationID.toLong(), info.ConversationName, ObjectType.findTypeById(info.ConversationObjectType), (String) null);
    }

    /** A conversation known by id, name and type only; its state is unknown. The description is not kept. */
    public Conversation(long id, String name, ObjectType objectType, String description) {
        this(id, name, objectType, (ConversationState) null);
    }

    public Conversation(long id, String name, ObjectType objectType, ConversationState state) {
        m_lId = id;
        m_sName = name;
        m_objectType = objectType;
        m_state = state;
    }

    /** The list icon of a conversation. */
    public static int getDrawable() {
        return R.drawable.list_item_conversation;
    }

    public long getId() {
        return m_lId;
    }

    public String getName() {
        return m_sName;
    }

    public void setName(String name) {
        m_sName = name;
    }

    public ObjectType getObjectType() {
        return m_objectType;
    }

    /** Null when the state is not known (a conversation built from an id and a name only). */
    public ConversationState getState() {
        return m_state;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Conversation && ((Conversation) other).m_lId == m_lId;
    }

    @Override
    public int hashCode() {
        return (int) (m_lId ^ (m_lId >>> 32));
    }
}

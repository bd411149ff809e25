package com.oracle.ccs.mobile;

/**
 * Size of the avatar a presence ring is drawn around.
 */
public enum AvatarSize {
    LIST,
    CHAT,
    CHAT_REPLY,
    PROFILE,
    CONVERSATION_MEMBER
}

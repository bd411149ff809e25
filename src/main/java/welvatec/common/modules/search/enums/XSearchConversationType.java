package welvatec.common.modules.search.enums;

/** enum, serialized by constant name */
public enum XSearchConversationType {
    CONVERSATION
}

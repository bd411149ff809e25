package welvatec.common.modules.chat.enums;

/** enum, serialized by constant name */
public enum XChatOptions {
    COMMENTABLE,
    STARABLE,
    FOLLOWUPABLE,
    LIKEABLE,
    EDITABLE,
    REMOVABLE,
    MARKABLE,
    GROUPING
}

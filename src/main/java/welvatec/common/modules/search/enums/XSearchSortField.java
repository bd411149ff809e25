package welvatec.common.modules.search.enums;

/** enum, serialized by constant name */
public enum XSearchSortField {
    RELEVANCE,
    CREATED_DATE,
    CONVERSATION_NAME,
    UPDATED_DATE
}

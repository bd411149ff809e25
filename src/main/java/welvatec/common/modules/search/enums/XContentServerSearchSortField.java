package welvatec.common.modules.search.enums;

/** enum, serialized by constant name */
public enum XContentServerSearchSortField {
    LAST_MODIFIED_DATE,
    NAME,
    FILE_SIZE
}

package welvatec.common.modules.star.enums;

/** enum, serialized by constant name */
public enum XStarSummarySortField {
    STARRED_DATE,
    NAME
}

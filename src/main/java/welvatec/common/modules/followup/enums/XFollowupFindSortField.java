package welvatec.common.modules.followup.enums;

/** enum, serialized by constant name */
public enum XFollowupFindSortField {
    FOLLOWUP_CREATED_DATE
}

package com.oracle.ccs.mobile.query;

/**
 * What a list is sorted on.
 */
public enum SortProperty {
    NAME,
    TYPE,
    TOTAL_MEMBERS,
    UNREAD_ITEMS,
    LAST_CHILD_CREATED
}

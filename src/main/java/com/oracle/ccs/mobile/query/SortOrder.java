/*
 * Direction of a Sort option; Sort.isAscending tests for ASCENDING.
 */
package com.oracle.ccs.mobile.query;

public enum SortOrder {
    ASCENDING,
    DESCENDING
}

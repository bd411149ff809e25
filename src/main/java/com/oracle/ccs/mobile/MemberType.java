package com.oracle.ccs.mobile;

/**
 * Kind of a member found by a member search.
 */
public enum MemberType {
    USER,
    GROUP_PUBLIC,
    GROUP_PRIVATE
}

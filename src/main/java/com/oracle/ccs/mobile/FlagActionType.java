package com.oracle.ccs.mobile;

/**
 * What happened to a flag (follow-up).
 */
public enum FlagActionType {
    OPENED,
    CLOSED,
    DELETED,
    MARKED_READ,
    MARKED_UNREAD
}

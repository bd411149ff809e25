package com.oracle.ccs.mobile;

/**
 * Kind of change to the conversation associated with an item.
 */
public enum AssociatedConversationType {
    ADDED,
    REMOVED
}

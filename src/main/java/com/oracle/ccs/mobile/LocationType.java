package com.oracle.ccs.mobile;

/**
 * What a {@link UserLocation} points at.
 */
public enum LocationType {
    CONVERSATION,
    DOCUMENT,
    HASHTAG
}

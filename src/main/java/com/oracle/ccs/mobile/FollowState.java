package com.oracle.ccs.mobile;

/**
 * Enum that represents following state.
 */
public enum FollowState
{
    /**
     * Unknown following state.
     */
    UNKNOWN,
    
    /**
     * State represents following.
     */
    IS_FOLLOWING,
    
    /**
     * State represents not following.
     */
    NOT_FOLLOWING
}

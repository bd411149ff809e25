/*
 * Three modes a stepper can be in: unread, flags, message search.
 */
package com.oracle.ccs.mobile.android.conversation.delegate;

public enum StepperState {
    UNREAD,
    FLAGS,
    SEARCH_MESSAGES
}

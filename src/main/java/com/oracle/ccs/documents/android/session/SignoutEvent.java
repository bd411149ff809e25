/*
 * Empty event posted on the event bus when signout finishes.
 */
package com.oracle.ccs.documents.android.session;

public final class SignoutEvent {
}

/*
 * Posts an event object to an event bus on the caller's behalf.
 */
package com.oracle.ccs.documents.android.async;

public interface BusPoster {
	void post(Object event);
}

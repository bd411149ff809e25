/*
 * Wraps a single repository object so it can be delivered to subscribers as an event.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import oracle.webcenter.sync.data.Repository;

public class RepositoryInfoRetrievedEvent {

	public final Repository repository;

	public RepositoryInfoRetrievedEvent(Repository r) {
		repository = r;
	}

}

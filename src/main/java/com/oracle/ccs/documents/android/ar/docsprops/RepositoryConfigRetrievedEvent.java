/*
 * Carries a repository configuration; AssetPropertiesFragment keeps it only when the ids match.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import oracle.webcenter.sync.data.Repository;

public class RepositoryConfigRetrievedEvent {

	public final Repository repository;

	public RepositoryConfigRetrievedEvent(Repository r) {
		repository = r;
	}

}

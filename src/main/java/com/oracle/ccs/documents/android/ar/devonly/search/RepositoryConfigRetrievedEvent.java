/*
 * Carries the repository configuration that GetRepositoryConfigTask loaded, set once through the
 * constructor.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import oracle.webcenter.sync.data.Repository;

public class RepositoryConfigRetrievedEvent
{
    public final Repository repository;

    public RepositoryConfigRetrievedEvent(Repository repository)
    {
        this.repository = repository;
    }
}

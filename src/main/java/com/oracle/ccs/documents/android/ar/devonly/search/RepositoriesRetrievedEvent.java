/*
 * Carries the page of repositories fetched by GetRepositoriesTask, as the result its callback
 * receives.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import oracle.webcenter.sync.data.RepositoryList;

public class RepositoriesRetrievedEvent
{
    public final RepositoryList repositoryList;

    public RepositoriesRetrievedEvent(RepositoryList repositoryList)
    {
        this.repositoryList = repositoryList;
    }
}

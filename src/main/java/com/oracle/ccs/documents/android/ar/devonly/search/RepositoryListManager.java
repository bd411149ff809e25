/*
 * Keeps a paged, in-memory list of repositories for list views, built on AbstractItemListManager.
 * createTask supplies a GetRepositoryListTask, which fetches one page through
 * GetRepositoriesTask.getRepositoriesItemList using the current minimum role. addAll appends each
 * returned repository to fetchedRepositories and its resource id to resourceIds, which keeps the
 * two lists index-aligned. ensureItemAvailable decides when to fetch more, and get reads from
 * fetchedRepositories by position.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.RepositoryList;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.SyncException;

public final class RepositoryListManager extends AbstractItemListManager
{
    // An individual list management task
    private class GetRepositoryListTask extends GetListItemsTask
    {
        public GetRepositoryListTask(AbstractItemListManager manager, int offset, int limit)
        {
            super(manager, offset, limit, R.string.ar_get_repositories_error);
        }

        /**
         * Fetches one page of repositories in the background, filtered by the minimum repository role.
         *
         * @return {@link RepositoryList}
         * @throws SyncException
         */
        @Override
        protected RepositoryList performOperation() throws SyncException
        {
            // The role is read when the page is fetched, so setMinRepositoryRole only affects
            // pages fetched after it is called.
            return GetRepositoriesTask.getRepositoriesItemList(SyncClientManager.getClient().getServerAccountId(), offset, limit, getMinRepositoryRole());
        }
    }

    /**
     * Runs parallel to the inherited resourceIds: index i in both lists refers to the same
     * repository.
     */
    private List<Repository> fetchedRepositories = new ArrayList<>();
    private ShareRole minRepositoryRole = null;

    public RepositoryListManager(final Context context)
    {
        super(context, null);
    }

    @Override
    protected GetListItemsTask createTask(int offset, int limit)
    {
        return new GetRepositoryListTask(this, offset, limit);
    }

    @Override
    public Repository get(int position)
    {
        return fetchedRepositories.get(position);
    }

    @Override
    protected boolean isManagerManagedByAdministrator()
    {
        return false;
    }

    @Override
    public boolean ensureItemAvailable(int position)
    {
        // A position inside the fetched range returns true at once; if its entry is null, both
        // lists are cut back and refetched from there.
        if (position < resourceIds.size())
        {
            final Repository requestedRepository = fetchedRepositories.get(position);
            if (requestedRepository != null)
                return true;

            int storeFolderPos;
            // Truncation keeps the entries before position - 1; for example, position 5 keeps
            // indexes 0 to 3, and position 0 keeps nothing.
            if (position > 0)
                storeFolderPos = position - 1;
            else
                storeFolderPos = 0;

            resourceIds = new ArrayList<>(resourceIds.subList(0, storeFolderPos));

            fetchedRepositories = new ArrayList<>(fetchedRepositories.subList(0, storeFolderPos));

            // No longer the end of fetch as we're loading more items (below)
            endOfFetch = false;
        }

        // Position beyond currently fetched, kick off another fetch if not at end
        if (!endOfFetch && (taskInProgress == null))
        {
            int count = resourceIds.size();
            // Fetch starting from current number of fetched items, up to the end of the page holding the position
            int firstInChunk = count;
            // Fetches up to the end of the page that holds position; with pageSize 10, position 23
            // and 15 items held, this asks for (2 + 1) * 10 - 15 = 15 items starting at 15.
            int numberToFetch = (position / pageSize + 1) * pageSize - count;

            getItemsAsynchronously(firstInChunk, numberToFetch);
        }

        // Not available, kicked off a fetch so return false
        return false;
    }

    @Override
    public void clear(boolean isCollectionChange)
    {
        super.clear(isCollectionChange);
        // Also empties fetchedRepositories, the local list that sits beside the inherited
        // resourceIds.
        fetchedRepositories.clear();
    }

    @Override
    public ItemList executeGetItemsRequest(FolderBrowseRequest req) throws SyncException
    {
        // Repository pages are fetched by GetRepositoryListTask, so this folder-browse hook
        // returns null.
        return null;
    }

    @Override
    protected void addAll(Collection<? extends Resource> repositories)
    {
        for (Resource r : repositories)
        {
            // Each resource is cast to Repository; any other Resource type would throw
            // ClassCastException.
            final Repository repository = (Repository) r;

            fetchedRepositories.add(repository);
            resourceIds.add(repository.getResourceId());
        }
    }

    public ShareRole getMinRepositoryRole()
    {
        return minRepositoryRole;
    }

    public void setMinRepositoryRole(ShareRole minRepositoryRole)
    {
        this.minRepositoryRole = minRepositoryRole;
    }
}

/*
 * Lists content repositories page by page. Before each page reaches the paginated base class, it
 * records every repository's name and enabled workflows in caches held by the client. If
 * filterOutCustomWorkflow is called before the result is processed, preProcessResult trims the
 * returned list to repositories that have no workflows. Both caches belong to the client, so every
 * page that is processed adds to them.
 */
package oracle.cloud.mobile.cec.sdk.management.request.repository;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepositoryList;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.Workflow;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

/**
 * A request to get the list of all content repositories.
 */
public class GetContentRepositoryList
        extends ObservablePaginatedManagementRequest<GetContentRepositoryList, ContentRepositoryList> {

    /**
     * Off by default. Only filterOutCustomWorkflow sets it, so the list is left as the server
     * returned it unless that builder call is made.
     */
    private boolean filterOutCustomRepo = false;

    public GetContentRepositoryList(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.REPOSITORY, ContentRepositoryList.class);
    }

    @Override
    protected void preProcessResult(ContentRepositoryList result) {

        // put the items into cache
        ContentManagementClient.ObjectNameCache objectNameCache = client.getObjectNameCache();
        // Maps a repository id to the id of each enabled workflow it has. Other code reads it
        // through the client, not through this request.
        ContentManagementClient.ObjectNameCache repoWorkflowCache = client.getRepoWorkflowCache();
        List<ContentRepository> filteredList = new ArrayList<ContentRepository>();
        boolean hasWorkflows = false;
        List<ContentRepository> list = result.getItems();
        if (list != null) {
            for (ContentRepository item : result.getItems()) {
                objectNameCache.put(item.getId(), item.getName());
                // A repository counts as having workflows when its list is non-empty, even if none
                // is enabled. Such repositories never reach filteredList.
                if (item.getWorkflows() != null && item.getWorkflows().size() > 0) {
                    for (Workflow workflow : item.getWorkflows()) {
                        if (workflow.getIsEnabled()) {
                            repoWorkflowCache.put(item.getId(), workflow.getId());
                        }
                    }
                    hasWorkflows = true;
                } else {
                    // Only repositories with no workflows are collected, and only when filtering
                    // is on.
                    if (filterOutCustomRepo) {
                        filteredList.add(item);
                    }
                }
            }
        }

        // The list is replaced only when at least one repository had workflows; otherwise
        // filteredList already holds every item. Example with filtering on: repository A has two
        // workflows and B and C have none, so the result becomes [B, C].
        if (hasWorkflows && filterOutCustomRepo) {
            result.setNewList(filteredList);
        }

        // Runs after the trim, so the parent sees the filtered list.
        super.preProcessResult(result);
    }

    /**
     * Returns this so the call can be chained onto the constructor. It takes effect only if it is
     * made before the result is processed.
     */
    public GetContentRepositoryList filterOutCustomWorkflow() {
        this.filterOutCustomRepo = true;

        return this;
    }
}

/*
 * Runs content server searches and turns the returned rows into Item lists with paging totals and
 * drill-down facets. search builds a query text from the keyword and an optional item-type clause,
 * then hands off to completeSearchRequestAndExecute. That method adds root folder, paging, sort
 * and filter parameters, executes the call, maps each row to a Folder or File, and can fill
 * capabilities from the server's allowed actions. Because it is public and static, callers can
 * reuse it with their own prebuilt request. getNameTypeAheadSearch is separate: it checks a server
 * feature first and builds lightweight Folder and File objects from two result sets.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.AbstractSearchRequest;
import oracle.webcenter.sync.client.CollectionUtils;
import oracle.webcenter.sync.client.NameTypeAheadSearchRequest;
import oracle.webcenter.sync.client.PaginatedFilteredRequest;
import oracle.webcenter.sync.client.SearchRequest;
import oracle.webcenter.sync.client.SearchService;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemAllowedActions;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.SearchResults;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.rest.OrderByParam;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang3.StringUtils;

public class SearchServiceImpl extends BaseService implements SearchService {

    protected final ItemsServiceImpl itemsService;
    protected final IdMapper idMapper;

    public SearchServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);

        this.itemsService = syncClient.getItemsService();
        this.idMapper = syncClient.idMapper;
    }

    @Override
    public SearchResults search(SearchRequest request) {
        // Every parameter below is added to this one builder, and nothing is sent until
        // executeSimple runs inside completeSearchRequestAndExecute.
        IdcRequestBuilder builder = idcGET("GET_SEARCH_RESULTS");

        QueryTextBuilder queryTextBuilder = new QueryTextBuilder();
        if (request.hasKeyword()) {
            queryTextBuilder.qsch(request.keyword);
        }
        // Without a keyword the builder's text is used as it stands; the blank checks below then
        // let a type clause stand alone instead of being joined with <AND> to nothing.
        String queryText = queryTextBuilder.toString();

        //If only files or only folders are requested, the query is restricted to that item type.
        //If both are requested, no type filter is added.
        String filterByType = null;
        // When neither files nor folders are requested, both conditions fail, so filterByType
        // stays null just as when both are requested.
        if (request.includeFiles() && !request.includeFolders()) {
            filterByType = " fItemType <MATCHES> `File` ";
        } else if (!request.includeFiles() && request.includeFolders()) {
            filterByType = " fItemType <MATCHES> `Folder` ";
        }
        if (StringUtils.stripToNull(filterByType) != null) {
            // Example: files only with keyword text K gives "K<AND> fItemType <MATCHES> `File` ",
            // while files only with blank keyword text sends just the type clause.
            if (StringUtils.stripToNull(queryText) != null) {
                queryText = queryText + "<AND>" + filterByType;
            } else {
                queryText = filterByType;
            }
        }

        builder.param("QueryText", queryText);

        // Passes false, so plain searches make no allowed-actions call and keep whatever
        // capabilities the item mapper set.
        return completeSearchRequestAndExecute(syncClient, exceptionMapper, request, builder, "An error occurred while performing a search", false);
    }

    /**
     *
     * @param syncClient
     * @param exceptionMapper
     * @param request
     * @param builder
     * @param errorMessage - error message in case the request throws an exception
     * @param includeOwnedByUserSupport - whether to set capabilities and role names from the allowed actions of the items
     * @return
     */

    public static SearchResults completeSearchRequestAndExecute(SyncClientImpl syncClient, IdcExceptionMapper exceptionMapper,
                                                                final AbstractSearchRequest<? extends AbstractSearchRequest> request,
                                                                final IdcRequestBuilder builder, String errorMessage, boolean includeOwnedByUserSupport) {
        // Any IdcClientException raised in this block is rethrown through exceptionMapper with the
        // caller's errorMessage; every parameter must be set before executeSimple sends the
        // request.
        try {

            // A blank or whitespace-only root folder is treated as absent, so the search is not
            // scoped to any item.
            String rootFolder = StringUtils.trimToNull(request.rootFolder);
            if (rootFolder != null) {
                builder.param("item", rootFolder);
            }

            //includes shared folders in the search
            builder.param("IsSearchShared", true);

            //the field descriptions we get back are used for the drill downs
            builder.param("blFieldTypes", "drillDownDisplayValue key");

            //doRetrieveMetadata turns on whether to bring back item metadata
            builder.param("doRetrieveMetadata", syncClient.getConfig().getDoRetrieveMetadata());

            // The same pagination object is reused for the result's offset and limit, so the
            // response echoes what was requested rather than how many rows came back.
            PaginationParams pagedAndSorted = request.pagination;
            addPaginationAndSortToSearchQuery(syncClient, pagedAndSorted, request, builder, "fLastModifiedDate");

            addFacetsToSearchQuery(syncClient, request, builder);


            DataBinder binder = builder.executeSimple();

            // TotalRows comes from the response's local data and is passed on as the total,
            // independent of how many rows this page holds.
            int totalRows = binder.getLocalData().getInteger("TotalRows");

            List<DataObject> rows = IdcUtils.getResultSetRows(binder, "SearchResults");

            ItemMapper itemMapper = syncClient.itemMapper;
            // Built once from the response and handed to every folder and file mapping below.
            Map<String, Map<String, String>> defaultFolderMetadataValuesByFolderPath = ItemMapper.getDefaultFolderMetaCollection(binder);

            List<Item> items = new ArrayList<Item>();
            for (DataObject row : rows) {

                // Only an exact "Folder" type yields a folder; any other value, including a
                // missing one, is mapped as a file.
                if (StringUtils.equals(row.get("fItemType"), "Folder")) {
                    items.add(syncClient.itemMapper.folderInfo(new IdcDataObjectWrapper(row), builder.getService(), null, false, defaultFolderMetadataValuesByFolderPath));
                } else {
                    items.add(syncClient.itemMapper.fileInfo(new IdcDataObjectWrapper(row), builder.getService(), null, defaultFolderMetadataValuesByFolderPath));
                }

            }
            // Runs only after all rows are mapped, because allowed actions are fetched in one call
            // for the whole list.
            if(includeOwnedByUserSupport)
                addAllowedActions(syncClient, items);

            SearchResults result = new SearchResults(items, pagedAndSorted.getOffset(), pagedAndSorted.getLimit(), totalRows);
            // Facets are added after the result exists, since they are appended to its drill-down
            // list.
            addDrillDownFacetsToSearchResults(request, binder, result);
            return result;

        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(errorMessage, e);
        }
    }

    //Sets the capabilities and role names of the items from their allowed actions
    private static void addAllowedActions(SyncClientImpl syncClient, List<Item> items) {
        // Items are matched to allowed actions by GUID, so each item id is converted with idMapper
        // before the lookup below.
        Map<String, ItemAllowedActions> objectItemAllowedActions = getAllowedActions(syncClient, items);
        User loggedInUser = syncClient.getUserService().getCurrentUser();
        for(Item item : items) {
            String itemGUID = syncClient.idMapper.toGUID(item.getId());
            // Compares the item's owner with the current user, fetched once before the loop; the
            // outcome is the owner flag passed to the capability mapping.
            boolean isOwnedByLoggedInUser = item.getOwnedBy().equals(loggedInUser);
            // Items without an entry, such as ones dropped during getAllowedActions retries, keep
            // their existing capabilities and role name.
            if(objectItemAllowedActions.containsKey(itemGUID)) {
                ItemAllowedActions itemAllowedAction = objectItemAllowedActions.get(itemGUID);
                item.setCapabilities(syncClient.itemMapper.getCapabilityFromAllowedActions(itemAllowedAction.getAllowedActionsStr(), item.isFolder(), isOwnedByLoggedInUser, false));
                item.setRoleName(itemAllowedAction.getRoleName());
            }
        }
    }

    //Get allowed actions for every object, file or folder, in the search result set
    private static Map<String, ItemAllowedActions> getAllowedActions(SyncClientImpl syncClient, List<Item> queryResult) {
        // On a missing resource the matching items are removed and the call is retried: 5 items
        // with one missing resource lead to a second call with 4. Recursion ends because every
        // retry has strictly fewer items, and the caller's list is not changed.
        try {
            return syncClient.getItemsService().getAllowedActions(queryResult);
        }catch(ResourceNotFoundException exception) {
            //Remove the item the server could not find and retry with the remaining items
            String offendingObjectId = exception.getResourceId();
            List<Item> newQueryResult = removeItem(queryResult, offendingObjectId);
            if (newQueryResult.size() < queryResult.size()) {
                return getAllowedActions(syncClient, newQueryResult);
            } else {
                //nothing could be removed, so proceed with the original exception
                System.out.println("getAllowedActions ResourceNotFoundException for resource " + exception.getResourceId()
                        + ". Unable to remove from list of items:" + Resource.getIdsAsString(queryResult));
                throw exception;
            }
        }
    }

    /**
     * Drops every item whose id contains offendingObjectId as a substring, so more than one item
     * can go in one pass; a new list is returned and the input is left as is.
     */
    private static List<Item> removeItem(List<Item> queryResult, String offendingObjectId) {
        List<Item> newQueryResult = new ArrayList<Item>();
        for(Item item : queryResult) {
            if(!item.getId().contains(offendingObjectId))
                newQueryResult.add(item);
        }
        return newQueryResult;
    }

    /**
     * Sets page size and start row, then the sort: a requested orderBy field is translated through
     * the item mapper, otherwise defaultSort is used in descending order.
     */
    protected static void addPaginationAndSortToSearchQuery(SyncClientImpl syncClient, final PaginationParams pagedAndSorted, final PaginatedFilteredRequest<? extends PaginatedFilteredRequest> request, final IdcRequestBuilder builder, String defaultSort) {

        builder.param("ResultCount", pagedAndSorted.getLimit());
        // StartRow is one-based while the offset is zero-based: offset 0 sends StartRow 1, and
        // offset 40 sends StartRow 41.
        builder.param("StartRow", pagedAndSorted.getOffset() + 1);

        if (request.orderBy != null) {
            String mappedSortField = syncClient.itemMapper.mapFileField(request.orderBy.getFieldName(), true);
            builder.param("SortField", mappedSortField);
            builder.param("SortOrder", request.orderBy.getSortOrder());
        } else {
            builder.param("SortField", defaultSort);
            builder.param("SortOrder", OrderByParam.Order.desc);
        }
    }

    /**
     * Adds nothing when the request has no filters; otherwise FilterFields and QueryFilter are
     * both taken from the same builder after all entries are added.
     */
    protected static void addFacetsToSearchQuery(SyncClientImpl syncClient, final AbstractSearchRequest<? extends AbstractSearchRequest> request, final IdcRequestBuilder builder) {

        if (request.hasFilters()) {
            QueryFilterBuilder filterBuilder = new QueryFilterBuilder();
            for (Map.Entry<String, String> entry : request.filters.entrySet()) {
                String filterField = entry.getKey();
                String filterValue = entry.getValue();
                // The literal value "@me" is replaced with the current user's id before it reaches
                // the filter builder.
                if (filterValue.equals("@me")) {
                    filterValue = syncClient.getUserService().getUserId();
                }
                // An IllegalArgumentException from the filter builder becomes an
                // InvalidRequestException, so the first rejected entry ends the loop.
                try {
                    filterBuilder.filter(filterField, filterValue);
                } catch (IllegalArgumentException e) {
                    throw syncClient.exceptionFactory.createException(InvalidRequestException.class, "Invalid value for query parameter, {0}: {1}", "filterField", filterField);
                }
            }
            builder.param("FilterFields", filterBuilder.getFilterFields());
            builder.param("QueryFilter", filterBuilder.toString());
        }
    }

    /**
     * Each navigation row names a facet field F, and that facet's values are read from the result
     * set "SearchResultNavigation" followed by F.
     */
    protected static void addDrillDownFacetsToSearchResults(final AbstractSearchRequest<? extends AbstractSearchRequest> request, DataBinder searchResponse, SearchResults result) {

        for (DataObject navigationRow : IdcUtils.getResultSetRows(searchResponse, "SearchResultNavigation")) {
            SearchResults.SearchFacet facet = new SearchResults.SearchFacet();
            facet.setField(navigationRow.get("drillDownFieldName"));
            facet.setName(navigationRow.get("drillDownDisplayValue"));
            // active marks facets that the request is already filtering on.
            facet.setActive(request.hasFilter(facet.getField()));

            for (DataObject navigationValue : IdcUtils.getResultSetRows(searchResponse, "SearchResultNavigation" + facet.getField())) {
                // Blank option values are skipped, and the value text also serves as the display
                // name.
                String value = StringUtils.trimToNull(navigationValue.get("drillDownOptionValue"));
                if (value != null) {
                    SearchResults.SearchFacetValue facetValue = new SearchResults.SearchFacetValue();
                    facetValue.setValue(value);
                    facetValue.setName(value);
                    facetValue.setCount(navigationValue.getInteger("count"));
                    facet.getValues().add(facetValue);
                }
            }
            // A facet whose values were all blank or absent is left out of the drill-downs.
            if (CollectionUtils.isNotEmpty(facet.getValues())) {
                result.getDrillDowns().add(facet);
            }
        }
    }

    /*
     * name type ahead search through the GET_NAME_TYPEAHEAD_RESULTS service
     */
    @Override
    public SearchResults getNameTypeAheadSearch(NameTypeAheadSearchRequest request) {

        // The feature check runs before any request is built, so an unsupporting server receives
        // no call and the caller gets UnsupportedOperationException.
        if(!syncClient.getServerInfo().supports(Feature.NAME_TYPE_AHEAD_SEARCH)) {
            throw new UnsupportedOperationException("Server does not support Name Type Ahead Searching");
        }

        try {
            IdcRequestBuilder builder = idcGET("GET_NAME_TYPEAHEAD_RESULTS");

            builder.param("QueryText", request.keyword);

            // A blank root folder id is treated as absent, so no item scope is sent.
            String rootFolder = StringUtils.trimToNull(request.rootFolderId);
            if (rootFolder != null) {
                builder.param("item", rootFolder);
            }
            builder.param("MaxResultsFolders", request.maxFolders);
            builder.param("MaxResultsFiles", request.maxFiles);

            DataBinder binder = builder.executeSimple();
            int numFiles = binder.getLocalData().getInteger("NumFiles");
            int numFolders = binder.getLocalData().getInteger("NumFolders");

            List<Item> results = new ArrayList<Item>();

            // Folders are added before files, so the combined list is ordered folders first.
            for (DataObject folderRow : IdcUtils.getResultSetRows(binder, "FoldersResults")) {
                IdcDataObjectWrapper row = new IdcDataObjectWrapper(folderRow);
                // Ids come from the GUID columns through IdMapper, and only name and owner are
                // filled on these lightweight items.
                String id = IdMapper.idFromFolderGUID(row.getString("fFolderGUID"));
                Folder folder = new Folder(syncClient.getServerAccountId(), id);
                folder.setName(row.getString("fFolderName"));
                folder.setOwnedBy(row.getUserInfo("fOwner", syncClient));
                results.add(folder);
            }

            for (DataObject fileRow : IdcUtils.getResultSetRows(binder, "FilesResults")) {
                IdcDataObjectWrapper row = new IdcDataObjectWrapper(fileRow);
                String id = IdMapper.idFromFileGUID(row.getString("fFileGUID"));
                File file = new File(syncClient.getServerAccountId(), id);
                file.setName(row.getString("fFileName"));
                file.setOwnedBy(row.getUserInfo("fOwner", syncClient));
                results.add(file);
            }

            // The total is the sum of the server's counts, so NumFiles 7 and NumFolders 3 give 10;
            // offset and limit are fixed at 0 and 10, and the per-type counts are also kept
            // separately.
            SearchResults searchResults = new SearchResults(results, 0, 10, (numFiles + numFolders));
            searchResults.setTotalFileCount(numFiles);
            searchResults.setTotalFolderCount(numFolders);
            return searchResults;

        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while performing a name ahead search", e);
        }
    }
}

/*
 * Keeps the filters of an asset search in a single AssetSearchRequest and runs that search page by
 * page against the account's asset repository service. Callers set the keyword, repository,
 * collection, channel, language, types and statuses through accessors that write straight into the
 * request. The base class's paging calls createTask with an offset and limit, and the task writes
 * pagination and sort onto the same request before sending it. Because the request is reused, each
 * search carries whatever filters were last set until resetData clears some of them.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.client.AssetSearchRequest;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.AssetSearchResultList;
import oracle.webcenter.sync.data.ContentType;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public final class ARSearchAllAssetsListManager extends AbstractItemListManager {

    /**
     * A single mutable request is shared by all accessors and every page task, so filter changes
     * affect the next page that is fetched.
     */
    private AssetSearchRequest assetSearchRequest = new AssetSearchRequest();

    public ARSearchAllAssetsListManager(Context context, ResourceId requestId) {
        super(context, requestId);

        // Sets the initial state from connectivity at construction time and marks the fetch as
        // done before any search has run.
        if (ConnectivityUtils.isNetworkConnected(getContext())) {
            setState(AbstractDataManager.State.CONNECTED);
        } else {
            setState(AbstractDataManager.State.NO_NETWORK);
        }
        setFetchDone(true);
    }

    /**
     * Clears only the collection, channel, language and content type filters and selects all
     * content types again, then empties the list. The keyword, repository, digital asset types and
     * statuses keep their values.
     */
    public void resetData() {
        assetSearchRequest.collectionIds = null;
        assetSearchRequest.channelIds = null;
        assetSearchRequest.languages = null;
        assetSearchRequest.contentTypesList = null;
        assetSearchRequest.areAllContentTypesSelected = true;
        super.clear();
    }

    public String getKeyword() {
        return assetSearchRequest.keyword;
    }

    public void setKeyword(String keyword) {
        assetSearchRequest.keyword = keyword;
    }

    public void setRepositoryId(String repositoryId) {
        assetSearchRequest.repositoryId = repositoryId;
    }

    public String getRepositoryId() {
        return assetSearchRequest.repositoryId;
    }

    public void setCollectionId(String collectionIds) {
        assetSearchRequest.collectionIds = collectionIds;
    }

    public String getCollectionId() {
        return assetSearchRequest.collectionIds;
    }

    public String getChannelId() {
        return assetSearchRequest.channelIds;
    }

    public void setChannelId(String channelIds) {
        assetSearchRequest.channelIds = channelIds;
    }

    public String getLanguageId() {
        return assetSearchRequest.languages;
    }

    public void setLanguageId(String languages) {
        assetSearchRequest.languages = languages;
    }



    public List<AssetSearchRequest.DigitalAssetType> getDigitalAssetTypes() {
        return assetSearchRequest.digitalAssetTypesList;
    }

    public void setDigitalAssetTypes(List<AssetSearchRequest.DigitalAssetType> digitalAssetTypes) {
        // The raw List cast lets the typed list be stored in the request field; the caller's list
        // itself is stored, so later changes to it show up in the next search.
        assetSearchRequest.digitalAssetTypesList = (List)digitalAssetTypes;
    }

    public List<ContentType> getContentTypes() {
        return assetSearchRequest.contentTypesList;
    }

    public void setContentTypes(List<ContentType> contentTypes) {
        // Stored the same way as the digital asset types, by reference through a raw cast.
        assetSearchRequest.contentTypesList = (List)contentTypes;
    }

    public boolean isAllContentTypesSelected() {
        return assetSearchRequest.areAllContentTypesSelected;
    }

    public void setAreAllContentTypesSelected(boolean areAllContentTypesSelected) {
        assetSearchRequest.areAllContentTypesSelected = areAllContentTypesSelected;
    }


    public List<ARApprovalStatusEnum> getStatuses() {
        return assetSearchRequest.statusesList;
    }

    public void setStatuses(List<ARApprovalStatusEnum> statuses) {
        assetSearchRequest.statusesList = statuses;
    }

    @Override
    public void clear(boolean isRefresh) {
        super.clear(isRefresh);
    }

    @Override
    protected GetListItemsTask createTask(int offset, int limit) {
        return new ARSearchAllAssetsTask(this,offset, limit);
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest syncRequest) throws SyncException {
        return null;
    }

    private final class ARSearchAllAssetsTask extends GetListItemsTask {

        protected ARSearchAllAssetsTask(AbstractItemListManager itemListManager, int offset, int limit) {
            // Passes the string resource for this search's error message to the base task.
            super(itemListManager,offset, limit, R.string.ar_search_no_repos_error);
        }

        @Override
        protected AssetSearchResultList performOperation() throws SyncException {
            // The client is chosen by the task's account id, so a search runs against whichever
            // account the list belongs to.
            AssetRepositoryService repositoryService = SyncClientManager.getClient(getAccountId())
                    .getAssetRepositoryService();
            // Pagination and ordering are rewritten on the shared request for every page, so each
            // call carries this task's offset, limit and current sort together with the latest
            // filters.
            assetSearchRequest.pagination(getOffset(),getLimit());
            assetSearchRequest.orderBy(getSort());
            return repositoryService.searchAssets(assetSearchRequest);
        }
    }
}

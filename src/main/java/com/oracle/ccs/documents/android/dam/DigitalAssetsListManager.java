/*
 * Keeps the search filters for a list of digital assets (collection, keyword, document types and
 * approval statuses) and fetches each page by searching the digital assets service instead of
 * browsing a folder. The base class asks createTask for a task with an offset and limit. The inner
 * DAMSearchTask reads the outer manager's filter fields and sort order only when it builds its
 * request, so a filter set before a fetch runs is used by that fetch. The constructor sets the
 * starting state from network connectivity and marks fetching as done.
 */
package com.oracle.ccs.documents.android.dam;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.AbstractDAMSearchRequest;
import oracle.webcenter.sync.client.DAMSearchRequest;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.PaginatedList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;

/**
 * Responsible for managing a list of digital assets
 */
public class DigitalAssetsListManager extends AbstractItemListManager {

    /**
     * When null, the search gets no root folder; otherwise this id is sent as the search's root
     * folder.
     */
    protected String collectionId;
    /**
     * Starts null and is passed to the request unchanged, null included.
     */
    protected String keyword = null;
    /**
     * Passed to the request as is, with no null or empty check here.
     */
    protected List<AbstractDAMSearchRequest.DocTypeEnum> docTypes;
    /**
     * Passed to the request as is, with no null or empty check here.
     */
    protected List<ApprovalStatusEnum> statuses;

    public DigitalAssetsListManager(Context context, ResourceId digitalAssetsRootFolderResourceId){
        super(context, digitalAssetsRootFolderResourceId);
        // Connectivity is read once, at construction: CONNECTED if a network is up, otherwise
        // NO_NETWORK. Nothing in this class checks it again later.
        if (ConnectivityUtils.isNetworkConnected(getContext())){
            setState(AbstractDataManager.State.CONNECTED);
        } else {
            setState(AbstractDataManager.State.NO_NETWORK);
        }
        // The flag starts true here; PaginatedPreviewDigitalAssetsListManager overwrites it
        // through endOfFetch after this constructor returns.
        setFetchDone(true);
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<AbstractDAMSearchRequest.DocTypeEnum> getDocTypes() {
        return docTypes;
    }

    public void setDocTypes(List<AbstractDAMSearchRequest.DocTypeEnum> docTypes) {
        this.docTypes = docTypes;
    }

    public List<ApprovalStatusEnum> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<ApprovalStatusEnum> statuses) {
        this.statuses = statuses;
    }

    @Override
    public void clear(boolean clearResourceIds) {
        super.clear(clearResourceIds);
    }

    @Override
    protected GetListItemsTask createTask(int offset, int limit) {
        // The special folder name is read from resources each time a task is made. The task adds
        // it to the request only if it is not blank.
        return new DAMSearchTask(this, offset, limit, getContext().getResources().getString(R.string.digital_assets_special_folder_name));
    }

    @Override
    protected void onGetItemsReturn(PaginatedList paginatedList) {
        super.onGetItemsReturn(paginatedList);
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest folderBrowseRequest) throws SyncException {
        return null;
    }

    /**
     * One search request per page: the base task supplies the offset, the limit and the error
     * string shown on failure.
     */
    private final class DAMSearchTask extends GetListItemsTask {
        private String damFolderName;

        protected DAMSearchTask(AbstractItemListManager getItemListManager, int offset, int limit, String damFolderName) {
            super(getItemListManager, offset, limit, R.string.digital_assets_search_error);
            this.damFolderName = damFolderName;
        }

        @Override
        protected ItemList performOperation() throws SyncException {
            // The client is picked by the outer manager's account id, so each page is searched
            // under that account.
            return SyncClientManager.getClient(DigitalAssetsListManager.this.getAccountId()).getDigitalAssetsService()
                    .getDigitalAssets(createQuery());
        }

        /**
         * Builds a new request on every call from the manager's current fields, so a filter
         * changed between pages changes the later pages.
         */
        protected DAMSearchRequest createQuery(){
            DAMSearchRequest damSearchRequest = DAMSearchRequest.damSearch();
            if (collectionId != null) {
                damSearchRequest.rootFolder(collectionId);
            }
            damSearchRequest.keyword(DigitalAssetsListManager.this.getKeyword());
            damSearchRequest.docTypes(docTypes);
            damSearchRequest.statuses(statuses);
            // Offset and limit are the values the base class passed to createTask, e.g. offset 20
            // and limit 10 for the third page of ten.
            damSearchRequest.pagination(getOffset(), getLimit());
            damSearchRequest.orderBy(DigitalAssetsListManager.this.getSort());
            // stripToNull turns a whitespace-only name into null, so a blank name is left off the
            // request rather than sent.
            if (StringUtils.stripToNull(damFolderName) != null){
                damSearchRequest.damFolderName(damFolderName);
            }
            return damSearchRequest;
        }
    }
}

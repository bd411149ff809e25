/*
 * Wraps content-server services for the review and publish workflow, the listing and the indexing
 * state of files in a collection. The three workflow methods all go through runWorkflow, which
 * posts the item ids and turns a client failure into a sync exception. The permission checks
 * combine three helpers: needsApproval (the collection's policy), status (the file's approval
 * state) and the manager test of CollectionsServiceImpl. getDigitalAssets assembles one QueryText
 * of AND-joined clauses and leaves paging and execution to SearchServiceImpl.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.webcenter.sync.client.AbstractDAMSearchRequest;
import oracle.webcenter.sync.client.CollectionsService;
import oracle.webcenter.sync.client.DAMSearchRequest;
import oracle.webcenter.sync.client.DigitalAssetsService;
import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.IndexingStatus;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;

import org.apache.commons.lang3.StringUtils;

/**
 * Digital assets in collections. Workflow calls: FLD_SUBMIT_ITEMS_FOR_APPROVAL, FLD_APPROVE_ITEMS,
 * FLD_REJECT_ITEMS (collection, items); listing is GET_SEARCH_RESULTS scoped to the collection with
 * the approval state (xApprovalState) and format (dFormat) as query clauses; indexing state is
 * FLD_GET_INDEXING_STATUS (item; LocalData isIndexingDone). What the user may do follows the
 * collection's approval policy, the user's role in it and the file's approval state.
 */
public class DigitalAssetsServiceImpl extends BaseService implements DigitalAssetsService {

    /**
     * Hands the client to BaseService, which supplies idcGET, idcPOST and the exceptionMapper used
     * throughout.
     */
    public DigitalAssetsServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    @Override
    public void submitAssetsForApproval(String collectionId, List<String> assetIds) {
        // Each workflow entry point differs only in the service name and the error key reported on
        // failure.
        runWorkflow("FLD_SUBMIT_ITEMS_FOR_APPROVAL", collectionId, assetIds, SyncServerErrors.SUBMIT_FOR_APPROVAL_ERROR);
    }

    @Override
    public void approveAssets(String collectionId, List<String> assetIds) {
        runWorkflow("FLD_APPROVE_ITEMS", collectionId, assetIds, SyncServerErrors.APPROVE_ASSET_ERROR);
    }

    @Override
    public void rejectAssets(String collectionId, List<String> assetIds) {
        runWorkflow("FLD_REJECT_ITEMS", collectionId, assetIds, SyncServerErrors.REJECT_ASSET_ERROR);
    }

    /**
     * A null collectionId sends the request with only the items parameter, since the collection
     * parameter is added just when present.
     */
    private void runWorkflow(String service, String collectionId, List<String> assetIds, String error) {
        try {
            IdcRequestBuilder request = idcPOST(service).param("items", assetIds);
            if (collectionId != null) {
                request.param("collection", collectionId);
            }
            request.executeSimple();
        } catch (IdcClientException e) {
            // Any IdcClientException becomes a sync exception built from the caller's error key,
            // with the client exception kept as cause.
            throw exceptionMapper.createSyncException(error, e);
        }
    }

    /** A draft, rejected or unreviewed file in a collection that needs approval. */
    @Override
    public boolean canSubmitForReview(CollectionFolder collection, Item item) {
        ApprovalStatusEnum status = status(item);
        // Non-file items get a null status and so never match; UNAVAILABLE stands for a file with
        // no recorded state, so an unreviewed file can be submitted.
        return needsApproval(collection) && (status == ApprovalStatusEnum.Draft || status == ApprovalStatusEnum.Rejected
                || status == ApprovalStatusEnum.UNAVAILABLE);
    }

    /** A pending file, for a manager of a collection that needs approval. */
    @Override
    public boolean canApprove(CollectionFolder collection, Item item) {
        // Only a Pending file qualifies, and only when the collection needs approval and the user
        // is at least a collection manager.
        return needsApproval(collection) && CollectionsServiceImpl.isAtLeastCollectionManager(collection)
                && status(item) == ApprovalStatusEnum.Pending;
    }

    @Override
    public boolean canReject(CollectionFolder collection, Item item) {
        // Rejecting is allowed in exactly the cases where approving is.
        return canApprove(collection, item);
    }

    /** An approved file (or any unpublished one without approval), for a manager of a collection with publish targets. */
    @Override
    public boolean canPublish(CollectionFolder collection, Item item) {
        ApprovalStatusEnum status = status(item);
        // Example: a collection without approval policy, one publish target, a manager and a Draft
        // file gives true, while a Published file gives false. Under an approval policy only
        // Approved passes. A null status (non-file) fails at once.
        return status != null && collection != null && CollectionsServiceImpl.isAtLeastCollectionManager(collection)
                && collection.getCollectionPublishTargets() != null && !collection.getCollectionPublishTargets().isEmpty()
                && (status == ApprovalStatusEnum.Approved || (!needsApproval(collection) && status != ApprovalStatusEnum.Published));
    }

    @Override
    public boolean canUnpublish(CollectionFolder collection, Item item) {
        // Unlike publishing, there is no approval-policy or publish-target condition: any
        // Published file qualifies for a manager.
        return collection != null && CollectionsServiceImpl.isAtLeastCollectionManager(collection)
                && status(item) == ApprovalStatusEnum.Published;
    }

    private static boolean needsApproval(CollectionFolder collection) {
        // The policy string is compared with the enum constant's name; a null policy or a null
        // collection means no approval is needed.
        return collection != null
                && CollectionsService.ApprovalPolicyEnum.collectionManager.name().equals(collection.getApprovalPolicy());
    }

    /** The file's approval state; null for anything but a file. */
    private static ApprovalStatusEnum status(Item item) {
        if (!(item instanceof File)) {
            return null;
        }
        ApprovalStatusEnum status = ((File) item).getApprovalStatus();
        // A file with no approval state maps to UNAVAILABLE, so only non-files yield null.
        return status != null ? status : ApprovalStatusEnum.UNAVAILABLE;
    }

    @Override
    public ItemList getDigitalAssets(DAMSearchRequest request) {
        IdcRequestBuilder builder = idcGET("GET_SEARCH_RESULTS");
        List<String> clauses = new ArrayList<>();
        if (request.hasKeyword()) {
            // The keyword clause comes from QueryTextBuilder, which replaces angle brackets in the
            // keyword with spaces.
            clauses.add(QueryTextBuilder.queryText().qsch(request.keyword).toString());
        }
        if (request.statuses != null && !request.statuses.isEmpty()) {
            List<String> statuses = new ArrayList<>();
            for (ApprovalStatusEnum status : request.statuses) {
                // Example: statuses Pending and Approved give (xApprovalState <MATCHES> `pending`
                // <OR> xApprovalState <MATCHES> `approved`); the US locale keeps lowercasing
                // independent of the default locale.
                statuses.add("xApprovalState <MATCHES> `" + status.name().toLowerCase(java.util.Locale.US) + "`");
            }
            clauses.add("(" + StringUtils.join(statuses, " <OR> ") + ")");
        }
        if (request.docTypes != null && !request.docTypes.isEmpty()) {
            List<String> formats = new ArrayList<>();
            for (AbstractDAMSearchRequest.DocTypeEnum type : request.docTypes) {
                // Images match image/ formats, Videos video/ formats, and any other type matches
                // application/ or text/ formats.
                formats.add(type == AbstractDAMSearchRequest.DocTypeEnum.Images ? "dFormat <SUBSTRING> `image/`"
                        : type == AbstractDAMSearchRequest.DocTypeEnum.Videos ? "dFormat <SUBSTRING> `video/`"
                        : "dFormat <SUBSTRING> `application/` <OR> dFormat <SUBSTRING> `text/`");
            }
            clauses.add("(" + StringUtils.join(formats, " <OR> ") + ")");
        }
        // Always added last, so with no keyword, status or type filter the QueryText is just
        // fItemType <MATCHES> `File`.
        clauses.add("fItemType <MATCHES> `File`");
        builder.param("QueryText", StringUtils.join(clauses, " <AND> "));
        if (request.damFolderName != null) {
            // The folder name is sent as its own parameter, not as a query clause.
            builder.param("fFolderName", request.damFolderName);
        }
        return SearchServiceImpl.completeSearchRequestAndExecute(syncClient, exceptionMapper, request, builder,
                SyncServerErrors.DIGITAL_ASSETS_SEARCH_ERROR, true);
    }

    @Override
    public IndexingStatus getIndexingStatus(String itemId) {
        try {
            IdcRequestBuilder request = idcGET("FLD_GET_INDEXING_STATUS").param("item", itemId);
            // A reply without isIndexingDone counts as not yet indexed.
            return new IndexingStatus(itemId, request.executeSimple().getLocalData().getBoolean("isIndexingDone", false));
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.GET_INDEXING_STATUS, e);
        }
    }
}

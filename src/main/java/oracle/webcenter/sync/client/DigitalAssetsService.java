package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.IndexingStatus;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;

/**
 * Digital assets kept in collections: the approval workflow, what the user may do with an asset
 * in a collection, asset listings and the search-indexing state.
 */
public interface DigitalAssetsService {

    void approveAssets(String collectionId, List<String> assetIds);

    void rejectAssets(String collectionId, List<String> assetIds);

    void submitAssetsForApproval(String collectionId, List<String> assetIds);

    boolean canApprove(CollectionFolder collection, Item item);

    boolean canPublish(CollectionFolder collection, Item item);

    boolean canReject(CollectionFolder collection, Item item);

    boolean canSubmitForReview(CollectionFolder collection, Item item);

    boolean canUnpublish(CollectionFolder collection, Item item);

    ItemList getDigitalAssets(DAMSearchRequest request);

    IndexingStatus getIndexingStatus(String itemId);
}

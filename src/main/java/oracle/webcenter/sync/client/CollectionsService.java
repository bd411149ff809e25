/*
 * Declares operations on collections: listing them through a folder browse request, finding the
 * collections that hold an item, creating and deleting a collection, and adding or removing items
 * by collection id.
 */
package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;

public interface CollectionsService {
    ItemList getCollections(FolderBrowseRequest request);

    List<CollectionFolder> getCollectionsItemIsIn(Item item);

    CollectionFolder createCollection(Folder folder, ConflictResolutionMethod conflictResolutionMethod);

    void deleteCollection(Item collection);

    void addItemsToCollection(String collectionId, List<Item> items);

    void addItemToCollection(String collectionId, Item item);

    /**
     * The only method here that declares a checked exception, InvalidIdException.
     */
    void removeItemsFromCollection(String collectionId, List<Item> items) throws InvalidIdException;

    /**
     * A nested enum with two values; none of the method signatures above use it.
     */
    public static enum ApprovalPolicyEnum {
        collectionManager,
        noApproval;
    }
}

package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

/**
 * Public interface for accessing trash-can features, to perform the following tasks:
 *
 * <ul>
 *     <li>Delete and restore items from trash</li>
 *     <li>Empty trash</li>
 * </ul>
 *
 */
public interface TrashService {

    /**
     * Deletes the specified file or folder from the trash folder. The <code>itemId</code> is expected to be the
     * direct child of the trash folder.
     *
     * @param itemId Single item to delete from trash
     * @throws InvalidIdException        if the specified item ID is invalid
     * @throws ResourceNotFoundException if the specified item does not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to delete a folder item
     *                                   which is not in the trash folder)
     */
    void deleteItemFromTrash(
            final String itemId) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Asynchronously deletes the specified file or folder from the trash folder.
     * The <code>itemId</code> is expected to be the direct child of the trash folder.
     *
     * @param itemId The ID of the item to delete from trash
     * @return The job id, use to check job status and get the job details
     * @throws InvalidIdException        if the specified item ID is invalid
     * @throws ResourceNotFoundException if the specified item does not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to delete a folder item
     *                                   which is not in the trash folder)
     */
    String deleteItemFromTrashAsync(
            final String itemId) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Deletes the specified files or folders from the trash folder. The <code>itemIds</code> are expected to be the
     * direct children of the trash folder.
     *
     * @param itemIds Items to delete
     * @throws InvalidIdException        if the any of the specified item IDs are invalid
     * @throws ResourceNotFoundException if any of the specified items do not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to delete a folder item
     *                                   which is not in the trash folder)
     */
    void deleteItemsFromTrash(
            final String... itemIds) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Deletes the specified files or folders from the trash folder. The <code>itemIds</code> are expected to be the
     * direct children of the trash folder.
     *
     * @param itemIds Items to delete
     * @throws InvalidIdException        if the any of the specified item IDs are invalid
     * @throws ResourceNotFoundException if any of the specified items do not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to delete a folder item
     *                                   which is not in the trash folder)
     */
    void deleteItemsFromTrash(
            final Collection<String> itemIds) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Asynchronously deletes the specified files or folders from the trash folder.
     * The <code>itemIds</code> are expected to be the direct children of the trash folder.
     *
     * @param itemIds The ID of the item to delete from trash
     * @return The job id, use to check job status and get the job details
     * @throws InvalidIdException        if the any of the specified item IDs are invalid
     * @throws ResourceNotFoundException if any of the specified items do not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to delete a folder item
     *                                   which is not in the trash folder)
     */
    String deleteItemsFromTrashAsync(
            final String... itemIds) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Asynchronously deletes the specified files or folders from the trash folder.
     * The <code>itemIds</code> are expected to be the direct children of the trash folder.
     *
     * @param itemIds The ID of the item to delete from trash
     * @return The job id, use to check job status and get the job details
     * @throws InvalidIdException        if the any of the specified item IDs are invalid
     * @throws ResourceNotFoundException if any of the specified items do not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to delete a folder item
     *                                   which is not in the trash folder)
     */
    String deleteItemsFromTrashAsync(
            final Collection<String> itemIds) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Deletes specified version the provided file from trash
     *
     * @param itemId    ID of file from trash
     * @param versionId ID of version to delete
     */
    void deleteVersion(final String itemId, final String versionId);

    /**
     * Removes all the data in the caller's trash folder
     *
     * @throws InvalidRequestException   If the operation couldn't be performed
     */
    void emptyTrash() throws InvalidRequestException;

    /**
     * Asynchronously removes all the data in the caller's trash folder
     *
     * @return The job id, use to check the job status and the job details
     * @throws InvalidRequestException   If the operation couldn't be performed
     */
    String emptyTrashAsync() throws InvalidRequestException;

    /**
     * Retrieves trash can items.
     *
     * @param requestOptions Request options containing sort and filter directives as well as number of items to return
     *                       for the trash portion of the folder
     * @throws ResourceNotFoundException If the trash folder could not be found
     * @throws InvalidRequestException   If the request is invalid
     */
    ItemList getTrashItems(final FolderBrowseRequest requestOptions)
            throws InvalidRequestException, ResourceNotFoundException;

    /**
     * Moves a single item to trash.
     *
     * @param itemId Item ID to delete
     */
    void moveItemToTrash(final String itemId);

    /**
     * Moves multiple items to trash.
     *
     * @param itemIds Item IDs to delete
     */
    void moveItemsToTrash(final String... itemIds);

    /**
     * Moves multiple items to trash.
     *
     * @param itemIds Item IDs to delete
     */
    void moveItemsToTrash(final Collection<String> itemIds);

    /**
     * Attempts to restore a file entity from the trash folder to its original location.
     *
     * @param itemId The ID of the file to restore
     * @return The restored file
     * @throws InvalidIdException        if the specified item ID is invalid
     * @throws ResourceNotFoundException if the specified item could not be found
     * @throws InvalidRequestException   if the operation couldn't be performed
     */
    File restoreFileFromTrash(final String itemId) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;

    /**
     * Attempts to restore a folder entity from the trash folder to its original location.
     *
     * @param itemId The ID of the folder to restore
     * @return The restored folder
     * @throws InvalidIdException        if the specified item ID is invalid
     * @throws ResourceNotFoundException if the specified item could not be found
     * @throws InvalidRequestException   if the operation couldn't be performed
     */
    Folder restoreFolderFromTrash(final String itemId) throws InvalidIdException, ResourceNotFoundException,
                                                               InvalidRequestException;

    /**
     * Attempts to restore the specified files or folders from the trash folder to their original locations.
     * The <code>itemIds</code> are expected to be the direct children of the trash folder.
     *
     * @param itemIds Items to restore
     * @throws InvalidIdException        if the any of the specified item IDs are invalid
     * @throws ResourceNotFoundException if any of the specified items do not exist
     * @throws InvalidRequestException   if the operation couldn't be performed (if you try to restore an item which is
     *                                   not in the trash folder)
     */
    List<Item> restoreItemsFromTrash(
            final Collection<String> itemIds) throws InvalidIdException, ResourceNotFoundException, InvalidRequestException;
}

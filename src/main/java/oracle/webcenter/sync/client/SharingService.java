package oracle.webcenter.sync.client;

import java.util.Collection;

import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

/**
 * A service to manage a folder's sharing membership.
 */
public interface SharingService {

	/**
	 * Adds a user or group to a folder's membership using the specified role and access level, and sends a
	 * default notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberId The user or group to add to the membership.
	 * @param role The role and access level to assign.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void addMember(String folderId, String memberId, ShareRole role)
			throws ResourceNotFoundException;

	/**
	 * Adds a user or group to a folder's membership using the specified role, access level, and message.
	 * @param folderId The ID of the folder to update.
	 * @param memberId The user or group to add to the membership.
	 * @param role The role and access level to assign.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void addMember(String folderId, String memberId, ShareRole role, String message)
			throws ResourceNotFoundException;

	/**
	 * Adds multiple members to a folder using the specified role and access level, and sends a default notification
	 * message.
	 * @param folderId The ID of the folder to update.
	 * @param memberIds A collection of IDs of users or groups to add to the membership.
	 * @param role The role and access level to assign.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void addMembers(String folderId, Collection<String> memberIds, ShareRole role)
			throws ResourceNotFoundException;

	/**
	 * Adds multiple members to a folder using the specified role and access level, and sends the specified
	 * notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberIds A collection of IDs of users or groups to add to the membership.
	 * @param role The role and access level to assign.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void addMembers(String folderId, Collection<String> memberIds, ShareRole role, String message)
			throws ResourceNotFoundException;

	/**
	 * Transfers ownership of the currentOwnerId's folder to the user identified by newOwnerId.
	 * @param parentId The ID of the user's shared workspace, project, or space, or the @cloudHome ID.
	 * @param currentOwnerId The ID of the current owner of the parentId item, folder, or shared folder.
	 * @param newOwnerId The ID of the workspace member who is to take ownership.
	 * @throws InvalidIdException parentId is not a workspace ID, or newOwnerId is invalid.
	 * @throws ResourceNotFoundException parentId or currentOwnerId could not be found.
	 */
	public void changeOwner(String parentId, String currentOwnerId, String newOwnerId)
			throws InvalidIdException, ResourceNotFoundException;

	/**
	 * Enable/disable sharing of a folder with external users.
	 * @param folderId The ID of the project/folder to be edited.
	 * @param enable When true, enables sharing with external users.
	 * @throws InvalidIdException The requested folder ID was not valid and could not be located.
	 * @throws ResourceNotFoundException Folder with the provided folderId was not found.
	 */
	public void editFolderSharingExternalUsers(String folderId, boolean enable)
			throws InvalidIdException, ResourceNotFoundException;

	/**
	 * Enable/disable changes to sharing options to all members of the project/folder.
	 * @param folderId The ID of the project/folder to be edited.
	 * @param enable When false, only the owner and users/groups with administrator role can change sharing options.
	 *               When true, all users/groups with administrator or contributor roles can change sharing options for
	 *               this project/folder.
	 * @throws InvalidIdException The requested folder ID was not valid and could not be located.
	 * @throws ResourceNotFoundException Folder with the provided folderId was not found.
	 */
	public void editFolderSharingOptions(String folderId, boolean enable)
			throws InvalidIdException, ResourceNotFoundException;

	/**
	 * Change the access role of a user or group on a folder's membership, and send a default notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberId The user or group whose role is to be changed.
	 * @param role The new role and access level to assign.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void editMember(String folderId, String memberId, ShareRole role)
			throws ResourceNotFoundException;

	/**
	 * Change the access role of a user or group on a folder's membership, and send the specified notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberId The user or group whose role is to be changed.
	 * @param role The new role and access level to assign.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void editMember(String folderId, String memberId, ShareRole role, String message)
			throws ResourceNotFoundException;

	/**
	 * Changes the access role of multiple members of a folder, and sends a default notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberIds A collection of User or Group IDs whose roles are to be changed.
	 * @param role The new role and access level to assign.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void editMembers(String folderId, Collection<String> memberIds, ShareRole role)
			throws ResourceNotFoundException;

	/**
	 * Changes the access role of multiple members of a folder, and sends the specified notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberIds A collection of User or Group IDs whose roles are to be changed.
	 * @param role The new role and access level to assign.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder, user, or group is not found, or the ShareRole parameter is null
	 */
	public void editMembers(String folderId, Collection<String> memberIds, ShareRole role, String message)
			throws ResourceNotFoundException;

	/**
	 * Returns the membership info for a folder.
	 * @param folderId The ID of the folder for which to return information.
	 * @param expand When false gets only summary information. When true, gets the full details.
	 * @return The membership information.
	 * @throws ResourceNotFoundException The folder with the specified folderId is not found.
	 */
	public Membership getMembership(String folderId, boolean expand)
			throws ResourceNotFoundException;

	/**
	 * Removes the current user from a shared folder.
	 * @param sharedFolderId The ID of the shared folder to leave.
	 */
	public void leaveSharedFolder(String sharedFolderId);

	/**
	 * Deletes all memberships from a folder, and sends a default notification to all affected users.
	 * @param folderId The ID of the folder to update.
	 * @throws ResourceNotFoundException The folder is not found.
	 */
	public void removeAllMembers(String folderId)
			throws ResourceNotFoundException;

	/**
	 * Deletes all memberships from a folder, and sends the specified notification to affected users.
	 * @param folderId The ID of the folder to update.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder is not found.
	 */
	public void removeAllMembers(String folderId, String message)
			throws ResourceNotFoundException;

	/**
	 * Removes a specified user or group from the membership of a folder, and sends a default notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberId The ID of the user or group to remove from the membership.
	 * @throws ResourceNotFoundException The folder or user to be removed is not found.
	 */
	public void removeMember(String folderId, String memberId)
			throws ResourceNotFoundException;

	/**
	 * Removes a specified user or group from the membership of a folder, and sends the specified notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberId The ID of the user or group to remove from the membership.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder or user to be removed is not found.
	 */
	public void removeMember(String folderId, String memberId, String message)
			throws ResourceNotFoundException;

	/**
	 * Removes specified users or groups from the membership of a folder, and sends a default notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberIds A collection of IDs of users or groups to remove from the membership.
	 * @throws ResourceNotFoundException The folder or user to be removed is not found.
	 */
	public void removeMembers(String folderId, Collection<String> memberIds)
			throws ResourceNotFoundException;

	/**
	 * Removes specified users or groups from the membership of a folder, and sends the specified notification message.
	 * @param folderId The ID of the folder to update.
	 * @param memberIds A collection of IDs of users or groups to remove from the membership.
	 * @param message Optional notification message.
	 * @throws ResourceNotFoundException The folder or user to be removed is not found.
	 */
	public void removeMembers(String folderId, Collection<String> memberIds, String message)
			throws ResourceNotFoundException;

}

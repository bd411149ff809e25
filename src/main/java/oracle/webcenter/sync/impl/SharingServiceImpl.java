/*
 * Manages folder sharing on the content server: adding, editing and removing collaborators,
 * leaving or unsharing a folder, reading membership, toggling public-link and external-user
 * options, and handing ownership to another user. Each operation builds one request for a named
 * server service, sets item to the folder id along with its own parameters, executes it, and maps
 * any IdcClientException to a sync exception with its own message. The single-member and
 * no-message overloads all lead to the collection-and-message forms, where a null message means no
 * dShareMessage is sent. Role names from the server are resolved through the ROLES table, which is
 * built once at class load.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.SharingService;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import org.apache.commons.lang3.Validate;

public class SharingServiceImpl extends BaseService implements SharingService {

    /**
     * Keys are the enum names lowercased, so ShareRole.Owner is stored as "owner"; lookups use the
     * server's string unchanged, so any other casing, or a missing value, yields null.
     */
    final static Map<String, ShareRole> ROLES = new HashMap<String, ShareRole>(ShareRole.values().length);

    static {

        for (ShareRole shareRole : ShareRole.values()) {
            // Locale.US keeps the lowercasing independent of the JVM's default locale, whose case
            // rules could otherwise change the keys.
            ROLES.put(shareRole.name().toLowerCase(Locale.US), shareRole);
        }
    }

    private final IdMapper idMapper;

    public SharingServiceImpl(SyncClientImpl client) {
        super(client);

        this.idMapper = client.idMapper;
    }


    @Override
    public void addMember(String folderId, String memberId, ShareRole role) throws ResourceNotFoundException {
        // Wraps the single id in a one-element list and passes a null message, so no share message
        // is sent.
        addMembers(folderId, Collections.singletonList(memberId), role, null);
    }

    @Override
    public void addMembers(String folderId, Collection<String> memberIds, ShareRole role) throws ResourceNotFoundException {
        addMembers(folderId, memberIds, role, null);
    }

    @Override
    public void addMember(String folderId, String memberId, ShareRole role, String message) throws ResourceNotFoundException {
        addMembers(folderId, Collections.singletonList(memberId), role, message);
    }

    @Override
    public void addMembers(String folderId, Collection<String> memberIds, ShareRole role, String message) throws ResourceNotFoundException {

        // Both checks run before any request is built; Validate.notEmpty throws for a null or
        // empty collection, so the server is never asked to share with no users.
        idMapper.validateId(folderId, "fFolderGUID:");
        Validate.notEmpty(memberIds, "One or more user id must be specified");

        try {
            IdcRequestBuilder request = idcPOST("SHARE_FOLDER");
            request.param(SharingFields.item, folderId);
            // The whole collection goes in as the dUserID parameter, so every listed member gets
            // the same role in one SHARE_FOLDER call.
            request.param(SharingFields.dUserID, memberIds);
            request.param(SharingFields.dRoleName, role);
            // A null message leaves dShareMessage off the request entirely.
            if (message != null) {
                request.param(SharingFields.dShareMessage, message);
            }
            request.executeSimple();
        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error adding collaborator to a folder", e);
        }
    }

    @Override
    public void editMember(String folderId, String memberId, ShareRole role) throws ResourceNotFoundException {
        editMembers(folderId, Collections.singletonList(memberId), role);
    }

    @Override
    public void editMember(String folderId, String memberId, ShareRole role, String message) throws ResourceNotFoundException {
        editMembers(folderId, Collections.singletonList(memberId), role, message);
    }

    @Override
    public void editMembers(String folderId, Collection<String> memberIds, ShareRole role) throws ResourceNotFoundException {
        editMembers(folderId, memberIds, role, null);
    }

    @Override
    public void editMembers(String folderId, Collection<String> memberIds, ShareRole role, String message) throws ResourceNotFoundException {

        idMapper.validateId(folderId, "fFolderGUID:");

        try {
            // Same request shape as addMembers, but sent to EDIT_SHARING_ROLE to change the role
            // of the users named in dUserID.
            IdcRequestBuilder request = idcPOST("EDIT_SHARING_ROLE");
            request.param(SharingFields.item, folderId);
            request.param(SharingFields.dUserID, memberIds);
            request.param(SharingFields.dRoleName, role);
            if (message != null) {
                request.param(SharingFields.dShareMessage, message);
            }
            request.executeSimple();
        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error changing collaborator role on a folder", e);
        }
    }

    @Override
    public void removeMember(String folderId, String memberId) throws ResourceNotFoundException {
        removeMembers(folderId, Collections.singletonList(memberId));
    }

    @Override
    public void removeMember(String folderId, String memberId, String message) throws ResourceNotFoundException {
        removeMembers(folderId, Collections.singletonList(memberId), message);
    }

    @Override
    public void removeMembers(String folderId, Collection<String> memberIds) throws ResourceNotFoundException {
        removeMembers(folderId, memberIds, null);
    }

    @Override
    public void removeMembers(String folderId, Collection<String> memberIds, String message) throws ResourceNotFoundException {

        idMapper.validateId(folderId, "fFolderGUID:");
        Validate.notEmpty(memberIds, "One or more user id must be specified");

        try {
            // No role is sent when revoking, only the folder, the user ids and the optional
            // message.
            IdcRequestBuilder request = idcPOST("REVOKE_SHARED_USER");
            request.param(SharingFields.item, folderId);
            request.param(SharingFields.dUserID, memberIds);
            if (message != null) {
                request.param(SharingFields.dShareMessage, message);
            }
            request.executeSimple();
        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error removing a collaborator from a folder", e);
        }
    }

    @Override
    public void leaveSharedFolder(String folderId){

        idMapper.validateId(folderId, "fFolderGUID:");
        try {
            // Only the folder id is sent; the user leaving is not named in the request.
            IdcRequestBuilder request = idcPOST("DELETE_SHARING");
            request.param(SharingFields.item, folderId);
            request.executeSimple();
        }catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error removing self from a folder", e);
        }
    }

    @Override
    public void removeAllMembers(String folderId) throws ResourceNotFoundException {
        removeAllMembers(folderId, null);
    }

    @Override
    public void removeAllMembers(String folderId, String message) throws ResourceNotFoundException {
        try {
            // One call covers all collaborators, so no member ids are passed.
            IdcRequestBuilder request = idcPOST("UNSHARE_FOLDER");
            request.param(SharingFields.item, folderId);
            if (message != null) {
                request.param(SharingFields.dShareMessage, message);
            }
            request.executeSimple();

        }catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error removing all collaborators from a folder", e);
        }
    }

    @Override
    public Membership getMembership(String folderId, boolean currentFolderOnly) throws ResourceNotFoundException {

        idMapper.validateId(folderId, "fFolderGUID:");
        try {
            IdcRequestBuilder request = idcGET("GET_SHARED_FOLDER_USERS");
            request.param(SharingFields.item, folderId);
            // currentFolderOnly is both sent to the server and stored in the returned Membership.
            request.param("isCurrentFolderOnly", currentFolderOnly);

            final DataBinder data = request.executeSimple();

            final Membership membership = new Membership(syncClient.getServerAccountId(), folderId, currentFolderOnly);

            DataObject root = data.getLocalData();

            // If the server's default role name is missing or is not a lowercase enum name, the
            // second ShareRole constant in declaration order is used instead.
            ShareRole defaultSharingRole = ROLES.get(root.get("dDefaultSharingRoleName"));
            if (defaultSharingRole == null) {
                defaultSharingRole = Arrays.asList(ShareRole.values()).get(1);
            }
            membership.setDefaultRole(defaultSharingRole);
            // Defaults to false when the response has no areExternalUsersAllowed flag.
            membership.setAreExternalUsersAllowed(root.getBoolean("areExternalUsersAllowed", false));

            // The caller's own user, role and allowed actions are read from the response binder as
            // a whole, not from a result set row.
            IdcDataObjectWrapper roleUserInfo = new IdcDataObjectWrapper(data);
            User currentUser = roleUserInfo.getUserInfo("dUser", syncClient);
            membership.setCurrentUser(currentUser);
            ShareRole role = ROLES.get(roleUserInfo.getString(SharingFields.dRoleName));
            membership.setCurrentUserRole(role);
            // Only a role that resolves to Owner counts as ownership; an unknown role name gives
            // null and so false.
            boolean isOwnedByLoggedInUser = (role == ShareRole.Owner);
            // The folder flag is passed as true because membership is always read for a folder.
            membership.setCurrentUserCapabilities(syncClient.itemMapper.getCapabilityFromAllowedActions(FrameworkFoldersUtils.getAllowedActionsString(roleUserInfo), true, isOwnedByLoggedInUser, false));

            List<Member> members = new ArrayList<Member>();
            membership.setMembers(members);

            // Each SharedFolderUsers row becomes one Member; its folder comes from the row's own
            // fFolderGUID, not from folderId, and an unrecognised role name is stored as null.
            for (IdcDataObjectWrapper result : IdcDataObjectWrapper.getResultSetRows(data, SharingFields.SharedFolderUsers)) {

                User member = result.getUserInfo(SharingFields.dUserID, syncClient);
                ShareRole memberRole = ROLES.get(result.getString(SharingFields.dRoleName));
                Folder sharedFolder = new Folder(syncClient.getServerAccountId(), IdMapper.idFromFolderGUID(result.getString("fFolderGUID")));
                Member folderMember = new Member(member, sharedFolder, memberRole);
                members.add(folderMember);
            }

            return membership;
        }
        catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting collaborator information for a folder", e);
        }
    }

    @Override
    public void editFolderSharingOptions(String folderId, boolean disablePublicLinks) {

        idMapper.validateId(folderId, "fFolderGUID:");
        try {
            IdcRequestBuilder request = idcGET("EDIT_FOLDER_SHARING_OPTIONS");
            request.param(SharingFields.item, folderId);
            // Only the public-link flag is sent; editFolderSharingExternalUsers calls the same
            // service with only DisableExternalUserAccess.
            request.param(SharingFields.DisablePublicLinks, disablePublicLinks);
            request.executeSimple();
        }catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error editing the folder sharing options for a folder", e);
        }
    }

    @Override
    public void editFolderSharingExternalUsers(String folderId, boolean disableExternalUsers) {

        idMapper.validateId(folderId, "fFolderGUID:");
        try {
            IdcRequestBuilder request = idcGET("EDIT_FOLDER_SHARING_OPTIONS");
            request.param(SharingFields.item, folderId);
            request.param(SharingFields.DisableExternalUserAccess, disableExternalUsers);
            request.executeSimple();
        }catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error editing the folder sharing options for a folder", e);
        }
    }

    @Override
    public void changeOwner(String folderId, String targetUserId, String message) {

        idMapper.validateId(folderId, "fFolderGUID:");
        try {
            IdcRequestBuilder request = idcPOST("FLD_CHANGE_OWNER");
            request.param(SharingFields.item, folderId);
            // The new owner is named by dTargetUserID, and the optional message is added as in the
            // other calls.
            request.param("dTargetUserID", targetUserId);
            if (message != null) {
                request.param(SharingFields.dShareMessage, message);
            }
            request.executeSimple();
        }catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error changing folder ownership", e);
        }
    }
}

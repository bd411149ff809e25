/*
 * Describes who can reach one folder. It holds the member list, the default role, whether external
 * users may be added, and the calling user's role and capabilities. The constructors set only the
 * folder and the direct-only flag, and everything else comes from setters. A member is direct when
 * its resource id equals this folder's id and inherited otherwise. The direct and inherited lists,
 * canLeave and canEdit all read state that is only filled in by setMembers, setCurrentUser and
 * setCurrentUserCapabilities. Those setters must run before these methods are called.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class Membership extends SyncDTO {
    /**
     * Folder for which this membership was retrieved
     */
    private Folder folder;

    /**
     * If true only direct entries will be returned, if not inherited will
     * be also returned
     */
    private boolean currentFolderOnly;

    /**
     * Flag indicating whether external users can be added to this membership
     */
    private boolean areExternalUsersAllowed;

    /**
     * Stays null until setDefaultRole is called, since neither constructor sets it.
     */
    private ShareRole defaultRole;

    /**
     * Inherited and direct memberships
     */
    private List<Member> members;

    /**
     * User that asked for the membership information (current user)
     */
    private User currentUser;

    /**
     * Role of the user in this resource
     */
    private ShareRole currentUserRole;

    /**
     * Read by canEdit. The set is stored as given, not copied.
     */
    private EnumSet<CapabilityEnum> currentUserCapabilities;

    public Membership(final Folder folder, final boolean currentFolderOnly) {
        this.folder = folder;
        this.currentFolderOnly = currentFolderOnly;
    }

    /**
     * Builds a Folder from the id and name, then delegates to the other constructor.
     */
    public Membership(String folderId, String folderName, final boolean currentFolderOnly) {
        this(new Folder(folderId, folderName), currentFolderOnly);
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(final Folder folder) {
        this.folder = folder;
    }

    public boolean isCurrentFolderOnly() {
        return currentFolderOnly;
    }

    public void setCurrentFolderOnly(final boolean currentFolderOnly) {
        this.currentFolderOnly = currentFolderOnly;
    }

    public void setAreExternalUsersAllowed(final boolean areExternalUsersAllowed) {
        this.areExternalUsersAllowed = areExternalUsersAllowed;
    }

    public boolean areExternalUsersAllowed() {
        return areExternalUsersAllowed;
    }

    /**
     * Returns false both when members were never set and when the list is empty.
     */
    public boolean isShared() {
        return (members != null) && !members.isEmpty();
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(final List<Member> members) {
        this.members = members;
    }

    /**
     * Compares this folder's id with the member's resource id. For a folder with id F1, a member
     * granted on F1 is direct, and one granted on a parent folder is inherited.
     */
    public boolean isDirect(final Member m) {
        return folder.getId().equals(m.getResource().getId());
    }

    /**
     * Walks the members in list order and keeps only those that isDirect accepts. setMembers must
     * have been called first.
     */
    public List<Member> getDirectMembers() {
        List<Member> direct = new ArrayList<>();

        for (Member m : members) {
            if (isDirect(m)) {
                direct.add(m);
            }
        }

        return direct;
    }

    /**
     * The complement of getDirectMembers over the same list, so each member falls into exactly one
     * of the two lists.
     */
    public List<Member> getInheritedMembers() {
        List<Member> inherited = new ArrayList<Member>();

        for (Member m : members) {
            if (!isDirect(m)) {
                inherited.add(m);
            }
        }

        return inherited;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(final User currentUser) {
        this.currentUser = currentUser;
    }

    public ShareRole getCurrentUserRole() {
        return currentUserRole;
    }

    public void setCurrentUserRole(final ShareRole currentUserRole) {
        this.currentUserRole = currentUserRole;
    }

    public EnumSet<CapabilityEnum> getCurrentUserCapabilities() {
        return currentUserCapabilities;
    }

    public void setCurrentUserCapabilities(final EnumSet<CapabilityEnum> currentUserCapabilities) {
        this.currentUserCapabilities = currentUserCapabilities;
    }

    /**
     * True only when the capability set holds DIRECT_SHARE_UPDATE. The capabilities must have been
     * set first.
     */
    public boolean canEdit() {
        return currentUserCapabilities.contains(CapabilityEnum.DIRECT_SHARE_UPDATE);
    }

    /**
     * Returns true only if the current user is listed as a direct member of this folder. Access
     * inherited from another resource does not count, so such a user gets false.
     */
    public boolean canLeave() {
        for (Member m : members) {
            if (isDirect(m)) {
                if (currentUser.equals(m.getUser())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ShareRole getDefaultRole() {
        return defaultRole;
    }

    public void setDefaultRole(final ShareRole defaultRole) {
        this.defaultRole = defaultRole;
    }
}

/*
 * Binds a user to a role and to the folder the membership was granted on. It can also reduce a
 * collection of such members to their distinct user ids. All three fields are fixed at
 * construction, and equals and hashCode dereference them, so user, resource and role should be
 * non-null.
 */
package oracle.webcenter.sync.data;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Representation of a member of a membership
 * Combines a User with a role and a 'source' resource
 *
 */

public final class Member extends SyncDTO {

    /**
     * User that owns this membership
     */
    private final User user;

    /**
     * Resource where this membership comes from (folder)
     */
    private final Resource resource;

    /**
     * Role of the user
     */
    private final ShareRole role;

    public Member(final User user, final Resource resource, final ShareRole role) {
        this.user = user;
        this.resource = resource;
        this.role = role;
    }

    public User getUser() {
        return user;
    }

    public Resource getResource() {
        return resource;
    }

    public ShareRole getRole() {
        return role;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Member that = (Member) o;

        // Resources are matched by id alone, so two Resource objects with the same id count as
        // equal here.
        if (!resource.getId().equals(that.resource.getId())) {
            return false;
        }
        if (role != that.role) {
            return false;
        }
        if (!user.equals(that.user)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = user.hashCode();
        result = (31 * result) + resource.hashCode();
        // Combines the three hashes as (31 * (31 * user + resource) + role).
        result = (31 * result) + role.hashCode();
        return result;
    }

    /**
     * A null or empty collection yields an empty set, and repeated users collapse into one entry.
     * For example, members for users a, a and b give {a, b}.
     */
    public static Set<String> getUserIds(final Collection<Member> members) {
        int size = (members != null) ? members.size() : 0;
        Set<String> uids = new HashSet<>(size);
        if (size > 0) {
            for (Member m : members) {
                uids.add(m.getUser().getId());
            }
        }
        return uids;
    }
}

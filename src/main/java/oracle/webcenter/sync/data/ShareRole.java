package oracle.webcenter.sync.data;

/**
 * Possible roles for a share or share suggestion.
 */
public enum ShareRole
{
  /**
   * Each server representation is the lower-cased constant name. Owner appears in neither
   * assignable array.
   */
  Owner("owner"),
  Manager("manager"),
  Contributor("contributor"),
  Downloader("downloader"),
  Viewer("viewer");

  /**
   * An array of roles that can be assigned to other (remote) users directly.
   */
  private static final ShareRole[] ASSIGNABLE_ROLES = new ShareRole[]{
      Manager, Contributor, Downloader, Viewer
  };

  /**
   * An array of roles that can be assigned to other (remote) users directly plus
   * {@literal null} for <em>REMOVE SHARE</em>.
   */
  private static final ShareRole[] ASSIGNABLE_ROLES_WITH_REMOVE = new ShareRole[]{
      Manager, Contributor, Downloader, Viewer, null
  };

  private final String serverRepresentation;

  ShareRole( final String serverRepresentation) {
    this.serverRepresentation = serverRepresentation;
  }

  /**
   * Server representation of this role of a share or of a share suggestion.
   *
   * @return server representation of this role
   */
  public String getServerRepresentation() {
    return serverRepresentation;
  }

  /**
   * An array of roles that can be assigned to other (remote) users.
   *
   * @param includingNull {@code true} to append {@literal null} for <em>REMOVE SHARE</em>
   *
   * @return an array of roles that can be assigned to other (remote) users
   */
  public static final ShareRole[] assignableRoles( final boolean includingNull )
  {
    // Returns the shared static arrays, not copies, so writing into the result changes it for
    // every later caller. The with-remove array ends in null, so callers must handle a null role.
    return includingNull ? ASSIGNABLE_ROLES_WITH_REMOVE : ASSIGNABLE_ROLES;
  }
}

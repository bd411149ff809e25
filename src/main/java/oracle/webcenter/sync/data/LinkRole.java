package oracle.webcenter.sync.data;

/**
 * Role granted by a public link.
 */
public enum LinkRole {
    Viewer,
    Downloader,
    Contributor;

    /**
     * Reads a server role name ignoring case ("viewer" gives Viewer); null or an unknown name
     * gives null.
     */
    public static LinkRole parse(String roleName) {
        if (roleName != null) {
            for (LinkRole role : values()) {
                if (role.name().equalsIgnoreCase(roleName.trim())) {
                    return role;
                }
            }
        }
        return null;
    }
}

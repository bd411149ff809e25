package oracle.cloud.mobile.cec.sdk.management.model.common;

/**
 * Role of the user on a repository; None means no role (and no role filter).
 */
public enum ContentRole {
    None(""),
    Viewer("viewer"),
    Contributor("contributor"),
    Manager("manager");

    private final String name;

    ContentRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the role of that name (case ignored), None for an unknown or missing name
     */
    public static ContentRole getRoleFromName(String name) {
        for (ContentRole role : values()) {
            if (role.name.equalsIgnoreCase(name)) {
                return role;
            }
        }
        return None;
    }
}

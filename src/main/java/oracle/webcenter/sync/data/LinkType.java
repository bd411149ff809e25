package oracle.webcenter.sync.data;

/**
 * Each constant carries the lowercase token used by the Folders REST Api. The Java names differ in
 * case, so valueOf cannot parse server input; use parse.
 */
public enum LinkType {
    Members("members"),
    Public("public");

    private final String serverRepresentation;

    /**
     * Returns a string representation of the LinkType element as understood by the Folders REST Api.
     *
     * @return A string representation of the LinkType element.
     */
    public String getServerRepresentation() {
        return serverRepresentation;
    }

    /**
     * Returns an enum value based on the string representation used in the Folders REST Api.
     * For example, <code>members</code>. Search is case-sensitive.
     *
     * @param representation The string representation of the enum value.
     * @return The enum value for the representation or <code>null</code> if not found.
     */
    public static LinkType parse(String representation) {
        if (representation == null) {
            return null;
        }

        // Only an exact match is accepted: "Members" or "PUBLIC" return null, the same as unknown
        // text.
        for (LinkType l : values()) {
            if (representation.equals(l.getServerRepresentation())) {
                return l;
            }
        }

        return null;
    }

    private LinkType(String serverRepresentation) {
        this.serverRepresentation = serverRepresentation;
    }
}

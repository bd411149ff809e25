package oracle.webcenter.sync.data;

/**
 * POJO class that contains an array of Strings for Assigned
 * and Inherited MetadataTypes names
 */
public class MetadataResultSetNames {
    private String[] assignedResultSetNames;
    private String[] inheritedResultSetNames;

    /**
     * The arrays are kept by reference and returned as is, so callers share and can change them.
     * Either one is null if null was passed.
     */
    public MetadataResultSetNames(final String[] assignedResultSetNames, final String[] inheritedResultSetNames) {
        this.assignedResultSetNames = assignedResultSetNames;
        this.inheritedResultSetNames = inheritedResultSetNames;
    }

    /**
     * Getter method to access the assignedResultSetNames
     */
    public String[] getAssignedResultSetNames() {
        return this.assignedResultSetNames;
    }

    /**
     * Getter method to access the inheritedResultSetNames
     */
    public String[] getInheritedResultSetNames() {
        return this.inheritedResultSetNames;
    }
}

package oracle.webcenter.sync.data;

import java.util.Map;

/**
 * Contains the ResultSet information for Inherited Metadata and Assigned Metadata
 */
public class MetadataDetails {
    // Assigned and inherited result set names per item
    private Map<String, MetadataResultSetNames> allItemsMetadataResultSetNames;

    // Field information keyed off of the result set name, then of the field name
    private Map<String, Map<String, Map<String, String>>> allMetadataResultSetsInfo;

    /**
     * Both maps are stored as given, not copied, so later changes made by the caller show through
     * the getters.
     */
    public MetadataDetails(final Map<String, MetadataResultSetNames> allItemsMetadataResultSetNames,
                    final Map<String, Map<String, Map<String, String>>> allMetadataResultSetsInfo) {
        this.allItemsMetadataResultSetNames = allItemsMetadataResultSetNames;
        this.allMetadataResultSetsInfo = allMetadataResultSetsInfo;
    }

    public Map<String, MetadataResultSetNames> getAllItemsMetadataResultSetNames() {
        return this.allItemsMetadataResultSetNames;
    }

    /**
     * Lookup order is result set name, then field name, then a per-field key to its string value.
     */
    public Map<String, Map<String, Map<String, String>>> getAllMetadataResultSetsInfo() {
        return this.allMetadataResultSetsInfo;
    }

}

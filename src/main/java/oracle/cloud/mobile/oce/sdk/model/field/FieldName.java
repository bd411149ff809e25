package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Names of item fields used in queries and sort orders.
 */
public enum FieldName {
    ID("id"),
    NAME("name"),
    TYPE("type"),
    STATUS("status"),
    PARENTID("parentId"),
    REPOSITORYID("repositoryId"),
    UPDATEDDATE("updatedDate");

    private final String value;

    FieldName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

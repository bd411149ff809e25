/*
 * Lists the kinds of data tied to a content item, each constant holding the lowercase string that
 * path() returns, as when PUBLISH_INFO gives "publishinfo" with no underscore.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item.data;

public enum ContentItemDataType {
    COLLECTIONS("collections"),
    CHANNELS("channels"),
    TAGS("tags"),
    RELATIONSHIPS("relationships"),
    PUBLISH_INFO("publishinfo"),
    TAXONOMIES("taxonomies"),
    VARIATIONS("variations");

    private String path;

    ContentItemDataType(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}

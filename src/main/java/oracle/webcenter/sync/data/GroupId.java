/*
 * Wraps a group id and renders it with PREFIX in asItem, so id "42" gives "dGroupID:42".
 */
package oracle.webcenter.sync.data;

public class GroupId extends SyncDTO {

    public static final String PREFIX = "dGroupID:";
	private String id;

	public GroupId(String id) {
        this.id = id;
    }

    public String asItem() {
        return PREFIX + id;
    }

    public String getId() {
        return id;
    }
}

/*
 * An asset collection with no fields of its own. Both constructors pass straight to
 * AbstractBaseItem: one with only account and id, the other with name, description, creator,
 * modifier and their times.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

/**
 * A collection of digital assets in an asset repository.
 */
public class ARCollection extends AbstractBaseItem {
    private static final long serialVersionUID = 1L;

    public ARCollection(String serverAccountId, String id) {
        super(serverAccountId, id);
    }

    public ARCollection(String serverAccountId, String id, String name, String description, User createdBy,
                        Calendar createdTime, User modifiedBy, Calendar modifiedTime) {
        super(serverAccountId, id, name, description, createdBy, createdTime, modifiedBy, modifiedTime);
    }
}

/*
 * One page of asset collections. PaginatedList keeps offset, limit and total count, and this class
 * keeps the items, storing the constructor's list through setItems and nullToEmpty.
 */
package oracle.webcenter.sync.data;

import java.util.List;

public class ARCollectionList extends PaginatedList<ARCollection> {
    private static final long serialVersionUID = 1L;

    private List<ARCollection> collections;

    public ARCollectionList(List<ARCollection> collections, int offset, int limit, int totalCount) {
        super(offset, limit, totalCount);
        setItems(collections);
    }

    @Override
    public List<ARCollection> getItems() {
        return collections;
    }

    @Override
    public void setItems(List<ARCollection> collections) {
        this.collections = nullToEmpty(collections);
    }
}

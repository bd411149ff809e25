package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a longer list: the items, the offset and limit asked for, and the total count.
 */
public abstract class PaginatedList<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int offset;
    private final int limit;
    private final int totalCount;

    protected PaginatedList(int offset, int limit, int totalCount) {
        this.offset = offset;
        this.limit = limit;
        this.totalCount = totalCount;
    }

    public abstract List<T> getItems();

    public abstract void setItems(List<T> items);

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * A null list becomes a new empty, modifiable list.
     */
    public static <E> List<E> nullToEmpty(List<E> list) {
        return list != null ? list : new ArrayList<E>();
    }
}

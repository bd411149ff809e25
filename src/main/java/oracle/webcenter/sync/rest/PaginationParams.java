package oracle.webcenter.sync.rest;

import java.io.Serializable;

/**
 * Which page of a list to fetch: the 0-based offset of the first entry and the most entries to
 * return.
 */
public final class PaginationParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int offset;
    private final int limit;

    public PaginationParams(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}

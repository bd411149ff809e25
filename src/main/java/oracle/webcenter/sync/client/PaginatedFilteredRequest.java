package oracle.webcenter.sync.client;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.webcenter.sync.rest.OrderByParam;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the fluent list requests: paging, sort order, keyword and field filters. Each setter
 * returns the request as its own type T.
 */
public class PaginatedFilteredRequest<T extends PaginatedFilteredRequest> {
    public PaginationParams pagination;
    public OrderByParam orderBy;
    public String keyword;
    public Map<String, String> filters;

    @SuppressWarnings("unchecked")
    protected T me() {
        return (T) this;
    }

    public T pagination(int offset, int limit) {
        return pagination(new PaginationParams(offset, limit));
    }

    public T pagination(PaginationParams pagination) {
        this.pagination = pagination;
        return me();
    }

    public T orderBy(OrderByParam orderBy) {
        this.orderBy = orderBy;
        return me();
    }

    /**
     * Blank or whitespace-only keywords are stored as null.
     */
    public T keyword(String keyword) {
        this.keyword = StringUtils.trimToNull(keyword);
        return me();
    }

    /**
     * A later filter on the same field replaces the earlier one.
     */
    public T filter(String field, String value) {
        if (filters == null) {
            filters = new LinkedHashMap<>();
        }
        filters.put(field, value);
        return me();
    }

    public boolean hasKeyword() {
        return keyword != null;
    }

    public boolean hasFilters() {
        return filters != null && !filters.isEmpty();
    }

    public boolean hasFilter(String field) {
        return filters != null && filters.containsKey(field);
    }
}

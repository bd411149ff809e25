package oracle.cloud.mobile.cec.sdk.management.request;

import oracle.cloud.mobile.oce.sdk.request.core.SearchQueryBuilder;

/**
 * Request with paginated properties
 */
public abstract class PaginatedManagementRequest<T> extends ManagementRequest {
    /**
     * Null means never set. The setters take primitives, so once a value is set it cannot be
     * cleared.
     */
    protected Integer limit = null;
    protected Integer offset = null;
    protected String sortByField = null;
    protected Boolean sortOrderDescending = null;
    protected Boolean totalResults = null;
    
    /**
     * @param value The maximum number of records to return
     * @return current object
     */
    public T limit(int value) {
        limit = value;
        // getThis lets chained setters return the concrete subclass type instead of this base
        // class.
        return getThis();
    }

    /**
     * @param value True to return the total number of results matching the query
     * @return current object
     */
    public T totalResults(boolean value) {
        totalResults = value;
        return getThis();
    }

    /**
     * @param value An offset where to start the results.
     * @return current object
     */
    public T offset(int value) {
        offset = value;
        return getThis();
    }

    /**
     * Field name to use for sorting
     * 
     * @param value field name
     * @return current object
     */
    public T sortByField(String value) {
        this.sortByField = value;
        return getThis();
    }
  
    /**
     * Whether to use descending when sorting (default is ascending)
     * 
     * @param value True to use descending, False for ascending
     * @return current object
     */
    public T sortOrderDescending(boolean value) {
        sortOrderDescending = value;
        return getThis();
    }
 
    /**
     * 
     * @return URL parameter orderBy which is the sortByField, plus ':des' if descending
     */
    protected String getOrderByParam() {
        if (sortByField == null) {
            return null;
        }
        
        // The caller's field name is translated by SearchQueryBuilder before it is used as the
        // orderBy value.
        String sortBy = SearchQueryBuilder.getFieldName(sortByField);
        // The null check avoids unboxing a null Boolean. Descending yields the translated name
        // plus ":des"; ascending or unset appends nothing.
        if (this.sortOrderDescending != null && sortOrderDescending) {
            sortBy += ":des";
        }
        return sortBy;                      
    } 
    
    /**
     * Sub-classes implement to return themselves
     * @return current object
     */
    protected abstract T getThis();
}

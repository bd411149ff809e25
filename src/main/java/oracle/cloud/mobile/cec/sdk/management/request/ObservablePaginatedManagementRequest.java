package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentRole;
import oracle.cloud.mobile.oce.sdk.request.core.SearchQueryBuilder;

import retrofit2.Call;

/**
 * Management request with a paginated response
 */
public abstract class ObservablePaginatedManagementRequest<THIS, OBJECT_TYPE extends ContentManagementObject> extends ObservableManagementRequest<OBJECT_TYPE> {
    /**
     * Default for fields, meaning every property is requested.
     */
    public static final String ALL_FIELDS = "all";
    
    /**
     * These start null meaning unset. The setters take primitives, so once a value is set it
     * cannot be cleared back to null.
     */
    protected Integer limit = null;
    protected Integer offset = null;
    protected String sortByField = null;
    protected Boolean sortOrderDescending = null;
    protected Boolean totalResults = null;
    protected String  roleName = null;
    /**
     * Unlike the nullable parameters above, fields defaults to "all" and includeAdditionalData to
     * true.
     */
    protected String fields = ALL_FIELDS;
    protected Boolean includeAdditionalData = true;
    protected String filter = null;
 
    
    /**
     * Constructor
     * 
     * @param client Current Content Management Client
     * @param objectType Type of object expected
     * @param objectClass Desired class of resulting object
     */
    protected ObservablePaginatedManagementRequest(ContentManagementClient client, ContentManagementObject.TypeName objectType, Class objectClass) {
        super(client, objectType, objectClass);
    }
    
    /**
     * Sets the maximum number of records to return
     * 
     * @param value Desired limit
     * @return current object
     */
    public THIS limit(int value) {
        limit = value;
        return getThis();
    }

    /**
     * Filters the response by applying OData query parameters
     * Supports the following OData query parameters -
     * $filter
     * 
     * @param value Desired filter
     * @return current object
     */
    public THIS filter(String value) {
        // The filter string is passed through unchanged; nothing here validates it.
        this.filter = value;
        return getThis();
    }
    
    /**
     * Returns the total number of results matching the query
     * 
     * @param value Whether to return the total results
     * @return current object
     */
    public THIS totalResults(boolean value) {
        totalResults = value;
        return getThis();
    }
    
    /**
     * An offset where to start the results.
     * 
     * @param value offset where to start results
     * @return current object
     */
    public THIS offset(int value) {
        offset = value;
        return getThis();
    }

    /**
     * Field name to use for sorting
     * 
     * @param value field name
     * @return current object
     */
    public THIS sortByField(String value) {
        this.sortByField = value;
        return getThis();
    }

    /**
     * Whether to use descending when sorting (default is ascending)
     * 
     * @param value True to use descending, False for ascending
     * @return current object
     */
    public THIS sortOrderDescending(boolean value) {
        sortOrderDescending = value;
        return getThis();
    }

    /**
     * @param value The properties to be returned, separated by commas, default is 'all'
     * @return current object
     */
    public THIS fields(String value) {
        this.fields = value;
        return getThis();
    }

    /**
     * @return current object with 'all' fields as value
     */
    public THIS fieldsAll() {
        fields = ALL_FIELDS;
        return getThis();
    }
    
    /**
     * Method to set the desired role. Convenience method which uses Role enum
     * 
     * @param role Desired role
     * @return current object
     */
    public THIS role(ContentRole role) {
        // ContentRole.None clears any role set earlier. A null role throws NullPointerException at
        // getName.
        roleName = (role == ContentRole.None) ? null : role.getName();
        return getThis();
    }
    
    /**
     * Sets the value of optional query parameter, includeAdditionalData.
     * If true, the response will include a map indicating whether the
     * asset being referred to is mandatory or not.
     * 
     * @param value Whether to include additional data
     * @return current object
     */
    public THIS includeAdditionalData(boolean value) {
        includeAdditionalData = value;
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
        
        // The caller's field name is translated by SearchQueryBuilder before it goes into the URL.
        String sortBy = SearchQueryBuilder.getFieldName(sortByField);
        // The null check avoids unboxing a null Boolean. Descending gives the translated name plus
        // ":des"; ascending or unset appends nothing.
        if (this.sortOrderDescending != null && sortOrderDescending) {
            sortBy += ":des";
        }
        return sortBy;                      
    }    
    
    /**
     * Gets the call to be executed
     * 
     * @param client Current Content Management Client
     * @return call to be executed
     */
    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        // The argument order must match the API method's parameters. The order-by value is built
        // at call time, so setters called after construction still take effect.
        return client.getApi().getObjectList(typePath, roleName, fields, includeAdditionalData, limit, offset, getOrderByParam(), totalResults, filter, links);
    }

    /**
     * Let subclass return 'this'
     * 
     * @return current object
     */
    protected THIS getThis() {
        // Unchecked cast: THIS must be the subclass's own type, or a chained call fails with
        // ClassCastException in the caller.
        return (THIS) this;        
    }
}

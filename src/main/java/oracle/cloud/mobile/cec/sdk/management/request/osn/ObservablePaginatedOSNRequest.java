/*
 * Base for paginated social requests that fixes the type name to SOCIAL and holds an optional
 * offset and count for subclasses to put into their calls. The setters return the concrete
 * subclass through getThis, so calls chain, as in request.offset(20).count(10).
 */
package oracle.cloud.mobile.cec.sdk.management.request.osn;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;

public abstract class ObservablePaginatedOSNRequest<THIS, OBJECT_TYPE extends ContentManagementObject>
        extends ObservableManagementRequest<OBJECT_TYPE> {
    /**
     * Set the maximum number of objects to return.
     */
    protected Integer count = null;

    /**
     * The number of objects to skip before starting to collect the result set
     */
    protected Integer offset = null;

    protected ObservablePaginatedOSNRequest(ContentManagementClient apiUtils, Class objectClass) {
        super(apiUtils, ContentManagementObject.TypeName.SOCIAL, objectClass);
    }

    public THIS count(int count) {
        this.count = count;
        return getThis();
    }

    public THIS offset(int offset) {
        this.offset = offset;
        return getThis();
    }

    @SuppressWarnings("unchecked")
    protected THIS getThis() {
        return (THIS) this;
    }
}

/*
 * Adds an optional minimum share role to a paginated, filtered repository browse. minRole starts
 * null, browse() returns a raw instance, and minRole(...) chains through me().
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.ShareRole;

public class BrowseRepositoriesRequest<T extends BrowseRepositoriesRequest> extends PaginatedFilteredRequest<T> {

    public ShareRole minRole = null;

    public static BrowseRepositoriesRequest browse() {
        return new BrowseRepositoriesRequest();
    }

    public T minRole(ShareRole minRole) {
        this.minRole = minRole;
        return me();
    }


}

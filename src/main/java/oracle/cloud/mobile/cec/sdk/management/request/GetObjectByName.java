package oracle.cloud.mobile.cec.sdk.management.request;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentObjectNotFoundException;
import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

/**
 * Internal request to implement getting an object by name
 * 
 * @param <T>
 */
public class GetObjectByName<T extends ContentManagementObject> implements SingleOnSubscribe<T> {

    final ObservablePaginatedManagementRequest listRequest;
    final String matchingName;
    
    public GetObjectByName(ObservablePaginatedManagementRequest listRequest, String matchingName) {
        this.listRequest = listRequest;
        this.matchingName = matchingName;
    }

    /* (non-Javadoc)
     * @see io.reactivex.SingleOnSubscribe#subscribe(io.reactivex.SingleEmitter)
     */
    @Override
    public void subscribe(SingleEmitter<T> emitter) throws Exception {
        // New Content Items API doesn't support searching by name, do a 'custom' filter
        // by making a paged item list request and search for items
        
        // do list request
        PaginatedListResponse<T> result = (PaginatedListResponse<T>) Single.create(listRequest).blockingGet();

        // Only the single page returned by listRequest is searched, so a match beyond its limit or
        // offset is not found. blockingGet rethrows a list failure, so that error reaches the
        // emitter rather than ContentObjectNotFoundException.
        if (result != null) {
            for (T object : result.getItems()) {
                // Exact, case-sensitive comparison; the first match wins, and an item with a null
                // name never matches.
                if (matchingName.equals(object.getName())) {
                    emitter.onSuccess(object);
                    return;
                }
            }
        }

        // request didn't succeed or no matching object found
        emitter.onError(new ContentObjectNotFoundException());
    }
}

package oracle.cloud.mobile.cec.sdk.management.request;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * Internal request used to resolve an object id to a name, using an internal cache
 * to speed up lookups after the initial query
 */
public class GetObjectNameFromId  implements SingleOnSubscribe<String> {

    private final GetObjectByIdRequest<ContentManagementObject> objectByIdRequest;
    private final String objectId;

    public GetObjectNameFromId(GetObjectByIdRequest<ContentManagementObject> objectByIdRequest) {
        this.objectByIdRequest = objectByIdRequest;
        // The id is captured now because the shared request's id field may be reassigned before
        // subscribe runs.
        this.objectId = objectByIdRequest.id;
    }
    
    /* (non-Javadoc)
     * @see io.reactivex.SingleOnSubscribe#subscribe(io.reactivex.SingleEmitter)
     */
    @Override
    public void subscribe(SingleEmitter<String> emitter) throws Exception {
        ContentManagementClient.ObjectNameCache cache = objectByIdRequest.client.getObjectNameCache();

        // A cache hit skips the server call entirely.
        String objectName = cache.get(objectId);
        ContentManagementObject object;
        if (objectName == null) {
            // avoid modifying query params:  use an id query 
            objectByIdRequest.id = objectId;
            // Runs synchronously on the subscribing thread; a failed lookup is rethrown and ends
            // this Single with that error. A null result leaves the cache unchanged.
            object = Single.create(objectByIdRequest).blockingGet();
            if (object != null) {
                objectName = object.getName();
                cache.put(objectId, objectName);
            }
        }
        
        emitter.onSuccess(objectName);
    }
}

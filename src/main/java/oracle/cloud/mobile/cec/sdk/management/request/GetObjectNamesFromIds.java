package oracle.cloud.mobile.cec.sdk.management.request;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/**
 * Internal request used to resolve a list of object ids to names, using an internal cache
 * to speed up lookups after the initial query
 */
public class GetObjectNamesFromIds  implements SingleOnSubscribe<List<String>> {

    private final GetObjectByIdRequest<ContentManagementObject> objectByIdRequest;
    private final List<String> ids;

    /**
     * The same request object is reused for every id in the list.
     */
    public GetObjectNamesFromIds(GetObjectByIdRequest<ContentManagementObject> objectByIdRequest, List<String> ids) {
        this.objectByIdRequest = objectByIdRequest;
        this.ids = ids;
    }

    /* (non-Javadoc)
     * @see io.reactivex.SingleOnSubscribe#subscribe(io.reactivex.SingleEmitter)
     */
    @Override
    public void subscribe(SingleEmitter<List<String>> emitter) throws Exception {
        List<String> names = new ArrayList<String>();
        ContentManagementClient.ObjectNameCache cache = objectByIdRequest.client.getObjectNameCache();

        // Names come back in id order, but unresolved ids are dropped, so positions need not line
        // up: three ids with the second unresolved give two names.
        for (String id : ids) {
            String objectName = cache.get(id);
            ContentManagementObject object;
            if (objectName == null) {
                // avoid modifying query params:  use an id query 
                objectByIdRequest.id = id;
                // A failing lookup is rethrown and aborts the whole list, discarding any names
                // already found.
                object = Single.create(objectByIdRequest).blockingGet();
                if (object != null) {
                    objectName = object.getName();
                    cache.put(id, objectName);
                }
            }
            // only return names we actually found
            if (objectName != null) {
                names.add(objectName);
            }
        }
        
        emitter.onSuccess(names);
    }
}

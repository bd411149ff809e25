package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentNoResultObject;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.ContentResponse;

/**
 * Management request with a standard, single object response
 */
public abstract class ObservableManagementRequest<T extends ContentManagementObject> extends ManagementRequest implements SingleOnSubscribe<T> {
    /**
     * Sent as the links value when no related information is wanted.
     */
    static final String NO_LINKS = "none";
    
    protected final ContentManagementClient client;
    protected final String typePath;
    protected final Class objectClass;

    
    /**
     * Stays null until links() or linksNone() sets it.
     */
    protected String links = null;
    
    
    /**
     * Constructor
     * 
     * @param client Current Content Management Client
     * @param objectType Type of object expected
     * @param objectClass Desired class of resulting object
     */
    protected ObservableManagementRequest(ContentManagementClient client, ContentManagementObject.TypeName objectType, Class objectClass) {
        this.client = client;
        // The type is resolved to its path once here; a null objectType throws
        // NullPointerException.
        this.typePath = objectType.pathName();
        this.objectClass = objectClass;
    }
    
    /**
     * Deserializes the JSON representation to the desired object
     * 
     * @param jsonObject JSON response from server
     * @return Desired object
     */
    protected T deserializeObject(JsonElement jsonObject) {
        // objectClass is a raw Class, so nothing at compile time ties it to T; a mismatch shows up
        // only when the result is used.
        return (T) gson().fromJson(jsonObject, objectClass);
    }

    /**
     * Method to set the links associated with this query.
     * 
     * linkType is same as rel name and the values that can be passed are 
     * based on the object type above. The value of "none" can be passed
     * if none of the additional related information associated with the object is
     * desired.
     * 
     * @param value Desired links
     */
    public void links(String value) {
        this.links = value;
    }
    
    /**
     * Method to set links to none
     */
    public void linksNone() {
        links = NO_LINKS;
    }

    /* (non-Javadoc)
     * @see io.reactivex.SingleOnSubscribe#subscribe(io.reactivex.SingleEmitter)
     */
    @Override
    public void subscribe(SingleEmitter<T> emitter) throws Exception {
        // Blocks the subscribing thread until the client returns a response.
        ContentResponse result = client.makeRequest(this);
        if (result.isSuccess()) {
            // Identity comparison: only exactly ContentNoResultObject bypasses parsing. The raw
            // emitter cast is needed because T is not known to be that type.
            if (this.objectClass == ContentNoResultObject.class) {
                ContentNoResultObject noResultObject = new ContentNoResultObject(result);
                ((SingleEmitter) emitter).onSuccess(noResultObject);
            } else {
                T parsedObject;
                try {
                    // Any exception from parsing, setContentResponse or preProcessResult is
                    // wrapped in a generalError ContentException that names the request class.
                    parsedObject = deserializeObject(result.getAsJson());
                    // The raw response is attached only when the client is configured to keep
                    // responses.
                    if (this.client.isSaveContentResponse()){
                        parsedObject.setContentResponse(result);
                    }
                    // Runs after the response is attached and before subscribers see the object,
                    // so overrides can rely on both.
                    preProcessResult(parsedObject);
                    emitter.onSuccess(parsedObject);
                } catch (Exception e) {
                    ContentException cme = new ContentException(ContentException.REASON.generalError, "Error while deserializing for request:" + this.getClass().getName(), e);
                    emitter.onError(cme);
                }
            }
        } else {
            emitter.onError(result.getException());
        }
    }
    
    /**
     * Subclasses should override this method to customize for a specific object response
     * that is already converted from json to the expected object
     *  
     * @param object on-the-fly converted object from json
     */
    protected void preProcessResult(T object) {
        // default does nothing, use this to process the object before returning to caller
    }
}

package oracle.cloud.mobile.cec.sdk.management.request;

import com.google.gson.JsonElement;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.ContentResponse;

/**
 * Content Management request with an infinite, polling response. Continually
 * hit server until the status is complete
 */
public abstract  class ObservableStatusRequest<T extends ObservableStatus> extends ManagementRequest implements ObservableOnSubscribe<T> {
    
    /**
     * Each request starts with its own default policy. A null policy set later fails at the first
     * sleep or timeout check.
     */
    protected ObservableStatusPolicy statusPolicy = new ObservableStatusPolicy();
    
    protected final ContentManagementClient client;
    protected final Class objectClass;
    
    /**
     * Constructor
     * 
     * @param client Current Content Management Client
     * @param objectClass Desired class of resulting object
     */
    protected ObservableStatusRequest(ContentManagementClient client, Class objectClass) {
        this.client = client;
        this.objectClass = objectClass;
    }

    /**
     * Set the frequency and timeout policy for polling the status
     * 
     * @param statusPolicy Desired status policy (frequency/timeout)
     */
    public void setStatusPolicy(ObservableStatusPolicy statusPolicy) {
        this.statusPolicy = statusPolicy;
    }
    
    /**
     * Deserializes the JSON representation to the desired object
     * 
     * @param jsonObject JSON response from server
     * @return Desired object
     */
    protected T deserializeObject(JsonElement jsonObject) {
        return (T) gson().fromJson(jsonObject, objectClass);
    }
    
    /**
     * Performs the request, polling until the status is complete
     * 
     * @param emitter Emitter receiving each status
     */
    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
        boolean isComplete = false;
        // The timeout is measured from subscription and includes the time spent in requests, not
        // just sleeps.
        long startTime = System.currentTimeMillis();
        
        while (!isComplete && !emitter.isDisposed()) {
            ContentResponse result = client.makeRequest(this);
            if (result.isSuccess()) {
                @SuppressWarnings("unchecked")
                T status = deserializeObject(result.getAsJson());
                // A failed status ends the stream with its server message, and that status is
                // never emitted.
                if (status.isFailure()) {
                    emitter.onError(new ContentException(ContentException.REASON.responseError, status.getErrorMessage()));
                    return;
                }
                
                // notify observable of new status
                emitter.onNext(status);

                isComplete = status.isComplete();
                // Elapsed time is truncated to whole seconds, so with the 20 s default the error
                // fires only from 21 000 ms onward. The check runs only after a successful poll,
                // and a complete status is never timed out.
                if (!isComplete && ((System.currentTimeMillis() - startTime)/1000) > statusPolicy.timeoutInSeconds) {
                    emitter.onError(new ContentException(ContentException.REASON.generalError, "Operation timed out after " + statusPolicy.timeoutInSeconds + " seconds"));
                    return;
                }
            } else {
                emitter.onError(result.getException());
                return;
            }
            if (!isComplete) {
                try {
                    // Blocks the subscribing thread between polls; there is no sleep after the
                    // final status.
                    Thread.sleep(statusPolicy.frequencyInMS);
                } catch (InterruptedException e) {
                    // Interruption ends polling with an error instead of continuing the loop.
                    emitter.tryOnError(new ContentException(ContentException.REASON.generalError, "interrupted:" + e, e));
                    return;
                }
            }
        }
        emitter.onComplete();
    }
}

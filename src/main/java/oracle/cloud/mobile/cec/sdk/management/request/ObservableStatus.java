package oracle.cloud.mobile.cec.sdk.management.request;

/**
 * Interface implemented by Observable Repeated Status objects
 */
public interface ObservableStatus {
    
    /**
     * @return true if the repeating operation is complete
     */
    boolean isComplete();
    
    /**
     * @return true if the repeating operation failed
     */
    boolean isFailure(); 
    
    /**
     * If failure, this will retrieve an error message as a descriptor of the problem
     * @return server error message describing the failure, null if there was no error
     */
    String getErrorMessage();
}

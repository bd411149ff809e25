/*
 * Polling settings for ObservableStatusRequest: milliseconds slept between polls and seconds
 * before it gives up.
 */
package oracle.cloud.mobile.cec.sdk.management.request;

public class ObservableStatusPolicy {
    static int DEFAULT_FREQUENCY_MS = 500;
    static int DEFAULT_TIMEOUT_SECS = 20;
    
    int frequencyInMS;
    /**
     * Compared against elapsed whole seconds, so 20 times out only once at least 21 seconds have
     * passed.
     */
    int timeoutInSeconds;
    
    public ObservableStatusPolicy() {
        this.frequencyInMS = DEFAULT_FREQUENCY_MS;
        this.timeoutInSeconds = DEFAULT_TIMEOUT_SECS;
    }
    
    public ObservableStatusPolicy(int frequencyInMS, int timeoutInSeconds) {
        this.frequencyInMS = frequencyInMS;
        this.timeoutInSeconds = timeoutInSeconds;
    }
}

package welvatec.core.progress;

/**
 * Receives the progress of a running transfer, in percent.
 */
public interface XProgressCallback {

    void reportProgress(int percent);
}

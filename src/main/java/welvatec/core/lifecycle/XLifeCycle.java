package welvatec.core.lifecycle;

/**
 * A component started and stopped by {@link XLifeCycleManager}.
 */
public interface XLifeCycle {

    void init(String config) throws Exception;

    void shutdown() throws Exception;
}

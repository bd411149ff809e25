package welvatec.core.thread;

/**
 * Thread-local value of the SDK.
 */
public class XThreadLocal<T> extends ThreadLocal<T> {
}

package welvatec.core.api;

/**
 * Markers of the remote API.
 */
public interface XAPIInterface {

    /**
     * The methods a module offers on the server; called through {@link XAPI#call(Class)} or
     * recorded for a batch with {@link XAPIPackage#stuff(Class)}.
     */
    interface Server {
    }
}

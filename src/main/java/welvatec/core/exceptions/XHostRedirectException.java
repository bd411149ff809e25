package welvatec.core.exceptions;

/**
 * The server answered a login with 301: the service moved to another host.
 */
public class XHostRedirectException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String fHost;

    public XHostRedirectException(final String host) {
        super("Host moved to " + host);
        fHost = host;
    }

    public String getHost() {
        return fHost;
    }
}

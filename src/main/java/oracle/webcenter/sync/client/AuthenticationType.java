package oracle.webcenter.sync.client;

/**
 * How the client authenticates to the server: basic (user name and password) or a bearer token.
 */
public enum AuthenticationType {
    Basic,
    Bearer
}

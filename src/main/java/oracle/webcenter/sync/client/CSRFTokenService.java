/*
 * Declares one check that reports whether a CSRF token string is valid.
 */
package oracle.webcenter.sync.client;

public interface CSRFTokenService
{
    boolean isValidCSRFToken(String token);
}

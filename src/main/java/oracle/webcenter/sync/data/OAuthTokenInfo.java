package oracle.webcenter.sync.data;

import java.util.Arrays;

import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.exception.OAuthException;
import oracle.webcenter.sync.impl.IdcUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains the internal representation of an OAuth token.
 */
public final class OAuthTokenInfo implements AutoCloseable {
    /**
     * The identifier of the user to whom the token belongs.
     */
    private String userId;

    /**
     * The full name of the user to whom the token belongs.
     */
    private String userName;

    /**
     * The OAuth token itself.
     */
    private char[] token;

    /**
     * The number of seconds that the token is valid.
     */
    private long expiry;

    /**
     * The optional OAuth refresh token.
     */
    private char[] refreshToken;

    /**
     * The number of seconds that the refresh token is valid.
     */
    private Long refreshExpiry;

    /**
     * Creates a new instance by extracting necessary information from the specified DataObject instance.
     *
     * @param response The IDC response to extract the token information from.
     * @return The newly created OAuthToken instance.
     * @throws OAuthException Thrown when the retrieval of the OAuth token information fails.
     */
    public static OAuthTokenInfo createOAuthTokenInfo(final DataObject response) {
        // stripToNull turns missing, empty and whitespace-only values into null, so the checks
        // below treat blank and absent values alike.
        final String userId = StringUtils.stripToNull(response.get("dUser"));
        final String userName = StringUtils.stripToNull(response.get("dUserFullName"));
        final String tokenValue = StringUtils.stripToNull(response.get("tokenValue"));
        final long expiration = IdcUtils.getLong(response, "expiration");
        final OAuthTokenInfo tokenInfo;

        // An expiration of -1 always ends in an exception. An exact error code in the token value
        // picks the reason, and any other value, or no value at all, gives UNKNOWN.
        if (expiration == -1L) {
            if (tokenValue != null) {
                if (tokenValue.equals("!csOAuthInternalError")) {
                    throw new OAuthException(OAuthException.Reason.INTERNAL_ERROR);
                }

                if (tokenValue.equals("!csInvalidRefreshToken")) {
                    throw new OAuthException(OAuthException.Reason.INVALID_TOKEN);
                }
            }

            throw new OAuthException(OAuthException.Reason.UNKNOWN);
        } else {
            final String refreshTokenValue = StringUtils.stripToNull(response.get("refreshTokenValue"));
            // The refresh expiry is always left null here, whatever the response contains.
            final Long refreshExpiry = null;

            // Both token values become char arrays so that clear can overwrite them later.
            tokenInfo = new OAuthTokenInfo(userId, userName, tokenValue.toCharArray(), expiration,
                    (refreshTokenValue != null) ? refreshTokenValue.toCharArray() : null, refreshExpiry);
        }

        return tokenInfo;
    }

    /**
     * Creates a new instance with the specified information.
     *
     * @param userId The identifier of the user to whom the token belongs.
     * @param userName The full name of the user to whom the token belongs.
     * @param token The OAuth token itself.
     * @param expiry The number of seconds that the token is valid.
     */
    public OAuthTokenInfo(final String userId, final String userName, final char[] token, final long expiry) {
        this(userId, userName, token, expiry, null, null);
    }

    /**
     * Creates a new instance with the specified information.
     *
     * @param userId The identifier of the user to whom the token belongs.
     * @param userName The full name of the user to whom the token belongs.
     * @param token The OAuth token itself.
     * @param expiry The number of seconds that the token is valid.
     * @param refreshToken The optional OAuth refresh token.
     * @param refreshExpiry The optional number of seconds that the refresh token is valid.
     */
    public OAuthTokenInfo(final String userId, final String userName, final char[] token, final long expiry,
                          final char[] refreshToken, final Long refreshExpiry) {
        this.userId = userId;
        this.userName = userName;
        // The arrays are kept by reference, not copied. getToken returns this same array, and
        // clear overwrites the caller's array too.
        this.token = token;
        this.expiry = expiry;
        this.refreshToken = refreshToken;
        this.refreshExpiry = refreshExpiry;
    }

    /**
     * Gets the identifier of the user to whom the token belongs.
     *
     * @return The identifier of the user to whom the token belongs.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the full name of the user to whom the token belongs.
     *
     * @return The full name of the user to whom the token belongs.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Gets the OAuth token itself.
     *
     * @return The OAuth token itself.
     */
    public char[] getToken() {
        return token;
    }

    /**
     * Gets the number of seconds that the token is valid.
     *
     * @return The number of seconds that the token is valid.
     */
    public long getExpiry() {
        return expiry;
    }

    /**
     * Gets the optional OAuth refresh token or <code>null</code>.
     *
     * @return The optional OAuth refresh token or <code>null</code>.
     */
    public char[] getRefreshToken() {
        return refreshToken;
    }

    /**
     * Gets the number of seconds that the refresh token is valid.
     *
     * @return The number of seconds that the refresh token is valid.
     */
    public long getRefreshExpiry() {
        return (refreshExpiry != null) ? refreshExpiry : 0L;
    }

    /**
     * Clears the contents of the token information.
     */
    public void clear() {
        // The names become empty strings and the arrays are zero-filled in place rather than
        // dropped, so anyone still holding them sees the wipe. The token array must be non-null
        // here.
        userId = "";
        userName = "";
        expiry = 0L;
        Arrays.fill(token, '\0');

        if (refreshToken != null) {
            Arrays.fill(refreshToken, '\0');
        }

        refreshExpiry = null;
    }

    @Override
    public void close() {
        clear();
    }
}

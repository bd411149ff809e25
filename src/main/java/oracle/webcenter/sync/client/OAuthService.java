/*
 * Declares the OAuth calls: getting and refreshing tokens by scope, refreshing an access token
 * from a char-array refresh token, and fetching, revoking or regenerating a device's auth id.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.OAuthTokenInfo;

public interface OAuthService {

    OAuthTokenInfo getToken(String scope);

    String getAuthId(String deviceId);

    OAuthTokenInfo refreshToken(String scope, String authId);

    OAuthTokenInfo refreshAccessToken(char[] refreshToken, String deviceId);

    void revokeAuthId(String deviceId);

    String regenerateAuthId(String deviceId);

    String getTokenRefreshEndpoint();
}

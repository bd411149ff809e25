/*
 * Declares a single call that refreshes an access token from a refresh token and a device id.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.OAuthTokenInfo;

public interface OAuthUnauthorizedService {

    OAuthTokenInfo refreshAccessToken(char[] refreshToken, String deviceId);
}

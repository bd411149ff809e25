/*
 * Wraps the content server's OAuth services for the sync client: fetching a token for an optional
 * scope; getting, regenerating and revoking the auth id tied to a device; and refreshing a token
 * from an auth id. Each call builds one POST request, runs it and reads the answer from the
 * response's local data, turning client errors into sync exceptions. Device and auth ids are
 * checked for blankness before any request is sent. Refreshing from a raw refresh token is handed
 * to the separate unauthorized service. The token refresh endpoint is only known after
 * initializeTokenRefreshEndpoint has been given the server info.
 */
package oracle.webcenter.sync.impl;

import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.OAuthService;
import oracle.webcenter.sync.client.OAuthUnauthorizedService;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.exception.InvalidIdException;

import org.apache.commons.lang3.StringUtils;

public final class OAuthServiceImpl extends BaseService implements OAuthService {
    public static final String AUTH_ID = "authID";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String REFRESH_TOKEN_URL_TEMPLATE = "RefreshTokenURL";
    public static final String SCOPE = "scope";

	/**
	 * Stays null until initializeTokenRefreshEndpoint runs, and becomes null again if the server
	 * info it is given lacks the RefreshTokenURL key.
	 */
	private String tokenRefreshEndpoint = null;
	private final OAuthUnauthorizedService oauthUnauthorizedService;
	
    public OAuthServiceImpl(SyncClientImpl syncClient, OAuthUnauthorizedService oauthUnauthorizedService) {
        super(syncClient);
        this.oauthUnauthorizedService = oauthUnauthorizedService;
    }

    /**
     * Stores and returns the RefreshTokenURL value from the given server info map; each later call
     * overwrites the stored endpoint.
     */
    public String initializeTokenRefreshEndpoint(Map<String, String> serverInfoContent) {
    	
    	tokenRefreshEndpoint = serverInfoContent.get(REFRESH_TOKEN_URL_TEMPLATE);
    	return tokenRefreshEndpoint;
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#getToken(java.lang.String)
     */
    @Override
    public OAuthTokenInfo getToken(String scope) {
        try {
            IdcRequestBuilder request = idcPOST("GET_OAUTH_TOKEN");
            // isJava is always sent, while scope is added only when the caller gives one, so a
            // null scope sends no scope parameter at all.
            request.param("isJava", 1);
            if (scope != null) {
            	request.param(SCOPE, scope);
            }
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            return OAuthTokenInfo.createOAuthTokenInfo(dataObject);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error get token", e);
        }
    }

    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#getAuthId(java.lang.String)
     */
    @Override
    public String getAuthId(String deviceId) {
        // A null, empty or whitespace-only device id fails with InvalidIdException before any
        // request is made.
        validateDeviceId(deviceId);
        
        try {
            IdcRequestBuilder request = idcPOST("GET_OAUTH_AUTHID");
            request.param("dDeviceGUID", deviceId);
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            String authId = dataObject.get(AUTH_ID);
            // Surrounding whitespace is stripped, and a blank auth id from the server comes back
            // as null.
            return StringUtils.stripToNull(authId);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting auth id for device {0}", e, deviceId);
        }
    }

    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#refreshToken(java.lang.String, java.lang.String)
     */
    @Override
    public OAuthTokenInfo refreshToken(String scope, String authId) {
        // The auth id is required, while scope is optional and is only sent when it is not null.
        validateAuthId(authId);
        try {
            IdcRequestBuilder request = idcPOST("REFRESH_OAUTH_TOKEN");
            if (scope != null) {
                request.param(SCOPE, scope);
            }
            request.param(AUTH_ID, authId);
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            return OAuthTokenInfo.createOAuthTokenInfo(dataObject);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error refreshing token for auth id {0}", e, authId);
        }
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#refreshAccessToken(char[], java.lang.String)
     */
    @Override
	public OAuthTokenInfo refreshAccessToken(char[] refreshToken, String deviceId) {
		// Delegates to the service passed in at construction, without the id checks that the other
		// methods here apply.
		return oauthUnauthorizedService.refreshAccessToken(refreshToken, deviceId);
	}
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#revokeAuthId(java.lang.String)
     */
    @Override
    public void revokeAuthId(String deviceId) {
        validateDeviceId(deviceId);
        try {
            IdcRequestBuilder request = idcPOST("REVOKE_OAUTH_AUTHID");
            request.param("dDeviceGUID", deviceId);
            // The response is discarded; success is signalled only by the absence of an exception.
            request.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting auth id for device {0}", e, deviceId);
        }
    }

    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#regenerateAuthId(java.lang.String)
     */
    @Override
    public String regenerateAuthId(String deviceId) {
        validateDeviceId(deviceId);
        try {
            IdcRequestBuilder request = idcPOST("REGENERATE_OAUTH_AUTHID");
            request.param("dDeviceGUID", deviceId);
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            String authId = dataObject.get(AUTH_ID);
            // As in getAuthId, a blank regenerated auth id is returned as null.
            return StringUtils.stripToNull(authId);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error regenerating auth id for device {0}", e, deviceId);
        }
    }    
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthService#getTokenRefreshEndpoint()
     */
    @Override
    public String getTokenRefreshEndpoint() {
    	// Returns whatever initializeTokenRefreshEndpoint last stored, possibly null.
    	return tokenRefreshEndpoint;
    }
    
    private void validateDeviceId(String deviceId) {
        // trimToNull turns whitespace-only ids into null, so they are rejected the same way as
        // missing ones.
        if (StringUtils.trimToNull(deviceId) == null) {
            throw exceptionFactory.createException(InvalidIdException.class, "Missing device id");
        }
    }
    
    private void validateAuthId(String authId) {
        if (StringUtils.trimToNull(authId) == null) {
            throw exceptionFactory.createException(InvalidIdException.class, "Missing auth id");
        }
    }
    
}

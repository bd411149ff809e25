/*
 * Exchanges a refresh token and device GUID for a new OAuth token by posting to the server's token
 * refresh service. It builds the result from the response's local data and rethrows client errors
 * as sync exceptions.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.OAuthUnauthorizedService;
import oracle.webcenter.sync.data.OAuthTokenInfo;

public class OAuthUnauthorizedServiceImpl extends BaseService implements OAuthUnauthorizedService {

    public OAuthUnauthorizedServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.OAuthUnauthorizedService#refreshAccessToken(char[], java.lang.String)
     */
    @Override
	public OAuthTokenInfo refreshAccessToken(char[] refreshToken, String deviceId) {
      try {
          IdcRequestBuilder request = idcPOST("REFRESH_OAUTH_TOKEN");
          // The char array is turned into a new String because request parameters are strings; the
          // caller's array is left as it is.
          request.param("refreshToken", new String(refreshToken));
          request.param("dDeviceGUID", deviceId);
          // IsJson is sent as the string "0", unlike the numeric isJava flag used by
          // OAuthServiceImpl.getToken.
          request.param("IsJson", "0");
          DataBinder ridcResponse = request.executeSimple();
          DataObject dataObject = ridcResponse.getLocalData();
          return OAuthTokenInfo.createOAuthTokenInfo(dataObject);
     } catch (IdcClientException e) {
          throw exceptionMapper.createSyncException("Error refreshing token", e);
      }
	}	
    
}

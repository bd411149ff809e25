/*
 * Supplies an OAuth bearer token taken from a connection profile and refreshes that profile's
 * access token. Each instance holds the token given at construction. getToken and attachClient
 * both call refreshToken, which only logs, so callers receive whatever token was set last. The
 * static helpers decide from the profile's refresh time and OSN token whether a refresh is due.
 * They refresh an ECv2 token either through the browser OAuth2 flow or through a new sync client,
 * write the new token and expiry back to the profile and store it through AccountProvider.
 */
package com.oracle.ccs.documents.android.api;

import android.app.Activity;
import android.os.RemoteException;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.session.OAuthTokenUtils;
import com.oracle.ccs.documents.android.session.oauth2.OAuth2Exception;
import com.oracle.ccs.documents.android.session.oauth2.OAuthTokenExpirationUtil;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.BearerAuthorization;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.impl.SyncClientImpl;

import org.apache.commons.lang3.StringUtils;

/**
 * Bearer authorization backed by a connection profile's OAuth access token.
 * 
 * The "expiring token" is the access token. Given a refresh-token, one can refresh the access token
 * and store the result back into the profile.
 */
public class OauthAuthenticationHandler 
    extends BearerAuthorization
{

    private static final Logger s_logger = Logger.getLogger (LogCategory.OSN.getCategory ());
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf ();

    //======================================================================================================================
    // Private data
    //======================================================================================================================
    
    private ConnectionProfile profile;
    /**
     * Scope passed to the OAuth service when refreshICAccessToken refreshes through the attached
     * client.
     */
    private String scope;
    public static String OSN_TOKEN_SCOPE = "OSN";
    public static String DOCS_TOKEN_SCOPE = "DOCS";
    public static String INVALID_TOKEN_VALUE = "invalid_token";
    private boolean doRefresh;
    
    //======================================================================================================================
    // Constructor
    //======================================================================================================================
    
    public OauthAuthenticationHandler (ConnectionProfile profile, char token[], String scope)
    {
        super (token);
        this.profile = profile;
        this.scope = scope;
    }
    
    //======================================================================================================================
    // Public methods
    //======================================================================================================================

    @Override
    public synchronized char [] getToken ()
    {
        // a dialog (login UX) may make this callback instead of the network layer.
        refreshToken(false);

        // The refresh call above runs under the same lock and only logs, so this returns the
        // constructor's token or the one last set by setToken.
        return super.getToken ();
    }

    //======================================================================================================================
    // Public methods
    //======================================================================================================================
    
    public void refreshToken(boolean forceRefresh) {
        
        // no-op: only logs the call
        log("NOP refreshToken called:forceRefresh="+forceRefresh);
    }


    //======================================================================================================================
    // Statics
    //======================================================================================================================

    // Checks whether the access token needs refreshing (refresh time reached or invalid token)
    public static boolean isAccessTokenRefreshNeeded (ConnectionProfile profile)
    {
        // Check the token that exists in the profile meta-data
        long NOW_MILLISECS = new Date().getTime() / 1000;   // millisecs to seconds
        // NOW_MILLISECS holds seconds, the same unit as getAccessTokenRefreshTime, which the
        // logging below scales by 1000. Without a refresh id, time alone never makes a refresh
        // due; with one, a refresh time of 1700 and a now of 1700 gives true, while a now of 1699
        // gives false.
        boolean isTokenRefreshNeeded = profile.getAccessTokenRefreshId() != null && NOW_MILLISECS >= profile.getAccessTokenRefreshTime();
        
        // Check the token that is being used in the request
        if ( OAuthTokenUtils.isInvalidToken(profile.getOsnToken())) {
            // An invalid OSN token forces a refresh even without a refresh id or before the
            // refresh time.
            isTokenRefreshNeeded = true;
            LoginLoggingUtils.logWarning ("invalid osn token needs refresh!");
        }
            

        if (LoginLoggingUtils.isVerboseLoginEnabled ()) {                    
            SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy, HH:mm a");
            // DateFormat.format takes a Number as epoch milliseconds, hence the conversion back
            // from seconds; these dates only feed the log.
            String currentDate = sdf.format (NOW_MILLISECS * 1000L);
            String refreshDate = sdf.format(profile.getAccessTokenRefreshTime() * 1000L);
        
            log ("OauthAuthenticationHandler.isTokenRefreshNeeded | " 
                +"\n docsServerUrl         = "+ profile.getDOCSConnectionUri()
                +"\n deviceId              = "+ profile.getDeviceId ()
                +"\n current date          = "+ currentDate
                +"\n refresh date          = "+ refreshDate
                +"\n TOKEN NEED REFRESHING = "+ isTokenRefreshNeeded);
        }
        
        return isTokenRefreshNeeded;
    }

    /**
     * Needs attachClient to have set client first. Refreshes with this handler's scope and the
     * profile's refresh id, then updates the profile's expiry, password and OSN token and this
     * handler's token, leaving the stored refresh id unchanged.
     */
    private void refreshICAccessToken ()
    {
        SyncClient tmpSyncClient = client;
        OAuthTokenInfo info = tmpSyncClient.getOAuthService ().refreshToken (this.scope, profile.getAccessTokenRefreshId ());
        
        profile.setOAuthAccessTokenExpirationDate (info.getExpiry ());
        
        profile.setPassword (new String (info.getToken ()));        // FIXME: Remove and store in a secure store
        profile.setOsnToken (new String(info.getToken ()));
        setToken (info.getToken ());
        
        try {
            // A RemoteException is only logged, so the in-memory profile and token keep the new
            // values even when storing the account fails.
            AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), profile);
        } catch (RemoteException ex) {
            s_logger.log (Level.WARNING, ex.getMessage (), ex);
        }
        
        log ("OauthAuthenticationHandler.refreshECv2AccessToken | TOKEN REFRESHED SUCCESSFULLY");
    }
    
    /**
     * refreshECv2AccessToken - Exchange the ECv2 refreshToken for a fresh version of an ECv2 access token and store it in the profile.
     * For browser auth the OAuth2 token refresh flow is started instead.
     * @param activity
     * @param profile
     * @throws OAuth2Exception
     * @throws UnauthorizedException if the profile has no refresh token
     */
    public static void refreshECv2AccessToken (Activity activity, ConnectionProfile profile)
        throws OAuth2Exception
    {
        // A null, empty or whitespace-only refresh id counts as missing and fails before any
        // network call.
        String refreshID = StringUtils.stripToNull(profile.getAccessTokenRefreshId());
        if (refreshID == null) throw new UnauthorizedException();

        // Browser-authenticated profiles are handed to OAuthTokenExpirationUtil with the activity
        // instead of calling the token service here.
        if (profile.isBrowserAuth ()) {
            
            log ("OauthAuthenticationHandler.refresh BROWSER token");
            OAuthTokenExpirationUtil.refreshOAuth2Token (profile, activity, false);

        } else {    
            
            // A fresh sync client for the profile's refresh-token URL is used, so no handler needs
            // an attached client; its device id is set before the refresh request, which also
            // sends that id.
            SyncClientImpl tmpSyncClient = (SyncClientImpl) SyncClientFactory.instance().createSyncClient(
                URI.create(profile.getRefreshTokenURL()));
            tmpSyncClient.setDeviceId(profile.getDeviceId());
            OAuthTokenInfo info = tmpSyncClient.getOAuthUnauthorizedService().refreshAccessToken(profile.getAccessTokenRefreshId().toCharArray(), profile.getDeviceId());
            
            profile.setOAuthAccessTokenExpirationDate(info.getExpiry());
            // The returned refresh token replaces the stored one, so the next refresh uses the new
            // value; unlike refreshICAccessToken, no handler's in-memory token changes.
            profile.setAccessTokenRefreshId (new String(info.getRefreshToken()));
            profile.setPassword (new String (info.getToken ()));        // FIXME: Remove and store in a secure store         
            profile.setOsnToken (new String(info.getToken ()));
            
            try {
                // As in refreshICAccessToken, a storage failure is logged and the updated
                // in-memory profile is kept.
                AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), profile);
            } catch (RemoteException ex) {
                s_logger.log (Level.WARNING, ex.getMessage (), ex);
            }
        }
        
        // Reached after either branch returns normally; an exception from the browser flow or the
        // token service skips it.
        log ("OauthAuthenticationHandler.refreshECv2AccessToken | TOKEN REFRESHED SUCCESSFULLY");
    }

    private SyncClient client;
    /**
     * Stores the client that refreshICAccessToken needs and sets doRefresh; the refreshToken(true)
     * call only logs.
     */
    void attachClient (SyncClient syncClient) {
        LoginLoggingUtils.logInfo ("attachClient: syncClient - refresh token");
        this.client = syncClient;
        this.doRefresh = true;
        refreshToken (true);
    }
    /**
     * Reads the held token directly from the superclass, skipping this class's getToken and its
     * refresh call; true only when the token is non-null and non-empty.
     */
    public boolean isValidToken () {
        char cur[] = super.getToken();
        return cur != null && cur.length > 0;
    }
    public static String LOG_PREFIX = "[login][oauth]";
    static boolean TEST_REFRESH_TOKEN_FAIL = false;
    /**
     * Writes with the [login][oauth] prefix only when verbose login logging is on; otherwise the
     * message is dropped.
     */
    public static void log (String message)
    {
        if (LoginLoggingUtils.isVerboseLoginEnabled ()) {
            s_logger.info (LOG_PREFIX + message); 
        }
    }
}

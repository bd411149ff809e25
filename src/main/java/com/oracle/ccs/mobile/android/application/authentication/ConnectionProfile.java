/*
 * Holds one account's connection settings as a serializable value: server URIs, username, the
 * encrypted password (also read as the DOCS token), the OAuth type and refresh timing, sync flags
 * and timestamps, and cached dashboard info. The logical account id is derived lazily from
 * username and DOCS URI, cached, and dropped whenever the DOCS URI changes. The OAuth type decides
 * how the refresh time and the bearer token resolve, so several getters need it to be set first.
 * Stored passwords are decrypted through Encryption. A management client is created lazily from
 * this profile and used to fetch system config settings in the background into a cached field.
 */
package com.oracle.ccs.mobile.android.application.authentication;

import android.app.Activity;
import android.net.Uri;

import com.oracle.ccs.documents.android.dashboard.DashboardInfo;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAppData;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAuthenticationType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.system.ConfigSettingList;
import oracle.cloud.mobile.cec.sdk.management.request.system.GetConfigSettingList;
import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.DigestUtils;

import org.apache.commons.lang3.StringUtils;

public final class ConnectionProfile implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Id value meaning the profile has no database row yet; isNewAccount compares against it and
     * clear() resets to it.
     */
    private static final long NON_INITIALIZED_ID = 0;
    private static final Logger LOGGER = LogUtil.getLogger(ConnectionProfile.class);
    /**
     * Bit in m_syncFlags; only setSyncOnWifiOnly and isSyncOnWifiOnly touch this bit, leaving any
     * other bits unchanged.
     */
    public static final int SYNC_ON_WIFI_ONLY = 0x200; // 512
    public static enum ServerType {INTERNAL_COMPUTE, EXTERNAL_COMPUTE}
    private static final String SCHEME_HTTPS = "https://";
    private long m_lId = NON_INITIALIZED_ID;

    private ServerType m_serverType = ServerType.INTERNAL_COMPUTE;
    private String m_sName = null;
    private String m_sDOCSServerUri = null;
    private String m_sOSNServerUri = null;
    private String m_deviceId;
    private String m_deviceName;
    /**
     * Both sync timestamps stay -1 until a caller sets them, which distinguishes "never synced"
     * from any real time.
     */
    private long m_lastSyncTime = -1;
    private long m_lastSuccessFullSyncTime = -1;
    private int m_syncFlags = SYNC_ON_WIFI_ONLY;  // Sync on wifi only by default
    private String m_syncMessage;
    private String m_sUsername = null;
    /**
     * getDocsToken reads this same field, so whatever is stored here also serves as the DOCS token
     * and, for external compute, the bearer token.
     */
    private String m_sEncryptedPassword = null;
    private boolean m_bRememberPassword = false;

    // OAuth Related
    private OAuthAuthenticationType m_oAuthType = null;
    /**
     * Setting this through setOAuthAppData also forces the auth type to Browser.
     */
    private OAuthAppData oAuthAppData;
    /**
     * Holds the string REVOKED after setAuthenticationRevoked; isAuthenticationRevoked tests for
     * that value.
     */
    private String m_accessTokenRefreshId;
    private String m_refreshTokenURL;
    /**
     * Epoch seconds at which the token should be refreshed, normally computed by
     * setOAuthAccessTokenExpirationDate.
     */
    private long m_accessTokenRefreshTime;
    private String m_sTenantId = null;

    // User Profile
    private String m_userId;
    private List<HttpCookie> m_cookies = null;

    private String m_osnToken;
    private boolean m_bearerMigration;

    private DashboardInfo m_dashboardInfo;

    /**
     * Cached logical id; getDOCSAccountId fills it and setDOCSServerUri clears it.
     */
    private String m_accountId;

    private static final String AUTH_REVOKED = "REVOKED";

    public ConnectionProfile() {
        // Only this constructor creates a DashboardInfo; the copy constructor shares the source's
        // instance.
        this.m_dashboardInfo = new DashboardInfo();
    }

    /**
     * Shallow copy: the cookie list, OAuth app data and dashboard info are shared with the source,
     * and the cached management client and config settings are not copied.
     */
    public ConnectionProfile(ConnectionProfile source) {

        // With a null source the fields keep their initial values and the dashboard info stays
        // null, unlike the no-arg constructor.
        if (source == null) return;

        this.m_lId = source.m_lId;
        this.m_accountId = source.m_accountId;
        this.m_serverType = source.m_serverType;
        this.m_sName = source.m_sName;
        this.m_sDOCSServerUri = source.m_sDOCSServerUri;
        this.m_sOSNServerUri = source.m_sOSNServerUri;
        this.m_deviceId = source.m_deviceId;
        this.m_deviceName = source.m_deviceName;
        this.m_lastSyncTime = source.m_lastSyncTime;
        this.m_lastSuccessFullSyncTime = source.m_lastSuccessFullSyncTime;
        this.m_syncMessage = source.m_syncMessage;
        this.m_syncFlags = source.m_syncFlags;
        this.m_oAuthType = source.m_oAuthType;
        this.oAuthAppData = source.oAuthAppData;
        this.m_accessTokenRefreshId = source.m_accessTokenRefreshId;
        this.m_refreshTokenURL = source.m_refreshTokenURL;
        this.m_accessTokenRefreshTime = source.m_accessTokenRefreshTime;
        this.m_sTenantId = source.m_sTenantId;
        this.m_sUsername = source.m_sUsername;
        this.m_sEncryptedPassword = source.m_sEncryptedPassword;
        this.m_bRememberPassword = source.m_bRememberPassword;
        this.m_userId = source.m_userId;
        this.m_cookies = source.m_cookies;
        this.m_osnToken = source.m_osnToken;
        this.m_bearerMigration = source.m_bearerMigration;
        this.m_dashboardInfo = source.m_dashboardInfo;
    }

    /**
     * Clean authentication data for a connection
     */
    public void clear() {
        LoginLoggingUtils.logWarning("---- CLEAR ACCOUNT --- ");
        // Only auth type, refresh URL, OSN token and id are reset; username, password, account id
        // and sync data survive, and getters that switch on the auth type need it set again.
        m_oAuthType = null;
        m_refreshTokenURL = null;
        m_osnToken = null;

        // Reset ID
        this.m_lId = 0;
    }

    public void delete(){
        LoginLoggingUtils.log("DELETE account:" + this.m_accountId);
        try {
            // Passes the stored field directly, so an id not yet derived by getDOCSAccountId is
            // sent as null; any exception is logged and swallowed.
            AccountProvider.INSTANCE.delete(GlobalContext.getContext().getContentResolver(), this.m_accountId);
        }catch (Exception e){
            LoginLoggingUtils.logException("!!Failed to DELETE account", e);
        }
      }


    /**
     * @return Account id in DB
     */
    public long getId() {
        return m_lId;
    }

    /**
     * @param lId Account id in DB
     */
    public void setId(long lId) {
        m_lId = lId;
    }

    /**
     * @return the logical Account id for authentication (generated using: username : DOCS Server URL )
     */
    public String getDOCSAccountId() {

        // Generate a logical account id
        if (m_accountId == null && m_sUsername != null && m_sDOCSServerUri != null) {
            StringBuilder logicalAccountId = new StringBuilder(30);
            logicalAccountId.append(m_sUsername).append('@').append(m_sDOCSServerUri);
            m_accountId = DigestUtils.sha1Hex(logicalAccountId.toString());
        }

        return m_accountId;
    }

    /**
     * @param accountId the logical account id
     */
    public void setDOCSAccountId(String accountId) {
 
        // Check if we try to override
        if(m_accountId != null) {
            throw new UnsupportedOperationException("Account id cannot be updated");
        }
        m_accountId = accountId;
    }

    /**
     * @return The server type : external (e.g. "cloud.oracle.com") internal (e.g. "content.example.com")
     */
    public ServerType getServerType() {
        return m_serverType;
    }

    /**
     * @param serverType The server type : external (e.g. "cloud.oracle.com") or internal (e.g. "content.example.com")
     */
    public void setServerType(ServerType serverType) {
        m_serverType = serverType;
    }

    /**
     * @return Connection name for display
     */
    public String getName() {
        return m_sName;
    }

    /**
     * @param name Connection name for display
     */
    public void setName(String name) {
        m_sName = name;
    }

    /**
     * @return URL used for authentication / synchronization
     */
    public String getDOCSConnectionUri() {
        return m_sDOCSServerUri;
    }

    /**
     * @param DOCSServerUri DOC Server URI
     */
    public void setDOCSServerUri(String DOCSServerUri) {
        m_sDOCSServerUri = DOCSServerUri;
        // Dropping the cached id makes the next getDOCSAccountId rebuild it from the new URI.
        m_accountId = null;
    }

    /**
     * @return  OSN server connection URI (CCS / classic)
     */
    public String getOsnConnectionUri() {
        return m_sOSNServerUri;
    }

    /**
     * @param OSNServerUri OSN Server URI (CCS / classic)
     */
    public void setOsnConnectionUri(String OSNServerUri) {
        m_sOSNServerUri = OSNServerUri;
    }

    /**
     * @return the device id
     */
    public String getDeviceId() {
        return m_deviceId;
    }

    /**
     * @param deviceId The device id
     */
    public void setDeviceId(final String deviceId) {
        m_deviceId = deviceId;
    }

    /**
     * @return devices names
     */
    public String getDeviceName() {
        return m_deviceName;
    }

    /**
     * @param name The device name
     */
    public void setDeviceName(final String name) {
        m_deviceName = name;
    }

    /**
     * @return last sync time
     */
    public long getLastSyncTime() {
        return m_lastSyncTime;
    }

    /**
     * @param timestamp the last sync time
     */
    public void setLastSyncTime(final long timestamp) {
        m_lastSyncTime = timestamp;
    }

    /**
     * @return last successful sync time
     */
    public long getLastSuccessFullSyncTime() {
        return m_lastSuccessFullSyncTime;
    }

    /**
     * @param timestamp last successful sync time
     */
    public void setLastSuccessFullSyncTime(final long timestamp) {
        m_lastSuccessFullSyncTime = timestamp;
    }

    /**
     * @return Sync message (Successful / sync error / Sync not authorized...)
     */
    public String getSyncMessage() {
        return m_syncMessage;
    }

    /**
     * @param syncMessage Sync message (Successful / sync error / Sync not authorized...)
     */
    public void setSyncMessage(String syncMessage) {
        m_syncMessage = syncMessage;
    }

    /**
     * @return Whether the connection can in use for sync on wifi only.
     */
    public boolean isSyncOnWifiOnly() {
        // Masks the one bit, so flags 0x201 report true and 0x001 report false.
        return (m_syncFlags & SYNC_ON_WIFI_ONLY) == SYNC_ON_WIFI_ONLY;
    }

    /**
     * @param active Whether the connection can be use for sync - on wifi only
     */
    public void setSyncOnWifiOnly(boolean active) {
        if (active) {
            // OR sets and AND-NOT clears only this bit; for example 0x201 with active false
            // becomes 0x001.
            m_syncFlags = m_syncFlags | SYNC_ON_WIFI_ONLY;
        } else {
            m_syncFlags = m_syncFlags & ~SYNC_ON_WIFI_ONLY;
        }
    }

    /**
     * @return Sync flags (Sync on wifi only ...)
     */
    public int getSyncFlags() {
        return m_syncFlags;
    }

    public AuthenticationType getSyncClientAuthenticationType() {
        // Throws NullPointerException while the auth type is unset, for example after clear().
        return m_oAuthType.getSyncClientAuthType();
    }

    public boolean isBearer() {
        // True for every type other than Basic, including Browser and an unset (null) type.
        return !isBasic();
    }

    public boolean isBasic() {
        return (OAuthAuthenticationType.Basic == m_oAuthType);
    }

    public OAuthAuthenticationType getOAuthAuthenticationType() {
        return m_oAuthType;
    }

    public boolean isAuthTypeSet() {
        return null != m_oAuthType;
    }

    public boolean isBrowserAuth() {
        return OAuthAuthenticationType.Browser == m_oAuthType;
    }

    public void setOAuthAppData(OAuthAppData oAuthAppData) {
        this.oAuthAppData = oAuthAppData;
        // Storing app data always switches the profile to browser authentication.
        setOAuthAuthenticationType(OAuthAuthenticationType.Browser);
    }

    public void setOAuthAuthenticationType(OAuthAuthenticationType oAuthType) {
        m_oAuthType = oAuthType;
    }

    public OAuthAppData getOAuthAppData() {
        return oAuthAppData;
    }

    public String getAccessTokenRefreshId() {
        return m_accessTokenRefreshId;
    }

    public String setAccessTokenRefreshId(String accessTokenRefreshId) {
        m_accessTokenRefreshId = accessTokenRefreshId;
        // Returns the value just stored so callers can chain it.
        return  m_accessTokenRefreshId;
    }

    public void setAuthenticationRevoked() {
        // Stores a sentinel in the refresh-id field instead of a real id; isAuthenticationRevoked
        // matches it ignoring case.
        setAccessTokenRefreshId(AUTH_REVOKED);
    }

    public String getRefreshTokenURL() {
        return m_refreshTokenURL;
    }

    public void setRefreshTokenURL(String refreshTokenURL) {
        m_refreshTokenURL = refreshTokenURL;
    }

    public long getAccessTokenRefreshTime() {

        // Switching on a null enum throws NullPointerException, so the auth type must be set
        // before calling.
        switch (getOAuthAuthenticationType()) {
            // Basic auth has no token to refresh, so 0 is returned whatever value is stored.
            case Basic:
                // Basic auth -- NA
                return 0;
            case Browser:
            case Bearer:
                return m_accessTokenRefreshTime;
            default:
                throw new IllegalStateException("Unknown Authentication type:" + getOAuthAuthenticationType());
        }
    }

    public void setAccessTokenRefreshTime(long accessTokenRefreshTime) {
        m_accessTokenRefreshTime = accessTokenRefreshTime;
    }

    /**
     * Set the OAuth token expiration check
     * @param expiresIn Expiration in seconds
     */
    public void setOAuthAccessTokenExpirationDate(long expiresIn) {
        long nowMs = new Date().getTime();
        long nowSeconds = nowMs / 1000;
        // Schedules refresh at 85% of the token's lifetime, in epoch seconds; with expiresIn 3600
        // the refresh time is now plus 3060 seconds.
        m_accessTokenRefreshTime = (nowSeconds + (int)(0.85 * expiresIn));

        // Verbose log splits the lifetime into units; with expiresIn 90061 the hours 25 minus 24,
        // minutes 1501 minus 1500 and seconds 90061 minus 90060 give 1 day, 1 hour, 1 minute and 1
        // second.
        if (LoginLoggingUtils.isVerboseLoginEnabled()) {
            long realExpirationSeconds = nowSeconds + expiresIn;
            long realExpirationMs = 1000 * realExpirationSeconds;
            int days = (int) TimeUnit.SECONDS.toDays(expiresIn);
            long hours = TimeUnit.SECONDS.toHours(expiresIn);
            long minutes = TimeUnit.SECONDS.toMinutes(expiresIn);
            long minutesInSeconds = TimeUnit.SECONDS.toHours(expiresIn) * 60;
            long seconds = TimeUnit.SECONDS.toSeconds(expiresIn);
            long secondsInSeconds = TimeUnit.SECONDS.toMinutes(expiresIn) * 60;
            // SimpleDateFormat.format treats a Number as milliseconds, so the stored seconds are
            // converted first.
            long refreshTimeMS = m_accessTokenRefreshTime * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy, HH:mm a");
            String dateStr = sdf.format(refreshTimeMS);
            LoginLoggingUtils.log("ACCESS TOKEN OBTAINED" +
                    "\nExpires in : " + days + " days, " + (hours - (days * 24)) + " hours, " + (minutes - minutesInSeconds) + " minutes and " + (seconds - secondsInSeconds) + " seconds" +
                    "\nExpiration duration (secs) = " + expiresIn +
                    "\nExpiration duration (ms)   = " + expiresIn * 1000 +
                    "\nNow Date (ms)              = " + nowMs +
                    "\nNow Date (secs)            = " + nowSeconds +
                    "\nExpiration Date (secs)     = " + (realExpirationSeconds) +
                    "\nExpiration Date (ms)       = " + realExpirationMs +
                    "\nExpiration Date as Date    = " + sdf.format(realExpirationMs) +
                    "\nStored Refresh Date (15%)  = " + dateStr);
        }
    }

    /**
     * @return Returns the tenant id
     */
    public String getTenantId() {
        return m_sTenantId;
    }

    public void setTenantId(String tenantId) {
        m_sTenantId = tenantId;
    }

    /**
     * @return Returns the username
     */
    public String getUsername() {
        return m_sUsername;
    }

    /**
     * @param login Sets the username
     */
    public void setUsername(String login) {
        m_sUsername = login;
    }

    /**
     * @return Returns the encrypted password
     */
    public String getEncryptedPassword() {
        return m_sEncryptedPassword;
    }

    /**
     * @param encryptedPassword Sets the encrypted password
     */
    public void setPassword(String encryptedPassword) {
        m_sEncryptedPassword = encryptedPassword;
    }

    /**
     * Specifies if the login credentials should be stored or NOT
     * @return true if login credentials should be stored - false otherwise
     */
    public boolean isPasswordSaved() {
        return m_bRememberPassword;
    }

    /**
     * @param savePassword Specifies if the encrypted login credentials should be saved
     */
    public void setPasswordSaved(boolean savePassword) {
        m_bRememberPassword = savePassword;
    }

    /**
     * @return Oracle user id
     */
    public String getUserId() {
        return m_userId;
    }

    /**
     * @param userId The Oracle user id
     */
    public void setUserId(String userId) {
        m_userId = userId;
    }

    public List<HttpCookie> getCookies() {
        return m_cookies;
    }

    /**
     * @return Get the BEARER token to be used in REST API
     */
    public String getOsnToken() {
        // If server type == external compute then the DOCS authentication token (e.g. IDCS token) is to be used as a bearer token
        // In this case no need to exchange for OSN token - the same token will be used
        if (getServerType() == ServerType.EXTERNAL_COMPUTE) {
            // For external compute no OSN token exchange happens; the stored DOCS token is
            // returned and m_osnToken is ignored.
            return getDocsToken();
        }

        return m_osnToken;
    }

    /**
     * @param osnToken Bearer token to be used in REST API
     */
    public void setOsnToken(String osnToken) {
        m_osnToken = osnToken;
    }

    /**
     * @return true if the account was migrated to browser authentication
     */
    public boolean isAuthMigration() {
        return m_bearerMigration;
    }

    public void setBrowserAuthMigration(boolean bOAuthBearerMigration) {
        if (bOAuthBearerMigration) {
            // Passing true also forces Browser auth; passing false only clears the flag and leaves
            // the auth type as it is.
            setOAuthAuthenticationType(OAuthAuthenticationType.Browser);
        }
        this.m_bearerMigration = bOAuthBearerMigration;
    }

    /**
     * @return Domains services (DOCS) authentication token (classic and server type: external compute, this token is the same used for REST API)
     */
    public String getDocsToken() {
        // Same field as getEncryptedPassword; there is no separate token storage.
        return getEncryptedPassword();
    }

    public boolean isAuthenticationRevoked() {
        return AUTH_REVOKED.equalsIgnoreCase(getAccessTokenRefreshId());
    }

    public boolean isSameServer(String targetServerUrl) {
        // A missing URL on either side counts as the same server, so the check never rejects when
        // data is incomplete.
        if (targetServerUrl == null || getDOCSConnectionUri() == null) return true;

        final Uri currentUri = Uri.parse(targetServerUrl);
        final Uri existingUri = Uri.parse(getDOCSConnectionUri());

        return (StringUtils.equals(currentUri.getScheme(), existingUri.getScheme())
                && StringUtils.equals(currentUri.getHost(), existingUri.getHost())
                && getUriPort(currentUri) == getUriPort(existingUri));

    }

    private int getUriPort(Uri uri) {
        int port = uri.getPort();

        // Fills default ports for http (80) and https (443); any other scheme without an explicit
        // port stays -1, which still compares equal to another -1.
        if (port == -1) {
            if ("http".equals(uri.getScheme())) {
                port = 80;
            } else if ("https".equals(uri.getScheme())) {
                port = 443;
            }
        }

        return port;
    }

    public String getPrettyConnectionUri() {
        if (m_sDOCSServerUri.startsWith(SCHEME_HTTPS)) {
            String subServerUrl = m_sDOCSServerUri;

            int startDelimiter = subServerUrl.indexOf(SCHEME_HTTPS)
                    + SCHEME_HTTPS.length();
            subServerUrl = StringUtils.substring(subServerUrl, startDelimiter);

            return subServerUrl;
        }

        return m_sDOCSServerUri;
    }

    public String getDisplayableAccountName() {

        // The application name is shown whenever name or OSN URI is missing, or when the name
        // merely repeats the OSN URI ignoring case.
        final String defaultAppName = Version.getApplicationName();

        if (m_sName == null && m_sOSNServerUri == null) {
            return defaultAppName;
        }

        if (m_sName == null) {
            return defaultAppName;
        }

        if (m_sOSNServerUri == null) {
            return defaultAppName;
        }

        if (m_sName.equalsIgnoreCase(m_sOSNServerUri)) {
            return defaultAppName;
        }

        return m_sName;
    }

    /**
     * if TenantId is not provided, return m_sUsername
     */
    public String getLoginUsername() {
        // A non-blank tenant is prefixed with a dot: tenant "acme" and user "jdoe" give
        // "acme.jdoe"; otherwise the bare username is returned.
        if(StringUtil.isNotBlank(m_sTenantId)) {
            return m_sTenantId + "." + m_sUsername;
        }
        return m_sUsername;
    }

    public DashboardInfo getDashboardInfo() {
        return m_dashboardInfo;
    }

    public void setDashboardInfo(DashboardInfo dashboardInfo) {
        this.m_dashboardInfo = dashboardInfo;
    }

    public boolean isNewAccount() {
        return m_lId == NON_INITIALIZED_ID;
    }

    public boolean isPasswordMissing() {
        // Only null counts as missing; an empty string is treated as present.
        return getEncryptedPassword() == null;
    }

    @Override
    public boolean equals(Object oObject) {

        if (oObject == null) {
            return false;
        }

        if (!(oObject instanceof ConnectionProfile)) {
            return false;
        }

        // Equality compares the id, username and DOCS server URI, the fields hashCode() uses, so
        // it stays consistent with hashCode.
        ConnectionProfile other = (ConnectionProfile) oObject;
        // Equal objects must share id, username and URI, so hashCode (which uses only these) gives
        // them equal hashes.
        return m_lId == other.m_lId
                && StringUtils.equals(m_sUsername, other.m_sUsername)
                && StringUtils.equals(m_sDOCSServerUri, other.m_sDOCSServerUri);
    }

    @Override
    public int hashCode() {

        // Folds the 64-bit id into an int by XORing its high and low halves.
        int nHash = (int) (m_lId ^ (m_lId >>> 32));

        // The strings are mixed in only when both are non-null; otherwise the hash depends on the
        // id alone, which still agrees with equals.
        if ((m_sUsername != null) && (m_sDOCSServerUri != null)) {

            nHash = (m_sUsername.hashCode() * 31 * m_sDOCSServerUri.hashCode() + nHash);
        }

        return nHash;
    }

    @Override
    public String toString() {
        StringBuilder sbAccount = new StringBuilder();
        sbAccount.append("UserName = ").append(m_sUsername).append(", ");
        sbAccount.append("DOCs server URL = ").append(m_sDOCSServerUri).append(", ");
        // Calling getDOCSAccountId here may derive and cache the account id as a side effect of
        // logging.
        sbAccount.append("DOCS account Id = ").append(getDOCSAccountId()).append(", ");
        sbAccount.append("UserId = ").append(m_userId);
        return sbAccount.toString();
    }

    /**
     * Gets the password from the connection profile, removes the encryption and returns it.
     */
    public static String getPassword(ConnectionProfile account) {
        // Callers get an empty string both when no password is stored and when decryption fails,
        // so the two cases look alike; a null account throws.
        String strPassword = account.getEncryptedPassword();

        if (strPassword == null) {
            LOGGER.log(Level.WARNING, "[Login] The stored encrypted password was null, no decryption performed");
            strPassword = "";
        } else {
            try {
                strPassword = Encryption.decrypt(strPassword);
            } catch (Exception oException) {
                LOGGER.log(Level.SEVERE, "[Login] Unable to decrypt password", oException);
                strPassword = "";
            }
        }

        return strPassword;
    }
  
    /**
     * Static, so it is shared by all profiles; it is set on the first failed fetch that has an
     * activity.
     */
    private static boolean s_configSettingAlertShown = false;

    private ContentManagementClient contentManagementClient;
    private ConfigSettingList systemConfigSettings;

    public ConfigSettingList getSystemConfigSettingList(final Activity activity, final boolean refresh) {
        // The fetch runs on an IO thread and only stores its result later on the main thread, so
        // this call returns the previous cache, null on the first call, not the new value.
        if (systemConfigSettings == null || refresh) {
            Single.create(new GetConfigSettingList(getContentManagementClient()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            configSettings -> {
                                systemConfigSettings = configSettings;
                                LOGGER.log(Level.INFO, "[config] Got system config settings.");
                            },
                            throwable -> {
                                if (activity != null && !s_configSettingAlertShown) {
                                    s_configSettingAlertShown = true;

                                }
                                LOGGER.log(Level.SEVERE, "[config] Error getting config system list + error" + throwable.getMessage());
                            }
                    );
        }
        return systemConfigSettings;
    }

   public ContentManagementClient getContentManagementClient() {
       // Created on first use from this profile and then reused, so later profile changes do not
       // reach an existing client.
       if (contentManagementClient==null)
           contentManagementClient= CaasSDK.createManagementClient(this);

       return contentManagementClient;
   }

}

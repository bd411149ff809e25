package com.oracle.ccs.mobile.android.application;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.documents.android.session.LoginTask;
import com.oracle.ccs.documents.android.session.OAuthTokenUtils;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.LoginException;
import com.oracle.ccs.mobile.VolleySingleton;
import com.oracle.ccs.mobile.WelvatecExceptionType;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.android.application.cache.AccountPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.cache.BatchedCache;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.contentprovider.flags.FlagProvider;
import com.oracle.ccs.mobile.android.contentprovider.people.GroupProvider;
import com.oracle.ccs.mobile.android.contentprovider.star.StarProvider;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.ccs.mobile.android.facade.HiveFacade;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.log.LogUtil;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.service.HeartbeatService;
import com.oracle.ccs.mobile.android.service.NetworkTrafficService;
import com.oracle.ccs.mobile.android.service.PresenceService;
import com.oracle.ccs.mobile.android.util.WelvatecExceptionUtil;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.io.File;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.exception.OAuthException;

import welvatec.client.main.XClientMain;
import welvatec.common.modules.connect.XConnectModule;
import welvatec.common.modules.connect.infos.XLoginCredentialsInfo;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.common.modules.device.enums.XDeviceType;
import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIManager;
import welvatec.core.http.XHTTPSession;
import welvatec.core.id.XObjectID;

/*
 * Wraps connection functionality to provide wagglebee server versions and
 * feature aware functionality
 */
public final class Welvatec {

  /**
   * Message to generate when we cannot connect due to not having compatible API server versions
   */
  private static final String s_sApiVersionErrorTemplate = "Client API Versions ''{0}'' to ''{1}'' is not compatible " +
      "with server versions in range ''{2}'' to ''{3}''";
  private static final String SCHEME_HTTP = "http://";
  private static final String SCHEME_HTTPS = "https://";
  private static final String URL_ROOT_CONTEXT = "/";
  // Default socket timeout (milliseconds).
  private static final int DEFAULT_SOCKET_TIMEOUT = 45000;
  private static final int DEFAULT_LOGIN_TIMEOUT = 10000;
  private static final boolean fEnableSelfSignedCertificates = false;
  private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  // Logout URL of the current session, used to release the server-side session when logging out
  private static String s_sLogoutUrl;
  private static volatile boolean s_bInitialized = false;
  private static volatile boolean s_bLoggedIn = false;
  private static XAPI s_api = null;
  private static long s_lUserId = 0;
  private static XUserInfo s_user = null;
  private static long s_lSystemUserId = 0;
  private static XHiveInfo s_hive = null;
  private static XLoginInfo s_login = null;
  private static XObjectID s_deviceId = null;
  private static ConnectionProfile s_connection = null;
  /**
   * The negotiated API version between this client and the currently connected server. Note that this is "unset" (0)
   * until negotiated and is reset on logout.
   */
  private static int s_iNegotiatedApiVersion = 0;

  /**
   * Returns false for a null feature or when not logged in. Every feature without its own case is
   * reported as supported.
   */
  public static boolean isFeatureSupported(WelvatecFeature feature) {
    if (feature == null) {
      return false;
    }

    if (!s_bLoggedIn) {
      // Not logged in, return false
      s_logger.info("Not logged in!");
      return false;
    }

    boolean isSupported = true;

    switch (feature) {

      case GCM:
        //check device type
        CloudMessaging.log("Check for FCM compatibility");
        if (s_login != null) {
          List<XDeviceType> listDevices = s_login.PushEnabled;

          CloudMessaging.log("=enabled on devices=" + (listDevices == null ? 0 : listDevices.size()));
          if (listDevices != null) {
            for (XDeviceType deviceType : listDevices) {
              CloudMessaging.log("deviceType=" + deviceType.toString());
            }
          }


          // Push is supported only when the server lists GCM among the push-enabled device types;
          // a missing list counts as unsupported.
          if (listDevices != null) {
            if (listDevices.contains(XDeviceType.GCM)) {
              isSupported = true;
            } else {
              isSupported = false;
            }
          } else {
            isSupported = false;
          }
        } else {
          log("not logged in!");
          isSupported = false;
        }

        break;

      case SUPPORT_NAVIGATION_ITEM:
        XLoginInfo login = s_login;
        isSupported = login != null && StringUtil.isNotBlank(login.SupportDescription);
        break;
      default:
        isSupported = true;
        break;
    }

    return isSupported;
  }

  private Welvatec() {
  }

  public static boolean isInitialized() {
    return s_bInitialized;
  }

  public static boolean isLoggedIn() {
    return s_bLoggedIn;
  }

  /* ************************************************************************ */
  /* INITIALIZATION AND LOGIN */

  public static synchronized boolean initialize() {
    // Applied on every call, including calls after initialization is done.
    LogUtil.setHttpClientLogLevel();

    if (s_bInitialized) {
      return true;
    }

    try {
      Properties props = new Properties();
      props.setProperty("welvatec.http.ssl.enable.self.signed.certificates", Boolean.toString(fEnableSelfSignedCertificates));

      File tempOSNDirectory = ApplicationFileSystem.getExternalTempDirectory();
      // Falls back to the device temp directory when external storage gives no usable directory.
      if (tempOSNDirectory == null || !tempOSNDirectory.exists()) {
        tempOSNDirectory = DeviceFileSystem.getTempDirectory();
      }
      props.setProperty("welvatec.api.temp.dir", tempOSNDirectory.getPath());

      //will allow server to insert chat rooms at client
      props.setProperty("welvatec.server.chat.remove.restrictions.enabled", "true");

      XClientMain.initApp(props);
    } catch (Exception e) {
      s_logger.log(Level.SEVERE, e.getMessage(), e);
    }

    // The flag is set even when initApp threw, so later calls do not retry the setup.
    s_bInitialized = true;
    return s_bInitialized;
  }

  /**
   * Note that this method performs networking and should <em>never</em> be invoked on the main thread.
   */
  public static synchronized void login(final ConnectionProfile connectionProfile) throws Exception {

    // Ensure we've been initialized and are not currently logged in
    if (!s_bInitialized) {
      initialize();
    }

    // Any previous session is torn down first, so its user, hive and cached data do not leak into
    // the new login.
    if (s_bLoggedIn) {
      logout();
    }

    Context context = GlobalContext.getContext();
    ContentResolver cr = context.getContentResolver();

    s_connection = connectionProfile;

    if (s_connection == null) {
      // Find the most recently connected server record and attempt to login to that one first
      s_connection = AccountProvider.INSTANCE.getLastConnectedProfile(cr);
    }

    // Record this connection attempt
    incrementConnectionCount(context);

    if (s_connection == null) {
      AccountProvider.INSTANCE.getTableRowCount(cr);

      // Find the most recently connected server record and attempt to login to that one first
      s_connection = AccountProvider.INSTANCE.getLastConnectedProfile(cr);

      if (s_connection == null) {
        // No server to connect to, so forward to the settings view
        Intent intent = GeneralIntentGenerator.buildIntentForSettings();
        // Needed when an activity is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        return;
      }
    }

    // Request an API object that is capable of connecting to OSN
    s_api = Welvatec.getNewWelvatecInstance(s_connection);

    LoginLoggingUtils.logInfo("OSN: Attempting a connection to " + s_connection.getOsnConnectionUri());

    // Update the last connected timestamp of this connection
    AccountProvider.INSTANCE.updateLastConnectedTime(cr, s_connection);

    // Perform the actual login to OSN
    s_login = Welvatec.login(s_connection, s_api);

    // On failure s_bLoggedIn stays false, while s_api and s_connection still refer to this
    // attempt.
    if (s_login == null) {
      return;
    }

    // These assume the login info carries UserID, HiveInfo and its SystemUserID. They are filled
    // before s_bLoggedIn is set, so a reader on another thread that sees logged in also sees them.
    s_lUserId = s_login.UserID.toLong();
    s_user = s_login.UserInfo;
    s_hive = s_login.HiveInfo;
    s_lSystemUserId = s_hive.SystemUserID.toLong();

    s_bLoggedIn = true;

    // Kept so logout() can release the server-side session through s_api.disconnect; logout clears
    // it afterwards.
    s_sLogoutUrl = s_login.LogoutURL;

    // Store and update the API version that is used for the current server
    WelvatecVersion.updateWelvatecVersion(s_login.APIVersion);

    CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.CONNECTED);

    Welvatec.updateHiveInformation(cr, s_connection, s_login);

    if (Version.isDebugBuild()) {
      // Start the network traffic service in debug builds
      context.startService(new Intent(context, NetworkTrafficService.class));
    }

    // Outsiders stop here with s_bLoggedIn already true, so the caches are not rebuilt, the LOGIN
    // broadcast is not sent, and no background services start for them.
    if (Welvatec.isOutsideUser()) {
      // Outsiders are not permitted to launch background services or threads
      s_logger.log(Level.WARNING, "[Login] This user is listed as an Outsider and is not permitted to use this " +
          "application. Services and threads will not be started.");

      return;
    }

    // Clear stale entries in the cache if we disconnected earlier
    rebuildApplicationCaches();

    // Notify OSN data consumers that the login is complete
    final Intent intent = new Intent("osn.intent.action.LOGIN");

    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    // The elapsed time is measured from the application's start time, not from the start of this
    // login.
    long startTime = ((BaseApplication) GlobalContext.getContext()).m_startTime;
    com.oracle.ccs.documents.android.log.LogUtil.PERF_LOGGER.log(Level.INFO,
      "Welvatec completed initialization in {0} ms", Long.valueOf(System.currentTimeMillis() - startTime));
  }

  private static XLoginInfo loginUsingBearerToken(ConnectionProfile profile, XAPI api) {

    XLoginInfo loginInfo = null;
    // If connect fails this returns null, and login() then logs the failure and returns null
    // rather than throwing. Only a failure while fetching the login info becomes a LoginException.
    if (api.connect(updateOsnToken(profile))) {
      try {
        log("Welvatec.loginUsingBearerToken | Successfully logged in, getting login information");
        final XConnectModule.Server server = api.call(XConnectModule.Server.class);
        loginInfo = server.getLoginInfo();
      } catch (Exception e) {
        e.printStackTrace();
        WelvatecExceptionType welvatecExceptionType = WelvatecExceptionUtil.getExceptionType(e);
        log("Welvatec.loginUsingBearerToken | loginUserBearerToken exception!!!!=" + welvatecExceptionType);
        throw new LoginException(welvatecExceptionType);
      }
    }
    return loginInfo;
  }

  private static String updateOsnToken(ConnectionProfile connectionProfile) {
    String token = connectionProfile.getOsnToken();

    log("Welvatec.updateOsnToken!!!");

    try {
      // Whole epoch seconds, truncated, to compare with the profile's refresh time; for example
      // 90,500 ms gives 90.
      long cur_epoch_time_seconds = (new Date()).getTime() / 1000;
      boolean refreshRequired = false;

      if (token == null) {
        s_logger.info(OauthAuthenticationHandler.LOG_PREFIX + "token refresh because it is null");
        refreshRequired = true;
      } else if (cur_epoch_time_seconds >= connectionProfile.getAccessTokenRefreshTime()) {
        s_logger.info(OauthAuthenticationHandler.LOG_PREFIX + "token refresh due to time expiration");
        refreshRequired = true;
      } else if (OAuthTokenUtils.isInvalidToken(token)) {
        s_logger.info(OauthAuthenticationHandler.LOG_PREFIX + "token refresh due to value of invalid_token");
        refreshRequired = true;
      }

      // Only the internal-compute branch changes the returned token. For external compute the
      // profile gets the docs token, but this method still returns the token it read on entry.
      if (refreshRequired) {
        log("refreshRequired!");
        if (connectionProfile.getServerType() == ConnectionProfile.ServerType.INTERNAL_COMPUTE) {
          log("internal compute");
          OAuthTokenInfo newTokenInfo = SyncClientManager.createClient(connectionProfile).getOAuthService()
              .getToken(OauthAuthenticationHandler.OSN_TOKEN_SCOPE);
          String newToken = new String(newTokenInfo.getToken());
          token = newToken;
          connectionProfile.setOsnToken(newToken);
        } else {
          log("external compute - use docs token for osn");
          connectionProfile.setOsnToken(connectionProfile.getDocsToken());
        }
      }
    } catch (MalformedURLException e) {
      s_logger.warning(e.getMessage());
    } catch (URISyntaxException e) {
      s_logger.warning(e.getMessage());
    } catch (OAuthException e) {
      s_logger.warning(e.getMessage());
      LoginTask.handleOAuthException(e);
    }

    return token;
  }

  public static XLoginInfo login(ConnectionProfile connectionProfile, XAPI api) {
    XLoginInfo loginInfo = null;

    String message = "Welvatec.login | OSN Logging into " + connectionProfile.getOsnConnectionUri();
    log(message);

    // A non-null cookie list, even an empty one, selects the cookie path over both Basic and
    // bearer logins.
    if (connectionProfile.getCookies() == null) {
      log("Welvatec.login |OSN no cookies");
      if (connectionProfile.isBasic()) {
        log("Welvatec.login | OSN login using Basic Auth");
        boolean externalCompute = (connectionProfile.getServerType() == ConnectionProfile.ServerType.EXTERNAL_COMPUTE);
        loginInfo = loginUsingCredentials(connectionProfile, api, externalCompute);
      } else {
        log("Welvatec.login | OSN login using bearer");
        loginInfo = loginUsingBearerToken(connectionProfile, api);
      }
    } else {
      log("Welvatec.login | OSN login using cookies");
      loginInfo = loginUsingCookies(connectionProfile, api);
    }

    if (loginInfo == null) {
      s_logger.log(Level.SEVERE, "[login]****** OSN: Unable to successfully login and retrieve login information.");
      return null;
    }

    log("OSN Server Hash: " + HiveFacade.getHash(loginInfo.HiveInfo));
    log("OSN Server Account ID: " + loginInfo.UserID);
    log("OSN Server Version: + " + loginInfo.Version + loginInfo.RevisionDate);
    log("OSN Random ID:" + loginInfo.APIRandomID);
    log("OSN Tenant ID:" + loginInfo.TenantID);
    String versionInfo = "OSN API Versions Accepted: " + loginInfo.APIVersionMinimum + loginInfo.APIVersion;
    log(versionInfo);

    // The random ID and the API version must be set on the api before it makes further calls for
    // this session. setAPIVersion reads the static WelvatecVersion value, so it has to follow
    // updateWelvatecVersion.
    api.setRandomID(loginInfo.APIRandomID);

    WelvatecVersion.updateWelvatecVersion(loginInfo.APIVersion);

    api.setAPIVersion(WelvatecVersion.sWelvatecVersion);
    s_logger.warning("Welvatec Version:" + WelvatecVersion.sWelvatecVersion);

    return loginInfo;
  }

  private static XLoginInfo loginUsingCookies(ConnectionProfile connection, XAPI api) {
    XHTTPSession session = api.getSession();
    List<HttpCookie> cookies = connection.getCookies();

    if (cookies != null) {
      CookieStore okHttpCookieStore = session.getOKHttpCookieStore();
      URI uri = null;

      try {
        uri = new URI(connection.getOsnConnectionUri());
      } catch (Exception e) {
        s_logger.log(Level.WARNING, e.getMessage(), e);
      }

      for (HttpCookie cookie : cookies) {
        okHttpCookieStore.add(uri, cookie);
      }
    }

    final XConnectModule.Server server = api.call(XConnectModule.Server.class);
    return server.getLoginInfo();
  }

  private static XLoginInfo loginUsingCredentials(ConnectionProfile connection, XAPI api, boolean isExternalCompute) {

    XLoginInfo loginInfo = null;

    XLoginCredentialsInfo creds = new XLoginCredentialsInfo();

    // External compute logs in with the plain user name, and every other server type uses the
    // login user name.
    creds.UserName = isExternalCompute ? connection.getUsername() : connection.getLoginUsername();
    creds.UserPassword = ConnectionProfile.getPassword(connection);

    log("loginUsingCredentials=" + creds.UserName);

    // This runs outside the try, so an exception from connect propagates as is instead of being
    // wrapped in a LoginException.
    boolean loginSuccess = api.connect(creds.UserName, creds.UserPassword, isExternalCompute);

    try {

      if (loginSuccess) {
        log("Successfully logged in through OAM or OSSO, bypassing standard POST for XConnectModule.login(...)");
        final XConnectModule.Server server = api.call(XConnectModule.Server.class);
        loginInfo = server.getLoginInfo();
      } else {
        log("Failed to login through OAM, try backup method of login using credentials...");
        log("creds=" + creds.UserName);
        final XConnectModule.Server server = api.call(XConnectModule.Server.class);
        loginInfo = server.login(creds);
      }
    } catch (Exception e) {
      e.printStackTrace();
      WelvatecExceptionType welvatecExceptionType = WelvatecExceptionUtil.getExceptionType(e);

      log("Exception logging in:" + e.getMessage());
      log("Welvatec message:" + (welvatecExceptionType==null?"":welvatecExceptionType.getMessage()));

      // The classified type may be null when the exception is not recognised; the message log
      // above allows for that.
      throw new LoginException(welvatecExceptionType);
    }


    return loginInfo;
  }

  /* ************************************************************************ */
  /* LOGOUT */
  public static boolean logout() {

    // s_api is only assigned during login, so null means no login was ever attempted.
    if (s_api == null) {
      // The app was never initialized; don't try logging out
      return false;
    }

    if (!s_bLoggedIn) {
      // Not logged in, so there is nothing to log out of
      return false;
    }

    LoginLoggingUtils.log("***** OSN Logging out of Oracle Social Network...");

    // First "log out" at the app level
    localLogout();

    // Explicitly log out the current session on the server, if the user has
    // been previously logged in
    try {
      final XConnectModule.Server server = s_api.call(XConnectModule.Server.class);
      server.logout();

    } catch (Exception e) {
      s_logger.log(Level.SEVERE, "[login][Logout] Unable to log the current user out before logging in a new " +
          "session", e);

    }

    if (s_sLogoutUrl != null) {
      try {
        s_api.disconnect(s_sLogoutUrl);
      } catch (Exception e) {
        s_logger.log(Level.SEVERE, "[login][Logout] Unable to release client- and server-side session resources " +
            "before logging in a new session", e);

      } finally {
        // Cleared whether or not the disconnect succeeded, so the URL is used for at most one
        // release.
        s_sLogoutUrl = null;
      }
    }

    // Release the shared Volley and Gson instances
    VolleySingleton.setInstanceToNull();
    GsonUtil.nullGsonInstance();
    return true;
  }

  // Gets the current API object used to communicate with OSN
  public static XAPI getAPI() {
    return s_api;
  }

  /**
   * Gets the cookie store used to store webcenter specific cookies.  This allows other requests to apply for the
   * specific webcenter session.
   * @return the session's cookie store, or null if there is no API or session
   */
  public static CookieStore getCookieStore() {
    XAPI api = Welvatec.getAPI();

    if (api == null) {
      return null;
    }

    XHTTPSession xhttpSession = api.getSession();

    if (xhttpSession == null) {
      return null;
    }

    return xhttpSession.getOKHttpCookieStore();
  }

  public static XLoginInfo getLoginInfo() {
    return s_login;
  }

  public static long getUserId() {
    return s_lUserId;
  }

  public static long getSystemUserId() {
    return s_lSystemUserId;
  }

  public static XUserInfo getUser() {
    return s_user;
  }

  public static XHiveInfo getHive() {
    return s_hive;
  }

  public static XObjectID getDeviceId() {
    return s_deviceId;
  }

  public static void setDeviceId(XObjectID id) {
    s_deviceId = id;
  }

  public static void setUser(final XUserInfo user) {
    if (user == null) {
      // It's somewhat acceptable to pass in a null user, since that means
      // that we will continue to display what we currently have
      return;
    }

    // Only the currently logged-in user may replace s_user. A mismatching ID is logged and
    // ignored.
    if (user.ID.toLong() != s_lUserId) {
      // If we are provided a user ID, then make sure that it is the same as
      // our cached user ID. If it is not, then we log a WARNING and refuse to
      // update the user object
      s_logger.log(Level.WARNING, "[Login] Unable to update the logged in user information because the " +
          "currently logged in user's ID of ''{0}'' does not match ''{1}''", new Object[]{s_lUserId, user.ID.toLong()});

      return;
    }

    s_user = user;
  }

  public static int getNegotiatedApiVersion() {
    return s_iNegotiatedApiVersion;
  }

  public static synchronized ConnectionProfile getCurrentAccountProfile() {
    return s_connection;
  }

  /**
   * Gets a new Welvatec instance
   *
   * @param connection Login connection profile, cannot be null
   * @return {@link XAPI} instance
   * @throws Exception if the server URL cannot be built or the session cannot be set up
   */
  public static XAPI getNewWelvatecInstance(ConnectionProfile connection) throws Exception {
    final XAPI api = XAPIManager.newInstance();
    // getServer returns null for a blank OSN URI, so the profile must carry a non-blank one.
    final URL server = Welvatec.getServer(connection);

    final Proxy proxy = Welvatec.getProxy();
    api.setProtocolXML(false);    // Use JSON
    api.setWelvatecAgent(Version.getUserAgent(Version.UserAgent.OSN));

    StringBuilder sbBasePath = new StringBuilder(server.getProtocol());
    sbBasePath.append("://");
    sbBasePath.append(server.getAuthority());

    String osnContext = server.getPath();

    if (osnContext == null || osnContext.trim().length() == 0) {
      osnContext = URL_ROOT_CONTEXT;
    }

    if (proxy != null && !StringUtil.isBlank(proxy.Host)) {
      int iProxyPort;

      if (StringUtil.isNotBlank(proxy.Port)) {
        try {
          iProxyPort = Integer.parseInt(proxy.Port);
        } catch (Exception ex) {
          s_logger.log(Level.WARNING, "[Login] Unable to parse proxy port {0}", proxy.Port);
          // A missing or unparsable proxy port falls back to 80.
          iProxyPort = 80;
        }
      } else {
        iProxyPort = 80;
      }

      if (s_logger.isLoggable(Level.FINE)) {
        s_logger.log(Level.FINE, "[Login] Network is using proxy settings of {0}:{1}", new Object[]{proxy.Host,
            iProxyPort});
      }

      api.setSession(sbBasePath.toString(), osnContext, proxy.Host, iProxyPort);
    } else {
      // We are not using a proxy, so it's safe to use the more basic setting
      api.setSession(sbBasePath.toString(), osnContext);
    }

    // Locale names use underscores and the header uses hyphens, so "en_US" becomes "en-US".
    String acceptLanguage = Locale.getDefault().toString().replace('_', '-');
    api.setAcceptLanguage(acceptLanguage);// Request responses in the user's local language
    api.setForcedLanguage(acceptLanguage);// Always use the local language

    return api;
  }

  public static boolean isOutsideUser() {
    return (Welvatec.s_user != null && Welvatec.s_user.IsOutsider);
  }

  private static void localLogout() {
    Context context = GlobalContext.getContext();
    CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.LOGGED_OUT);

    // The logged-in flag drops before the fields are cleared, so isFeatureSupported stops reading
    // s_login first.
    s_bLoggedIn = false;

    // Reset the API version back to unnegotiated
    s_iNegotiatedApiVersion = 0;

    s_lUserId = 0;
    s_user = null;
    s_lSystemUserId = 0;
    s_hive = null;
    s_login = null;
    s_deviceId = null;
    s_connection = null;

    context.stopService(new Intent(context, BackChannelService.class));
    context.stopService(new Intent(context, PresenceService.class));
    context.stopService(new Intent(context, HeartbeatService.class));
    context.stopService(new Intent(context, NetworkTrafficService.class));

    // Clear any stale entries that are in the cache currently
    Welvatec.clearApplicationCaches();

    Welvatec.clearTables();
  }

  /**
   * Clear all of the data from our tables, to prevent stale data when someone signs into a different server or account
   */
  private static void clearTables() {

    ContentResolver cr = GlobalContext.getContext().getContentResolver();

    // A single try covers all three deletes, so a failure in one skips the ones after it.
    try {

      ConversationProvider.INSTANCE.deleteAllConversations(cr, null);
      StarProvider.INSTANCE.deleteAll(cr);
      FlagProvider.INSTANCE.deleteAll(cr);
    } catch (Exception e) {
      s_logger.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * Remove referenced entities currently stored in memory so when a login takes place, there are not stale entries.
   */
  private static void clearApplicationCaches() {
    // Clear the cached IDs
    XObjectID.clearCachedIds();
    EvictingCache.clearAllCaches();
  }

  /**
   * Rebuilds the caches that are currently in use
   */
  private static void rebuildApplicationCaches() {
    // In-memory caches are cleared first so the rebuild starts from nothing left by the previous
    // session.
    clearApplicationCaches();

    ApplicationPreferencesCache.instanceOf().rebuildCache();
    AccountPreferencesCache.instanceOf().rebuildCache();
    // This rebuild is asynchronous and may not be finished when the LOGIN broadcast goes out.
    ConversationTypeCache.instanceOf().rebuildCacheAsynchronously();

    BatchedCache.rebuildCaches();
    try {
      // Group rows are deleted on every rebuild; a failure is only logged.
      GroupProvider.INSTANCE.deleteAllGroups(GlobalContext.getContext().getContentResolver());
    } catch (Exception e) {
      s_logger.warning("Error deleting group provider=" + e );
    }
  }

  private static URL getServer(ConnectionProfile connection) throws MalformedURLException {

    String serverName = connection.getOsnConnectionUri();

    if (serverName == null || serverName.trim().length() == 0) {
      return null;
    }

    int iSchemeIndex = serverName.indexOf(SCHEME_HTTP);
    int iSchemeIndex2 = serverName.indexOf(SCHEME_HTTPS);

    if (iSchemeIndex < 0 && iSchemeIndex2 < 0) {
      // Default to HTTPS if no scheme is provided
      serverName = SCHEME_HTTPS + serverName;
    }

    return new URL(serverName);
  }

  private static Proxy getProxy() {
    Proxy proxier = new Proxy();

    // Attempt to load from a system property
    Context context = GlobalContext.getContext();
    // The JVM system property takes precedence over the global Android proxy setting. Its port may
    // be absent, and the caller then uses 80.
    proxier.Host = System.getProperty("http.proxyHost");

    if (StringUtil.isNotBlank(proxier.Host)) {
      proxier.Port = System.getProperty("http.proxyPort");

      return proxier;
    }

    // Attempt to load from a global system setting
    String sHost = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);

    if (StringUtil.isNotBlank(sHost)) {
      proxier.Host = sHost;
      try {
        // The global value is split at the last colon, so "proxy:3128" gives host "proxy" and port
        // "3128". With no colon, or a colon at index 0, the whole value stays the host and the
        // port stays null.
        int iColonIndex = sHost.lastIndexOf(':');

        if (iColonIndex > 0) {
          proxier.Host = sHost.substring(0, iColonIndex);

          String sPort = sHost.substring(iColonIndex + 1);

          if (StringUtil.isNotBlank(sPort)) {
            proxier.Port = sPort;
          }
        }
      } catch (Exception ex) {
        s_logger.log(Level.WARNING, "[Login] Unable to parse global proxy value of {0}", sHost);
      }

      return proxier;
    }

    // Null means no proxy is configured, and the session is then set up without one.
    return null;
  }

  private static void updateHiveInformation(ContentResolver contentResolver, ConnectionProfile profile, XLoginInfo info) {
    if (profile == null) {
      return;
    }

    if (info == null || info.HiveInfo == null) {
      return;
    }

    // When the server does not provide a hive hash, we compute our own instead
    if (info.HiveInfo.Hash == null) {
      s_logger.log(Level.WARNING, "[Login] This server should support hive UUIDs, but it does not; calculating our " +
          "own");

    }

    String uniqueHiveId = HiveFacade.getHash(info.HiveInfo);
    AccountProvider.INSTANCE.setServerUniqueId(contentResolver, profile, uniqueHiveId);
    AccountProvider.INSTANCE.setServerAccountId(contentResolver, profile, info.UserID.toLong());
  }

  private static void incrementConnectionCount(Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    InternalPreference preference = InternalPreference.OSN_INTERNAL_PREFERENCE_CONNECTION_COUNT;
    int iConnectionCount = sharedPreferences.getInt(preference.getId(), 0);

    // Increment the connection count
    iConnectionCount++;

    // Store the connection count
    sharedPreferences.edit().putInt(preference.getId(), iConnectionCount).apply();

    if (s_logger.isLoggable(Level.FINE)) {
      s_logger.log(Level.FINE, "[Login] This application has made {0} attempts to connect since installation",
          iConnectionCount);

    }
  }

  static void log(String msg) {
    LoginLoggingUtils.log(msg);
  }

  /**
   * Host and Port are kept as raw strings. Port may be null, and getNewWelvatecInstance parses it
   * and falls back to 80.
   */
  private static final class Proxy {

    String Host;
    String Port;

    private Proxy() {
    }
  }
}

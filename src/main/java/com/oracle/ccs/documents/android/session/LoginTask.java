/*
 * Runs one account login on an AsyncTask background thread and reports the outcome as a
 * LoginResult. doInBackground calls doLogin, which clears cookies, resolves the ConnectionProfile
 * from the constructor, the extras Bundle or the stored accounts, checks the network and then
 * calls executeDOCSLogin; that method turns each exception thrown by
 * performDOCSLoginAndPostInitialization into a result. performDOCSLoginAndPostInitialization
 * settles the authentication type, refreshes tokens when needed, stores the created SyncClient in
 * the syncClient field, copies server details onto the profile, saves the account and runs
 * doDOCSPostInitialize for device registration, revocation and migration checks. On SUCCESS
 * doLogin checks the server version, sets feature availability when switching accounts and starts
 * the Welvatec login; onPostExecute then publishes the client and posts a LoginEvent. The static
 * helpers read no task fields and work only on the client and profile passed to them.
 */
package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.TimingLogger;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.account.DeleteAccountTask;
import com.oracle.ccs.documents.android.api.GetServerInfoCall;
import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.api.OkHttpURLConnectionFactory;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ar.workflow.DataWorkflowTasks;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.documentsprovider.FilesProvider;
import com.oracle.ccs.documents.android.download.TempDownloadCache;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.oauth2.GetOAuthAppData;
import com.oracle.ccs.documents.android.session.oauth2.OAuth2Exception;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAppData;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAuthenticationType;
import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogger;
import com.oracle.ccs.documents.android.session.oauth2.OAuthTokenExpirationUtil;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.util.ConnectivityReceiver;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.BaseApplication;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.push.DeviceFactory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ClientVersion;
import oracle.webcenter.sync.data.Device;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.OAuthTokenInfo;
import oracle.webcenter.sync.exception.DeviceIdAlreadyExistsException;
import oracle.webcenter.sync.exception.DeviceNotFoundException;
import oracle.webcenter.sync.exception.OAuthException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ServerInvalidConfigurationException;
import oracle.webcenter.sync.exception.ServerNotExpectedTypeException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.SyncProtocolException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.apache.commons.lang3.StringUtils;

/**
 * AsyncTask class to perform login
 */
public class LoginTask extends AsyncTask<Void, Void, LoginTask.LoginResult>
{
    /**
     * Tag for the TimingLogger in doInBackground, and the log prefix handed to
     * checkIfDeviceHasBeenRevoked.
     */
    private static final String TAG = "LoginTask";

    /**
     * Static, so the static device helpers below can log through it as well.
     */
    public final static Logger s_logger = Logger.getLogger(LoginLoggingUtils.LOGGING_CATEGORY);

    /**
     * Indicate login succeed or not
     */
    public static enum LoginResult
    {
        /**
         * Reached only when performDOCSLoginAndPostInitialization and doDOCSPostInitialize both
         * finish without failure; doLogin can still turn it into INVALID_SERVER or FAILED
         * afterwards.
         */
        SUCCESS,
        /**
         * Returned by obtainConnectionProfile when findProfile resolves nothing, for example when
         * login.serverUrl matches no stored account.
         */
        NO_CONNECTION_PROFILE,
        FAILED,
        INVALID_SERVER_URL,
        INVALID_SERVER,
        INVALID_CREDENTIALS,
        /**
         * From handleOAuthException for the INACTIVE_USER and MISSING_USER reasons.
         */
        INVALID_USER,
        /**
         * Produced when a profile whose authentication type was unset turns out to be Bearer with
         * the OAUTH flag on, or when migrateAccount marks the profile for browser login.
         */
        OAUTH_REQUIRED,
        OAUTH_SUCCEEDED,
        /**
         * Set by doLogin before any server call when ConnectivityUtils reports no network.
         */
        OFFLINE,
        OSN_LOGIN_FAILED,
        IO_EXCEPTION,
        /**
         * Comes from a profile already marked revoked, from the device and AuthId OAuth reasons,
         * or from DeviceNotFoundException on a device that was registered before this login.
         */
        REVOKED,
        DEVICE_REGISTRATION_FAILED,
        /**
         * Returned when isCancelled() is true after client creation, and posted by onCancelled.
         */
        CANCELLED,
        /**
         * Set for an SSLHandshakeException while the authentication type is determined, and in
         * executeDOCSLogin for SSLPeerUnverifiedException or an I/O message containing "cert".
         */
        CERT_VALIDATION_FAILED,
        /**
         * Returned when the BLOCK_STARTER_SERVER_LOGIN flag is on and the server's license is the
         * starter edition.
         */
        STARTER_SERVER_LOGIN_BLOCKED,
        /**
         * Returned when client creation fails with a SyncException whose message contains
         * csCloudServiceInsufficientPrivileges.
         */
        EXTERNAL_USER_BLOCKED,
        TOKEN_REFRESH_FAILED,
        /**
         * From the OAuthDevConfig forced-failure switch, or an OAuth2Exception while refreshing a
         * browser or ECv2 token.
         */
        OAUTH2_TOKEN_REFRESH_FAILED,
        /**
         * Produced for an UnknownHostException only while the authentication type of an unset
         * profile is determined; elsewhere that exception reaches the IOException handler of
         * executeDOCSLogin.
         */
        UNKNOWN_HOST
    };
    
    /**
     * doLogin compares this with the server's preferred client version after a successful login;
     * when MIN_GEMINI_VERSION.isGreaterThan that version, the result becomes INVALID_SERVER.
     */
    private static final ClientVersion MIN_GEMINI_VERSION = new ClientVersion("3.5.0.0");

    /**
     * Application object from ContentApplication.appCtx(); used for cookie setup, the network
     * check, the content resolver and the task manager callbacks.
     */
    protected final ContentApplication context;
    /**
     * May be null; the keys read from it are SWITCH_ACCOUNT, ACCOUNT, ACCOUNT_ID and
     * login.serverUrl.
     */
    protected final Bundle loginExtras;

    /**
     * Not final: when the constructor receives null, findProfile fills it in on the background
     * thread, and onPostExecute and getProfile then see the resolved value.
     */
    protected ConnectionProfile connectionProfile;

    /**
     * The SyncClient instance. If login is successful this will be non-null.
     */
    protected SyncClient syncClient;

    /**
     * Its only effect is that an existing account with a saved password is written back to the
     * account provider after the client is created.
     */
    private final boolean isNewPassword;

    /**
     * Decides whether doLogin computes DAM, asset repository and workflow availability, and
     * whether onPostExecute publishes the client and last accessed account.
     */
    private final boolean switchAccounts;
    
    //Activity should be passed in OAuth2 browser mode.  Otherwise can be null.
    private final Activity loginActivity;

    /**
     * With no extras, switchAccounts stays false, so onPostExecute never publishes this task's
     * client or profile.
     */
    public LoginTask(ConnectionProfile connectionProfile)
    {
        // set switchAccounts to false because we don't want to broadcast the connectionProfile when its callable not set
        this(connectionProfile, false, false, null, null);
    }

    /**
     * The SWITCH_ACCOUNT extra, when present, overrides the switchAccounts argument: passing true
     * with an extra of false gives false.
     */
    public LoginTask(ConnectionProfile connectionProfile,
            boolean isNewPassword,
            boolean switchAccounts,
            Bundle loginExtras,
            Activity loginActivity)
    {
        this.connectionProfile = connectionProfile;
        this.loginActivity     = loginActivity;
        this.context           = ContentApplication.appCtx();
        this.loginExtras       = loginExtras;
        this.isNewPassword     = isNewPassword;
        
        // containsKey is checked first because getBoolean yields false for a missing key, which
        // would silently override a true argument.
        if (loginExtras != null && loginExtras.containsKey("oracle.wcc.intent.extra.SWITCH_ACCOUNT"))
        {
            this.switchAccounts = loginExtras.getBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT");
        }
        else
        {
            this.switchAccounts = switchAccounts;
        }
    }

    /**
     * Null until doInBackground resolves a profile when none was passed in, and still null if none
     * is found.
     */
    public final ConnectionProfile getProfile()
    {
        return connectionProfile;
    }

    /**
     * Runs on the worker thread; the finally block dumps the timing splits whether doLogin returns
     * or throws. TimingLogger writes them only when the tag is loggable at VERBOSE.
     */
    @Override
    protected final LoginResult doInBackground(Void... params)
    {
        final TimingLogger timings = new TimingLogger(TAG, "doLogin"); 
        
        try
        {
            return doLogin(timings);
        }
        finally
        {
            timings.dumpToLog();
        }
    }
    
    
    /**
     * Called only when no profile was passed to the constructor, so the private key, offline cache
     * and temp cache setup below run only on that path. Lookup order: the ACCOUNT extra, then
     * ACCOUNT_ID through the account provider, then the first stored account matching
     * login.serverUrl, and with neither id nor url the last accessed account or else the first
     * account.
     */
    private ConnectionProfile findProfile(TimingLogger timings)
    {
        String accountId = null;
        String serverUrl = null;     
        
        SecurityManager.instance().createPrivateKey();
        timings.addSplit("initPrivateKey");

        // The offline files cache is initialized and the temporary download cache emptied before
        // any account is read.
        OfflineFilesProvider.initCache(context);
        TempDownloadCache.clearCache();
        timings.addSplit("cache initialization");
        
        final ContentResolver contentResolver = GlobalContext.getContext().getContentResolver();
        final AccountProvider accountProvider = AccountProvider.INSTANCE;

        // Without extras, accountId and serverUrl stay null, so resolution falls through to the
        // last accessed account.
        if (loginExtras != null)
        {
            // Overwrites the field with the serialized profile, or with null when the extra is
            // absent.
            connectionProfile = (ConnectionProfile) loginExtras.getSerializable("oracle.wcc.intent.extra.ACCOUNT");
            accountId = loginExtras.getString("oracle.wcc.intent.extra.ACCOUNT_ID");
            // login activity extract login info to determine if we have the login url
            serverUrl = loginExtras.getString("login.serverUrl");
        }
        
        if (connectionProfile == null)
        {
            // An account id wins over a server URL when the extras carry both.
            if (accountId != null)
            {
                connectionProfile = accountProvider.getConnectionProfile(contentResolver, accountId);
            }
            else if (serverUrl != null)
            {
                // Accounts are tried in the provider's order and the first whose server matches is
                // taken; with no match the profile stays null and doLogin reports
                // NO_CONNECTION_PROFILE.
                final Iterable<ConnectionProfile> accounts = accountProvider.getAccounts(contentResolver);
                for (final ConnectionProfile profile : accounts)
                {
                    if (profile.isSameServer(serverUrl))
                    {
                        connectionProfile = profile;                        
                        break;
                    }
                }
            }
            // login last access account
            else
            {
                // Reached only when neither an account id nor a server URL was supplied.
                connectionProfile = ServerAccountManager.getLastAccessedAccount();

                if (connectionProfile == null)
                {
                    s_logger.info("[login]" + "last access account is null, use first");
                    connectionProfile = AccountProvider.INSTANCE.getFirstAccount(GlobalContext.getContext().getContentResolver());
                }

            }
        }
        
        return connectionProfile;
    }

    /**
     * Bearer needs both the OAUTH flag and server support; with the flag off, a bearer-capable
     * server still gets Basic. Used when PRECHECK_FOR_REDIRECT is off, and the support query's
     * IOException or URISyntaxException passes to the caller.
     */
    protected void verifyServerAuthenticationType(ConnectionProfile connectionProfile) throws IOException,
            URISyntaxException
    {
        if (FeatureFlag.OAUTH.Enabled && SyncClientManager.isBearerAuthenticationSupported(connectionProfile))
        {
            connectionProfile.setOAuthAuthenticationType(OAuthAuthenticationType.Bearer);
        }
        else
        {
            connectionProfile.setOAuthAuthenticationType(OAuthAuthenticationType.Basic);
        }
    }

    /**
     * Returns null to mean continue. A profile handed to the constructor skips both findProfile
     * and the revocation check here.
     */
    private LoginResult obtainConnectionProfile(TimingLogger timings)
    {
        if (connectionProfile == null)
        {
            connectionProfile = findProfile(timings);
            
            if (connectionProfile == null)
            {
                return LoginResult.NO_CONNECTION_PROFILE;
            }
            
            if (connectionProfile.isAuthenticationRevoked())
            {
                return LoginResult.REVOKED;
            }
        }
        
        return null;  // success
    }
    
    /**
     * Clears the WebView cookie store and the OkHttp connection factory's cookies, so no session
     * cookie from an earlier login is sent.
     */
    private void cleanupCookies()
    {
        //clean up all cookies
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        OkHttpURLConnectionFactory.clearCookies();
    }
    
    
    /**
     * Profile lookup or connectivity failures skip the server login; the switch then acts on the
     * result, and updateConnection records the last connected time before returning, except when
     * feature detection fails and FAILED is returned early.
     */
    private LoginResult doLogin(TimingLogger timings)
    {
        LoginLoggingUtils.log("LoginTask.doLogin | enter");

        cleanupCookies();
        
        LoginResult result = obtainConnectionProfile(timings);

        //remove revoked account to start clean
        if (result == null && connectionProfile.isAuthTypeSet() && connectionProfile.getDOCSAccountId() != null)
        {
            // Only when a profile was found and already has an authentication type and account id:
            // a different last accessed account that is revoked is deleted synchronously. Example:
            // last account A is revoked and B logs in, so A is removed; if B was itself last
            // accessed, nothing is deleted.
            ConnectionProfile lastProfile = ServerAccountManager.getLastAccessedAccount();
            if (lastProfile != null && ! StringUtils.equals(lastProfile.getDOCSAccountId(), this.connectionProfile.getDOCSAccountId()))
            {
                if (lastProfile.isAuthenticationRevoked())
                {
                    DeleteAccountTask.removeAccountSynchronously(lastProfile.getDOCSAccountId());
                }
            }
        }

        if (result == null)
        {
            // Connectivity is checked before any server call; an offline login reports
            // NETWORK_UNAVAILABLE status and never reaches executeDOCSLogin.
            if (!ConnectivityUtils.isNetworkConnected(context))
            {
                //failed due to no network connectivity
                result = LoginResult.OFFLINE;
                CloudDocumentsApplication.onDOCSConnectionStatusChanged(ConnectionState.NETWORK_UNAVAILABLE);
            }
            else
            {
                result = executeDOCSLogin(timings);
            }
        }

        // result is non-null here, since a null from obtainConnectionProfile is always replaced by
        // OFFLINE or the server login's result.
        switch (result)
        {
            case SUCCESS:
            {
                boolean supportsDAM = false;
                boolean supportsAssetRepository = false;
                boolean supportsDataWorkflow    = false;

                CloudDocumentsApplication.onSuccessfulDocsLoginDOCSConnectionStatus();

                // login succeeded now do checks
                ClientVersion currentServerVersion = syncClient.getServerInfo().getPreferredClientVersion();
                // syncClient is set on every SUCCESS path, because
                // performDOCSLoginAndPostInitialization creates it before post-initialization can
                // return SUCCESS.
                if (MIN_GEMINI_VERSION.isGreaterThan(currentServerVersion))
                {
                    // break skips the feature setup and the welvatec login. The successful DOCS
                    // status was already reported above, and updateConnection records nothing for
                    // INVALID_SERVER.
                    result = LoginResult.INVALID_SERVER;
                    break;
                }

                // Feature availability is recomputed only for user-driven account switches. Any
                // exception here returns FAILED at once, skipping the Welvatec login, the final
                // log line and updateConnection.
                if (switchAccounts)
                {
                    try
                    {
                        // All three features require an enterprise user, so this profile call
                        // comes first.
                        boolean isEnterpriseUser = this.syncClient.getUserService().getCurrentUserProfile().isEnterpriseUser();

                        // DAM and asset repositories exclude each other: DAM needs the server to
                        // lack ASSET_REPOSITORY, so a server supporting both gives DAM false and,
                        // with its flag on, asset repository true. EXTERNAL_COMPUTE accounts never
                        // get DAM.
                        if (FeatureFlag.DIGITAL_ASSETS.Enabled && syncClient.getServerInfo().supports(Feature.DIGITAL_ASSETS)
                                                && isEnterpriseUser

                                                // External account is NOT supported   (prevent the DAM icon showing up for external accts)
                                                && (this.connectionProfile.getServerType() != ConnectionProfile.ServerType.EXTERNAL_COMPUTE)

                                                // Asset Repositories are supported  (prevent the old DAM icon showing up for accts with new asset repositories)
                                                && !syncClient.getServerInfo().supports(Feature.ASSET_REPOSITORY))
                        {
                            supportsDAM = true;
                        }

                        if (FeatureFlag.ASSET_REPOSITORY.Enabled
                                && syncClient.getServerInfo().supports(Feature.ASSET_REPOSITORY)
                                && isEnterpriseUser)
                        {
                            supportsAssetRepository = true;
                        }

                        // Workflow needs the feature switch, server support and an enterprise
                        // user.
                        if(DataWorkflowTasks.showWorkflowTasks() && DataWorkflowTasks.serverSupportWorkflow(syncClient) && isEnterpriseUser)
                        {
                            //task can only be enabled if feature is enable, server support it, and user is enterprise
                            supportsDataWorkflow = true;
                        }
                        
                        VirusScanStatus.enableNewVirusBehavior(syncClient);
                        
                        // Reached only without an exception, so after a failure the previously
                        // stored availability values stay in place.
                        SyncClientManager.setDamAvailable         ( supportsDAM );
                        SyncClientManager.setAssetReposAvailable  ( supportsAssetRepository );
                        SyncClientManager.setWorkflowTasksAvailable ( supportsDataWorkflow );
                    }
                    catch (Exception ex)
                    {
                        s_logger.warning(OauthAuthenticationHandler.LOG_PREFIX + "Exception getting current profile from sync-client.  Login failed.");
                        return LoginResult.FAILED;
                    }
                }

                // The welvatec login is attempted when the flag is on or the DOCS URI starts with
                // "https", in any letter case.
                if (FeatureFlag.OSN_BASICAUTH_LOGIN.Enabled || StringUtils.startsWithIgnoreCase(connectionProfile.getDOCSConnectionUri(), "https"))
                {
                    // if the server connecting to is a Gemini version then we can
                    // login directly to welvatec, using the version of the docs server
                    // try to get the major version number of server to do that
                    LoginLoggingUtils.log("Docs major version=" + currentServerVersion.getMajor());

                    // if docs version >= 137, server is for Gemini, server type should be EXTERNAL_COMPUTE
                    if (currentServerVersion.getMajor() >= 137)
                    {
                        // A major version of 137 or more marks the profile EXTERNAL_COMPUTE before
                        // Welvatec.login receives it; 136 or below leaves the existing type
                        // unchanged rather than resetting it.
                        connectionProfile.setServerType(ConnectionProfile.ServerType.EXTERNAL_COMPUTE);
                    }

                    // A login that carries login.serverUrl runs the welvatec login on this
                    // background thread before returning. Otherwise it runs detached, and its
                    // outcome is reported only through onOSNConnectionStatusChanged, not through
                    // the LoginResult.
                    if(loginExtras != null && loginExtras.getString("login.serverUrl") != null)
                    {
                        // On this branch the task's result is delivered only after the Welvatec
                        // attempt finishes.
                        LoginLoggingUtils.log("LoginTask.doLogin | Logging in to welvatec not in a new thread");
                        doWelvatecLogin();
                    }
                    else
                    {
                        //perform welvatec login
                        LoginLoggingUtils.log("LoginTask.doLogin | Logging into welvatec in a new thread");
                        // The detached thread outlives this method, so updateConnection and
                        // onPostExecute may run before the Welvatec login completes.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                doWelvatecLogin();
                            }
                        }).start();
                    }
                }
                break;
            }
            case OFFLINE:
            case OSN_LOGIN_FAILED:
            case IO_EXCEPTION:
            case FAILED:
            {
                // Failed to connect into Content server or Ics server
                LoginLoggingUtils.logWarning(
                        "Failed OSN connection, status=" + result.name());

                // Suppress the disconnected state only when the account is previously connected
                if (connectionProfile != null && !connectionProfile.isNewAccount()) {
                    // Only logs; the matching last connected time update for existing accounts
                    // happens in updateConnection.
                    LoginLoggingUtils.logWarning(
                            "Suppress disconnected state");
                }
                break;
            }
            // Covers the remaining results, such as INVALID_CREDENTIALS, REVOKED, OAUTH_REQUIRED
            // and INVALID_SERVER, which are only logged here.
            default:
            {
                LoginLoggingUtils.logWarning(
                        "default Failed OSN connection, status=" + result.name());
                break;
            }
        }

        // With the detached Welvatec login, isLoggedIn() can reflect the state before that attempt
        // ends.
        LoginLoggingUtils.log("LoginTask.doLogin | result = " + result.name() + ", " + Welvatec.isLoggedIn());

        // Runs for every result reaching this point, including INVALID_SERVER set by the version
        // check.
        updateConnection(result);

        return result;
    }

    /**
     * Runs on the task's worker thread or on a new thread, depending on login.serverUrl. A thrown
     * exception is logged and reported as DISCONNECTED, then the isLoggedIn() check reports the
     * final CONNECTED or DISCONNECTED status.
     */
    private void doWelvatecLogin()
    {
        try
        {
            // The final status comes from Welvatec.isLoggedIn() after the attempt, not from whether
            // login threw.
            Welvatec.login(connectionProfile);

        } catch (Exception ex)
        {
            LoginLoggingUtils.logException("doWelvatecLogin exception", ex);
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.DISCONNECTED);
        }

        if (!Welvatec.isLoggedIn())
        {
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.DISCONNECTED);
        } else
        {
            CloudDocumentsApplication.onOSNConnectionStatusChanged(ConnectionState.CONNECTED);
        }
    }

    /**
     * SUCCESS always stamps the last connected time; the four connection failure results stamp it
     * only for accounts that are not new; every other result records nothing. Example:
     * IO_EXCEPTION on an existing account is stamped, on a new account it is not.
     */
    private void updateConnection(LoginResult result)
    {
        switch (result)
        {
            case SUCCESS:
            {
                AccountProvider.INSTANCE.updateLastConnectedTime(context.getContentResolver(), this.connectionProfile);
                break;
            }
            case OFFLINE:
            case OSN_LOGIN_FAILED:
            case IO_EXCEPTION:
            case FAILED:
            {
                // Suppress the disconnected state only when the account is previously connected
                if (connectionProfile != null && !connectionProfile.isNewAccount())
                {
                    AccountProvider.INSTANCE.updateLastConnectedTime(context.getContentResolver(), this.connectionProfile);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Static, so the static device helpers share this mapping from an OAuthException reason to a
     * LoginResult; any reason not listed falls to IO_EXCEPTION.
     */
    public static LoginResult handleOAuthException(OAuthException ex)
    {
        // This initial value is overwritten by every branch of the switch, default included.
        LoginResult result = LoginResult.IO_EXCEPTION;
        LoginLoggingUtils.logException("OAuth exception reason:" + ex.getReason(), ex);
        OAuthException.Reason reason = ex.getReason();

        LoginLoggingUtils.log("LoginTask.handleOAuthException:" + ex);
        switch (reason)
        {
            case CANNOT_GET_CLIENTID:
            case CANNOT_FIND_TOKEN_URL:
            case MISSING_AUTHID:
            {
                result = LoginResult.FAILED;
                break;
            }
            case INVALID_TOKEN:
            {
                LoginLoggingUtils.log("LoginTask.handleOAuthException | TOKEN REFRESH FAILED due to invalid token!");
                result = LoginResult.TOKEN_REFRESH_FAILED;
                break;
            }
            case INTERNAL_ERROR:
            {
                result = LoginResult.INVALID_CREDENTIALS;
                break;
            }
            case MISSING_DEVICEID:
            case INVALID_DEVICEID:
            case REVOKED_AUTHID:
            case NOT_DEVICE_OWNER:
            {
                LoginLoggingUtils.log("LoginTask.handleOAuthException | login revoked!");
                result = LoginResult.REVOKED;
                break;
            }
            case INACTIVE_USER:
            case MISSING_USER:
            {
                result = LoginResult.INVALID_USER;
                break;
            }
            default:
            {
                result = LoginResult.IO_EXCEPTION;
                break;
            }
        }

        return result;
    }

    /**
     * The first catch clause whose type matches wins, so the order below decides which result an
     * exception gets. Only exceptions not handled inside performDOCSLoginAndPostInitialization
     * arrive here; results that method returns pass through unchanged.
     */
    private LoginResult executeDOCSLogin(TimingLogger timings)
    {
        LoginLoggingUtils.log("LoginTask.executeDOCSLogin | enter");
        LoginResult result;

        try
        {
            result = performDOCSLoginAndPostInitialization(
                    connectionProfile, timings);

        }
        catch(ServerInvalidConfigurationException ex)
        {
            LoginLoggingUtils.logException("The specified Content Server has invalid configuration.", ex);
            // Each misconfigured feature is logged with its expected level before INVALID_SERVER
            // is returned.
            Map<String, ?> invalidFeatures = ex.getInvalidFeatures();
            for (String feature : invalidFeatures.keySet())
            {
                LoginLoggingUtils.logWarning("Feature: " + feature + ", Expected level: " + invalidFeatures.get(feature));
            }
            result = LoginResult.INVALID_SERVER;
        }
        catch(ServerNotExpectedTypeException ex)
        {
            LoginLoggingUtils.logException("The specified Content Server has invalid configuration.", ex);
            result = LoginResult.INVALID_SERVER;
        }
        catch(UnauthorizedException ex)
        {
            // Covers an UnauthorizedException rethrown from client creation when no ECv2 refresh
            // retry applies.
            LoginLoggingUtils.logException("Can't login: invalid credentials.", ex);
            result = LoginResult.INVALID_CREDENTIALS;
        }
        catch(OAuthException ex)
        {
            result = handleOAuthException(ex);
        }
        catch(MalformedURLException | URISyntaxException ex)
        {
            // MalformedURLException is an IOException, so this clause must precede the IOException
            // one; otherwise a bad URL would be reported as IO_EXCEPTION.
            LoginLoggingUtils.logException("Invalid server URL.", ex);
            result = LoginResult.INVALID_SERVER_URL;
        }
        catch(SyncProtocolException ex)
        {
            LoginLoggingUtils.logException("Unable to successfully login to the Content Server Bad Request.", ex);
            result = LoginResult.INVALID_CREDENTIALS;
        }
        catch(SyncIOException | IOException ex)
        {
            LoginLoggingUtils.logException("Unable to contact Server.", ex);

            // The match is case-sensitive: a message containing "certificate" gives
            // CERT_VALIDATION_FAILED, while one with only "Certificate" does not.
            // SSLPeerUnverifiedException always counts; an SSLHandshakeException escaping the
            // authentication type check counts only through its message.
            if (ex instanceof SSLPeerUnverifiedException || (ex.getMessage() != null && ex.getMessage().contains("cert")))
            {
                LoginLoggingUtils.logException("Certificate Validation:", ex);
                result = LoginResult.CERT_VALIDATION_FAILED;
            }
            else
            {
                result = LoginResult.IO_EXCEPTION;
            }
        }
        catch(DeviceNotFoundException ex)
        {
            // Comes from the steps before post-initialization, since doDOCSPostInitialize catches
            // every exception itself.
            LoginLoggingUtils.logException("Device registration not found in the the Content Server, it could have been revoked.", ex);
            result = LoginResult.DEVICE_REGISTRATION_FAILED;
        }
        catch(SyncException ex)
        {
            LoginLoggingUtils.logException("SyncException login:", ex);
            result = LoginResult.FAILED;
        }
        catch(RuntimeException ex)
        {
            // Any unchecked exception not matched above becomes FAILED instead of ending the task
            // with an uncaught exception.
            LoginLoggingUtils.logException("General problem login:", ex);
            result = LoginResult.FAILED;
        }

        return result;
    }

    /**
     * result starts as SUCCESS and each stage runs only while it still is: authentication type
     * discovery, password check, token refresh, client creation, starter license check, profile
     * update and save, then doDOCSPostInitialize. Some failures return a result at once; others
     * are thrown for executeDOCSLogin to map.
     */
    private LoginResult performDOCSLoginAndPostInitialization(
            ConnectionProfile connectionProfile,
            TimingLogger timings)
            throws IOException, URISyntaxException
    {
        LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | enter");
        
        final AccountProvider accountProvider = AccountProvider.INSTANCE;
        final ContentResolver contentResolver = GlobalContext.getContext().getContentResolver();

        LoginResult result = LoginResult.SUCCESS;

        // Only a profile without an authentication type goes through server discovery; profiles
        // with a type keep it.
        if (!connectionProfile.isAuthTypeSet())
        {
            LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | authentication type is null!");
            try
            {
                // With the flag on, one server-info call yields both the supported authentication
                // and any redirect; with it off, only the type is checked through
                // verifyServerAuthenticationType and no redirect is applied.
                if (FeatureFlag.PRECHECK_FOR_REDIRECT.Enabled)
                {
                    // get the server info to determine the authentication type and a possible redirect
                    GetServerInfoCall.ResultInfo info = SyncClientManager.callGetServerInfo(connectionProfile);

                    // Bearer is chosen here from server support alone, without the OAUTH flag
                    // check that verifyServerAuthenticationType applies.
                    if (info.isBearerSupported())
                    {
                        LoginLoggingUtils.log("auth BEARER");
                        connectionProfile.setOAuthAuthenticationType(OAuthAuthenticationType.Bearer);

                        if (OAuthDevConfig.isBrowserLoginEnabled())
                        {
                            // determine if we need a browser login or ECv2
                            OAuthAppData appData = GetOAuthAppData.getOAuthAppData(connectionProfile);
                            // A null app data leaves the profile without browser login data.
                            if (appData != null)
                            {
                                LoginLoggingUtils.log("oauth BROWSER mode!");
                                connectionProfile.setOAuthAppData(appData);
                            }
                        }
                    }
                    else
                    {
                        LoginLoggingUtils.log("auth BASIC");
                        connectionProfile.setOAuthAuthenticationType(OAuthAuthenticationType.Basic);
                    }

                    // determine if we have a redirect and replace the entered URL on the account with the redirect
                    if (info.hasRedirect())
                    {
                        String redirectURL = info.getRedirectUrl();
                        LoginLoggingUtils.log("*** REDIRECT >>>>>> " + redirectURL);
                        LoginLoggingUtils.log("*** OLD URL:" + connectionProfile.getDOCSConnectionUri());

                        // The redirect replaces the DOCS URI on the in-memory profile, so client
                        // creation and the account save below use the redirected address.
                        connectionProfile.setDOCSServerUri(redirectURL);
                    }
                }
                else
                {
                    verifyServerAuthenticationType(connectionProfile);
                }
            }
            catch(SSLHandshakeException ex)
            {
                // Caught here so a handshake failure gives CERT_VALIDATION_FAILED whatever its
                // message says.
                s_logger.severe("[outh]" + "SSL handshake exception: " + ex.getMessage());
                s_logger.severe("[outh]" + "cause: " + ex.getCause());
                return LoginResult.CERT_VALIDATION_FAILED;
            }
            catch(UnknownHostException ex)
            {
                // UnknownHostException is an IOException; catching it here gives UNKNOWN_HOST
                // instead of the generic IO_EXCEPTION.
                return LoginResult.UNKNOWN_HOST;
            }

            // A profile newly found to be Bearer stops with OAUTH_REQUIRED: no client is created
            // and nothing is saved.
            if (FeatureFlag.OAUTH.Enabled && connectionProfile.isBearer())
            {
                LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization |authentication type is bearer, require OAuth login");
                result = LoginResult.OAUTH_REQUIRED;
            }
        }
            
        // Checked only while result is still SUCCESS, so a profile returning OAUTH_REQUIRED above
        // is not turned into INVALID_CREDENTIALS.
        if (result == LoginResult.SUCCESS && connectionProfile.getEncryptedPassword() == null)
        {
            //this should not happen
            LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | encrypted password is null!!");
            result = LoginResult.INVALID_CREDENTIALS;
        }
        
        if (result == LoginResult.SUCCESS)
        {
            // Existing browser-auth accounts refresh their OAuth2 token before the client is
            // built, passing true for the no-prompt mode described below. New accounts skip this
            // and are handled after the save.
            if (OAuthDevConfig.isBrowserLoginEnabled() && connectionProfile.isBrowserAuth() && !connectionProfile.isNewAccount())
            {
                try
                {
                    // OAuthDevConfig switch that forces the refresh failure path without calling
                    // the server.
                    if (OAuthDevConfig.alwaysFailRefresh())
                    {
                        OAuthLogger.debugAlert(loginActivity, "Oauth2 Failing REFRESH token");
                        result = LoginResult.OAUTH2_TOKEN_REFRESH_FAILED;
                    }
                    else
                    {
                        //Refresh token if needed
                        //  Browser Login (OAuth2)
                        //  but don't prompt user if there is an unexpected response
                        OAuthTokenExpirationUtil.refreshOAuth2Token(connectionProfile, loginActivity, true);
                    }
                }
                catch (OAuth2Exception ex)
                {
                    result = LoginResult.OAUTH2_TOKEN_REFRESH_FAILED;
                }
            }
            else if(connectionProfile.getServerType() == ConnectionProfile.ServerType.EXTERNAL_COMPUTE
                && StringUtils.stripToNull(connectionProfile.getRefreshTokenURL()) != null
                && !connectionProfile.isNewAccount()
                && OauthAuthenticationHandler.isAccessTokenRefreshNeeded(connectionProfile))
            {
                // The early ECv2 refresh needs all four conditions: EXTERNAL_COMPUTE, a non-blank
                // refresh URL, an existing account, and a token the handler says needs refreshing.
                LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | ECv2 : Refreshing AccessToken prior to syncClient creation if need be");
                
                try
                {
                    if (OAuthDevConfig.alwaysFailRefresh())
                    {
                        OAuthLogger.debugAlert(loginActivity, "Failing REFRESH token");
                        result = LoginResult.OAUTH2_TOKEN_REFRESH_FAILED;
                    }
                    else
                    {
                        OauthAuthenticationHandler.refreshECv2AccessToken(loginActivity, connectionProfile);
                    }
                }
                catch(OAuth2Exception ex)
                {
                    result = LoginResult.OAUTH2_TOKEN_REFRESH_FAILED;
                }
            }

            // A failed refresh leaves OAUTH2_TOKEN_REFRESH_FAILED in result, so no client is
            // created.
            if (result == LoginResult.SUCCESS)
            {
                {
                    LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | createClient");
                    try
                    {
                        // The client is kept in the field, which doLogin and onPostExecute read
                        // later.
                        syncClient = SyncClientManager.createClient(connectionProfile);
                    }
                    catch(OAuthException ex)
                    {
                        // An OAuthException from client creation is mapped and returned, not
                        // thrown.
                        return handleOAuthException(ex);
                    }
                    catch(UnauthorizedException ex)
                    {
                        // One retry: for an EXTERNAL_COMPUTE profile with a refresh URL, the ECv2
                        // token is refreshed and creation is tried once more; every other profile
                        // rethrows, and executeDOCSLogin reports INVALID_CREDENTIALS.
                        if (connectionProfile.getServerType() != ConnectionProfile.ServerType.EXTERNAL_COMPUTE
                            || StringUtils.stripToNull(connectionProfile.getRefreshTokenURL()) == null)
                        {
                            LoginLoggingUtils.logException("LoginTask.performDOCSLoginAndPostInitialization", ex);
                            throw ex;
                        }

                        LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | External : Refreshing AccessToken using the Refresh Token as initial login failed with invalid credentials");
                        try
                        {
                            if (OAuthDevConfig.alwaysFailRefresh())
                            {
                                OAuthLogger.debugAlert(loginActivity, "Failing REFRESH from Unauthorized exception");
                                return LoginResult.OAUTH2_TOKEN_REFRESH_FAILED;
                            }
                            else
                            {
                                OauthAuthenticationHandler.refreshECv2AccessToken(loginActivity, connectionProfile);
                            }
                        }
                        catch(OAuth2Exception exception)
                        {
                            return LoginResult.OAUTH2_TOKEN_REFRESH_FAILED;
                        }

                        // Exceptions from this second attempt are not handled by the sibling catch
                        // clauses below and go straight to executeDOCSLogin.
                        syncClient = SyncClientManager.createClient(connectionProfile);
                    }
                    catch (SyncException ex)
                    {
                        // Only a message containing csCloudServiceInsufficientPrivileges becomes
                        // EXTERNAL_USER_BLOCKED; every other SyncException is rethrown for
                        // executeDOCSLogin to classify.
                        String errorMessage = ex.getMessage();
                        LoginLoggingUtils.logException("LoginTask.performDOCSLoginAndPostInitialization.createSyncClient SyncException", ex);
                        //check whether external is blocked
                        if (errorMessage.contains("csCloudServiceInsufficientPrivileges"))
                        {
                            return LoginResult.EXTERNAL_USER_BLOCKED;
                        }
                        else
                        {
                            throw ex;
                        }
                    }
                    catch (Exception ex)
                    {
                        // Logs and rethrows, so executeDOCSLogin still maps the exception by its
                        // type.
                        LoginLoggingUtils.logException("LoginTask.performDOCSLoginAndPostInitialization.createSyncClient Exception", ex);
                        throw ex;
                    }
                }

                // When the starter edition is blocked, the OSN details, profile save and
                // post-initialization are all skipped. Otherwise the OSN client URL for the
                // profile's sync client authentication type and the OSN identity domain are copied
                // from the server info onto the profile.
                boolean isStarterServer = SyncClientManager.isLicenseTypeStarterEdition(syncClient);

                if (FeatureFlag.BLOCK_STARTER_SERVER_LOGIN.Enabled && isStarterServer)
                {
                    LoginLoggingUtils.logWarning("licenseType is starter edition - login blocked!");
                    result = LoginResult.STARTER_SERVER_LOGIN_BLOCKED;
                }
                else
                {
                    // determine the osn client url from sync client (login)
                    connectionProfile.setOsnConnectionUri(syncClient.getServerInfo().getOSNClientURL(connectionProfile.getSyncClientAuthenticationType()));

                    //Set the tenant used for OSN login
                    connectionProfile.setTenantId(syncClient.getServerInfo().getOSNIntegrationIdentityDomain());

                    // If the server type of the accounts are ExternalCompute (Gemini) then fetch the refreshTokenURL from Client URLs and add it to the account.
                    if (connectionProfile.getServerType() == ConnectionProfile.ServerType.EXTERNAL_COMPUTE)
                    {
                        // Only EXTERNAL_COMPUTE profiles take the refresh token URL from the
                        // server; a blank value keeps whatever URL the profile already had.
                        final String refreshTokenURL = syncClient.getServerInfo().getClientURL("RefreshTokenURL");

                        if (StringUtils.stripToNull(refreshTokenURL) != null)
                        {
                            connectionProfile.setRefreshTokenURL(refreshTokenURL);
                        }
                    }

                    // If OAuth is supported, login to OSN using OAuth also
                    if (FeatureFlag.OAUTH.Enabled && connectionProfile.isBearer())
                    {
                        // With OAuth, the OSN token is put on the profile before it becomes the
                        // current account profile below.
                        LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization | OAuth login, so setting OSN Token");
                        setOSNOAuthToken(syncClient, connectionProfile);
                    }

                    timings.addSplit("SyncClientManager initialize");
                
                    // The only cancellation check: once past it, the profile is made current,
                    // saved and post-initialized even if the task is cancelled meanwhile.
                    if (isCancelled())
                    {
                        return LoginResult.CANCELLED;
                    }

                    //Set the current profile before all the subsystems have been initialized,
                    //since the OSN login may run in parallel with the DOCS login and needs the profile
                    CloudDocumentsApplication.setCurrentAccountProfile(connectionProfile);
                
                    //add the account for new connection or update the account for 
                    // authentication renewal in order to save the authentication type
                    try
                    {
                        if (connectionProfile.isNewAccount())
                        {
                            // A new account is inserted, and AccountProvider.updateConnection
                            // receives the provider's result together with the profile.
                            AccountProvider.updateConnection(connectionProfile, accountProvider.insertOrUpdate(contentResolver, connectionProfile));
                            timings.addSplit("add account");
                        
                            if (connectionProfile.isBrowserAuth())
                            {
                                // For a new browser-auth account, a token expiring in under a day
                                // is refreshed right after the save when the OAuthDevConfig switch
                                // allows it; false allows the error dialog described below. A
                                // refresh failure is logged and the login continues.
                                if (OAuthTokenExpirationUtil.expiresInLessThan1Day(connectionProfile.getAccessTokenRefreshTime())
                                    && OAuthDevConfig.refreshShortTokens())
                                {
                                    OAuthLogger.debugAlert(loginActivity, "Refresh short token!");
                                    try
                                    {
                                        //Refresh token if needed
                                        //>>>  NEW browser connection - SHOW dialog on error to allow re-enter credentials
                                        OAuthTokenExpirationUtil.refreshOAuth2Token(connectionProfile, loginActivity, false);
                                    }
                                    catch (OAuth2Exception ex)
                                    {
                                        LoginLoggingUtils.log("LoginTask.performDOCSLoginAndPostInitialization browser token refresh failed");
                                        OAuthLogger.debugAlert(loginActivity, "Refresh short token failed - check log");
                                    }
                                }
                            }
                        }
                        else if (isNewPassword && connectionProfile.isPasswordSaved())
                        {
                            // An existing account is written back only when the caller flagged a
                            // new password and the profile keeps saved passwords.
                            accountProvider.insertOrUpdate(contentResolver, connectionProfile);
                            timings.addSplit("update account");
                        }
                    }
                    catch(RemoteException ex)
                    {
                        // A failed save is logged, and the login continues to post-initialization
                        // with the in-memory profile.
                        LoginLoggingUtils.logException("Account update exception:", ex);
                    }
                
                    // The post-initialization result becomes this method's result.
                    result = doDOCSPostInitialize(timings);
                }
            }
        }
            
        return result;
    }
    
    /**
     * Sets the OSN token
     * 
     * This is done after obtaining an OSN token
     * 
     * @throws OAuthException
     */
    private static void setOSNOAuthToken(
            final SyncClient syncClient,
            final ConnectionProfile connectionProfile) 
    {
        // EXTERNAL_COMPUTE profiles reuse the DOCS token for OSN; other profiles ask the server's
        // OAuth service for a token with the OSN scope. The token is stored on the profile, not
        // returned.
        LoginLoggingUtils.log("LoginTask.setOSNOAuthToken | Get the OAUTH Token from the DOCS server to use in the OSN Login");
        
        String token = null;
        
        // If the server type of the accounts are ExternalCompute, then the osn token is same as docs access token.
        if (connectionProfile.getServerType() == ConnectionProfile.ServerType.EXTERNAL_COMPUTE) {
            token = connectionProfile.getDocsToken();

            OAuthLogger.logTokenInfo("LoginTask.setOSNOAuthToken | Common CEC Token used for DOCS and OSN", token);

        }
        else
        {
            final OAuthTokenInfo tokenInfo = syncClient.getOAuthService().getToken(
                    OauthAuthenticationHandler.OSN_TOKEN_SCOPE);

            token = new String(tokenInfo.getToken());
            OAuthLogger.logTokenInfo("LoginTask.setOSNOAuthToken | Different token for OSN and DOCS; OSN Token", token);
        }
        
        connectionProfile.setOsnToken(token);
        
        LoginLoggingUtils.log("LoginTask.setOSNOAuthToken | exit");
    }
    
    /**
     * Do the post login initialize which can happen in parallel with the OSN post login initialization
     * @return LoginResult.SUCCESS if succeeds otherwise failure reason
     */
    protected LoginResult doDOCSPostInitialize(TimingLogger timings)
    {
        // Runs once the client exists: registers or verifies the device, checks tokens and
        // revocation for devices registered before this login, then checks browser migration, and
        // sets up file sync only on SUCCESS. Exceptions become results here, so nothing is thrown
        // to the caller.
        LoginLoggingUtils.log("LoginTask.doDOCSPostInitialize | Enter");
        
        LoginResult result = LoginResult.SUCCESS;
        // Read before registerDevice, which assigns a device id to new profiles; read afterwards,
        // every login would look already registered.
        boolean wasAlreadyRegistered = connectionProfile.getDeviceId() != null;
        try
        {
            //register the device
            registerDevice(connectionProfile, syncClient, false);
            timings.addSplit("registerDevice");
            
            // A device registered during this login skips the token and revocation check.
            if (wasAlreadyRegistered)
            {
                //For an existing OAuth enabled account, check that the auth token is valid for the existing device id 
                //by making a request and refresh the auth token as necessary.
                //NOTE: a Device Not Found exception here could mean the device has been revoked
                result = checkOAuthTokensAndDeviceRevocation();
                if (result != LoginResult.SUCCESS)
                {
                    return result;
                }
            }
            
            //Perform the account migration if needed and return the appropriate result
            result = migrateAccount();
            // On OAUTH_REQUIRED from migration, file sync is not set up and the browser migration
            // flag set by migrateAccount stays true.
            if (result == LoginResult.SUCCESS)
            {
                FileSyncService.initFileSyncAccount(context, connectionProfile);
                timings.addSplit("initFileSyncAccount");
                connectionProfile.setBrowserAuthMigration(false);
            }
        }
        catch (OAuthException ex)
        {
            result = handleOAuthException(ex);
            return result;
        }
        catch(DeviceNotFoundException ex)
        {
            // The same exception means different things: an existing device id that is gone gives
            // REVOKED, a failed new registration gives DEVICE_REGISTRATION_FAILED.
            LoginLoggingUtils.logException("LoginTask.doDOCSPostInitialize | registerDevice has failed with DeviceNotFoundException", ex);
            if (wasAlreadyRegistered)
            {
                //The device was deleted in the server, so consider the device as have been revoked !
                result = LoginResult.REVOKED;
                return result;
            }
            else
            {
                result = LoginResult.DEVICE_REGISTRATION_FAILED; 
                return result;
            }
        }
        catch (Exception ex) 
        {
            // Any other exception from registration, the checks or file sync setup gives FAILED.
            LoginLoggingUtils.logException("Error registering device.", ex);
            result = LoginResult.FAILED;
            return result;
        }

        LoginLoggingUtils.log("LoginTask.doDOCSPostInitialize | Exit, result = " + result);
        return result;
    }

    /**
     * Check whether the account has to be migrated to browser login
     * @return LoginResult.OAUTH_REQUIRED if migration is needed, otherwise LoginResult.SUCCESS
     */
    private LoginResult migrateAccount()
    {
        LoginResult result = LoginResult.SUCCESS;
        
        // OAuthDevConfig setting; when off, this always returns SUCCESS.
        if (OAuthDevConfig.MIGRATE_OAUTH_TO_BROWSER) 
        {
            try
            {
                // Both the stored type and a live server query must say Bearer. Example: a Bearer
                // profile on a server that still supports bearer gets the migration flag and
                // OAUTH_REQUIRED, and its cached client is removed so the next login builds a
                // fresh one.
                if (connectionProfile.getOAuthAuthenticationType() == OAuthAuthenticationType.Bearer
                    && SyncClientManager.isBearerAuthenticationSupported(connectionProfile))
                {
                    LoginLoggingUtils.log("LoginTask.migrateAccount | migration is required!!");
                    connectionProfile.setBrowserAuthMigration(true);

                    //profile is migrated
                    result = LoginResult.OAUTH_REQUIRED;
                    
                    // Remove client so we can build a new one!
                    SyncClientManager.removeClient(connectionProfile.getDOCSAccountId());
                }
            }
            catch (Exception ex)
            {
                // A failure in the check, such as the server query throwing, is logged and leaves
                // SUCCESS.
                LoginLoggingUtils.log("LoginTask.migrateAccount | Unexpected exception in migrate account: " + ex.getMessage());
            }
        }

        return result;
    }

    @Override
    protected void onCancelled(LoginResult success)
    {
        // Runs on the main thread instead of onPostExecute once the task is cancelled; it reports
        // CANCELLED whatever value it receives, publishes no client and does not register the
        // connectivity receiver.
        context.getTaskManager().onLoginTaskCompleted(this);
        LoginEvent loginEvent = new LoginEvent(this, LoginResult.CANCELLED);
        BusProvider.eventBus().post(loginEvent);
    }

    @Override
    protected final void onPostExecute(final LoginResult result)
    {
        // Runs on the main thread with doLogin's result; the task manager is told first, whatever
        // the result.
        context.getTaskManager().onLoginTaskCompleted(this);

        // Background logins, with switchAccounts false, never replace the published client or last
        // accessed account.
        if (switchAccounts)
        {
            // only set the sync client in GlobalContext if this has been called from the user, not in the background
            // since token refresh will call this
            if (result == LoginResult.SUCCESS)
            {
                // Order: client, last accessed account, then a change notice for the files
                // provider.
                SyncClientManager.setClient(syncClient);
                // always update the currentAccountProfile with view from LoginActivity
                ServerAccountManager.setLastAccessedAccount(connectionProfile); 
                FilesProvider.notifyChange(GlobalContext.getContext());
            }
            else if (connectionProfile != null && !connectionProfile.isNewAccount())
            {
                // An existing account is still published after failures such as OFFLINE,
                // IO_EXCEPTION or REVOKED; only CANCELLED and INVALID_CREDENTIALS leave the
                // previous client and account in place. A new account is published only on
                // SUCCESS.
                if (result != LoginResult.CANCELLED && result != LoginResult.INVALID_CREDENTIALS)
                {
                    SyncClientManager.setClient(syncClient);
                    // always update the currentAccountProfile with view from LoginActivity
                    ServerAccountManager.setLastAccessedAccount(connectionProfile); 
                    FilesProvider.notifyChange(GlobalContext.getContext());
                }
            }
        }

        // Registered after every completed login, whatever the result.
        ConnectivityReceiver.register();
        LoginEvent loginEvent = new LoginEvent(this, result);
        BusProvider.eventBus().post(loginEvent);
        // The logged time is measured from the application's m_startTime, not from the start of
        // this task.
        LogUtil.PERF_LOGGER.log(Level.INFO,
                "Documents login completed in {0} ms",
                System.currentTimeMillis() - ((BaseApplication) GlobalContext.getContext()).m_startTime);
    }

    /**
     * Check if current token is valid, if not refresh it and finally check if device has been revoked
     * @return LoginResult.SUCCESS if valid  otherwise 
     *                            the failure reason  
     */
    private LoginResult checkOAuthTokensAndDeviceRevocation() 
    {
        LoginResult result = LoginResult.SUCCESS;
        
        //Check the connection info to see if server says the refresh token is enabled
        boolean isTokenAbleToBeRefreshed = connectionProfile.isBearer() && (connectionProfile.getServerType() == ConnectionProfile.ServerType.INTERNAL_COMPUTE
          || StringUtils.stripToNull(connectionProfile.getRefreshTokenURL()) != null);

        // Refreshable means Bearer and either INTERNAL_COMPUTE or a non-blank refresh URL.
        // Example: a Bearer EXTERNAL_COMPUTE profile without a refresh URL skips the refresh but
        // still gets the revocation check below.
        if (isTokenAbleToBeRefreshed)
        {
            LoginLoggingUtils.log("LoginTask.checkOAuthTokensAndDeviceRevocation | Server supports Token Refresh");
            // The credentials object is used as an OauthAuthenticationHandler; this branch runs
            // only for Bearer profiles.
            OauthAuthenticationHandler header = (OauthAuthenticationHandler)syncClient.getConfig().getAuthorizationCredentials();
            
            try
            {
                // A valid token gets a non-forced refresh whose OAuthException the inner catch
                // maps; an invalid token gets a forced refresh whose OAuthException reaches the
                // outer catch with the same mapping.
                if (header.isValidToken())
                {
                    LoginLoggingUtils.log("LoginTask.refreshAuthTokenOrGetDeviceInfo | header.refreshToken(false)");
                    
                    try
                    {
                        // Try a token refresh without forcing it
                        header.refreshToken(false);
                    }
                    catch (OAuthException oae)
                    {
                        result = handleOAuthException(oae);
                    }
                }
                else
                {
                    LoginLoggingUtils.log("LoginTask.refreshAuthTokenOrGetDeviceInfo | not valid token");
                    header.refreshToken(true);
                }
            }
            catch (UnauthorizedException e)
            {
                LoginLoggingUtils.logException("LoginTask.refreshAuthTokenOrGetDeviceInfo | Failed to refresh token: ", e);
                result = LoginResult.INVALID_CREDENTIALS;
            }
            catch (OAuthException e)
            {
                result = handleOAuthException(e);
            }
            catch (DeviceNotFoundException e)
            {
                LoginLoggingUtils.logInfo("LoginTask.refreshAuthTokenOrGetDeviceInfo | DeviceNotFoundException when getting device info (as token didn't need refreshing)");
                result = LoginResult.REVOKED;
            }
            catch (SyncException e)
            {
                LoginLoggingUtils.logException("LoginTask.refreshAuthTokenOrGetDeviceInfo | Unexpected failure to refresh token: ", e);
                result = LoginResult.FAILED;
            }
        }
        else
        {
            LoginLoggingUtils.logInfo("LoginTask.checkOAuthTokensAndDeviceRevocation | Server does NOT support Token Refresh");
        }

        // Non-Bearer profiles and any failed refresh skip the revocation check.
        if (result == LoginResult.SUCCESS && connectionProfile.isBearer())
        {
             //Either the token was valid or it was refreshed, but now we need to verify that it auth has not 
             //been revoked for offline access
             result = checkIfDeviceHasBeenRevoked(syncClient, connectionProfile, TAG);
        }
        
        return result;
    }

    /**
     * Get the device info, any failure reason returned here could be revoked device
     * @param syncClient Service client 
     * @return LoginResult.SUCCESS if the device is not revoked  otherwise 
     *                            the failure reason
     */
    static LoginResult checkIfDeviceHasBeenRevoked(SyncClient syncClient, ConnectionProfile connectionProfile, String logTag)
    {
        // Uses only its arguments, with logTag prefixing the first log line. OAuth,
        // device-not-found and other SyncException failures are mapped; anything else propagates
        // to the caller.
        LoginResult loginResult = LoginResult.SUCCESS;
        try
        {
            //Check if the device is revoked or not
            LoginLoggingUtils.log(logTag + ".checkIfDeviceHasBeenRevoked | Making call to server to get the device info");
            getDeviceInfo(syncClient, connectionProfile);
        }
        catch (OAuthException e)
        {
            LoginLoggingUtils.logException(".checkIfDeviceHasBeenRevoked | OAuthException when getting device information", e);
            loginResult = handleOAuthException(e);
        }
        catch (DeviceNotFoundException e)
        {
            LoginLoggingUtils.logException("checkIfDeviceHasBeenRevoked | DeviceNotFoundException when getting device information", e);
            loginResult = LoginResult.REVOKED;
        }
        catch (SyncException e)
        {
            LoginLoggingUtils.logException("logTag.checkIfDeviceHasBeenRevoked | Unexpected failure when getting device information", e);
            loginResult = LoginResult.FAILED;
        }
        
        return loginResult;
    }

    /**
     * Registers or verifies the device, fetches the device name if missing and fetches the AuthId
     * if needed, then saves the profile once if any step changed it. forceRegister true registers
     * a new device even when the profile already has an id. Exceptions from the steps propagate,
     * except a failed name lookup.
     */
    public static void registerDevice(ConnectionProfile connectionProfile, SyncClient syncClient, boolean forceRegister)
            throws SyncException
    {
        LoginLoggingUtils.log("LoginTask.registerDevice | Enter");
        final boolean created = registerDeviceIfNeeded(connectionProfile, syncClient, forceRegister);
        boolean updated = retrieveDeviceName(connectionProfile, syncClient);

        // obtainAuthId is called before the ||, so it runs even when updated is already true;
        // written the other way round, short-circuiting would skip it.
        updated = obtainAuthId(connectionProfile, syncClient) || updated;

        // if a new device is created or name/AuthId retrieved, connectionProfile has changed, and we need to save it to database
        if (created || updated)
        {
            try
            {
                AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), connectionProfile);
            }
            catch (RemoteException e)
            {
                // A failed save is only printed; the in-memory profile keeps its new values.
                e.printStackTrace();
            }
        }
        LoginLoggingUtils.log("LoginTask.registerDevice | Exit");
    }

    /**
     * Register device id to server if the connectionProfile does not contain device id
     * 
     * @param connectionProfile
     * @param syncClient
     * @return if a new device id is assigned to profile
     */
    public static boolean registerDeviceIfNeeded(ConnectionProfile connectionProfile, SyncClient syncClient,
            boolean forceRegister)
    {

        boolean deviceCreated;

        // With an id present and no force, nothing is registered, but getDeviceInfo still runs,
        // and an error such as DeviceNotFoundException propagates to the caller.
        if (!forceRegister && connectionProfile.getDeviceId() != null)
        {
            LoginLoggingUtils.log("LoginTask.registerDeviceIfNeeded | No need to call the server to register the device, but get the device info to ensure device is not revoked");
            //The device is already registered so check if it has been revoked or not
            getDeviceInfo(syncClient, connectionProfile);

            deviceCreated = false;
        }
        else
        {

            Device device = new Device();
            device.setDeviceType("mobile.android"); // String has to match type on server
            device.setName(Build.MODEL);
            // The id is derived, so the same package, Android id and username always give the same
            // device id.
            final String generatedDeviceId = generateDeviceId(connectionProfile);
            device.setId(generatedDeviceId);
            // The refresh token sent with the device is the profile's access token refresh id,
            // attached only when a refresh URL is set.
            if (StringUtils.stripToNull(connectionProfile.getRefreshTokenURL()) != null)
            {
                char[] refreshToken = connectionProfile.getAccessTokenRefreshId().toCharArray();
                device.setRefreshToken(refreshToken);
            }

            try
            {
                LoginLoggingUtils.log("LoginTask.registerDeviceIfNeeded | making call to server to register the device");
                // The device returned by the server replaces the local one, so its id and name are
                // what the profile stores.
                device = syncClient.getDeviceService().registerDevice(device);
            }
            catch (DeviceIdAlreadyExistsException e)
            {
                // the default name exists, set the name to null to ask the server make a random device name
                s_logger.log(Level.SEVERE, "[login]" + "Device already exists, setting device name to null", e);
                // After this catch the locally built device is kept with its generated id and a
                // null name; retrieveDeviceName then sees the null name on the profile and asks
                // the server for the device's name.
                device.setName(null);
            }
            catch (ResourceAlreadyExistsException e)
            {
                s_logger.log(Level.SEVERE, "[login]" + "Failed to generate a unique name for device", e);
                throw e;
            }

            // The id goes to the profile, the client and DeviceFactory; deviceCreated is true on
            // this path even after the already-exists case, so registerDevice saves the profile.
            connectionProfile.setDeviceId(device.getId());
            connectionProfile.setDeviceName(device.getName());
            syncClient.setDeviceId(device.getId());
            DeviceFactory.setDOCSDeviceId(device.getId());
            deviceCreated = true;
        }

        return deviceCreated;
    }

    private static boolean retrieveDeviceName(ConnectionProfile connectionProfile, SyncClient syncClient)
    {
        boolean updated;
        // Runs only while the profile has no name. If the lookup fails, the name becomes the
        // error_failed_to_get_device string and updated is still true, so that placeholder is
        // saved and later logins, seeing a non-null name, do not look it up again.
        if (connectionProfile.getDeviceName() == null)
        {
            try
            {
                LoginLoggingUtils.log("LoginTask.retrieveDeviceName | Making call to server to get the device ID");
                Device device = getDeviceInfo(syncClient, connectionProfile);
                connectionProfile.setDeviceName(device.getName());
            }
            catch (Exception ex)
            {
                connectionProfile.setDeviceName(GlobalContext.getContext().getString(
                        R.string.error_failed_to_get_device));
            }
            updated = true;
        }
        else
        {
            updated = false;
        }

        return updated;
    }

    private static Device getDeviceInfo(SyncClient syncClient, ConnectionProfile connectionProfile)
    {
        // Errors from the device service propagate: registerDeviceIfNeeded passes them on,
        // checkIfDeviceHasBeenRevoked maps DeviceNotFoundException to REVOKED, and
        // retrieveDeviceName replaces any failure with a placeholder name.
        return syncClient.getDeviceService().getDeviceInfo(connectionProfile.getDeviceId());
    }

    private static String generateDeviceId(ConnectionProfile connectionProfile)
    {
        final Context context = GlobalContext.getContext();
        final ContentResolver contentResolver = context.getContentResolver();
        final String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        // Shaped as package|android id|username and hashed by nameUUIDFromBytes into a type 3
        // UUID, so two users on the same device get different ids.
        final String deviceId = context.getPackageName() + "|" + androidId + "|" + connectionProfile.getUsername();
        return UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
    }
    
    private static boolean obtainAuthId(ConnectionProfile connectionProfile, SyncClient syncClient)
    {
        boolean updated = false;
        // Only INTERNAL_COMPUTE Bearer profiles lacking an AuthId query the server, using the
        // device id set by registration just before. A failure is logged and rethrown; in this
        // task, doDOCSPostInitialize turns it into a result.
        if (connectionProfile.getServerType() == ConnectionProfile.ServerType.INTERNAL_COMPUTE
            && connectionProfile.isBearer() && connectionProfile.getAccessTokenRefreshId() == null)
        {
            LoginLoggingUtils.log("LoginTask.obtainAuthId | Calling server to get the AuthId for the profile:" 
                                  + "\nName       = " + connectionProfile.getName()
                                  + "\nServerType = " + connectionProfile.getServerType()
                                  + "\nDeviceId   = " + connectionProfile.getDeviceId());
            try
            {
                String authId = syncClient.getOAuthService().getAuthId(connectionProfile.getDeviceId());
                connectionProfile.setAccessTokenRefreshId(authId);
                updated = true;
            }
            catch (SyncException e)
            {
                LoginLoggingUtils.log("LoginTask.obtainAuthId | Calling server to get the AuthId exceptioned :" + e.getMessage());
                throw e;
            }
        }
        
        return updated;
    }

}

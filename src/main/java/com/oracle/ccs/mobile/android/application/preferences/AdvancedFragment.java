/*
 * Builds the advanced settings screen from an XML preference resource and attaches one shared
 * change listener to nearly every entry it looks up. It also provides static helpers that other
 * code uses to apply or read these settings. onCreate loads the resource first, then runs two
 * setup passes. The second pass does four things: it shows the WebView user-agent string, keeps
 * three PDF viewer checkboxes mutually exclusive, greys those three out when the server lacks a
 * feature, and enables the token-expiry simulation entries only for a bearer-authenticated current
 * account. The static s_webviewVersion string is shared between the screen and
 * advancedWebViewSettings, which overwrites it each time a WebView is configured.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.Html;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.Feature;

import org.apache.commons.lang3.StringUtils;

/**
 * Every findPreference lookup here depends on onCreate having loaded R.xml.advanced_preferences.
 * The setup methods cast and dereference the results without null checks, so each key they ask for
 * must exist in that resource.
 */
public class AdvancedFragment extends BasePreferenceFragment {

    //---------------------------------------------------------------------------------
    // STATIC DATA
    //---------------------------------------------------------------------------------

    static final Logger s_logger                                        = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * This is a static singleton cache rather than per-fragment state, so the static helpers below
     * can read saved settings without a fragment instance.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache         = ApplicationPreferencesCache.instanceOf();

    //---------------------------------------------------------------------------------
    // DATA
    //---------------------------------------------------------------------------------

    private static String s_webviewVersion                              = "";
    /**
     * The three PDF checkboxes stay null until debugOrInfoSettings assigns them.
     * pdfPrefsOnClickListener reads all three, so it can only work once that setup has run.
     */
    private CheckBoxPreference m_pdfAlwaysUseBITMAPViewer;
    private CheckBoxPreference m_pdfAlwaysUseHTML5Viewer;
    private CheckBoxPreference m_pdfAskServer;
    /**
     * One instance serves every wired preference. pdfPrefsOnClickListener also calls it directly
     * to report values it changes in code.
     */
    private final ApplicationPreferenceChangeListener m_defaultListener = new ApplicationPreferenceChangeListener();

    /**
     * The fields below are also assigned in debugOrInfoSettings. They are kept as fields only so
     * later code can reach them; most other preferences there are held in locals.
     */
    private Preference        m_webviewVersion                          = null;
    private CheckBoxPreference m_webviewDebugPreference                 = null;
    private CheckBoxPreference m_webviewCacheEnabled                    = null;
    private CheckBoxPreference m_securityDisableCertValidation          = null;
    private CheckBoxPreference m_debugExternalServers                   = null;
    private CheckBoxPreference m_videoControls                          = null;

    /**
     * Returns true, marking the click as handled, for any preference that has a key. Beyond that
     * it does nothing.
     */
    private Preference.OnPreferenceClickListener passCaasIdToPreviewOnClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // For a preference without a key, returning false lets the platform's default click
            // handling go ahead.
            if (!preference.hasKey()) {
                return false;
            }
            return true;
        }
    };

    // Keeps the three PDF viewer choices mutually exclusive
    private Preference.OnPreferenceClickListener pdfPrefsOnClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Preferences without a key are not one of the three PDF choices, so the click is left
            // unhandled.
            if (!preference.hasKey()) {
                return false;
            }

            // By the time a click listener runs, the checkbox has already toggled, so isChecked
            // gives the new state. Only a box that has just become checked clears the other two.
            // Unchecking a box matches no branch, so all three may end up unchecked. Example:
            // HTML5 is checked and the user ticks Ask server; the first branch unchecks HTML5 and
            // BITMAP.
            if ( StringUtils.equals( preference.getKey(), ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ASK_SERVER.getId()) &&
                  m_pdfAskServer.isChecked() )
            {
                m_pdfAlwaysUseHTML5Viewer.setChecked( false );
                m_pdfAlwaysUseBITMAPViewer.setChecked( false );
                // setChecked stores the value without calling the change listener, so the listener
                // is called by hand with false. This relies on each box already holding a change
                // listener, which debugOrInfoSettings sets.
                m_pdfAlwaysUseHTML5Viewer.getOnPreferenceChangeListener().onPreferenceChange(m_pdfAlwaysUseHTML5Viewer, false);
                m_pdfAlwaysUseBITMAPViewer.getOnPreferenceChangeListener().onPreferenceChange(m_pdfAlwaysUseBITMAPViewer, false);
            } else if ( StringUtils.equals( preference.getKey(), ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_BITMAP.getId()) &&
                    m_pdfAlwaysUseBITMAPViewer.isChecked() )
            {
                m_pdfAskServer.setChecked( false );
                m_pdfAlwaysUseHTML5Viewer.setChecked( false );
                m_pdfAskServer.getOnPreferenceChangeListener().onPreferenceChange(m_pdfAskServer, false);
                m_pdfAlwaysUseHTML5Viewer.getOnPreferenceChangeListener().onPreferenceChange(m_pdfAlwaysUseHTML5Viewer, false);
            } else if ( StringUtils.equals( preference.getKey(), ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_HTML5.getId()) &&
                    m_pdfAlwaysUseHTML5Viewer.isChecked() )
            {
                m_pdfAskServer.setChecked( false );
                m_pdfAlwaysUseBITMAPViewer.setChecked( false );
                m_pdfAskServer.getOnPreferenceChangeListener().onPreferenceChange(m_pdfAskServer, false);
                m_pdfAlwaysUseBITMAPViewer.getOnPreferenceChangeListener().onPreferenceChange(m_pdfAlwaysUseBITMAPViewer, false);
            }
            // Any keyed preference reports the click as handled, whether or not a branch ran.
            return true;
        }
    };

    //---------------------------------------------------------------------------------
    // METHODS
    //---------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The resource must be added before the two setup calls, because they look preferences up
        // by key in the hierarchy it creates.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced_preferences);

        // Runs in this order; debugOrInfoSettings ends by setting up the OAuth simulation section.
        newOrDevFeaturesSettings();
        debugOrInfoSettings();
    }

    //---------------------------------------------------------------------------------

    private void newOrDevFeaturesSettings(){

        //--------------------------------
        // In-Preview properties display:
        //--------------------------------

        CheckBoxPreference displayPropertiesInPreviewForDocsPref =
                (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DISPLAY_PROPERTIES_IN_PREVIEW_FOR_DOCS.getId());

        // Each entry in this method only gets the shared change listener; nothing else is
        // customised.
        displayPropertiesInPreviewForDocsPref.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // Toolbar at placement:
        //--------------------------------

        CheckBoxPreference toolbarAtBottomOfPreviewForDocsPref =
                (CheckBoxPreference)
                findPreference(ApplicationPreference.ADVANCED_PREFERENCE_TOOLBAR_AT_BOTTOM_OF_PREVIEW_FOR_DOCS.getId());

        toolbarAtBottomOfPreviewForDocsPref.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // Enable Mentions feature in Convos UI
        //--------------------------------

        CheckBoxPreference convMentionsEnablePref =
            (CheckBoxPreference)
            findPreference(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_MENTIONS.getId());
        convMentionsEnablePref.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // Set max size for Convo mentions suggestion list for mentions feature
        //--------------------------------

        EditTextPreference convMentionsMaxSizeSuggestionPreference =
            (EditTextPreference)
            findPreference(ApplicationPreference.ADVANCED_PREFERENCE_MENTIONS_MAX_ITEMS_IN_SUGGESTIONS_LIST.getId());
        // The two numeric limits are EditTextPreference values, so they arrive as text. No parsing
        // or range check happens here.
        convMentionsMaxSizeSuggestionPreference.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // Set max size for Convo members for mention option threshold
        //--------------------------------

        EditTextPreference convMentionsMaxConvMembersForMentionOptionThreshholdPreference =
            (EditTextPreference)
            findPreference(ApplicationPreference.ADVANCED_PREFERENCE_MENTIONS_MAX_CONV_MEMBERS_FOR_MEMBERS_OPTION.getId());
        convMentionsMaxConvMembersForMentionOptionThreshholdPreference.setOnPreferenceChangeListener(m_defaultListener);
    }

    //---------------------------------------------------------------------------------

    private void debugOrInfoSettings(){

        // The user-agent string is computed once per process by building a throwaway WebView from
        // the activity. Later openings reuse the cached value unless advancedWebViewSettings has
        // already stored one.
        m_webviewVersion = findPreference(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_VERSION.getId());
        if ( StringUtil.isBlank( s_webviewVersion ) )
        {
            // Building a WebView needs a live Context; getActivity is available because this runs
            // from onCreate.
            s_webviewVersion = new WebView(getActivity()).getSettings().getUserAgentString();
        }
        // The user-agent string appears only as the summary; this preference gets no listener.
        m_webviewVersion.setSummary( s_webviewVersion );

        m_webviewCacheEnabled = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_CACHE.getId());
        m_webviewCacheEnabled.setOnPreferenceChangeListener(m_defaultListener);

        m_webviewDebugPreference = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG.getId());
        m_webviewDebugPreference.setOnPreferenceChangeListener(m_defaultListener);

        // Read once at setup; if server support changes, the enabled state below is only updated
        // when the screen is rebuilt.
        final boolean html5Enabled       = SyncClientManager.supportsFeature(Feature.NON_BIDI_PDF_HTML5_PREVIEWS);

        m_pdfAskServer = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ASK_SERVER.getId());
        m_pdfAskServer.setOnPreferenceChangeListener(m_defaultListener);
        // Each PDF box gets both listeners: the change listener handles the new value, and the
        // click listener enforces exclusivity.
        m_pdfAskServer.setOnPreferenceClickListener( pdfPrefsOnClickListener );

        m_pdfAlwaysUseBITMAPViewer = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_BITMAP.getId());
        m_pdfAlwaysUseBITMAPViewer.setOnPreferenceChangeListener(m_defaultListener);
        m_pdfAlwaysUseBITMAPViewer.setOnPreferenceClickListener( pdfPrefsOnClickListener );

        m_pdfAlwaysUseHTML5Viewer = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_PDF_VIEWER_ALWAYS_USE_HTML5.getId());
        m_pdfAlwaysUseHTML5Viewer.setOnPreferenceChangeListener(m_defaultListener);
        m_pdfAlwaysUseHTML5Viewer.setOnPreferenceClickListener( pdfPrefsOnClickListener );

        // Disabling only greys the boxes out. Their stored values and listeners stay as they were.
        if ( !html5Enabled )
        {
            m_pdfAskServer.setEnabled( false );
            m_pdfAlwaysUseBITMAPViewer.setEnabled( false );
            m_pdfAlwaysUseHTML5Viewer.setEnabled( false );
        }

        // Like the debug switches that follow, this entry only receives the shared change listener
        // here.
        m_securityDisableCertValidation = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_SECURITY_DISABLE_CERT_VALIDATION.getId());
        m_securityDisableCertValidation.setOnPreferenceChangeListener(m_defaultListener);

        // From here through the workflow section, each verbose-debug checkbox is looked up and
        // given the shared listener, with no other handling.
        CheckBoxPreference debugUIPref = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_NO_LOCAL_RESOURCES.getId());
        debugUIPref.setOnPreferenceChangeListener(m_defaultListener);

        m_debugExternalServers = (CheckBoxPreference) findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DISPLAY_SERVER_TYPE_AND_AUTH_TYPE.getId() );
        m_debugExternalServers.setOnPreferenceChangeListener( m_defaultListener );

        final CheckBoxPreference debugHtml5Preview =
                (CheckBoxPreference)
                    findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_HTML5_PREVIEW.getId());
        debugHtml5Preview.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugBmpPreview =
                (CheckBoxPreference)
                    findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_BITMAP_PREVIEW.getId());
        debugBmpPreview.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugWebpPreview =
                (CheckBoxPreference)
                    findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_WEBP_PREVIEW.getId());
        debugWebpPreview.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugSvgPreview =
                (CheckBoxPreference)
                    findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_SVG_PREVIEW.getId());
        debugSvgPreview.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugAnnotations =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_ANNOTATIONS.getId());
        debugAnnotations.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugLogin =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_LOGIN.getId());
        debugLogin.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugHttp =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_HTTP.getId());
        debugHttp.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugMembers =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_MEMBERS.getId());
        debugMembers.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugBackChannel =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_BACKCHANEL.getId());
        debugBackChannel.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugFcm =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_FCM.getId());
        debugFcm.setOnPreferenceChangeListener(m_defaultListener);

        final CheckBoxPreference debugExoPlayer =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_EXOPLAYER.getId());
        debugExoPlayer.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // Workflow
        //--------------------------------

        CheckBoxPreference pref =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_WORKFLOW.getId());
        // The workflow switch and the approvals logging switch are wired the same way as the debug
        // entries above.
        pref.setOnPreferenceChangeListener(m_defaultListener);

        CheckBoxPreference debugApprovals =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_APPROVALS.getId());
        debugApprovals.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // Enable/Disable user video controls.
        //--------------------------------
        m_videoControls = (CheckBoxPreference)
                findPreference(ApplicationPreference.ADVANCED_PREFERENCE_ENABLE_VIDEO_TRACKS.getId());

        // Stored in a field like the other WebView and security switches, but otherwise wired the
        // same way.
        m_videoControls.setOnPreferenceChangeListener(m_defaultListener);

        //--------------------------------
        // setupOAuth Token expiration simulation section
        //--------------------------------
        setUpOAuthSection();

    }

    /**
     * Runs last in debugOrInfoSettings. It works on the account profile that is current when the
     * screen is built.
     */
    private void setUpOAuthSection() {

        final ConnectionProfile account = CloudDocumentsApplication.getCurrentAccountProfile();
        // True only when an account exists, its auth type is set and it is bearer. For example, a
        // null account gives false, so every entry below is disabled.
        boolean configureSimulateSection = (account != null && account.isAuthTypeSet() && account.isBearer());

        // Preference to show token expiry in the Account Details
        final CheckBoxPreference displayAccountDetails =
                (CheckBoxPreference)
                        findPreference(ApplicationPreference.ADVANCED_PREFERENCE_SHOW_TOKEN_EXPIRY_IN_ACCOUNT_DETAILS.getId());
        displayAccountDetails.setOnPreferenceChangeListener(m_defaultListener);
        // The checkbox still gets its listener when disabled, so it keeps handling changes if it
        // is enabled later in the same screen.
        displayAccountDetails.setEnabled(configureSimulateSection);

        // Preference to simulate 7 days expiration - invalidates the AT only
        final Preference simulate_7_days_expirationPreference =
                        findPreference("advanced_preference_key_simulate_7_days_elapsed");
        // Html.fromHtml turns markup in the string resource into styled summary text.
        simulate_7_days_expirationPreference
                .setSummary(Html.fromHtml(
                        getString(R.string.advanced_preference_simulate_7_days_elapsed_summary)));

        simulate_7_days_expirationPreference.setEnabled(configureSimulateSection);

        // Click handlers are attached only when the entry is enabled. The anonymous classes
        // capture this account object, so switching accounts has no effect until the fragment is
        // recreated.
        if (configureSimulateSection) {
            simulate_7_days_expirationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Overwrites both stored access tokens with the invalid marker and persists
                    // the profile. The refresh-token id is left intact, so a refresh can still
                    // succeed.
                    account.setPassword(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    account.setOsnToken(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    AdvancedAccountUtil.updateProfileInDatabase(account);
                    Toast.makeText(GlobalContext.getContext(), "AT expired by invalidating the token", Toast.LENGTH_LONG).show();
                    LoginLoggingUtils.log("AdvancedFragment: AT (DOCS and OSN tokens) Invalidated by setting it to : " + OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    return true;
                }
            });
        }

        // Preference for 14 days expiration - invalidates both AT and RT
        final Preference simulate_14_days_expirationPreference =
                        findPreference("advanced_preference_key_simulate_14_days_elapsed");
        simulate_14_days_expirationPreference
                .setSummary(Html.fromHtml(
                        getString(R.string.advanced_preference_simulate_14_days_elapsed_summary)));
        // The && short-circuits, so a null account never reaches getRefreshTokenURL. stripToNull
        // treats a null, empty or whitespace-only URL as absent; for example, "  " becomes null
        // and the entry is disabled.
        simulate_14_days_expirationPreference.setEnabled(configureSimulateSection && (StringUtils.stripToNull(account.getRefreshTokenURL()) != null));
        // Simulate AT and RT both expired only if its a bearer account and RT is present
        if (configureSimulateSection && (StringUtils.stripToNull(account.getRefreshTokenURL()) != null)) {
            simulate_14_days_expirationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    account.setPassword(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    account.setOsnToken(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    // Unlike the 7-day case, this also invalidates the refresh-token id, so both
                    // the access and refresh paths are broken.
                    account.setAccessTokenRefreshId(OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    AdvancedAccountUtil.updateProfileInDatabase(account);
                    Toast.makeText(GlobalContext.getContext(), "AT and RT expired by invalidating the token", Toast.LENGTH_LONG).show();
                    LoginLoggingUtils.log("AdvancedFragment: AT (DOCS and OSN tokens) and RT Invalidated by setting it to : " + OauthAuthenticationHandler.INVALID_TOKEN_VALUE);
                    return true;
                }
            });
        }

        // Preference to expire the ECv2 AT
        final Preference atExpiryPointPreference =
                        findPreference("advanced_preference_key_expire_ecv2_at");
        atExpiryPointPreference
                .setSummary(Html.fromHtml(
                        getString(R.string.advanced_preference_ecv2_expire_at_client_side_summary)));

        // Uses the same condition as the 14-day entry: a bearer account with a non-blank
        // refresh-token URL.
        atExpiryPointPreference.setEnabled(configureSimulateSection && (StringUtils.stripToNull(account.getRefreshTokenURL()) != null));

        // Set the expiry point only if its a bearer account and a RT is found
        if (configureSimulateSection && (StringUtils.stripToNull(account.getRefreshTokenURL()) != null)) {
            // Expiry is delegated to AdvancedAccountUtil.expireAT. Unlike the two entries above,
            // no toast or login log is produced here.
            atExpiryPointPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Expire the AT on client side
                    AdvancedAccountUtil.expireAT(account);
                    return true;
                }
            });
        }
    }

    //---------------------------------------------------------------------------------

    public static boolean isGroupsEnabled() {
        // Both the feature flag and the user preference must be true. If the flag is false,
        // short-circuiting means the cache is never read and the result is false.
        boolean allowed = FeatureFlag.GROUPS.Enabled;
        return allowed && s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_GROUPS_ENABLE);
    }

    /**
     * Depends only on the feature flag; no stored preference is consulted.
     */
    public static boolean isGroupsSearchEnabled() {
        return FeatureFlag.GROUPS_SEARCH.Enabled;
    }

    //---------------------------------------------------------------------------------

    public static void advancedWebViewSettings( Activity activity, WebView webview )
    {
        // Both values come from the shared cache, so this can be called from any screen that
        // builds a WebView, without this fragment.
        final boolean debug = s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_DEBUG);
        final boolean cache = s_applicationPreferencesCache.getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_WEBVIEW_CACHE);
        final WebSettings webSettings = webview.getSettings();

        // This is a static WebView call, so debugging is switched on or off for every WebView in
        // the process, not only the one passed in.
        WebView.setWebContentsDebuggingEnabled( debug );
        // Overwrites the shared string so that the settings screen shows the user agent of the
        // last WebView configured.
        s_webviewVersion = webSettings.getUserAgentString();

        // When the cache switch is on, cached resources are used even if expired and the network
        // is used otherwise. When it is off, the cache is bypassed and every load goes to the
        // network.
        if ( cache ) {
            PreviewFragmentHTML5.log("*** webview CACHE ENBALED ***");
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            PreviewFragmentHTML5.log("*** webview CACHE DISABLED ***");
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Logs the applied debug and cache values and the user agent under the OSN category each
        // time a WebView is configured.
        s_logger.info("[webview]debug="+debug);
        s_logger.info("[webview]cache="+cache);
        s_logger.info("[webview]version="+s_webviewVersion);
    }

    //---------------------------------------------------------------------------------
}

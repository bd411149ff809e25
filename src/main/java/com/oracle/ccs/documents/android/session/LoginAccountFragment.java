package com.oracle.ccs.documents.android.session;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.AboutActivity;
import com.oracle.ccs.documents.android.session.oauth2.OAuth2Exception;
import com.oracle.ccs.documents.android.session.oauth2.OAuthAuthenticationType;
import com.oracle.ccs.documents.android.session.oauth2.OAuthDevConfig;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLogger;
import com.oracle.ccs.documents.android.session.oauth2.OAuthLoginManager;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.authentication.Encryption;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that presents a set of app-specific credentials required for
 * logging in to an Oracle Content and Experience Cloud Service server.
 * <p> The user can enter his/her username and password, The user can also enter
 * the URL connection information of the server.</p>
 * <p> This fragment is launched to collect app-specific credentials,
 * or it can be launched if the app-specific credentials are missing or invalid.</p>
 */
public final class LoginAccountFragment extends BaseProfileEditFragment {

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String ARG_FROM_LOGIN_ACTIVITY = "ARG_FROM_LOGIN_ACTIVITY";

    private Button m_changeAccountButton = null;
    private boolean fromLoginActivity = true;
    private AccountSettingsCallback callback = null;

    public static final String TAG = "create-account-fragment";
    private String accountName;
	private EditText accountNameEditText;
	private boolean insecureConnectionReported;
	private View containerView;

    /**
     * Creates a new instance of a {@code LoginAccountFragment}
     * using the specified connection profile {@code profile} and
     * login result {@code result}.
     *
     * @param profile The connection profile to edit
     * @param result  the result handled by this fragment, null if none
     * @param fromLoginActivity creating from Login Activity, if false then creating from Add Account Activity
     * @return a new instance of {@code LoginAccountFragment}
     */
    public static LoginAccountFragment newInstance(ConnectionProfile profile, LoginTask.LoginResult result, boolean fromLoginActivity) {
        LoginAccountFragment fragment = new LoginAccountFragment();
        Bundle bundle = createArgs(profile, result);
        bundle.putBoolean(ARG_FROM_LOGIN_ACTIVITY, fromLoginActivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // newInstance always stores this argument. The field default of true applies only until
        // onCreate runs.
        fromLoginActivity = getArguments().getBoolean(ARG_FROM_LOGIN_ACTIVITY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the splash background that onCreateView clears in the login-activity layout.
        // This runs in both flows.
        getActivity().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.oracle_splash_background));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        if (fromLoginActivity) {
            // The login layout supplies its own background, so the window background is cleared
            // while it is shown.
            getActivity().getWindow().setBackgroundDrawable(null);
            rootView = inflater.inflate(R.layout.signin_initial_login_layout, container, false);
            // Privacy Policy and About Button listeners
            rootView.findViewById(R.id.privacy_policy_button).setOnClickListener(this);
            rootView.findViewById(R.id.about_button).setOnClickListener(this);
            // Account switcher button: On clicking this button UI will be changed to AccountSelectorActivity.
            m_changeAccountButton = (Button) rootView.findViewById(R.id.athena_id_account_switcher);
            if (m_changeAccountButton != null) {
                m_changeAccountButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onClick(View v) {
                        Intent intent = AccountSelectorActivity.generateIntent(LoginAccountFragment.this.getActivity(),
                                connectionProfile.getId());
                        LoginAccountFragment.this
                                .getActivity().startActivity(intent);
                    }
                });
                // The account provider decides whether the account switcher button is shown.
                if (AccountProvider.INSTANCE.showChangeAccountButton(GlobalContext.getContext().getContentResolver(), connectionProfile)) {
                    m_changeAccountButton.setVisibility(View.VISIBLE);
                } else {
                    m_changeAccountButton.setVisibility(View.GONE);
                }
            }
        } else {
            rootView = inflater.inflate(R.layout.add_account_layout, container, false);
            accountNameEditText = (EditText)rootView.findViewById(R.id.account_settings_account_name_edittext);
			LabelFocusListener.install(accountNameEditText);
            // The add-account layout opens with the soft keyboard showing.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is set before setSubmitButtonEnabledState runs below, so the activity's
        // Done button gets the initial state.
        if (getActivity() instanceof AccountSettingsCallback) {
            callback = (AccountSettingsCallback) getActivity();
        }
        setAccountName(connectionProfile);
        passwordEditText.setOnEditorActionListener(m_imeDoneListener);
        usernameTextView.addTextChangedListener(textWatcher);
        connectionUriTextView.addTextChangedListener(textWatcher);
        // Any edit to the server URL resets the auth type, so isAuthTypeSet is false until the new
        // server's type is determined.
        connectionUriTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                connectionProfile.setOAuthAuthenticationType(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        connectionUriTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // pressing the IME_ACTION_NEXT button on the keyboard should fire the 'onClick' action on the connect button
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (connectButton != null) {
                        connectButton.callOnClick();
                    }
                    return true;
                }
                return false;
            }
        });
        // This must run before updateUserNamePasswordVisibility. INVALID_CREDENTIALS can set the
        // auth type to Basic, and that is what makes the credential fields visible.
        checkAndHandleLoginResultForErrors(savedInstanceState);
        updateUserNamePasswordVisibility();
        setSubmitButtonEnabledState();

        // Hide the progress spinner
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.login_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        containerView = view.findViewById(R.id.signin_layout);
        if (containerView != null) {
            animateView(containerView);
        }

        adjustUIForKeyboardNavigation();
    }
    
    public static void animateView(final View containerView) {
        // wait for the view tree to be established, so we can measure it
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the animation runs once per
                // view even though layout passes repeat.
                containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // get the right pane
                final View rightPane = containerView.findViewById(R.id.signin_right_pane);

                // initially hide the content
                final int paneWidth = rightPane.getMeasuredWidth();
                rightPane.setTranslationX(paneWidth);
                rightPane.setAlpha(0f);
                rightPane.setVisibility(View.VISIBLE);

                // The container starts fully transparent and fades in over the same long animation
                // time as the pane slides in.
                containerView.setAlpha(0f);

                // slide in the right pane and fade in the container view
                rightPane.animate().translationXBy(-paneWidth).alpha(1f)
                    .setDuration(containerView.getContext().getResources().getInteger(
                        android.R.integer.config_longAnimTime))
                    .setInterpolator(new AccelerateDecelerateInterpolator());
                containerView.animate().alpha(1f)
                    .setDuration(containerView.getContext().getResources().getInteger(
                        android.R.integer.config_longAnimTime))
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            }
        });
    }

    private void setAccountName(ConnectionProfile connectionProfile) {
        accountName = connectionProfile.getName();
        // set default name
        if (StringUtils.isBlank(accountName)) {
            accountName = AccountProvider.generateNewAccountName(getActivity());
        }

        if (null != accountNameEditText) {
            accountNameEditText.setText(accountName);
        }
    }

    private void updateUserNamePasswordVisibility() {
        boolean hideCredentialViews = false;
        // if connection URI is not set do not show username/password views
        if (connectionProfile.getDOCSConnectionUri() == null || !connectionProfile.isAuthTypeSet() || connectionProfile.isBearer()) {
            hideCredentialViews = true;
        }
        // if basic authentication is set show username/password views
        else if (connectionProfile.isBasic()) {
            hideCredentialViews = false;
            usernameTextView.setVisibility(View.VISIBLE);
            passwordEditText.setVisibility(View.VISIBLE);
            if (connectButton != null) {
                connectButton.setText(R.string.button_sign_in);
            }
            // In Basic mode the server is already known, so only the credential fields are shown.
            connectionUriTextView.setVisibility(View.GONE);
            // if no error is being displayed, set focus to the username field
            if (errorTextView.getVisibility() != View.VISIBLE) {
                usernameTextView.requestFocus();
            }
        }
        if (hideCredentialViews) {
            usernameTextView.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
        }
    }

    private boolean checkAndHandleLoginResultForErrors(Bundle savedInstanceState) {
        boolean cleanConnectionProfile = false;
        int error = 0;
        String extra = "";
        final LoginTask.LoginResult loginResult = getLoginResult();
        if (loginResult != null) {
            ConnectionProfile currentAccount = null;
            int errorToShowInDialog = 0;	// error shown as a warning, not in the regular label
            switch (loginResult) {
                case INVALID_USER:
                    error = R.string.login_error_invalid_user;
                    break;
                case INVALID_CREDENTIALS:
                    // set authentication type to basic only if not set,
                    // i.e. in case of falling back to basic authentication, and avoid setting basic authentication for OAuth types
                    if (!connectionProfile.isAuthTypeSet()) {
                        connectionProfile.setOAuthAuthenticationType(OAuthAuthenticationType.Basic);
                    }
                    if (connectionProfile.isBasic()) {
                        // Basic
                        if (connectionProfile.getEncryptedPassword() != null) {
                            // if invalid authentication failed due to password, show invalid credentials message
                            // otherwise, show no error
                            error = R.string.login_failed_invalid_credentials;
                        }
                    } else {
                        error = invokeOauthLogin(connectionProfile);
                    }
                    break;
                case INVALID_SERVER_URL:
                    error = R.string.login_failed_invalid_server_url;
                    break;
                case INVALID_SERVER:
                case OSN_LOGIN_FAILED:
                    error = R.string.login_failed_invalid_server;
                    break;
                case OFFLINE:
                case IO_EXCEPTION:
                    error = R.string.login_failed;
                    extra = "offline";
                    break;
                case CERT_VALIDATION_FAILED:
                    error = R.string.login_cert_validation;
                    break;
                case UNKNOWN_HOST:
                    error = R.string.login_failed;
                    extra = "Unknown service URL";
                    break;
                case REVOKED:
                case DEVICE_REGISTRATION_FAILED:
                    currentAccount = connectionProfile;
                    error = R.string.authorization_revoked;
                    break;
                case FAILED:
                    error = R.string.login_failed;
                    break;
                case CANCELLED:
                    error = R.string.login_cancelled;
                    break;
                case OAUTH_REQUIRED:
                    error = invokeOauthLogin(connectionProfile);
                    break;
                case TOKEN_REFRESH_FAILED: {
                    OAuthLogger.debugAlert(getActivity(), "Token refresh failed!");
                    if (OAuthDevConfig.isBrowserLoginEnabled()) {
                        error = R.string.login_ext_browser_auth_error;
                        errorToShowInDialog = error;
                        cleanConnectionProfile = true;
                    } else {
                        error = R.string.authorization_refresh_failed;
                    }
                    break;
                }
                case OAUTH2_TOKEN_REFRESH_FAILED: {
                    OAuthLogger.debugAlert(getActivity(), "OAuth2 Token refresh failed!");
                    error = R.string.login_ext_browser_auth_error;
                    errorToShowInDialog = error;
                    cleanConnectionProfile = true;
                    break;
                }
                case STARTER_SERVER_LOGIN_BLOCKED:
                    // Show user friendly message instead of error code
                    error = R.string.login_starter_edition_blocked;
                    break;
                case EXTERNAL_USER_BLOCKED:
                    error = R.string.login_external_users_blocked;
                    break;
            }

            if (error != 0) {
                String errorMessage = getString(error);
                // The extra detail is appended in parentheses after the localized message.
                if (StringUtils.isNotEmpty(extra)) {
                    errorMessage += " (" + extra + ")";
                }
                // Token refresh failures go to a warning instead of the error label.
                // errorToShowInDialog is used here only as a flag.
                if (errorToShowInDialog != 0) {
                    showWarning(errorMessage);
                } else {
                    // show the error, and log it if the error was generated by a new intent and not a configuration change
                    showError(errorMessage, savedInstanceState == null);
                }
                // The stored profile is deleted and the fragment carries on with a cleared copy.
                // The early return skips the revoke and add-account reset steps below.
                if (cleanConnectionProfile) {
                    LoginLoggingUtils.log("failed refresh flow");
                    final ConnectionProfile cleanedProfile = new ConnectionProfile(connectionProfile);
                    connectionProfile.delete();
                    cleanedProfile.clear();
                    connectionProfile = cleanedProfile;
                    return true;
                }
                if (currentAccount != null) {
                    // revoke this account and do not delete it
                    LoginLoggingUtils.log("revoke current account");
                    revokeCurrentAccount();
                }
                // From the add-account flow every error drops the profile reference, so the next
                // attempt starts from an empty profile.
                if (!fromLoginActivity) {
                    // if error happens during sign in then clear our connection profile reference
                    // this will be only case for login from Add Account Activity
                    LoginLoggingUtils.log("CLEAR connection profile on error");
                    connectionProfile = new ConnectionProfile();
                }

                // currentAccount is non-null only for REVOKED and DEVICE_REGISTRATION_FAILED. This
                // step can only make the button visible and never hides it.
                if (m_changeAccountButton != null && AccountProvider.INSTANCE.showChangeAccountButton(GlobalContext.getContext().getContentResolver(), currentAccount)) {
                    m_changeAccountButton.setVisibility(View.VISIBLE);
                }
            }
        }
        return false;
    }

    /**
     * The connect button becomes a sign-out button that deletes the account on the serial
     * executor. The URI field is hidden so the server cannot be changed. The returned id is reused
     * by invokeOauthLogin as its error.
     */
    private int revokeCurrentAccount() {
        if (connectButton != null) {
            if (null != connectionUriTextView) {
                connectionUriTextView.setVisibility(View.GONE);
            }
            connectButton.setText(R.string.action_sign_out);
            connectButton.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    ContentApplication.appCtx().getTaskManager().createDeleteAccountTask(connectionProfile.getDOCSAccountId()).
                        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            });
        }
        return R.string.authorization_revoked;
    }

    /**
     * Returns 0 when a login flow was started, so no error is shown. It returns a string resource
     * id when the account is revoked or the browser login could not start.
     */
    private int invokeOauthLogin(ConnectionProfile connectionProfile) {
        if (connectionProfile.isAuthenticationRevoked()) {
            return revokeCurrentAccount();
        } else if (connectionProfile.isBrowserAuth()) {
            try {
                OAuthLoginManager.getInstance().startOAuthLogin(connectionProfile, getActivity());
            } catch (OAuth2Exception e) {
                OAuthLogger.logError("OAuth login exception:", e);
                return R.string.login_failed;
            }
        } else {
            OAuthLoginDialogFragment.showDialog(getActivity(), connectionProfile);
        }
        return 0;
    }

    @Override
    protected void setSubmitButtonEnabledState() {
        // enabled only when every visible field (server, username, password) is filled in
        boolean signInEnabled = !isFieldEmpty(usernameTextView) &&
                !isFieldEmpty(passwordEditText) &&
                !isFieldEmpty(connectionUriTextView);
        if (connectButton != null) {
            connectButton.setEnabled(signInEnabled);
        }
		if (callback != null) {
			callback.setDoneButtonEnabled(signInEnabled);
		}
	}
	
	/**
	 * A field that is not visible is never empty, so hidden credential fields do not block
	 * submission.
	 */
	private boolean isFieldEmpty(TextView textView) {
        return (textView.getVisibility() == View.VISIBLE) && (StringUtils.isEmpty(textView.getText().toString()));
	}

	@Override
	public void verifyDataAndStartLogin() {
		try {
			ConnectionProfile profile = extractConnectionFromFields();
            // The error is cleared and the keyboard hidden only after the fields pass validation.
            clearError();
            hideSoftKeyboard();
			if (callback != null) {
				callback.onEditDone(profile);
			}
		} catch (IllegalArgumentException e) {
            // Validation failures surface through IllegalArgumentException, and the message is the
            // localized text built by extractConnectionFromFields or verifyConnectionUri.
            showError(e.getMessage(), true);
			if (callback != null) {
				callback.onConnectionDetailsValidationFailed();
			}
		}
    }

    /**
     * Extract the connection data from the input fields and
     * throw {@link IllegalArgumentException} in case there is an invalid data
     * @return The connection profile
     */
    private ConnectionProfile extractConnectionFromFields() throws IllegalArgumentException {
        // Hidden fields leave username and password null. The stored password is then left as it
        // is and only the username is overwritten.
        String username = null;
        if (usernameTextView.getVisibility() == View.VISIBLE) {
            username = usernameTextView.getText().toString().trim();
        }
        CharSequence password = null;
        if (passwordEditText.getVisibility() == View.VISIBLE) {
            password = passwordEditText.getText();
        }
		if (accountNameEditText != null) {
			accountName = accountNameEditText.getText().toString().trim();
		}
        // Hidden fields are never reported here as empty, because isFieldEmpty only counts visible
        // fields.
        int invalidParameterResId = 0;
        if (isFieldEmpty(usernameTextView)) {
            invalidParameterResId = R.string.login_error_input_invalid_username;
        } else if (isFieldEmpty(passwordEditText)) {
            invalidParameterResId = R.string.login_error_input_invalid_password;
        }

        if (invalidParameterResId != 0) {
            throw new IllegalArgumentException(getText(invalidParameterResId).toString());
        }
        String serverUrl = connectionUriTextView.getText().toString().trim();
        String verifiedUrl = verifyConnectionUri(serverUrl);
        ConnectionProfile connProfile = new ConnectionProfile(connectionProfile);
        // Save password only if the password field is shown
        if (password != null) {
            try {
                connProfile.setPassword(Encryption.encrypt(password.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        connProfile.setUsername(username);
        connProfile.setDOCSServerUri(verifiedUrl);
        connProfile.setName(accountName);

        // setText fires both watchers added in onViewCreated. One of them resets the auth type on
        // connectionProfile, the field and not connProfile, and the enabled state of the submit
        // button is recalculated.
        connectionUriTextView.setText(connProfile.getPrettyConnectionUri());

        // check for duplicates and throw an exception
        AccountProvider accountProvider = AccountProvider.INSTANCE;
        ContentResolver contentResolver = GlobalContext.getContext().getContentResolver();
        // For a new account, a profile with the same username and connection URI as any stored
        // account is rejected. A blank username skips this check.
        if (connProfile.isNewAccount() && StringUtil.isNotBlank(connProfile.getUsername())) {
            List<ConnectionProfile> profiles = accountProvider.getAccounts(contentResolver);
            // check for duplicates with new account
            if (profiles != null && profiles.size() > 0) {
                // check for duplicates
                for (ConnectionProfile existingProfile : profiles) {
                    if (existingProfile.getUsername().equals(connProfile.getUsername())
                            && existingProfile.getDOCSConnectionUri().equals(connProfile.getDOCSConnectionUri())) {
                        throw new IllegalArgumentException(getText(R.string.login_error_input_duplicate_account).toString());
                    }
                }
            }
        } else {
            // check for existing entry
            ConnectionProfile currentProfile = accountProvider.getConnectionProfile(contentResolver, connProfile.getDOCSAccountId());
            if (currentProfile != null) {
                // check if it is the same also raise error
                if (connProfile.getUsername() != null && connProfile.getUsername().equals(connectionProfile.getUsername())
                        && Objects.equals(connProfile.getEncryptedPassword(), connectionProfile.getEncryptedPassword())) {
                    throw new IllegalArgumentException(getText(R.string.login_error_input_duplicate_account).toString());
                }
                if (!Objects.equals(connProfile.getEncryptedPassword(), connectionProfile.getEncryptedPassword())) {
                    connProfile.setPasswordSaved(true);
                }
            }
        }
        return connProfile;
    }

    /**
     * Verify if connectionUri is a valid, and fix it into an acceptable format
     *
     * @param connectionUri
     * @return the fixed/normalized connection url
     * @throws IllegalArgumentException in case if the uri is empty / invalid / unsupported scheme
     */
    private String verifyConnectionUri(String connectionUri) throws IllegalArgumentException {
        if (StringUtils.isBlank(connectionUri)) {
            throw new IllegalArgumentException(getText(R.string.login_error_input_invalid_server).toString());
        }
        // The whole string is lowercased, so the scheme and host compare without regard to case.
        // Locale.US keeps the result the same on every device locale.
        String fixedConnectionUriString = connectionUri.toLowerCase(Locale.US);

        // An index below 1 covers both a missing "://" and a string that starts with "://". Both
        // are handled as having no scheme, so HTTPS is added further down.
        int schemeEndPosition = fixedConnectionUriString.indexOf("://");
        String scheme = null;

        // if there is no scheme component strip leading slashes
        if (schemeEndPosition < 1) {
            fixedConnectionUriString = StringUtils.stripStart(fixedConnectionUriString, "/");
        } else {
            scheme = fixedConnectionUriString.substring(0, schemeEndPosition);
        }

        // if there is a scheme, make sure it is either http or https
        if (scheme != null) {
            if (!scheme.equals(SCHEME_HTTP) && !scheme.equals(SCHEME_HTTPS)) {
                throw new IllegalArgumentException(getText(R.string.login_error_input_invalid_server).toString());
            }

            // if we are release mode then use only HTTPS
			//noinspection ConstantConditions
			boolean shouldUseHttps = !((ContentApplication) getActivity().getApplication()).isDebugBuild();
            if (scheme.equals(SCHEME_HTTP)) {
                if (shouldUseHttps) {
                    throw new IllegalArgumentException(getText(R.string.login_error_server_https_required).toString());
                } else {
                    // output one warning regardless how many times user changed server URL
                    if (!insecureConnectionReported) {
                        insecureConnectionReported = true;

                        // report the warning only if the username field is not shown
                        int insecureHttpWarning = -1;
                        // While the username field is visible, no warning is raised and HTTP is
                        // accepted silently, even though the flag is still consumed.
                        if (usernameTextView.getVisibility() != View.VISIBLE) {
                            insecureHttpWarning = fromLoginActivity ? R.string.login_warning_server_http_not_secure : R.string.add_account_http_not_secure;
                        }

                        if (insecureHttpWarning > 0) {
                            // insert the error
                            throw new IllegalArgumentException(getText(insecureHttpWarning).toString());
                        }
                    }
                }
            }
        } else {
            // no scheme, use HTTPS
            fixedConnectionUriString = SCHEME_HTTPS + "://" + fixedConnectionUriString;
        }

        //
        // at this point we have a connection URI in the form of <scheme>://<server>
        //
        try {
            URI fixedConnectionUri = new URI(fixedConnectionUriString);
            String fixedScheme = fixedConnectionUri.getScheme();
            String fixedHost = fixedConnectionUri.getHost();
            int fixedPort = fixedConnectionUri.getPort();
            fixedConnectionUri.getPath();

            if ((fixedPort == 80 && SCHEME_HTTP.equalsIgnoreCase(fixedScheme)) ||
                (fixedPort == 443 && SCHEME_HTTPS.equalsIgnoreCase(fixedScheme))) {
                // remove unnecessary ports
                fixedPort = -1;
            }
            URI finalUri = new URI(fixedScheme, null, fixedHost, fixedPort, null, null, null);
            return finalUri.toString();
        } catch (URISyntaxException e) {
            // Any syntax error in the rebuilt string is reported with the same invalid-server
            // message as an empty URL.
            throw new IllegalArgumentException(getText(R.string.login_error_input_invalid_server).toString(), e);
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.privacy_policy_button) {
            openPrivacyPolicy();
        } else if (i == R.id.about_button) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }
    }

    private void openPrivacyPolicy() {
        FragmentActivity activity = getActivity();
        ContentApplication contentApplication = ContentApplication.from(activity);
        contentApplication.openPrivacyPolicy(activity);
    }

    /**
     * AccountSettingsCallback
     * A callback method to allow the embedding activity to implement
     * own specific functionality when the user has finished editing
     * the account settings.
     */
    public interface AccountSettingsCallback {

        /**
         * Callback method invoked by {@link LoginAccountFragment} when
         * the user has finished editing and has entered a valid connection.
         *
         * @param profile the edited profile
         */
        void onEditDone(ConnectionProfile profile);

		/**
		 * Callback method invoked by {@link LoginAccountFragment} when
		 * the user has attempted to finish editing, but the edited
		 * connection information is invalid, therefore the callback
		 * allows keeping the dialog active.
		 */
		void onConnectionDetailsValidationFailed();
		
		/**
		 * Set the state of the 'Done' button
		 * @param enable enable / disable the 'Done' button
		 */
		void setDoneButtonEnabled(boolean enable);
	}

}

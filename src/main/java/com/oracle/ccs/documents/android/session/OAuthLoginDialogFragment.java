package com.oracle.ccs.documents.android.session;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.oracle.ccs.documents.android.api.OauthAuthenticationHandler;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.ConsoleCrashLog;
import com.oracle.ccs.documents.android.session.oauth2.OAuthTokenHandler;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

/**
 * Dialog which hosts the (web based) user authentication via OAuth.
 */
public class OAuthLoginDialogFragment extends DialogFragment implements WebAuthenticatorListener {

    /**
     * Used both as the log tag and as the fragment tag for finding an earlier dialog.
     */
    private static final String TAG = "OAuthLog";

    private WebView m_webView;

    private ProgressBar m_bar;

    private ConnectionProfile m_profile;

    /**
     * Handle to the transaction used to show the dialog fragment.
     */
    private FragmentTransaction m_manager;

    /**
     * Argument key for the serialized connection profile, despite its value.
     */
    public static final String LOGIN_PROFILE = "LOGIN_URL";


    /**
     * Shows this dialog fragment defining the authentication UI.
     *
     * @param activity the hosting activity
     * @param profile  the connection profile associated with the authentication attempt
     */
    public static void showDialog(final Activity activity, final ConnectionProfile profile) {

        Log.i(TAG, "Creating dialog fragment");
        try {

            OAuthLoginDialogFragment dialogFragment = createDialogInstance(profile);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            // Any dialog already shown under this tag is removed, so only one authentication
            // dialog is visible.
            Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
            if (prev != null) {
                transaction.remove(prev);
            }
            // Back pops this transaction and closes the dialog.
            transaction.addToBackStack(null);
            dialogFragment.m_manager = transaction;
            Log.i(TAG, "Calling show(...) for dialog " + dialogFragment + "; transaction " + transaction);
            // show() commits the transaction built above.
            dialogFragment.show(transaction, TAG);

        } catch (Exception ex) {
            // The login is told it failed, as onError does, so it does not wait for a dialog that
            // never showed.
            LoginLoggingUtils.logInfo("Exception trying to show auth dialog: " + ex);
            BusProvider.eventBus().post(new LoginEvent(new LoginTask(profile), LoginTask.LoginResult.FAILED));
        }
    }



    /**
     * Return an instance of this dialog fragment.
     *
     * @param profile the connection profile associated with the authentication attempt
     * @return a new instance of this dialog fragment
     */
    private static OAuthLoginDialogFragment createDialogInstance(ConnectionProfile profile) {

        OAuthLoginDialogFragment dialog = new OAuthLoginDialogFragment();
        // Need to pass the profile to the dialog, so that when the device is rotated
        // we have it when the dialog gets re-created.
        Bundle bundle = new Bundle();
        // The profile is serialized into the arguments. onCreate reads it back after the dialog is
        // recreated.
        bundle.putSerializable(LOGIN_PROFILE, profile);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All WebView cookies are cleared each time the dialog is created, so sign-in does not
        // reuse an earlier web session. This also happens on rotation.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Needs the arguments set by createDialogInstance. A dialog built any other way has none.
        m_profile = (ConnectionProfile) getArguments().getSerializable(LOGIN_PROFILE);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    /**
     * Creates the view that displays the progress and the authentication provider's page.
     *
     * @return an instance of the created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        // Touching outside does not cancel, so the dialog closes only via token, error or back.
        dialog.setCanceledOnTouchOutside(false);

        // Transparent background - round corners visible
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Shift dialog up a bit when the keyboard is displayed
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        FrameLayout layout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same bottom-aligned parameters are shared by the layout, the progress bar and the
        // web view.
        params.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(params);


        // First, put the progress bar in the place of the web view, for immediate feedback
        m_bar = new ProgressBar(getActivity());
        m_bar.setIndeterminate(true);
        m_bar.setLayoutParams(params);
        m_bar.setVisibility(View.VISIBLE);
        layout.addView(m_bar);

        // Add the web view, but set it as hidden because the page is not yet loaded
        m_webView = new WebView(getActivity());
        m_webView.setLayoutParams(params);
        // Hidden until onPageLoaded swaps it with the progress bar.
        m_webView.setVisibility(View.GONE);
        
        layout.addView(m_webView);

        // A dialog normally receives no container. The layout is still returned as the view.
        if (container != null) {
            container.addView(layout);
        }

        // Authentication starts every time the view is created, e.g. again after a rotation.
        new OAuthLoginWebAuthenticator(m_webView, getActivity())
                .getAuthenticationToken(m_profile.getDOCSConnectionUri(), this);

        return layout;
    }



    @Override
    public void onPageLoaded() {
        m_bar.setVisibility(View.GONE);
        m_webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTokenReceived(String accessToken, String expires, String refreshToken, String scope, String idToken, boolean refreshTokenStored) {

        OauthAuthenticationHandler.log("ACCESS TOKEN obtained from server on initial login");

        OAuthTokenHandler handler = new OAuthTokenHandler(m_profile);
        // The expiry string is parsed before it reaches the token handler.
        handler.onTokenReceived(getActivity(), accessToken, OAuthLoginWebAuthenticator.parserExpiredValue(expires),  refreshToken,
                scope, idToken, refreshTokenStored);

        dismiss();
    }

    @Override
    public void onError(LoginTask.LoginResult result) {
        try {
            // The error goes to LoginActivity over the bus, wrapped in a new task that carries
            // only the profile.
            BusProvider.eventBus().post(new LoginEvent(new LoginTask(m_profile), result));
            dismiss();
        } catch (IllegalStateException ise) {
            ConsoleCrashLog.log("IllegalStateException in OAuthLoginDialogFragment.onError dismiss");
        } catch (Throwable t) {
            ConsoleCrashLog.log("AuthLoginDialogFragment onError exception:" + t);
        }
    }
}

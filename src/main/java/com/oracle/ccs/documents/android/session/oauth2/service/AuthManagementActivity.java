/*
 * Sits between the caller and the browser during an OAuth sign-in or logout. createStartIntent
 * puts the browser intent, the serialized request and whether the request is an authorization into
 * extras. The first onResume launches the browser; a later onResume reads the redirect from the
 * current intent, sets the result and finishes. createResponseHandlingIntent brings the redirect
 * back into the same instance through onNewIntent. onSaveInstanceState keeps all four values, so a
 * recreated activity does not open the browser a second time.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;

/**
 * Opens a sign-in or logout page in the browser and gives its outcome to the activity that started
 * it for a result. The browser comes back through {@link RedirectUriReceiverActivity}, which hands
 * over the redirect URI; coming back any other way cancels.
 */
public final class AuthManagementActivity extends Activity {

    private static final String KEY_BROWSER_INTENT = "authBrowserIntent";
    private static final String KEY_REQUEST = "authRequest";
    private static final String KEY_IS_AUTHORIZATION = "authIsAuthorization";
    private static final String KEY_BROWSER_STARTED = "authBrowserStarted";

    private Intent browserIntent;
    private String request;
    private boolean isAuthorization;
    private boolean browserStarted;

    static Intent createStartIntent(Context context, AuthManagementRequest request, Intent browserIntent) {
        return new Intent(context, AuthManagementActivity.class)
            .putExtra(KEY_BROWSER_INTENT, new Intent(browserIntent).setData(request.toUri()))
            .putExtra(KEY_REQUEST, request.jsonSerializeString())
            .putExtra(KEY_IS_AUTHORIZATION, request instanceof AuthRequest);
    }

    /** The intent that brings the redirect back to the waiting activity. */
    static Intent createResponseHandlingIntent(Context context, Uri redirect) {
        // CLEAR_TOP with SINGLE_TOP reuses the waiting instance, so the redirect arrives in
        // onNewIntent and not in a fresh activity without the request extras.
        return new Intent(context, AuthManagementActivity.class).setData(redirect)
                                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                          | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state is used instead of the extras, because only it holds
        // the current browserStarted flag.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (state == null || !state.containsKey(KEY_REQUEST)) {
            // Started only with the redirect: nobody waits for it.
            finish();
            return;
        }
        browserIntent = state.getParcelable(KEY_BROWSER_INTENT);
        request = state.getString(KEY_REQUEST);
        isAuthorization = state.getBoolean(KEY_IS_AUTHORIZATION);
        browserStarted = state.getBoolean(KEY_BROWSER_STARTED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the start intent, so onResume reads the redirect from this intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // The first resume only launches the browser. Any later resume means the user has come
        // back, with or without a redirect.
        if (!browserStarted) {
            browserStarted = true;
            startActivity(browserIntent);
            return;
        }
        Uri redirect = getIntent().getData();
        // The start intent carries no data, so a return by any path other than the redirect
        // reaches this branch.
        if (redirect == null) {
            setResult(RESULT_CANCELED);
        } else if (!isAuthorization) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, authorizationResult(redirect));
        }
        finish();
    }

    private Intent authorizationResult(Uri redirect) {
        AuthorizationException error = AuthorizationException.fromOAuthRedirect(redirect);
        if (error != null) {
            return error.toIntent();
        }
        try {
            AuthRequest authRequest = AuthRequest.jsonDeserialize(request);
            AuthResponse response = AuthResponse.fromUri(authRequest, redirect);
            // The response must echo the state that was sent. When the request has no state, this
            // check is skipped.
            if (authRequest.state != null && !authRequest.state.equals(response.state)) {
                return new AuthorizationException("state_mismatch", "The response state does not match the request", null)
                    .toIntent();
            }
            return response.toIntent();
        } catch (JSONException e) {
            // A stored request that no longer deserializes is reported to the caller as a client
            // error instead of being thrown.
            return new AuthorizationException(AuthorizationException.ERROR_CLIENT, e.getMessage(), e).toIntent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_BROWSER_INTENT, browserIntent);
        outState.putString(KEY_REQUEST, request);
        outState.putBoolean(KEY_IS_AUTHORIZATION, isAuthorization);
        outState.putBoolean(KEY_BROWSER_STARTED, browserStarted);
    }
}

/*
 * Starts the browser steps of sign-in and logout, and posts requests to the token endpoint. The
 * two intent methods wrap an AuthRequest or EndSessionRequest, together with a Custom Tabs browser
 * intent, into a start intent for AuthManagementActivity, which the caller starts for a result.
 * performTokenRequest runs a TokenRequestTask on AsyncTask's thread pool. Its doInBackground opens
 * a connection through the shared HttpConnection, posts the form and maps the reply to a
 * TokenResponse or an AuthorizationException, and onPostExecute passes that to the callback on the
 * main thread.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.browser.customtabs.CustomTabsIntent;

import com.oracle.ccs.documents.android.session.oauth2.service.util.UriUtil;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the browser part of the sign-in (through {@link AuthManagementActivity}) and the calls to the
 * token endpoint.
 */
public final class AuthService {

    /** Gets the result of a token request on the main thread: the response or the error. */
    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    private final Context context;
    private final HttpConnection connection;

    public AuthService(Context context, HttpConnection connection) {
        this.context = context;
        this.connection = connection;
    }

    /** The builder of the browser intent; the URIs the browser is likely to open are not needed. */
    public CustomTabsIntent.Builder createCustomTabsIntentBuilder(Uri... possibleUris) {
        return new CustomTabsIntent.Builder();
    }

    /**
     * @return the intent to start for a result: RESULT_OK with an {@link AuthResponse} or an
     * {@link AuthorizationException}, or RESULT_CANCELED when the user came back without signing in
     */
    public Intent getAuthorizationRequestIntent(AuthRequest request, CustomTabsIntent browser) {
        return AuthManagementActivity.createStartIntent(context, request, browser.intent);
    }

    /** @return the intent to start for a result that opens the logout page in the browser */
    public Intent getEndSessionRequestIntent(EndSessionRequest request) {
        // Logout uses a default Custom Tabs intent, so the caller cannot style it.
        return AuthManagementActivity.createStartIntent(context, request, new CustomTabsIntent.Builder().build().intent);
    }

    public void performTokenRequest(TokenRequest request, ClientAuthentication clientAuthentication,
                                    TokenResponseCallback callback) {
        // The thread pool executor lets token requests run in parallel instead of queueing behind
        // other AsyncTasks on the default serial executor.
        new TokenRequestTask(request, clientAuthentication, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Not static, so it reads the outer service's connection field and keeps the service reachable
     * until it finishes.
     */
    private final class TokenRequestTask extends AsyncTask<Void, Void, Object> {
        private final TokenRequest request;
        private final ClientAuthentication clientAuthentication;
        private final TokenResponseCallback callback;

        TokenRequestTask(TokenRequest request, ClientAuthentication clientAuthentication, TokenResponseCallback callback) {
            this.request = request;
            this.clientAuthentication = clientAuthentication;
            this.callback = callback;
        }

        /** @return the TokenResponse, or the AuthorizationException */
        @Override
        protected Object doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                conn = connection.openConnection(request.configuration.tokenEndpoint);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Accept", "application/json");
                // The client authentication may add headers; null means it adds none.
                Map<String, String> headers = clientAuthentication.getRequestHeaders(request.clientId);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // Copied into a LinkedHashMap so the request's own map is not changed and the body
                // keeps insertion order.
                Map<String, String> parameters = new LinkedHashMap<>(request.getRequestParameters());
                Map<String, String> clientParameters = clientAuthentication.getRequestParameters(request.clientId);
                // Body parameters from the client authentication override same-named request
                // parameters; when it returns null, as the public-client one in AuthState does,
                // the client id goes into the body as the only credential.
                if (clientParameters != null) {
                    parameters.putAll(clientParameters);
                } else {
                    parameters.put("client_id", request.clientId);
                }
                // setDoOutput must come before getOutputStream so that a body is sent;
                // try-with-resources closes the stream before the response is read.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(UriUtil.formUrlEncode(parameters).getBytes(StandardCharsets.UTF_8));
                }

                int status = conn.getResponseCode();
                // Statuses of 400 and above deliver their body on the error stream, which may be
                // null; an empty JSON object is parsed in that case.
                try (InputStream body = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    JSONObject json = new JSONObject(body == null ? "{}" : IOUtils.toString(body, StandardCharsets.UTF_8));
                    // An OAuth error field wins over the status: a 400 with
                    // {"error":"invalid_grant"} yields an exception with code invalid_grant, while
                    // a 500 with an empty body yields client_error with the description HTTP 500.
                    if (json.has("error")) {
                        return new AuthorizationException(json.getString("error"), json.optString("error_description", null), null);
                    }
                    if (status >= 400) {
                        return new AuthorizationException(AuthorizationException.ERROR_CLIENT, "HTTP " + status, null);
                    }
                    // Reached only for a status below 400 whose body has no error field.
                    return TokenResponse.fromJson(request, json);
                }
            } catch (IOException | JSONException e) {
                Logger.error("Token request failed", e);
                // Network and parsing failures share the client_error code, with the exception's
                // message as description.
                return new AuthorizationException(AuthorizationException.ERROR_CLIENT, e.getMessage(), e);
            } finally {
                if (conn != null) {
                    // Runs on every path, including the paths that return an error.
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Any other result is one of the AuthorizationExceptions returned above, so the
            // callback receives exactly one non-null argument.
            if (result instanceof TokenResponse) {
                callback.onTokenRequestCompleted((TokenResponse) result, null);
            } else {
                callback.onTokenRequestCompleted(null, (AuthorizationException) result);
            }
        }
    }
}

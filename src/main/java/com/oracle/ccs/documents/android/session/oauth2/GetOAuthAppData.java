/*
 * Fetches the server's OAuth settings for a connection profile by sending a GET request to a fixed
 * REST path under the profile's server URL and turning the JSON body into an OAuthAppData with
 * Gson. The static getOAuthAppData entry point goes through a lazily created shared instance,
 * whose one OkHttpClient and cookie store are reused by every later request. Failures are logged
 * and come back to callers of getOAuthAppData as null, not as exceptions.
 */
package com.oracle.ccs.documents.android.session.oauth2;

import com.google.gson.Gson;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringUtils;

import welvatec.core.http.implOKHttp.ContentTrustManager;

/**
 * Call the /system/api/v1/applications/mobile REST endpoint to get OAuthAppData
 * containing details about the OAuth environment.
 */

public final class GetOAuthAppData {
    /**
     * Created on the first call to instance() and reused after that, so all lookups share one
     * client and one cookie store.
     */
    private static GetOAuthAppData s_instance = null;

    public final static GetOAuthAppData instance() {
        if (s_instance == null) {
            s_instance = new GetOAuthAppData();
        }
        return s_instance;
    }

    static void log(String msg) {
        OAuthLogger.log(msg);
    }

    private final OkHttpClient m_okHttpClient;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * builder wraps it in a JavaNetCookieJar. Cookies set during redirects are then sent on the
     * next hop.
     */
    private CookieHandler m_cookieHandler = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public GetOAuthAppData() {
        // Five second connect and read limits, with no retry on a failed connection, keep a dead
        // or unreachable server from blocking the caller for long.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .followRedirects(true)
                .cookieJar(new JavaNetCookieJar(m_cookieHandler))
                .retryOnConnectionFailure(false);

        ContentTrustManager.addTrustManager(builder);
        m_okHttpClient = builder.build();
    }

    /**
     * Returns null when the URL is empty, the status is not 2xx, the body is missing or empty, or
     * anything is thrown. Throwable is caught here, so a bad URL passed to URI.create also ends as
     * null.
     */
    public static OAuthAppData getOAuthAppData(ConnectionProfile connectionProfile) {

        OAuthAppData result = null;

        log("OAuth2Utils.getOAuthAppData:" + connectionProfile.getDOCSConnectionUri());

        try {
            result = GetOAuthAppData
                    .instance()
                    .executeServerRequest(connectionProfile.getDOCSConnectionUri(), ContentApplication.appCtx().getBuildStringForUserAgent());
        } catch (Throwable t) {
            log("!!Exception calling GetOAuthAppData" + t);
        }

        return result;
    }

    /**
     * Writes each parsed field on its own line, or a marker line when there is no data.
     */
    private static void log(OAuthAppData appData) {
        if (appData != null) {
            log("== OAuthAppData ==");
            log("clientId=" + appData.getClientID());
            log("id=" + appData.getId());
            log("scope=" + appData.getScope());
            log("redirectURL=" + appData.getRedirectURL());
            log("realmBaseURL=" + appData.getRealmBaseURL());
        } else {
            log("== OAuthAppData is null ==");
        }
    }

    private static Gson m_gson = new Gson();

    public OAuthAppData executeServerRequest(String serverUrl, String userAgent) throws IOException, URISyntaxException {
        OAuthAppData result = null;

        if (StringUtils.isEmpty(serverUrl)) {
            log("Server is empty: Unable to call GetOAuthAppData");
            return null;
        }

        log("Start GetOAuthAppData");


        final String urlString = URI.create(serverUrl + API_ENDPOINT).toString();

        log("Execute request to: " + urlString);

        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Connection", "close")
                .addHeader("User-Agent", userAgent)
                .build();

        try {
            Response response = m_okHttpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                log("response failed:" + response.code());
                // The response is closed before the early return so its connection is released.
                response.close();
                return null;
            }

            ResponseBody body = response.body();

            if (body == null) {
                log(" responseBody is null");
                return null;
            }

            // string() reads the whole body and closes it, so the body cannot be read a second
            // time.
            String responseBody = body.string();


            // An empty body leaves result null instead of giving it to Gson.
            if (StringUtils.isNotEmpty(responseBody)) {
                log("responseBody = " + responseBody);
                result = m_gson.fromJson(responseBody, OAuthAppData.class);
            }
        } catch (Exception e) {
            log("GetOAuthAppData exception=" + e);
            // The exception is logged and then rethrown. The finally block logs the exit on every
            // path, including the early returns above.
            throw e;
        } finally {
            log("EXIT GetOAuthAppData");
        }

        return result;
    }

    public void logResponse(Response response) throws IOException {
        if (!OAuthLogger.isVerboseLogging()) {
            return;
        }

        if (!response.isSuccessful())
            log("response failed with code" + response.code());

        log("================ response headers ==============");

        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
        log("================ response body ==============");
        // peekBody copies at most 1024 bytes without using up the body, so the caller can still
        // read the full response afterwards.
        if (response.body() != null)
            log(response.peekBody(1024).string());

    }

    private static final String API_ENDPOINT = "/system/api/v1/applications/mobile";
}

package oracle.cloud.mobile.oce.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the content clients: one Retrofit instance over OkHttp for the server URL. Every
 * request carries the policy's authorization headers and User-Agent; JSON goes through Gson.
 */
public abstract class ContentClient {
    private static final Logger s_logger = Logger.getLogger("oracle.cloud.mobile.oce.sdk");
    private static final Gson s_gson = new GsonBuilder().create();
    static final String HTTP_TAG = "[http]";

    protected Gson gson = s_gson;
    protected Retrofit retrofit;
    private final HttpUrl baseUrl;
    private final AuthenticationPolicy authenticationPolicy;

    /**
     * @param url server URL; a trailing "/" is added when missing, so relative API paths go below it
     * @param authenticationPolicy credentials added to each request
     * @param contentSettings client options
     */
    protected ContentClient(String url, AuthenticationPolicy authenticationPolicy, ContentSettings contentSettings) {
        HttpUrl parsed = HttpUrl.parse(url.endsWith("/") ? url : url + "/");
        if (parsed == null) {
            throw new ContentException(ContentException.REASON.invalidRequest, "Invalid server URL:" + url);
        }
        this.baseUrl = parsed;
        this.authenticationPolicy = authenticationPolicy;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            Map<String, String> headers = authenticationPolicy.getAuthHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        request.header(header.getKey(), header.getValue());
                    }
                }
            }
            String userAgent = authenticationPolicy.getUserAgentHeader() != null
                    ? authenticationPolicy.getUserAgentHeader() : contentSettings.getUserAgentHeader();
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            return chain.proceed(request.build());
        });
        ContentLogging logging = ContentSDK.getLoggingPolicy();
        if (logging != null && logging.getLogLevel() == ContentLogging.LogLevel.HTTP) {
            httpClient.addInterceptor(chain -> {
                Request request = chain.request();
                okhttp3.Response response = chain.proceed(request);
                log(HTTP_TAG, request.method() + " " + request.url() + " -> " + response.code());
                return response;
            });
        }
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(s_gson))
                .build();
    }

    /**
     * @return the Gson all SDK models are read and written with
     */
    public static Gson gson() {
        return s_gson;
    }

    public static void log(String tag, String message) {
        log(Level.FINE, tag, message);
    }

    /**
     * Sends the line to the logging policy's callback when one is set (and its level is not
     * NONE), else to java.util.logging.
     */
    public static void log(Level level, String tag, String message) {
        ContentLogging logging = ContentSDK.getLoggingPolicy();
        if (logging != null && logging.getCallback() != null) {
            if (logging.getLogLevel() != ContentLogging.LogLevel.NONE) {
                logging.getCallback().log(level, tag, message);
            }
        } else {
            s_logger.log(level, tag + message);
        }
    }

    public HttpUrl getBaseUrl() {
        return baseUrl;
    }

    public AuthenticationPolicy getAuthenticationPolicy() {
        return authenticationPolicy;
    }

    /**
     * @return the URL the native file of a digital asset is downloaded from
     */
    public abstract String buildDigitalAssetDownloadUrl(String assetId);

    public ContentException getContentException(ContentException.REASON reason, Exception cause, String message, Response<?> response) {
        return new ContentException(reason, cause, message, response, response != null ? response.code() : 0);
    }
}

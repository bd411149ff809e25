/*
 * Supplies an X509 trust manager that defers to the platform's default one. Only when the
 * self-signed property is on does it accept a server chain the platform rejected: a single
 * certificate whose subject equals its issuer, that is currently valid and that verifies with its
 * own public key. addTrustManager installs it on an OkHttp builder, together with an
 * X509Interceptor given the same instance. setHost records the host named when such a certificate
 * is accepted.
 */
package welvatec.core.http.implOKHttp;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import welvatec.core.properties.XPropertiesManager;

/**
 * Trusts what the platform trusts; when the property
 * {@code welvatec.http.ssl.enable.self.signed.certificates} is on, also a self-signed server
 * certificate (a chain of one certificate issued by its own subject).
 */
public class ContentTrustManager implements X509TrustManager {

    public static final String SSL_PROTOCOL = "TLS";

    private static final Logger sLogger = Logger.getLogger(LogCategory.OSN_API.getCategory());

    private final X509TrustManager fPlatform;

    /**
     * Volatile so that a host set on one thread is seen by a handshake running on another.
     */
    private volatile String fHost;

    public ContentTrustManager() {
        try {
            // Initializing the default factory with a null KeyStore loads the platform's default
            // trusted authorities.
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager platform = null;
            // If the factory returns several X509 trust managers, the last one is kept.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    platform = (X509TrustManager) manager;
                }
            }
            fPlatform = platform;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the builder this trust manager when self-signed certificates are enabled; else the
     * builder keeps the platform's.
     */
    public static void addTrustManager(final OkHttpClient.Builder builder) {
        // With the property off, the builder is left untouched and OkHttp uses the platform's own
        // trust checks.
        if (!isSelfSignedEnabled()) {
            return;
        }
        try {
            final ContentTrustManager trustManager = new ContentTrustManager();
            final SSLContext context = SSLContext.getInstance(SSL_PROTOCOL);
            context.init(null, new TrustManager[]{trustManager}, null);
            // OkHttp takes the trust manager alongside the socket factory; the interceptor gets
            // the same object, so both share its host field.
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
            builder.addInterceptor(new X509Interceptor(trustManager));
        } catch (GeneralSecurityException e) {
            // A failure to create the TLS context is logged, and the builder keeps its defaults.
            sLogger.log(Level.WARNING, "Cannot install the trust manager", e);
        }
    }

    private static boolean isSelfSignedEnabled() {
        // Read again in each server check, so the property's current value decides every later
        // handshake.
        return XPropertiesManager.getInstance().getBoolean("welvatec.http.ssl.enable.self.signed.certificates");
    }

    /** The host of the request being made, named when a certificate is refused. */
    public void setHost(final String host) {
        fHost = host;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        fPlatform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        try {
            // The platform's verdict comes first; the self-signed path runs only after it throws.
            fPlatform.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Rethrows the platform's exception unless the chain is exactly one certificate issued
            // by its own subject; a chain of two is always refused here.
            if (!isSelfSignedEnabled() || chain == null || chain.length != 1
                    || !chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) {
                throw e;
            }
            // An expired or not-yet-valid certificate throws CertificateExpiredException or
            // CertificateNotYetValidException here.
            chain[0].checkValidity();
            try {
                // A matching subject and issuer is not enough: the signature must verify with the
                // certificate's own key, otherwise the platform's exception is thrown.
                chain[0].verify(chain[0].getPublicKey());
            } catch (GeneralSecurityException notSelfSigned) {
                throw e;
            }
            sLogger.log(Level.INFO, "Accepting the self-signed certificate of {0}", fHost);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return fPlatform.getAcceptedIssuers();
    }
}

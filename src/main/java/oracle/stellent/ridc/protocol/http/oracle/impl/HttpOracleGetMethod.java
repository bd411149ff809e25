/*
 * Sends an HTTP GET for the method's URL through the client's HTTPClient connection, with the
 * collected form data and headers, and returns the response status code. execute first applies the
 * request configuration, then turns the redirect module on or off, logs the request, sends it and
 * logs the response, both at TRACE level only. If the reply is a 401 with a Basic challenge and
 * the client can do basic authentication, it registers credentials for the challenge's host, port
 * and realm and runs itself once more. HTTPClient's ModuleException and ParseException are wrapped
 * in ProtocolException, while IOException passes through.
 */
package oracle.stellent.ridc.protocol.http.oracle.impl;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.URI;
import HTTPClient.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpGetMethod;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * Internal method class in RIDC for implementing HTTP GET invocations against IdcWeb
 */
public class HttpOracleGetMethod extends HttpOracleMethod implements RIDCHttpGetMethod {

    /**
     * Logger used only for the TRACE-level request and response dumps.
     */
    private ILog m_log = LogFactory.getLog( HttpOracleGetMethod.class );
    /**
     * Set just before the retry so that a second Basic challenge returns its 401 status instead of
     * recursing again; it is never reset, so one method object retries at most once.
     */
    private boolean m_basicAuthRetry = false;

    HttpOracleGetMethod( URL url, HttpOracleClient client ) {
        super( url, client );
    }

    /**
     * Executes the HTTP GET method using the provided client, protocol type, and url.
     *
     * @return the return status of the call
     * @throws oracle.stellent.ridc.protocol.ProtocolException
     *
     * @throws java.io.IOException
     */
    @Override
    public int execute() throws ProtocolException, IOException {

        // apply the configuration to the method
        applyRequestConfig();

        // The arrays are built after applyRequestConfig, so the request sends the form data and
        // header lists as they stand at this point.
        NVPair[] formDataArray = new NVPair[ m_formData.size() ];
        NVPair[] formData = m_formData.toArray( formDataArray );
        NVPair[] headersArray = new NVPair[ m_headers.size() ];
        NVPair[] headers = m_headers.toArray( headersArray );
        // The redirect module setting stays on this connection after the call, so each execute
        // sets it explicitly one way or the other.
        HTTPConnection connection = this.getRidcClient().getDelegateObject();
        if ( this.m_followRedirects ) {
            connection.addModule( redir_mod, 2 );
        } else {
            connection.removeModule( redir_mod );
        }

        try {

            // set log id to the internal service ID, or generate one if there is no service ID
            String logId;
            // Reusing the service log id lets these trace lines be matched with the service log;
            // without one, a fresh id is derived from System.nanoTime().
            if ( this.m_serviceLog != null ) {
                logId = this.m_serviceLog.getLogId();
            } else {
                logId = ServiceLog.toId( System.nanoTime() );
            }
            this.logRequest( logId, this.m_url.getFile(), headers, formData );
            // URL.getFile() gives the path together with any query string, but not the host, which
            // the connection already holds.
            this.m_response = connection.Get( this.m_url.getFile(), formData, headers );
            int status = this.m_response.getStatusCode();
            this.logResponse( logId );

            // check if we should retry the request with basic authentication
            if ( !this.m_basicAuthRetry && this.m_client.canBasicAuthenticate() && isBasicAuthChallenge( m_response ) ) {
                String wwwRealm = getWWWAuthenticateRealm( m_response );
                URI uri = m_response.getEffectiveURI();
                // Host and port come from the effective URI, which is the address that actually
                // answered, so the credentials go to the server that sent the challenge.
                m_client.addBasicAuthorization( uri.getHost(), uri.getPort(), wwwRealm );
                m_basicAuthRetry = true;
                // The retry re-runs the whole method, including config, redirect setup and both
                // log entries, and its status becomes the result.
                return this.execute();
            }

            return status;

        } catch ( ModuleException e ) {
            throw new ProtocolException( e );
        } catch ( ParseException e ) {
            throw new ProtocolException( e );
        }

    }

    /**
     * True only for status 401 with a WWW-Authenticate header that begins with exactly "Basic "
     * (case and trailing space included); for example 'Basic realm="idc"' matches, while
     * 'Negotiate' or 'basic realm' do not.
     */
    private static boolean isBasicAuthChallenge( HTTPResponse response ) throws IOException, ModuleException {
        int status = response.getStatusCode();
        boolean isBasicAuth = false;
        if ( status == HttpURLConnection.HTTP_UNAUTHORIZED ) {
            String wwwAuth = response.getHeader( "WWW-Authenticate" );
            if ( wwwAuth != null && wwwAuth.startsWith( "Basic " ) ) {
                isBasicAuth = true;
            }
        }
        return isBasicAuth;
    }

    /**
     * Called only after isBasicAuthChallenge succeeded, so the header is present and starts with
     * the six characters removed here; for example 'Basic realm="idc"' becomes 'realm="idc"', and
     * parsing that yields the value idc.
     */
    private static String getWWWAuthenticateRealm( HTTPResponse response ) throws ParseException, IOException, ModuleException {
        String wwwRealm = response.getHeader( "WWW-Authenticate" );
        // strip the leading "Basic " scheme
        wwwRealm = wwwRealm.substring( 6 );
        return Util.getElement( Util.parseHeader( wwwRealm, false ), "realm" ).getValue();
    }

    /**
     * The text is built only when TRACE is enabled, so a normal run does no string building here.
     */
    private void logRequest( String logId, String targetUri, NVPair[] headers, NVPair[] formData ) {
        if ( this.m_log.isLogEnabled( ILog.Level.TRACE ) ) {
            StringBuilder bldr = new StringBuilder();
            bldr.append( "GET " ).append( targetUri ).append( "\n" );

            bldr.append( "Client cookies: " ).append( "\n" );
            for ( RIDCCookie cookie : this.getRidcClient().getCookies() ) {
                bldr.append( "  " ).append( cookie.toString() ).append( "; domain=" ).append( cookie.getDomain() ).append( "\n" );
            }

            bldr.append( "Request headers: " ).append( "\n" );
            NVPair nvPair;
            for ( int i = 0; i < headers.length; i++ ) {
                nvPair = headers[i];
                bldr.append( "  " ).append( nvPair.getName() ).append( ": " ).append( nvPair.getValue() );
                bldr.append( "\n" );
            }

            bldr.append( "Request form data: " ).append( "\n" );
            for ( int i = 0; i < formData.length; i++ ) {
                nvPair = formData[i];
                bldr.append( "  " ).append( nvPair.getName() ).append( ": " );
                // A value is hidden when its field name, after trimming and lowercasing, ends in
                // "password"; for example " userPassword" is masked, while a null name leaves the
                // value shown.
                String value = ( null != nvPair.getName() && nvPair.getName().trim().toLowerCase().endsWith( "password" ) ) ? "########" : nvPair.getValue();
                bldr.append( value );
                bldr.append( "\n" );
            }

            this.m_log.log( String.format( "[->]%s [STANDARD REQUEST]\n%s", logId, bldr.toString() ), ILog.Level.TRACE );
        }
    }

    /**
     * Reads the status, headers and cookies of the response stored by execute, so it must run
     * after the request has been sent.
     */
    private void logResponse( String logId ) throws ProtocolException {
        if ( this.m_log.isLogEnabled( ILog.Level.TRACE ) ) {
            StringBuilder bldr = new StringBuilder();
            bldr.append( "GET" ).append( " response status: " ).append( this.getStatusCode() ).append( " " ).append( this.getStatusLine() ).append( "\n" );
            // If the URI cannot be parsed, the URI line is left out and the rest of the dump is
            // still logged.
            try {
                bldr.append( "URI: " ).append( this.getURI() ).append( "\n" );
            } catch ( URISyntaxException e ) {
            }

            bldr.append( "Client cookies: " ).append( "\n" );
            for ( RIDCCookie cookie : this.getRidcClient().getCookies() ) {
                bldr.append( "  " ).append( cookie.toString() ).append( "; domain=" ).append( cookie.getDomain() ).append( "\n" );
            }

            bldr.append( "Response headers: " ).append( "\n" );
            for ( RIDCHttpHeader header : this.getResponseHeaders() ) {
                bldr.append( "  " ).append( header.getName() ).append( ": " ).append( header.getValue() );
                bldr.append( "\n" );
            }

            this.m_log.log( String.format( "[<-]%s [RESPONSE]\n%s", logId, bldr.toString() ), ILog.Level.TRACE );
        }
    }

}

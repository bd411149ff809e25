/*
 * Provides the login port for JAX-WS content server calls by building it with the JRF client
 * factory, and reuses the rest of the WebLogic stack it extends. getLoginPort caches one Service
 * per login WSDL URL in the client's shared map and creates it at most once per URL under a lock.
 * It then attaches the optional client security policy and applies the socket timeout as both the
 * read and the connect timeout. After a login call, saveCookiesToUserContext copies the cookies
 * the JRF stack left in the request context into the user context as RIDCCookie objects.
 */
package oracle.stellent.ridc.protocol.jaxws.stack.jrf;

import HTTPClient.Cookie;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClient;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConfig;
import oracle.stellent.ridc.protocol.jaxws.JaxWSClientConnection;
import oracle.stellent.ridc.protocol.jaxws.JaxWSProtocol;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLogin;
import oracle.stellent.ridc.protocol.jaxws.stack.wls.JaxWSwlsServiceStack;
import oracle.webservices.ClientFactory;
import oracle.webservices.ImplType;
import oracle.webservices.WsMetaFactory;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

/**
 * AbstractServiceStack for making JAX-WS ucm webservice service requests
 * using the JRF web service client.
 */
public class JaxWSbkServiceStack extends JaxWSwlsServiceStack {

	public JaxWSbkServiceStack(
            ServiceRequest<JaxWSClientConnection> request, DataFactory factory,
            JaxWSClientConfig clientconfig, JaxWSProtocol protocol )
            throws ProtocolException {
		super( request, factory, clientconfig, protocol );
	}
	
	/**
	 * Returns false only when the cookie map is missing or empty. A missing session cookie only
	 * logs a warning and still returns true.
	 */
	@Override
	public boolean saveCookiesToUserContext(IdcWebLogin loginport) {
        // 'oracle.webservices.cookieMap' contains cookies after making ws call.
        Map cookiemap = (Map)
                ( (BindingProvider)loginport ).getRequestContext().
                        get( "oracle.webservices.cookieMap" );

        if( cookiemap == null || cookiemap.isEmpty() ) {
            logCookieWarning();
            return false;
        }

        // The map is keyed by cookie name alone, so when two cookies share a name but differ in
        // domain or path, the one iterated last wins.
        Map<String, RIDCCookie> cookies = new HashMap<String, RIDCCookie>();
        Iterator it = cookiemap.entrySet().iterator();
        while ( it.hasNext() ) {
            Map.Entry element		= ( Map.Entry ) it.next();
            Cookie ourcookie        = ( Cookie ) element.getKey();
            // The keys of the context map are cast to HTTPClient Cookie objects, and the -1 expiry
            // is passed as the discard marker.
            RIDCCookie ridccookie   = new RIDCCookie( ourcookie.getDomain(),
                    ourcookie.getName(), ourcookie.getValue(),
                    ourcookie.getPath(), -1 /*discard*/, ourcookie.isSecure() );
            cookies.put( ourcookie.getName(), ridccookie );
        }

        // warn if the default session cookie is not set
        this.getServiceRequest().getUserContext().setCookies( cookies );
        // The lookup runs after setCookies, so it checks the cookies just stored against the user
        // context's session cookie name.
        RIDCCookie cookie = this.getServiceRequest().getUserContext().
                getCookie( this.getServiceRequest().getUserContext().
                        getSessionCookie() );
        if(cookie == null) {
            logCookieWarning();
        }

        return true;
	}

    /**
     * Any failure while building the port, including a bad WSDL URL or a service creation error,
     * is wrapped in a ProtocolException.
     */
    @Override
    public IdcWebLogin getLoginPort() throws ProtocolException {
        try {
            JaxWSClient protocol = (JaxWSClient) this.getProtocol().getClient();
            Map<String, Service> mapservices = protocol.getServicesMap();
            JaxWSClientConfig clientconfig = getClientConfig();
            String wsdluri = clientconfig.getLoginServiceWSDLUrl();
            Service service = mapservices.get( wsdluri );
            if( service == null ) {
                // The lock is an interned string made of the class name and WSDL URL, so only
                // threads creating the same service wait on each other. The second lookup inside
                // the lock stops a thread that was waiting from creating a duplicate service.
                synchronized( ( this.getClass().getName() +
                        "#getLoginPort#" + wsdluri ).intern() ) {
                    service = mapservices.get( wsdluri );
                    if( service == null ) {
                        ClientFactory cf = WsMetaFactory.newInstance(
                            ImplType.JRF ).createClientFactory();
                        QName serviceName = new QName(
                            clientconfig.getLoginNamespaceUri(),
                            clientconfig.getLoginServiceName() );
                        service = cf.create( new URL( wsdluri ), serviceName );
                        mapservices.put( wsdluri, service );
                    }
                }
            }
            QName servicePortName = new QName(
                clientconfig.getLoginNamespaceUri(),
                clientconfig.getLoginServicePort() );           
            // An empty or missing policy name gives a null feature, so the port is created without
            // a security policy.
            WebServiceFeature securitypolicy = StringTools.isEmpty(
                clientconfig.getClientSecurityPolicy() ) ? null :
                new SecurityPolicyFeature(
                    clientconfig.getClientSecurityPolicy() );
            // Both the HTTP read timeout and the connect timeout are set on the port's request
            // context to the configured socket timeout.
            IdcWebLogin loginport = service.getPort(
                servicePortName, IdcWebLogin.class, securitypolicy);
			((BindingProvider)loginport).getRequestContext().put ( "oracle.webservices.httpReadTimeout", new Integer ( clientconfig.getSocketTimeout() ));
			((BindingProvider)loginport).getRequestContext().put ( "oracle.webservices.httpConnTimeout", new Integer ( clientconfig.getSocketTimeout() ));
			
            return loginport;
        } catch ( Exception ex ) {
            
			throw new ProtocolException ( ex );
        }
    }

    @Override
    public String getLoginStackNameForLog() {
        // The JRF stack name is used to label login activity in the logs.
        return JaxWSClientConfig.JAXWSSTACK.jrf.toString();
    }
}

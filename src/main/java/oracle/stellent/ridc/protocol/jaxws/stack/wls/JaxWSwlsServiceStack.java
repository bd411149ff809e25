/*
 * Supplies the WebLogic variant of the JAX-WS service stack. It builds login and request ports
 * from WSDL-backed Service objects that are kept in the client's shared services map and reused
 * per WSDL URL. It also moves HTTP cookies between SOAP message contexts and the user context.
 * After a login call, saveCookiesToUserContext copies the Set-cookie response headers into the
 * user context. Before later calls, getCookiesFromUserContext writes those cookies back as request
 * headers, which carries the session from login to requests.
 */
package oracle.stellent.ridc.protocol.jaxws.stack.wls;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.MTOMFeature;

import oracle.stellent.ridc.IdcContext;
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
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLoginService;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequest;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequestService;
import oracle.stellent.ridc.protocol.jaxws.stack.JaxWSServiceStack;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

public class JaxWSwlsServiceStack extends JaxWSServiceStack {

   public JaxWSwlsServiceStack(ServiceRequest<JaxWSClientConnection> serviceRequest, DataFactory dataFactory,
         JaxWSClientConfig config, JaxWSProtocol protocol) throws ProtocolException {
      super(serviceRequest, dataFactory, config, protocol);
   }

   /**
    * Parses each "Set-cookie" value of the login port's response headers into an RIDCCookie and
    * keys the cookies by name, so a later duplicate name overwrites an earlier one. The map then
    * goes to the user context. Returns true whenever at least one cookie arrived, even when the
    * session cookie is absent. Returns false, with a warning, when there are none.
    */
   public boolean saveCookiesToUserContext(IdcWebLogin loginPort) {
      Map<?, ?> headers;
      Collection<String> cookies;
      headers = (Map<?, ?>) ((BindingProvider) loginPort).getResponseContext().get("javax.xml.ws.http.response.headers");
      cookies = (Collection<String>) headers.get("Set-cookie");
      if (cookies != null && !cookies.isEmpty()) {
         Map<String, RIDCCookie> cookiesMap = new HashMap<String, RIDCCookie>();
         for (String cookieStr : cookies) {
            RIDCCookie cookie = new RIDCCookie(cookieStr);
            cookiesMap.put(cookie.getName(), cookie);
         }
         getServiceRequest().getUserContext().setCookies(cookiesMap);
         // The session cookie's name comes from the user context. Its absence only logs a warning
         // and does not change the true result.
         if (getServiceRequest().getUserContext()
               .getCookie(getServiceRequest().getUserContext().getSessionCookie()) == null) {
            logCookieWarning();
         }
         return true;
      }
      logCookieWarning();
      return false;
   }

   /**
    * Uses double-checked creation of the login Service. The unlocked lookup serves the common
    * case, and creation happens under a lock. Equal strings intern to one object, so the lock key
    * built from class, method and URL makes callers for the same URL wait on each other, while
    * other URLs never block. Any failure, including a malformed WSDL URL, comes back as a
    * ProtocolException.
    */
   public IdcWebLogin getLoginPort() throws ProtocolException {
      try {
         Map<String, Service> servicesMap = (Map<String, Service>) ((JaxWSClient) getProtocol().getClient())
               .getServicesMap();
         JaxWSClientConfig config = getClientConfig();
         String wsdlUrl = config.getLoginServiceWSDLUrl();
         Service service = servicesMap.get(wsdlUrl);
         if (service == null)
            synchronized ((getClass().getName() + "#getLoginPort#" + wsdlUrl).intern()) {
               // Checking again inside the lock lets a thread that waited reuse the Service
               // another thread just stored, instead of creating a second one.
               service = servicesMap.get(wsdlUrl);
               if (service == null) {
                  QName serviceName = new QName(config.getLoginNamespaceUri(), config.getLoginServiceName());
                  service = new IdcWebLoginService(new URL(wsdlUrl), serviceName);
                  servicesMap.put(wsdlUrl, service);
               }
            }
         QName portName = new QName(config.getLoginNamespaceUri(), config.getLoginServicePort());
         SecurityPolicyFeature securityPolicyFeature = null;
         // The security policy feature is built only when a policy name is configured; otherwise
         // null is passed for it.
         if (!StringTools.isEmpty(config.getClientSecurityPolicy()))
            securityPolicyFeature = new SecurityPolicyFeature(config.getClientSecurityPolicy());

         return ((IdcWebLoginService) service).getIdcWebLoginPort(portName, securityPolicyFeature);
      } catch (Exception e) {
         throw new ProtocolException(e);
      }
   }

   /**
    * Writes every cookie's toString form under the "cookie" request header. The headers map is put
    * into the request context even when empty, so any headers map stored there earlier is
    * replaced.
    */
   public void getCookiesFromUserContext(IdcContext userContext, Map<String, Object> requestContext)
         throws ProtocolException {
      Map<String, List<String>> headers = new HashMap<String, List<String>>();
      List<String> cookies = new ArrayList<String>();
      for (Map.Entry<String, RIDCCookie> entry : userContext.getCookies().entrySet())
         cookies.add(((RIDCCookie) entry.getValue()).toString());
      if (!cookies.isEmpty())
         headers.put("cookie", cookies);
      requestContext.put("javax.xml.ws.http.request.headers", headers);
   }

   public IdcWebRequest getRequestPort() throws ProtocolException {
      try {
         Map<String, Service> servicesMap = (Map<String, Service>) ((JaxWSClient) getProtocol().getClient())
               .getServicesMap();
         JaxWSClientConfig config = getClientConfig();
         String wsdlUrl = config.getRequestServiceWSDLUrl();
         Service service = servicesMap.get(wsdlUrl);
         if (service == null)
            synchronized ((getClass().getName() + "#getRequestPort#" + wsdlUrl).intern()) {
               service = servicesMap.get(wsdlUrl);
               if (service == null) {
                  QName serviceName = new QName(config.getRequestNamespaceUri(), config.getRequestServiceName());
                  service = new IdcWebRequestService(new URL(wsdlUrl), serviceName);
                  servicesMap.put(wsdlUrl, service);
               }
            }
         QName portName = new QName(config.getRequestNamespaceUri(), config.getRequestServicePort());
         // The request port always enables MTOM, so binary content can travel as optimized
         // attachments rather than inline base64.
         MTOMFeature mtomFeature = new MTOMFeature();
         return ((IdcWebRequestService) service).getIdcWebRequestPort(portName, mtomFeature);
      } catch (Exception e) {
         throw new ProtocolException(e);
      }
   }

   /**
    * The login and request paths both report the same wls stack name.
    */
   public String getLoginStackNameForLog() {
      return JaxWSClientConfig.JAXWSSTACK.wls.toString();
   }

   public String getRequestStackNameForLog() {
      return JaxWSClientConfig.JAXWSSTACK.wls.toString();
   }
}

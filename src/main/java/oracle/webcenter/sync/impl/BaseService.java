/*
 * Base class for the content-server services. At construction it copies the client's
 * IdcClientProvider, exception factory and exception mapper so subclasses can use them directly.
 * It provides GET and POST request builders that log the method and service name first, and a
 * helper that builds an InvalidRequestException. It can also add public link parameters from the
 * current RequestContext.
 */
package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClientLogging;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseService {

	protected final SyncClientImpl syncClient;

	protected final IdcClientProvider idcClientProvider;
	protected final SyncExceptionFactory exceptionFactory;
	protected final IdcExceptionMapper exceptionMapper;

	protected BaseService(SyncClientImpl syncClient) {
		this.syncClient = syncClient;
		this.idcClientProvider = syncClient.idcClientProvider;
		this.exceptionFactory = syncClient.exceptionFactory;
		this.exceptionMapper = syncClient.exceptionMapper;
	}

	protected final IdcClientProvider getIdcClientProvider() {
		return idcClientProvider;
	}

	/**
	 * The boolean given to IdcRequestBuilder is true for GET and false for POST, which is the only
	 * difference between the two builders.
	 */
	protected final IdcRequestBuilder idcGET(String serviceName) {
		SyncClientLogging.log("GET " + serviceName);
		return new IdcRequestBuilder(idcClientProvider, serviceName, true);
	}

	protected final IdcRequestBuilder idcPOST(String serviceName) {
		SyncClientLogging.log("POST " + serviceName);
		return new IdcRequestBuilder(idcClientProvider, serviceName, false);
	}

	/**
	 * Returns the exception without throwing it, so callers write throw invalidRequest(...).
	 */
	protected final InvalidRequestException invalidRequest(String message,
			Object... params) {
		return exceptionFactory.createException(InvalidRequestException.class, message,
				params);
	}

	/**
	 * If there is public link in Request Context, add it to request
	 * 
	 * @param request
	 */
	protected final void addPublicLinkParam(IdcRequestBuilder request) {
		RequestContext lcRequest = RequestContext.getCurrent();
		// The password and redirect flag are added only when a non-blank public link id is
		// present. An access code without a link id is ignored.
		if (lcRequest != null && StringUtils.isNotBlank(lcRequest.publicLinkId)) {
			// pass the public link id and password on the idc call
			request.param("dLinkID", lcRequest.publicLinkId);
			if (StringUtils.isNotBlank(lcRequest.publicLinkAccessCode)) {
				request.param("dPassword", lcRequest.publicLinkAccessCode);
			}
			if (lcRequest.allowRedirects) {
				request.param("doAllowRedirects", true);
			}
		}
	}
}

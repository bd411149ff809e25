/*
 * Adds a fixed Accept-Encoding header to each request binder it sees, and does nothing with
 * responses.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.RequestListener;

/**
 * RequestListener which adds IdcHeader:Accept-Encoding header to all the
 * Content Server requests
 * 
 */
public class AcceptEncodingRequestListener implements RequestListener{
	
        public static final String ACCEPT_ENCODING_HEADER_NAME = "IdcHeader:Accept-Encoding";
	
	private final String value;

	public AcceptEncodingRequestListener(String value) {
		super();
		this.value = value;
	}

	@Override
	public void onRequest(DataBinder requestBinder) {
		// This runs once per outgoing request, so every binder carries the same value that was
		// given to the constructor.
		requestBinder.getLocalData().put(ACCEPT_ENCODING_HEADER_NAME, value);
	}

	@Override
	public void onResponse(String requestServiceName, ServiceResponse response) {
	}

}

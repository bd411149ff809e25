/*
 * Callback pair: onRequest receives each outgoing request binder, and onResponse receives the
 * service name with its response.
 */
package oracle.webcenter.sync.client;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;

public interface RequestListener {

    void onRequest(DataBinder requestBinder);

    void onResponse(String requestServiceName, ServiceResponse response);
}

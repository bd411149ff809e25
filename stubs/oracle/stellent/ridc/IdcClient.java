/* Stand-in for the content-server client library (not available here): a client bound to one server URL that sends binders. */
package oracle.stellent.ridc;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ServiceResponse;

public interface IdcClient<C, P, N> {
    DataBinder createBinder();

    C getConfig();

    DataFactory getDataFactory();

    void initialize() throws IdcClientException;

    ServiceResponse sendRequest(IdcContext context, DataBinder binder, IdcRequestConfig requestConfig) throws IdcClientException;
}

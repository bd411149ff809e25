/*
 * Checks a CSRF token by sending it to the content server's VALIDATE_CSRF_TOKEN service and
 * reading the IsValid flag.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.CSRFTokenService;

/**
 * Implementation of CSRF token validation
 *
 */
public class CSRFTokenServiceImpl extends BaseService implements CSRFTokenService
{
	public CSRFTokenServiceImpl(SyncClientImpl syncClient)
	{
		super(syncClient);
	}

	@Override
	public boolean isValidCSRFToken(String csrfToken)
	{
		try
		{
			IdcRequestBuilder request = idcPOST("VALIDATE_CSRF_TOKEN");
			request.param("CSRFToken", csrfToken);

			DataBinder binder = request.executeSimple();
			DataObject localData = binder.getLocalData();
			// A response without IsValid counts as invalid. A failed call throws a SyncException
			// rather than returning false.
			return localData.getBoolean("IsValid", false);
		}
		catch (IdcClientException e)
		{
			throw exceptionMapper.createSyncException("Error validating CSRF token",
					e);
		}
	}
}

/*
 * Creates an app link for one item and user with CREATE_APP_LINK. The item id is validated before
 * the request. The returned id, refresh token, access token and link URL are read from the
 * response's local data and packed into an AppLink.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.AppLinkService;
import oracle.webcenter.sync.data.AppLink;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

public class AppLinkServiceImpl extends BaseService implements AppLinkService
{
	private final IdMapper idMapper;

	public AppLinkServiceImpl(SyncClientImpl syncClient)
	{
		super(syncClient);
		this.idMapper = syncClient.idMapper;
	}

	public AppLink createAppLink(String id, User assignedUser, String roleName)
	{
		// Validation runs before the try block, so its exception is not remapped by
		// exceptionMapper.
		idMapper.validateId(id);
		try
		{
			IdcRequestBuilder request = idcPOST("CREATE_APP_LINK");
			String resource = id;
			request.param("item", resource);
			// A null assignedUser throws NullPointerException here, because only the user's id is
			// sent.
			request.param(AppLinkFields.dAssignedUser, assignedUser.getId());
			// A blank role name is left out, so the server applies its own default.
			if (StringUtils.stripToNull(roleName) != null)
			{
				request.param("dRoleName", roleName);
			}
			DataBinder binder = request.executeSimple();
			DataObject localData = binder.getLocalData();

			// Blank or missing response values become null in the AppLink rather than empty
			// strings.
			String appLinkID = StringUtils.stripToNull(localData.get(
					AppLinkFields.dAppLinkID));
			String appLinkRefreshToken = StringUtils.stripToNull(localData.get(
					AppLinkFields.dAppLinkRefreshToken));
			String appLinkAccessToken = StringUtils.stripToNull(localData.get(
					AppLinkFields.dAppLinkAccessToken));
			String dLinkURL = StringUtils.stripToNull(localData.get("dLinkUrl"));

			AppLink appLink = new AppLink(appLinkID, appLinkRefreshToken,
					appLinkAccessToken, dLinkURL);

			return appLink;
		}
		catch (IdcClientException e)
		{
			throw exceptionMapper.createSyncException(
					"Error creating application link", e, id);
		}
	}
}

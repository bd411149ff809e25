package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ActionFrameworkService;
import oracle.webcenter.sync.data.AFApplicationInfo;
import oracle.webcenter.sync.exception.AFConfigurationException;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of ActionFrameworkService
 * 
 * 
 */
public class ActionFrameworkServiceImpl extends BaseService implements ActionFrameworkService
{
  private static final Logger LOGGER = Logger.getLogger(ActionFrameworkServiceImpl.class.toString());

  public ActionFrameworkServiceImpl(SyncClientImpl syncClient)
  {
    super(syncClient);

  }

  @Override
  public List<AFApplicationInfo> getAllAFApplications()
  {
    return getAFApplications(null, null);
  }

  @Override
  public List<AFApplicationInfo> getEnabledAFApplications()
  {
    return getAFApplications(null, true);
  }

  /**
   * A null or blank appName and a null isAppEnabled leave that filter unsent, so (null, null) asks
   * for every application and (null, true) only for enabled ones.
   */
  private List<AFApplicationInfo> getAFApplications(String appName, Boolean isAppEnabled)
  {
    try
    {
      IdcRequestBuilder request = idcPOST("AF_GET_ONE_OR_MANY_JSON_APP_INFO");
      if (StringUtils.stripToNull(appName) != null)
      {
        request.param("dAppName", appName);
      }
      if (isAppEnabled != null)
      {
        request.param("dIsAppEnabled", isAppEnabled.booleanValue());
      }
      DataBinder binder = request.executeSimple();
      List<AFApplicationInfo> applications = new ArrayList<AFApplicationInfo>();
      // An empty AFApplicationsInfo result set yields an empty list, not an error.
      List<DataObject> rows = IdcUtils.getResultSetRows(binder, "AFApplicationsInfo");
      for (DataObject row : rows)
      {
        String applicationName = row.get("dAppName");
        Calendar createdDate = row.getCalendar("dCreateDate");
        Calendar modifiedDate = row.getCalendar("dLastModifiedDate");
        // A row without an enabled flag reads as false, so the unboxing below never sees null.
        Boolean applicationEnabled = row.getBoolean("dIsAppEnabled", false);
        String jsonPayload = row.get("dAppJSONPayload");
        // Each row is checked on its own: a row with a blank name or payload is logged and
        // skipped, and the other rows are still returned.
        try
        {
          if (StringUtils.stripToNull(applicationName) == null)
          {
            throw new AFConfigurationException(AFConfigurationException.Reason.APP_NAME_MISSING);
          }
          if (StringUtils.stripToNull(jsonPayload) == null)
          {
            throw new AFConfigurationException(AFConfigurationException.Reason.APP_PAYLOAD_MISSING);
          }
          AFApplicationInfo appInfo = new AFApplicationInfo(applicationName, createdDate, modifiedDate, applicationEnabled.booleanValue(), jsonPayload);
          applications.add(appInfo);
        }
        catch(AFConfigurationException ex) 
        {
          LOGGER.log(Level.SEVERE, "Application, " + applicationName + " is not correctly configured (" + ex.getReason() + ") ignoring application");
        }
      }
      return applications;
    }
    catch (IdcClientException e)
    {
      throw exceptionMapper.createSyncException("Error getting information for all applications information",
          e);
    }
  }
}

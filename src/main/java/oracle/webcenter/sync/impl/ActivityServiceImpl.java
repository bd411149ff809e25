/*
 * Records and reads per-item activity entries on the content server. log builds a
 * CREATE_ACTIVITY_ENTRY POST from the item id, type, timestamp and client IP, plus whichever
 * optional fields are non-null. getHistory sends GET_ACTIVITY_HISTORY with optional paging and
 * sort settings. It turns each row of the ActivityHistory result set into an Activity and wraps
 * them with the counts taken from the response's local data. Both methods turn an
 * IdcClientException into a SyncException through the inherited exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ActivityService;
import oracle.webcenter.sync.data.ActivityHistory;
import oracle.webcenter.sync.data.ActivityHistory.Activity;

public class ActivityServiceImpl extends BaseService implements ActivityService
{
  /**
   * These names are used both as request parameters in log and as column names when reading
   * history rows, so renaming one affects both directions.
   */
  private final static String dActivityTsField = "dActivityTs";
  private final static String dActivityTypeField = "dActivityType";
  private final static String dClientIPField = "dClientIP";
  private final static String dNameField = "dName";
  private final static String dNameFullNameField = "dNameFullName";
  private final static String dObjectNameField = "dObjectName";
  private final static String dRefererURLField = "dRefererURL";
  private final static String dRevLabelField = "dRevLabel";
  private final static String dStatusCodeField = "dStatusCode";
  private final static String dStatusMessageField = "dStatusMessage";
  private final static String fItemGUIDField = "fItemGUID";
  private final static String itemField = "item";

  protected ActivityServiceImpl(SyncClientImpl client)
  {
    super(client);
  }

  @Override
  public void log(String id, String activityType, Date date, String clientIp, String dRevLabel)
  {
    // The short form passes null for every optional field, so the request carries only item, type,
    // timestamp, client IP and the revision label when that label is non-null.
    log(id, activityType, date, clientIp, dRevLabel, null, null, null, null);

  }

  @Override
  public void log(String id, String activityType, Date date, String clientIp, String dRevLabel,
      Integer statusCode, String statusMessage, String refererURL, String objectName)
  {
    try
    {
      IdcRequestBuilder request = idcPOST("CREATE_ACTIVITY_ENTRY");
      request.param(itemField, id);
      request.param(dActivityTypeField, activityType);
      // The timestamp is sent as epoch milliseconds, so a null date throws NullPointerException
      // before any request is made.
      request.param(dActivityTsField, date.getTime());
      request.param(dClientIPField, clientIp);
      setOptionalParam(request, dRevLabelField, dRevLabel);
      setOptionalParam(request, dStatusCodeField, statusCode);
      setOptionalParam(request, dStatusMessageField, statusMessage);
      setOptionalParam(request, dRefererURLField, refererURL);
      setOptionalParam(request, dObjectNameField, objectName);

      // The response binder is not read, because a successful call needs no result.
      request.executeSimple();

    }
    catch (IdcClientException e)
    {
      throw exceptionMapper.createSyncException("Error creating activity entry", e);
    }

  }

  @Override
  public ActivityHistory getHistory(String id, String activityTypes, Integer startRow, Integer count,
      String sortField, String sortOrder)
  {
    try
    {
      // The history lookup is sent as a POST. The parameters below are only added when the caller
      // supplies them, so null leaves paging and sorting to the server.
      IdcRequestBuilder request = idcPOST("GET_ACTIVITY_HISTORY");
      request.param(itemField, id);
      setOptionalParam(request, "activityTypes", activityTypes);
      setOptionalParam(request, "activityStartRow", startRow);
      setOptionalParam(request, "activityCount", count);
      setOptionalParam(request, "activitySortField", sortField);
      setOptionalParam(request, "activitySortOrder", sortOrder);
      DataBinder binder = request.executeSimple();
      DataObject localData = binder.getLocalData();
      int numActivities = localData.getInteger("numActivities");
      // A missing hasMoreActivities flag is read as false.
      boolean hasMoreActivities = localData.getBoolean("hasMoreActivities", false);
      int totalCount = localData.getInteger("TotalActivityCount");
      // The service name is passed along, but createActivity does not use it.
      Collection<Activity> activities = createActivities(binder, "ActivityHistory", request.getService());
      return new ActivityHistory(activities, numActivities, hasMoreActivities, totalCount);

    }
    catch (IdcClientException e)
    {
      throw exceptionMapper.createSyncException("Error retrieving activity history", e);
    }
  }

  /**
   * Builds one Activity per row of the named result set, keeping the row order in an ArrayList.
   */
  private Collection<Activity> createActivities(DataBinder binder, String rsetName, String service)

  {
    Collection<Activity> activities = new ArrayList<Activity>();
    List<DataObject> rset = IdcUtils.getResultSetRows(binder, rsetName);
    for (DataObject obj : rset)
    {
      IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper(obj);
      Activity activity = createActivity(wrapper, service);
      activities.add(activity);
    }
    return activities;
  }

  /**
   * Each row is read through IdcDataObjectWrapper, which supplies the typed getters for dates and
   * longs used here.
   */
  private Activity createActivity(IdcDataObjectWrapper wrapper, String service)
  {
    String activityType = wrapper.getString(dActivityTypeField);
    Date activityTs = wrapper.getDate(dActivityTsField);
    String name = wrapper.getString(dNameField);

    String itemGUID = wrapper.getString(fItemGUIDField);

    String revLabel = wrapper.getString(dRevLabelField);
    // The status code is read as a long here, although log sends it as an Integer.
    long statusCode = wrapper.getLong(dStatusCodeField);
    String statusMessage = wrapper.getString(dStatusMessageField);

    String refererURL = wrapper.getString(dRefererURLField);
    String clientIP = wrapper.getString(dClientIPField);
    String objectName = wrapper.getString(dObjectNameField);
    String nameFullName = wrapper.getString(dNameFullNameField);

    Activity activity = new Activity(activityType, activityTs, name, itemGUID, revLabel, statusCode,
        statusMessage, refererURL, clientIP, objectName, nameFullName);

    return activity;
  }

  /**
   * Overload resolution picks the String or Integer version by the argument's static type, and a
   * null argument sends nothing in either case.
   */
  private void setOptionalParam(IdcRequestBuilder request, String name, String value)
  {
    if (value != null)
    {
      request.param(name, value);
    }
  }

  private void setOptionalParam(IdcRequestBuilder request, String name, Integer value)
  {
    if (value != null)
    {
      // An Integer such as startRow 20 is unboxed and sent as the int 20.
      request.param(name, value.intValue());

    }

  }

}

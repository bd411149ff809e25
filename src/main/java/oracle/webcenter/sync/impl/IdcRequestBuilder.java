/*
 * Builds one RIDC service request. The constructor picks a client for the service and seeds the
 * binder's local data with the service name, the HTTP method flag, the user locale and the device
 * id. The chained param overloads then encode typed values as strings in that same binder. Most
 * overloads log each key and value before storing it, while result sets, files and copied fields
 * are stored without logging. execute returns the raw service response. executeSimple returns a
 * binder and rejects any response without an IdcService field. Both log and rethrow any failure.
 */
package oracle.webcenter.sync.impl;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.SyncClientLogging;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.InvalidResponseException;
import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/*
 * Wrapper for IdcClient and DataBinder
 * Make it easy building REST requests and WCC IDC compliant parameters
 * getService - return service name
 * param - sets request parameters
 * execute - send request to a WCC server and receive the response
 */
public final class IdcRequestBuilder {
  /**
   * Stays null unless a read timeout is requested, and is passed to the provider as is on every
   * send.
   */
  private IdcRequestConfig                requestConfig = null;
  private final IdcClientProvider idcClientProvider;
  /**
   * The provider chooses this client from the service name and method, and it is fixed for the
   * builder's lifetime.
   */
  private final IdcClient<?, ?, ?> idcClient;
  /**
   * Every parameter lands in this binder's local data. Writing a key twice keeps only the last
   * value, and this also applies to the fields set by the constructor.
   */
  private final DataBinder                request;

  IdcRequestBuilder(IdcClientProvider idcClientProvider, String service, boolean httpMethodGET) {
    this.idcClientProvider = idcClientProvider;
    // The client must exist before createBinder can be called, hence this order.
    this.idcClient = idcClientProvider.getIdcClient(service, httpMethodGET);
    this.request = idcClient.createBinder();

    // set service
    request.putLocal("IdcService", service);

    // use http get
    if (httpMethodGET)
      useHttpGET();

    // set user locale
    final Locale locale = idcClientProvider.getUserLocale();
    if (locale != null) {
      // Locale.toString gives forms such as "en_US". No UserLanguage is sent when the provider has
      // no locale.
      request.putLocal("UserLanguage", locale.toString());
    }

    // set device ID
    final String deviceId = idcClientProvider.getDeviceId();
    if (deviceId != null) {
      request.putLocal("dDeviceGUID", deviceId);
    }
  }

  public String getService() {
    return request.getLocal("IdcService");
  }

  public String getParam(final String key) {
    return request.getLocal(key);
  }

  public IdcRequestBuilder param(final String key, final String value) {
    SyncClientLogging.log("  param \"" + key + "\":\"" + value + "\"");
    request.putLocal(key, value);
    return this;
  }

  public IdcRequestBuilder param(final String key, final Collection<String> collection) {
    // Values are joined with commas and no escaping: ["a", "b"] becomes "a,b", so a comma inside a
    // value looks the same as a separator.
    String value = StringUtils.join(collection, ',');
    SyncClientLogging.log("  param \"" + key + "\":\"" + value + "\"");
    request.putLocal(key, value);
    return this;
  }

  public IdcRequestBuilder param(final String key, final int value) {
    String valueStr = Integer.toString(value);
    SyncClientLogging.log("  param \"" + key + "\":\"" + valueStr + "\"");
    request.putLocal(key, valueStr);
    return this;
  }

  public IdcRequestBuilder param(final String key, final long value) {
    String valueStr = Long.toString(value);
    SyncClientLogging.log("  param \"" + key + "\":\"" + valueStr + "\"");
    request.putLocal(key, valueStr);
    return this;
  }

  public IdcRequestBuilder param(final String key, final boolean value) {
    // Booleans travel as "1" or "0".
    String valueStr = value ? "1" : "0";
    SyncClientLogging.log("  param \"" + key + "\":\"" + valueStr + "\"");
    request.putLocal(key, valueStr);
    return this;
  }

  public IdcRequestBuilder paramISO8601(final String key, final Calendar date) {
    // getTime turns the Calendar into a Date, so a null Calendar throws NullPointerException.
    return paramISO8601(key, date.getTime());
  }

  /*
   * Format date/time as ISO8601 via DateEncoding; param(String, Date) uses
   * the WCC/IDC date encoding instead.
   */
  public IdcRequestBuilder paramISO8601(final String key, final Date date) {
    final String strValue = DateEncoding.encodeDate(date);
    SyncClientLogging.log("  param \"" + key + "\":\"" + strValue + "\"");
    request.putLocal(key, strValue);
    return this;
  }

  public IdcRequestBuilder param(final String key, final Calendar date) {
    return param(key, date.getTime());
  }

  public IdcRequestBuilder param(final String key, final Date date) {
    // DataObjectEncodingUtils applies the RIDC date encoding used by the data objects the server
    // returns.
    final String strValue = DataObjectEncodingUtils.encodeDate(date);
    SyncClientLogging.log("  param \"" + key + "\":\"" + strValue + "\"");
    request.putLocal(key, strValue);
    return this;
  }

  public IdcRequestBuilder param(final String key, final OrderByParam.Order order) {
    final String wccOrder = toWccString(order);
    SyncClientLogging.log("  param \"" + key + "\":\"" + wccOrder + "\"");
    request.putLocal(key, wccOrder);
    return this;
  }

  public IdcRequestBuilder param(final String key, final QueryTextBuilder order) {
    final String text = order.toString();
    SyncClientLogging.log("  param \"" + key + "\":\"" + text + "\"");
    request.putLocal(key, text);
    return this;
  }

  public IdcRequestBuilder param(final ConflictResolutionMethod method) {
    // A null method sends FailDuplicates rather than leaving the parameter unset.
    final ConflictResolutionMethod value = method != null ? method : ConflictResolutionMethod.FailDuplicates;
    switch (value) {
      case FailDuplicates:
        return param("ConflictResolutionMethod", "FailDuplicates");
      case ResolveDuplicates:
        return param("ConflictResolutionMethod", "ResolveDuplicates");
      case ReviseDuplicates:
        return param("ConflictResolutionMethod", "ReviseDuplicates");
      case Inherit:
        return param("ConflictResolutionMethod", "Inherit");
      default:
        throw new IllegalArgumentException();
    }
  }

  public IdcRequestBuilder param(final String resultSetName, final DataResultSet resultSet) {
    // This is attached as a result set, not as a local field.
    request.addResultSet(resultSetName, resultSet);
    return this;
  }

  public IdcRequestBuilder copyParams(final DataObject from, final String... params) {
    for (final String param : params) {
      // Each listed key is copied as is from the given object.
      request.putLocal(param, from.get(param));
    }
    return this;
  }

  private static String toWccString(OrderByParam.Order order) {
    // Only desc maps to "Desc"; every other order becomes "Asc".
    switch (order) {
      case desc:
        return "Desc";
      default:
        return "Asc";
    }
  }

  public IdcRequestBuilder param(final String key, final FileContent file) {
    final TransferFile transferFile = new TransferFile(file.getInputStream(), file.getFileName(), file.getSize(), file.getContentType());
    request.addFile(key, transferFile);
    return this;
  }

  public IdcRequestBuilder param(final String key, final TransferFile file) {
    request.addFile(key, file);
    return this;
  }

  public IdcRequestBuilder param(final String key, final ShareRole role) throws IllegalArgumentException {
    // Validate.notNull throws NullPointerException with this message for a null role.
    Validate.notNull(role, "Role cannot be null");
    switch (role) {
      case Owner:
        throw new IllegalArgumentException("Owner role not allowed in request parameters");
      default:
        param(key, role.name().toLowerCase(Locale.US));
    }
    return this;
  }

  /* HTTP parameters */
  public IdcRequestBuilder header(final String name, final String value) {
    // Headers travel as prefixed local fields. For example, header("Accept", "x") sets
    // "IdcHeader:Accept".
    request.putLocal("IdcHeader:" + name, value);
    return this;
  }

  public IdcRequestBuilder requestResponseTimeout(int millis) {
    // The config is created lazily, so requests without a timeout send a null config.
    if (requestConfig == null) {
      requestConfig = new IdcRequestConfig();
    }
    requestConfig.setReadTimeout(millis);
    return this;
  }

  /* HTTP method */
  private IdcRequestBuilder useHttpGET() {
    // The constructor calls this only when GET was requested; it just marks the binder with this
    // field.
    request.putLocal("ridc:http-method", "GET");
    return this;
  }

  /* Execute request */
  public ServiceResponse execute() throws IdcClientException {
    try {
      // The provider performs the actual send with this builder's client, binder and optional
      // config.
      ServiceResponse serviceResponse = idcClientProvider.sendRequest(idcClient, request, requestConfig);
      SyncClientLogging.log("Service call response type: " + serviceResponse.getResponseType());
      return serviceResponse;
    } catch (Exception e) {
      // log failure
      SyncClientLogging.log("Service call failed", e);
      // rethrow exception
      throw e;
    }
  }

  public DataBinder executeSimple() throws IdcClientException {
    try {
      DataBinder binder = idcClientProvider.sendRequestSimple(idcClient, request, requestConfig);
      // check if WCC non-error responses
      if (!binder.getLocalData().containsKey("IdcService")) {
        // likely non-IDC response or corrupted/cut off response
        throw new InvalidResponseException();
      }
      // The response is logged only after the IdcService check passes.
      SyncClientLogging.log(binder);
      return binder;
    } catch (Exception e) {
      // log failure
      SyncClientLogging.log("Service call failed", e);
      // rethrow exception
      throw e;
    }
  }

  @Override
  public String toString() {
    return request.toString();
  }
}

/*
 * Static helpers for reading RIDC responses. They give result set sizes and rows with empty
 * defaults for absent sets, build a User from prefixed fields of one row, and turn two columns
 * into a map. They also parse and compare dotted version numbers.
 */
package oracle.webcenter.sync.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.ServerNotInitializedException;

import org.apache.commons.lang3.StringUtils;

/*
 * Collection of utility methods for parsing responses
 *
 */
public final class IdcUtils {
  public static int getResultSetSize(final DataBinder binder, final String resultSetName) {
    DataResultSet rs = binder.getResultSet(resultSetName);
    return rs != null ? rs.getRows().size() : 0;
  }

  public static List<DataObject> getResultSetRows(final DataBinder binder, final String resultSetName) {
    DataResultSet rs = binder.getResultSet(resultSetName);
    if (rs != null) {
      return rs.getRows();
    }
    return Collections.emptyList();
  }

  public static User getUserInfo(final DataObject itemInfo, final String idField, final SyncClient source) {
    // idField is both the id column and the prefix of the related columns. With idField "x", the
    // method reads "x", "xFullName", "xEmail" and "xLoginName". A blank id returns null.
    final String id = StringUtils.stripToNull(itemInfo.get(idField));
    if (id == null) {
      return null;
    }
    final String fullName = StringUtils.stripToNull(itemInfo.get(idField + "FullName"));
    // A missing full name falls back to the id as the display name.
    final String name = fullName == null ? id : fullName;

    final User ui = new User(id, name);
    ui.setSource(source);

    // email
    final String email = StringUtils.stripToNull(itemInfo.get(idField + "Email")) != null ? StringUtils.stripToNull(itemInfo.get(idField + "Email"))
        : StringUtils.stripToNull(itemInfo.get("dEmail"));
    // Email prefers the prefixed column and otherwise uses the unprefixed dEmail column.
    if (email != null) {
      ui.setEmail(email);
    }

    final String loginName = StringUtils.stripToNull(itemInfo.get(idField + "LoginName"));
    if (loginName != null) {
      boolean supports;
      try {
        // The login name is kept only when the server supports Feature.MEMBERS_BY_LOGIN_NAME. A
        // server that is not yet initialized is treated as supporting it.
        supports = source.getServerInfo().supports(Feature.MEMBERS_BY_LOGIN_NAME);
      } catch (final ServerNotInitializedException ex) {
        supports = true;
      }
      if (supports) {
        ui.setLoginName(loginName);
      }
    }

    final String groupOriginType = StringUtils.stripToNull(itemInfo.get("dGroupOriginType"));
    if (groupOriginType != null) {
      ui.setGroupOriginType(groupOriginType);
    }

    final String provisioningStatus = StringUtils.stripToNull(itemInfo.get("dProvisioningStatus"));
    if (provisioningStatus != null) {
      ui.setProvisioningStatus(provisioningStatus);
    }
    
    // This field is not prefixed, and it defaults to false when absent.
    boolean isExternalUser = itemInfo.getBoolean("isExternalUser", false);
    ui.setIsExternalUser(isExternalUser);

    return ui;
  }

  public static void assertHasFields(DataObject dataObject, String... fields) {
    // no check is performed
    for(final String field : fields){
    }
  }

  public static long getLong(DataObject dataObject, String key) {
    return DataObjectEncodingUtils.getLong(dataObject, key, -1);
  }

  public static Map<String, String> asMap(DataResultSet resultSet, String keyField, String valueField) {
    Map<String, String> result = new HashMap<String, String>();
    if (resultSet != null) {
      for (final DataObject dataObject : resultSet.getRows()) {
        // A repeated key is overwritten, so the last row wins. A null resultSet gives an empty
        // map.
        result.put(dataObject.get(keyField), dataObject.get(valueField));
      }
    }
    return result;
  }

  public static boolean isValidVersion(int[] version, int[] supportedVersion) {
    // True when version is less than or equal to supportedVersion. {1,2} against {1,3}: index 1
    // has 2 < 3, so true. {1,4} gives false. {1,2,1} against {1,2} compares 1 with an implied 0,
    // so false. {1,2} against {1,2,5} never reaches index 2, so true.
    if ((supportedVersion == null) || (supportedVersion.length < 1)) {
      return false;
    }

    // compare component by component; missing supported components count as 0
    for (int i = 0; i < version.length; i++) {
      final int version_int = version[i];

      final int supported_int;
      if (i >= supportedVersion.length) {
        supported_int = 0;
      } else {
        supported_int = supportedVersion[i];
      }

      if (version_int > supported_int) {
        return false;
      }
      if (version_int < supported_int) {
        return true;
      }
    }

    // true, if equal
    return true;
  }

  public static int[] parseVersion(String version) {
    // splitPreserveAllTokens keeps empty tokens, so "1..2" gives three tokens and parses to {1, 0,
    // 2}. A null input gives null tokens and a null result.
    final String[] tokens = StringUtils.splitPreserveAllTokens(version, ".");
    if ((tokens == null) || (tokens.length < 1)) {
      return null;
    }

    int[] ints = new int[tokens.length];

    for (int i = 0; i < tokens.length; i++) {
      try {
        ints[i] = Integer.parseInt(tokens[i]);
      } catch (NumberFormatException e) {
        // A non-numeric part, such as "x" in "10.x", becomes 0 instead of failing.
        ints[i] = 0;
      }
    }

    return ints;
  }

  public static DataObject getDataObject(DataBinder fromBinder, String resultSetName) {
    DataResultSet resultSet = fromBinder.getResultSet(resultSetName);
    // Falls back to local data when the set is missing or empty, or when its first row is null.
    if ((resultSet == null) || (resultSet.getRows() == null) || resultSet.getRows().isEmpty() || (resultSet.getRows().get(0) == null)) {
      return fromBinder.getLocalData();
    }
    return resultSet.getRows().get(0);
  }
}

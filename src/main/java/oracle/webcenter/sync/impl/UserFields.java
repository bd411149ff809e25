/*
 * Holds string constants that name the user fields, result-set columns and role names used when
 * reading user data from server responses. UserServiceImpl reads dName, dFullName, dEmail,
 * dLoginName, dUserFlags, the quota fields, dUserTrashExpiration and dUserRoles through these
 * keys.
 */
package oracle.webcenter.sync.impl;

public class UserFields {

  /**
   * These two constants hold role names, not field keys like the d-prefixed members below.
   */
  public static final String ENTERPRISE_USER_ROLE_NAME = "EnterpriseUserRole";
  public static final String CEC_ENTERPRISE_ROLE_NAME = "CECEnterpriseUser";

  public static final String isExternalUser = "isExternalUser";

  public static final String dUserFlags = "dUserFlags";

  public static final String dGroupOriginType = "dGroupOriginType";
  public static final String dUserTrashExpiration = "dUserTrashExpiration";
  public static final String dUserQuota = "dUserQuota";
  public static final String dUserQuotaUsed = "dUserQuotaUsed";

  public static final String dUserRoles = "dUserRoles";

  public static final String dFullName = "dFullName";
  public static final String dLoginName = "dLoginName";
  public static final String dEmail = "dEmail";
  public static final String dName = "dName";
  public static final String dUserID = "dUserID";

  public static final String dProvisioningStatus = "dProvisioningStatus";
  public static final String dSyncRole = "dSyncRole";
  /**
   * This is a metadata field on a user
   */
  public static final String dMetadataUserRole = "dMetadataUserRole";

}

/*
 * Holds what the server reports to the client: the current user, update information, the preferred
 * version, a map of named URLs, thumbnail and preview extension lists, authentication, hash and
 * license data, and push-notification settings. Three constructors chain into the
 * fourteen-argument one, directly or through the nine-argument one, and only that one assigns
 * fields. It normalizes its input: an empty message becomes null, the license is upper-cased, the
 * push type is parsed with a CNS fallback, and retention days are parsed or left null. The
 * immediate-thumbnail list, the preview list and the encrypted-PDF flag are not constructor
 * arguments. Until their setters run, lookups on them return false or null. supports() maps each
 * Feature to a check on the preferred version, and the OSN getters choose map keys by
 * authentication type.
 */
package oracle.webcenter.sync.data;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.webcenter.sync.client.AuthenticationType;
import oracle.webcenter.sync.client.PushNotificationsType;

import org.apache.commons.lang3.StringUtils;

public final class ServerInfo {

  /**
   * Names of values the server reports. The OSN and identity-domain keys below are looked up in
   * the clientURLs map through getClientURL.
   */
  public static final String CLIENT_UPDATE_URL = "ClientUpdateURL";
  public static final String MOBILE_ANDROID_CLIENT_URL = "MobileAndroidClientURL";
  public static final String DESKTOP_WINDOWS_CLIENT_URL = "DesktopWindowsClientURL";
  public static final String DESKTOP_WINDOWS_CLIENT_MSI_URL = "DesktopWindowsClientMSIURL";

  public static final String DESKTOP_MAC_OSX_CLIENT_URL = "DesktopMacOSXClientURL";

  public static final String OSN_CLIENT_URL = "OSNClientURL";

  public static final String OSN_CLIST_URL = "OSNCListURL";

  public static final String OSN_END_POINT_URL = "OSNEndPoint";

  public static final String OSN_SERVER_URL = "OSNServerEndPoint";

  public static final String OSN_OAUTH_CLIENT_URL = "OSNOAuthClientURL";

  public static final String OSN_OAUTH_CLIST_URL = "OSNOAuthCListURL";

  public static final String DESKTOP_PUSH_NOTIFICATIONS_TYPE = "DesktopPushNotificationsType";

  /**
   * License constants are upper-case, matching the form the constructor stores in licenseType.
   */
  public static final String LICENSE_TYPE_STARTER = "STARTER";

  public static final String LICENSE_TYPE_PREMIUM = "PREMIUM";

  public static final String LICENSE_TYPE_BYOL = "BYOL";

  public static final String EXTERNAL_USERS_ENABLED = "ExternalUsersEnabled";

  public static final String EXTERNAL_USERS_TYPE_AHEAD_SEARCH_ENABLED = "ExternalUsersTypeAheadSearchEnabled";

  public static final String MEMBERSHIP_LIST_MESSAGE = "MembershipListMessage";

  /**
   * Key of the identity domain of the documents server.
   */
  public static final String DOCS_SERVER_IDENTITY_DOMAIN = "IdentityDomain";

  /**
   * Key of the identity domain of the OSN server; preferred over {@link #DOCS_SERVER_IDENTITY_DOMAIN}.
   */
  public static final String OSN_SERVER_IDENTITY_DOMAIN = "OSNServerIdentityDomain";

  public static final String DOCUMENTS_FRIENDLY_URL = "DocumentsFriendlyURL";
  public static final String DOCUMENTS_ORIGIN_URL = "DocumentsOriginURL";

  /**
   * Thresholds that supports() compares against preferredClientVersion with compareTo.
   */
  public static final ClientVersion SERVER_VERSION_2_1 = new ClientVersion("2.1");
  public static final ClientVersion SERVER_VERSION_3_1 = new ClientVersion("3.1");
  public static final ClientVersion SERVER_VERSION_3_2 = new ClientVersion("3.2");
  public static final ClientVersion SERVER_VERSION_3_3 = new ClientVersion("3.3");
  public static final ClientVersion SERVER_VERSION_3_4 = new ClientVersion("3.4");
  public static final ClientVersion SERVER_VERSION_3_5 = new ClientVersion("3.5");
  public static final ClientVersion SERVER_VERSION_3_6 = new ClientVersion("3.6");
  public static final ClientVersion SERVER_VERSION_3_7 = new ClientVersion("3.7");
  public static final ClientVersion SERVER_VERSION_3_8 = new ClientVersion("3.8");
  public static final ClientVersion SERVER_VERSION_3_9 = new ClientVersion("3.9");
  public static final ClientVersion SERVER_VERSION_4_0 = new ClientVersion("4.0");
  public static final ClientVersion SERVER_VERSION_4_1 = new ClientVersion("4.1");
  public static final ClientVersion SERVER_VERSION_4_2 = new ClientVersion("4.2");
  public static final ClientVersion SERVER_VERSION_4_3 = new ClientVersion("4.3");
  public static final ClientVersion SERVER_VERSION_4_4 = new ClientVersion("4.4");
  public static final ClientVersion SERVER_VERSION_4_5 = new ClientVersion("4.5");
  public static final ClientVersion SERVER_VERSION_4_6 = new ClientVersion("4.6");
  public static final ClientVersion SERVER_VERSION_4_7 = new ClientVersion("4.7");
  public static final ClientVersion SERVER_VERSION_4_8 = new ClientVersion("4.8");
  public static final ClientVersion SERVER_VERSION_4_9 = new ClientVersion("4.9");
  /**
   * These thresholds come from IterationNumber constants rather than from literal version strings.
   */
  public static final ClientVersion SERVER_VERSION_RD_116 = IterationNumber.RD_116.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_117 = IterationNumber.RD_117.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_118 = IterationNumber.RD_118.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_122 = IterationNumber.RD_122.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_128 = IterationNumber.RD_128.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_131 = IterationNumber.RD_131.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_138 = IterationNumber.RD_138.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_140 = IterationNumber.RD_140.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_143 = IterationNumber.RD_143.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_145 = IterationNumber.RD_145.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_147 = IterationNumber.RD_147.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_148 = IterationNumber.RD_148.getVersion();
  public static final ClientVersion SERVER_VERSION_RD_168 = IterationNumber.RD_168.getVersion();

  /**
   * Built from a literal version string and used by supports() exactly like the other thresholds.
   */
  public static final ClientVersion SERVER_VERSION_IC_PDF_PATCH = new ClientVersion("122.145");

  public static final ClientVersion SERVER_VERSION_21_8_2 = new ClientVersion("174.0");

  public static final ClientVersion SERVER_VERSION_23_3_3 = new ClientVersion("199.0");

  /**
   * Unlike the final fields below, these three are filled after construction through setters.
   */
  private String[] immediateThumbnailsExtensions;
  private String[] previewExclusiveIncludeExtensionList;
  /**
   * Tri-state: null means the setter was never called, or was called with null.
   */
  private Boolean allowEncryptedPDFPreview = null;
  private final User currentUser;
  private final DesktopClientUpdateInformation desktopClientUpdateInformation;
  private final ClientVersion preferredClientVersion;
  /**
   * The assigning constructor sets this to null, so getSearchSortFields returns null.
   */
  private final List<SortField> searchSortFields;
  /**
   * May be null; getClientURL checks for that before any lookup.
   */
  private final Map<String, String> clientURLs;
  private final String[] onDemandThumbnailsExtensions;
  private final AuthenticationType authenticationType;
  private final String hashType;
  private final String csrfToken;
  private final boolean externalUsersEnabled;
  private final boolean externalUsersTypeAheadSearchEnabled;
  private final String membershipListMessage;

  /**
   * Upper-cased license type, expected to be BYOL, STARTER, or PREMIUM.
   * Can be null which means the license type could not be identified.
   */
  private final String licenseType;

  private final PushNotificationsType   pushNotificationsType;

  private final Integer pushNotificationsRetentionDays;

  /**
   * Passes null hash type, CSRF token and license. The nine-argument constructor it calls then
   * supplies the CNS push type and false external-user flags.
   */
  public ServerInfo(
      final User currentUser, final DesktopClientUpdateInformation desktopClientUpdateInformation,
      final ClientVersion preferredClientVersion, final Map<String, String> clientURLs,
      final String[] onDemandThumbnailsExtensions,
      final AuthenticationType authenticationType
  ) {
    this(currentUser, desktopClientUpdateInformation, preferredClientVersion, clientURLs,
        onDemandThumbnailsExtensions, authenticationType, null, null, null
    );
  }

  /**
   * Fills the remaining arguments: the CNS name as push type, no retention days, both
   * external-user flags false and no membership message.
   */
  public ServerInfo(
    final User currentUser, final DesktopClientUpdateInformation desktopClientUpdateInformation,
    final ClientVersion preferredClientVersion, final Map<String, String> clientURLs,
    final String[] onDemandThumbnailsExtensions,
    final AuthenticationType authenticationType,
    final String hashType,
    final String csrfToken,
    final String licenseType
  ) {
    this(currentUser, desktopClientUpdateInformation, preferredClientVersion, clientURLs,
        onDemandThumbnailsExtensions, authenticationType, hashType, csrfToken,
        licenseType, PushNotificationsType.CNS.name(), null, false, false, null
    );
  }

  /**
   * Same defaults as the nine-argument form, except that the caller's push type string is kept.
   * That string is still parsed with the CNS fallback.
   */
  public ServerInfo(
      final User currentUser, final DesktopClientUpdateInformation desktopClientUpdateInformation,
      final ClientVersion preferredClientVersion, final Map<String, String> clientURLs,
      final String[] onDemandThumbnailsExtensions,
      final AuthenticationType authenticationType,
      final String hashType,
      final String csrfToken,
      final String licenseType,
      final String pushNotificationsTypeString
  ) {
    this(currentUser, desktopClientUpdateInformation, preferredClientVersion, clientURLs,
        onDemandThumbnailsExtensions, authenticationType, hashType, csrfToken, licenseType,
        pushNotificationsTypeString,  null, false, false, null
    );
  }

  /**
   * The only constructor that assigns fields; every other constructor ends here.
   */
  public ServerInfo(
    final User currentUser, final DesktopClientUpdateInformation desktopClientUpdateInformation,
    final ClientVersion preferredClientVersion, final Map<String, String> clientURLs,
    final String[] onDemandThumbnailsExtensions,
    final AuthenticationType authenticationType,
    final String hashType,
    final String csrfToken,
    final String licenseType,
    final String pushNotificationsTypeString,
    final String pushNotificationsRetentionDaysString,
    final boolean externalUsersEnabled,
    final boolean externalUsersTypeAheadSearchEnabled,
    final String membershipListMessage
  ) {
    this.currentUser = currentUser;
    this.desktopClientUpdateInformation = desktopClientUpdateInformation;
    this.preferredClientVersion = preferredClientVersion;
    this.searchSortFields = null;
    this.clientURLs = clientURLs;
    this.onDemandThumbnailsExtensions = onDemandThumbnailsExtensions;
    this.authenticationType = authenticationType;
    this.hashType = hashType;
    this.csrfToken = csrfToken;
    this.externalUsersEnabled = externalUsersEnabled;
    this.externalUsersTypeAheadSearchEnabled = externalUsersTypeAheadSearchEnabled;
    // Null and "" both store null, so membershipListMessage() returns either null or a non-empty
    // string.
    this.membershipListMessage = (membershipListMessage == null || membershipListMessage.isEmpty() ? null : membershipListMessage);
    // Upper-casing with a fixed English locale gives the same result on any default locale. For
    // example, "byol" becomes "BYOL", which equals LICENSE_TYPE_BYOL.
    this.licenseType = licenseType != null ? licenseType.toUpperCase( Locale.ENGLISH ) : licenseType;

    // CNS is kept when the string is null, or when valueOf rejects it with
    // IllegalArgumentException. For example, "cns" is upper-cased and matches, while an unknown
    // name such as "foo" is swallowed and leaves CNS.
    PushNotificationsType pushNotificationsTypeValue = PushNotificationsType.CNS;
    if (pushNotificationsTypeString != null) {
      try {
        pushNotificationsTypeValue = PushNotificationsType.valueOf( pushNotificationsTypeString.toUpperCase( Locale.ENGLISH ) );
      } catch (IllegalArgumentException ignore) {}
    }
    this.pushNotificationsType = pushNotificationsTypeValue;

    // stripToNull trims whitespace and turns null, empty or blank input into null. For example, "
    // 30 " becomes "30", and "   " becomes null and skips parsing.
    final String s = StringUtils.stripToNull( pushNotificationsRetentionDaysString );
    if( s != null )
    {
      int value;
      Integer v;
      try {
        // A non-numeric value such as "abc", or one past int range such as "99999999999", throws
        // NumberFormatException and stores null. A negative value such as "-5" is accepted as -5.
        value = Integer.parseInt( s );
        v = Integer.valueOf( value );
      } catch (NumberFormatException e) {
        v = null;
      }
      pushNotificationsRetentionDays = v;
    } else {
      pushNotificationsRetentionDays = null;
    }
  }

  public AuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  /**
   * null - not available
   */
  public String getHashType() {
    return hashType;
  }

  /**
   * null - not available
   */
  public String getCSRFToken() {
    return csrfToken;
  }

  /**
   * Upper-cased license type, expected to be BYOL, STARTER, or PREMIUM.
   * Can be null which means the license type could not be identified.
   */
  public String getLicenseType() {
    return licenseType;
  }

  /**
   * CNS is the default value.
   */
  public PushNotificationsType getPushNotificationsType() {
    return pushNotificationsType;
  }

  /**
   * Value can be missing.
   *
   * @return null if the property does not exist or is not a number
   */
  public Integer getPushNotificationsRetentionDays() {
    return pushNotificationsRetentionDays;
  }

  public User getCurrentUser() {
    return currentUser;
  }

  public List<SortField> getSearchSortFields() {
    return searchSortFields;
  }

  public DesktopClientUpdateInformation getDesktopClientUpdateInformation() {
    return desktopClientUpdateInformation;
  }

  public ClientVersion getPreferredClientVersion() {
    return preferredClientVersion;
  }

  public Map<String, String> getClientURLs() {
    return clientURLs;
  }

  /**
   * Returns null when the map is null or the key is null or empty. Otherwise it returns the map
   * value, which is null for an absent key.
   */
  public String getClientURL( final String key ) {
    return clientURLs != null && StringUtils.isNotEmpty( key )
        ? clientURLs.get( key )
        : null;
  }

  public String[] getOnDemandThumbnailsExtensions() {
    return onDemandThumbnailsExtensions;
  }

  /**
   * Linear, case-insensitive scan: "PDF" matches "pdf". Strings are compared as given, so ".pdf"
   * does not match "pdf". A null list or an empty extension gives false.
   */
  public boolean isExtensionInOnDemandThumnailsExtensions( final String extension ) {
    if( onDemandThumbnailsExtensions != null && !StringUtils.isEmpty( extension ) ) {
      for( final String extensionInList : onDemandThumbnailsExtensions ) {
        if( extension.equalsIgnoreCase( extensionInList ) ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Until this is called, isExtensionInImmediateThumbnailsExtensions returns false for every
   * extension.
   */
  public void setImmediateThumbnailsExtensions( final String[] immediateThumbnailsExtensions ) {
    this.immediateThumbnailsExtensions = immediateThumbnailsExtensions;
  }

  public boolean isExtensionInImmediateThumbnailsExtensions( final String extension ) {
    if( immediateThumbnailsExtensions != null && !StringUtils.isEmpty( extension ) ) {
      for( final String extensionInList : immediateThumbnailsExtensions ) {
        if( extension.equalsIgnoreCase( extensionInList ) ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True when the extension is in either list. The immediate list is checked first and
   * short-circuits the on-demand check.
   */
  public boolean isThumbnailSupportedForFileExt(final String extension) {
    return isExtensionInImmediateThumbnailsExtensions( extension ) || isExtensionInOnDemandThumnailsExtensions( extension );
  }

  public void setPreviewSupportedExtensions( final String[] previewExclusiveIncludeExtensionList ) {
    this.previewExclusiveIncludeExtensionList = previewExclusiveIncludeExtensionList;
  }

  public String[] getPreviewSupportedExtensions() {
    return previewExclusiveIncludeExtensionList;
  }

  /**
   * Same case-insensitive scan as the thumbnail checks. It reads the array stored by
   * setPreviewSupportedExtensions and returns false before that setter runs.
   */
  public boolean isPreviewSupportedForExtension( final String extension ) {
    if( previewExclusiveIncludeExtensionList != null && !StringUtils.isEmpty( extension ) ) {
      for( final String extensionInList : previewExclusiveIncludeExtensionList ) {
        if( extension.equalsIgnoreCase( extensionInList ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public void setAllowEncryptedPDFPreview( final Boolean allowEncryptedPDFPreview ) {
    this.allowEncryptedPDFPreview = allowEncryptedPDFPreview;
  }

  public Boolean getAllowEncryptedPDFPreview() {
    return allowEncryptedPDFPreview;
  }

  /**
   * Most cases are true when preferredClientVersion compares at or above one threshold.
   * DIGITAL_ASSETS and COLLECTIONS also require it to be below RD_128, which gives a bounded
   * range. For example, a version comparing between 3.7 and 3.9 passes PRE_CHECKIN but fails GROUP
   * and SITES_CONFIG.
   */
  public boolean supports( final Feature feature ) {
    switch( feature ) {
      case RESERVATIONS:
      case LINKS_R2:
      case DELETE_ALL_SUBSCRIPTIONS:
        return preferredClientVersion.compareTo( SERVER_VERSION_2_1 ) >= 0;

      case FILE_DESCRIPTION:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_1 ) >= 0;

      case SINGLE_SUBSCRIPTION:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_2 ) >= 0;

      // Ignores the version: both OSN URLs for the current authentication type must be present in
      // the map.
      case CONVERSATIONS:
        return hasOSNIntegration();

      case LINKS_R5:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_3 ) >= 0;

      case SITES:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_4 ) >= 0;

      case SITES_2:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_0 ) >= 0;

      case GEMINI:
      case ACTIVITY:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_5 ) >= 0;

      // Also needs a hash type. The six-argument constructor passes null for it, so objects built
      // that way never support deduplication.
      case DEDUPLICATION:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_7 ) >= 0
               && this.getHashType() != null;

      case PRE_CHECKIN:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_7 ) >= 0;

      case SITES_CONFIG:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_9 ) >= 0;

      case CHANGE_OF_OWNER:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_9 ) >= 0;

      case GROUP:
        return preferredClientVersion.compareTo( SERVER_VERSION_3_9 ) >= 0;

      case VIDEO_TRANSCODING:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_1 ) >= 0;

      case DIGITAL_ASSETS:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_1 ) >= 0
              && preferredClientVersion.compareTo( SERVER_VERSION_RD_128 ) < 0;

      case COLLECTIONS:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_2 ) >= 0
                && preferredClientVersion.compareTo( SERVER_VERSION_RD_128 ) < 0;

      case SECURE_SITES:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_4 ) >= 0;

      case MEMBERS_BY_LOGIN_NAME:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_5 ) >= 0;

      case GETFILE_CONTENT_RANGE:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_122 ) >= 0 ;

      // GEN2 requires a version below RD_138 and GEN3 one at or above RD_138, so at most one of
      // them holds. CHECKIN_CHUNKED is true when either does.
      case CHECKIN_CHUNKED:
        return supports( Feature.CHECKIN_CHUNKED_GEN2 ) || supports( Feature.CHECKIN_CHUNKED_GEN3 );

      case CHECKIN_CHUNKED_GEN2:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_122 ) >= 0 &&
               preferredClientVersion.compareTo( SERVER_VERSION_RD_138 ) <  0;

      case CHECKIN_CHUNKED_GEN3:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_138 ) >= 0;

      case GET_CLOUD_DESKTOP_CLIENT_CONTENT_RANGE:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_6 ) >= 0 ;

      case DIRECTSHARE_NOTIFICATIONS_ASYNC:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_7 ) >= 0 ;

      case ANNOTATIONS:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_6 ) >= 0 ;

      case NAME_TYPE_AHEAD_SEARCH:
        return preferredClientVersion.compareTo( SERVER_VERSION_4_9 ) >= 0 ;

      case TOKEN_REFRESH_EC:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_128 ) >= 0;

      case ASSET_REPOSITORY:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_128 ) >= 0;

      case NON_BIDI_PDF_HTML5_PREVIEWS:
      return preferredClientVersion.compareTo( SERVER_VERSION_IC_PDF_PATCH ) >= 0;

      case ASSET_REPOSITORY_ASSETS_ANNOTATIONS:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_143 ) >= 0;

      case PREVIEW_SERVICES_TAKING_CAAS_IDS:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_145 ) >= 0;

      case ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_147 ) >= 0;

      case ASSETS_CAAS_GUIDS_ONLY_AND_NEW_VERSION_FORMAT:
        return preferredClientVersion.compareTo( SERVER_VERSION_RD_148 ) >= 0;

      case ASYNC_VIRUS_SCANNING:
        return preferredClientVersion.compareTo( SERVER_VERSION_21_8_2 ) >= 0;

      case MSI_DOWNLOAD_URL:
        return preferredClientVersion.compareTo( SERVER_VERSION_23_3_3 ) >= 0;
      // Any Feature without a case here reports unsupported, including constants added to Feature
      // later.
      default:
        return false;
    }
  }

  /**
   * Uses the authentication type given at construction; the overloads below accept another type.
   */
  public String getOSNCListURL() {
    return getOSNCListURL( authenticationType );
  }

  public String getOSNClientURL() {
    return getOSNClientURL( authenticationType );
  }

  /**
   * Bearer selects the OAuth key and every other type selects the plain key. An absent entry
   * yields null.
   */
  public String getOSNCListURL( final AuthenticationType authenticationType ) {
    switch( authenticationType ) {
      case Bearer:
        return getClientURL( OSN_OAUTH_CLIST_URL );
      default:
        return getClientURL( OSN_CLIST_URL );
    }
  }

  public String getOSNClientURL( final AuthenticationType authenticationType ) {
    switch( authenticationType ) {
      case Bearer:
        return getClientURL( OSN_OAUTH_CLIENT_URL );
      default:
        return getClientURL( OSN_CLIENT_URL );
    }
  }

  /**
   * The OSN domain wins unless it is null or blank. If it is, the docs-server domain is returned,
   * possibly null. A non-blank OSN value is returned unstripped, so " dom " comes back with its
   * spaces.
   */
  public String getOSNIntegrationIdentityDomain()
  {
    final String osnDomain = getClientURL( OSN_SERVER_IDENTITY_DOMAIN );
    return ( StringUtils.stripToNull( osnDomain ) == null ?
             getClientURL( DOCS_SERVER_IDENTITY_DOMAIN ) :
             osnDomain );
  }

  /**
   * Both URLs must be non-null. supports(CONVERSATIONS) depends on this result.
   */
  public boolean hasOSNIntegration() {
    return getOSNCListURL() != null && getOSNClientURL() != null;
  }

  public boolean externalUsersEnabled() {
    return externalUsersEnabled;
  }

  public boolean externalUsersTypeAheadSearchEnabled() {
    return externalUsersTypeAheadSearchEnabled;
  }

  public String membershipListMessage() {
    return membershipListMessage;
  }

  /**
   * Pairs a sort field with its label; both are public and final.
   */
  public static final class SortField {

    public final String field;

    public final String label;

    public SortField(
      final String field,
      final String label
    ) {
      this.field = field;
      this.label = label;
    }
  }
}

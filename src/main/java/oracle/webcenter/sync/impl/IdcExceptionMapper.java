/*
 * Translates client exceptions from the content-server RIDC library into the application's
 * SyncException hierarchy. createSyncException dispatches on the type of the cause. Service errors
 * go through ErrorDetails, which parses the server's status message key into one specific error
 * key plus parameters. A long ordered if/else chain then picks the first matching exception class,
 * and falls back to the numeric status code when nothing matches. Protocol errors are classified
 * by HTTP status, and configuration errors and all other causes get fixed classes. Every result is
 * built by the injected SyncExceptionFactory from the chosen class, the original cause, a message
 * and positional message arguments. The mapper holds no state besides that factory, and a new
 * ErrorDetails is parsed for each exception.
 */
package oracle.webcenter.sync.impl;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.config.ConfigurationException;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.AssetNotInRepositoryException;
import oracle.webcenter.sync.exception.BillingFilesCountOverLimitException;
import oracle.webcenter.sync.exception.BillingOutboundOverLimitException;
import oracle.webcenter.sync.exception.BillingStorageOverLimitException;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.CannotChangeExtensionWhenRenamingException;
import oracle.webcenter.sync.exception.CannotReserveItemBeingEditedException;
import oracle.webcenter.sync.exception.CannotUpdateUserPermissionException;
import oracle.webcenter.sync.exception.ChannelNotAssociatedWithRepositoryException;
import oracle.webcenter.sync.exception.ChannelNotFoundException;
import oracle.webcenter.sync.exception.ChunkAlreadyUploadedException;
import oracle.webcenter.sync.exception.ChunkExpiryExtensionLimitExceededException;
import oracle.webcenter.sync.exception.ChunkObjectRetrievalException;
import oracle.webcenter.sync.exception.ChunkQuotaExceededException;
import oracle.webcenter.sync.exception.CollectionNotInRepositoryException;
import oracle.webcenter.sync.exception.ContentTypeNotFoundException;
import oracle.webcenter.sync.exception.DeviceIdAlreadyExistsException;
import oracle.webcenter.sync.exception.DeviceNotFoundException;
import oracle.webcenter.sync.exception.DigestException;
import oracle.webcenter.sync.exception.ErrorAccessingForDownloadException;
import oracle.webcenter.sync.exception.FileUnscannedException;
import oracle.webcenter.sync.exception.FolderDepthLimitExceededException;
import oracle.webcenter.sync.exception.FormatNotPreviewedException;
import oracle.webcenter.sync.exception.InfectedFileException;
import oracle.webcenter.sync.exception.InvalidChunkIdentifierException;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidPasswordForLinkAccessException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ItemAlreadyReservedException;
import oracle.webcenter.sync.exception.ItemNotADigitalAsset;
import oracle.webcenter.sync.exception.ItemNotReservedException;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.MaxUserLimitReachedException;
import oracle.webcenter.sync.exception.MemberNotFoundException;
import oracle.webcenter.sync.exception.NoDocServiceRegisteredForDomainException;
import oracle.webcenter.sync.exception.NotLatestRevisionException;
import oracle.webcenter.sync.exception.NotModifiedException;
import oracle.webcenter.sync.exception.NotificationServerPostMsgException;
import oracle.webcenter.sync.exception.OAuthException;
import oracle.webcenter.sync.exception.PreviewGenerationFailedException;
import oracle.webcenter.sync.exception.PublicLinkExpiryBeyondMaxException;
import oracle.webcenter.sync.exception.PublicLinkExpiryInPastException;
import oracle.webcenter.sync.exception.PublicLinkInvalidPasswordException;
import oracle.webcenter.sync.exception.PublicLinkInvalidRole;
import oracle.webcenter.sync.exception.PublicLinkInvalidScope;
import oracle.webcenter.sync.exception.QuotaExceededException;
import oracle.webcenter.sync.exception.RangeNotSatisfiableException;
import oracle.webcenter.sync.exception.ReservedUserNotMatchedException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.RestoreParentInTrashException;
import oracle.webcenter.sync.exception.RestoreParentMovedException;
import oracle.webcenter.sync.exception.ResultSetMissingException;
import oracle.webcenter.sync.exception.ScanFailedException;
import oracle.webcenter.sync.exception.ServerTooBusyException;
import oracle.webcenter.sync.exception.SitesException;
import oracle.webcenter.sync.exception.SourceInDestinationException;
import oracle.webcenter.sync.exception.StorageServiceProcessException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.SyncProtocolException;
import oracle.webcenter.sync.exception.SyncSequenceTooOldException;
import oracle.webcenter.sync.exception.TenantNotActiveException;
import oracle.webcenter.sync.exception.ThumbnailNotFoundException;
import oracle.webcenter.sync.exception.UnableToAddMemberException;
import oracle.webcenter.sync.exception.UnableToCopyIntoSelfException;
import oracle.webcenter.sync.exception.UnableToMoveItemsException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.exception.UnknownChunkException;
import oracle.webcenter.sync.exception.UploadInvalidConfigurationException;
import oracle.webcenter.sync.exception.UserAlreadyHasPermissionException;
import oracle.webcenter.sync.exception.UserNotFoundException;
import oracle.webcenter.sync.exception.ZeroSizeChunkException;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that maps {@link IdcClientException}s to equivalent {@link oracle.webcenter.sync.exception.SyncException}s.
 */
public final class IdcExceptionMapper {

  /**
   * Sole collaborator: every mapping path ends in a call to this factory, so the mapper never
   * constructs exceptions itself.
   */
  private final SyncExceptionFactory exceptionFactory;

  /**
   * The factory is stored as given and shared by all later calls, so one mapper can serve any
   * number of threads that only read it.
   */
  public IdcExceptionMapper(final SyncExceptionFactory exceptionFactory) {
    this.exceptionFactory = exceptionFactory;
  }

  /**
   * Entry point. It turns any IdcClientException into a SyncException, keeping the original as the
   * cause. prefix becomes the message, or the start of it, and args are the positional message
   * arguments; service-error branches may replace either one.
   */
  public SyncException createSyncException(final String prefix,
                                           final IdcClientException cause,
                                           final Object... args) {
    // The type checks run from service to protocol to configuration, and the first instanceof
    // match decides the path; a cause matching none of them takes the generic fallback at the end.
    if (cause instanceof ServiceException) {
      return getExceptionFromServiceException(prefix, cause, args);
    }
    if (cause instanceof ProtocolException) {
      return getExceptionTypeFromProtocolException(prefix, cause, args);
    }
    if (cause instanceof ConfigurationException) {
      // The fully qualified name is needed because the simple name ConfigurationException is
      // already taken by the imported RIDC class tested just above.
      return exceptionFactory.createException(oracle.webcenter.sync.exception.ConfigurationException.class, cause, prefix, args);
    }
    // Fallback for any other IdcClientException subtype, using the same class that
    // getExceptionTypeFromErrorCode returns for unknown codes.
    return exceptionFactory.createException(SyncContentSpiException.class, cause, prefix, args);
  }

  /**
   * Maps a ServiceException by parsing its status message key into ErrorDetails and testing
   * predicates in a fixed order. Only the first match counts, so the position of a branch in the
   * chain is part of the mapping. The local args may be reassigned, which is why that parameter is
   * not final here.
   */
  private SyncException getExceptionFromServiceException(final String prefix,
                                                         final IdcClientException cause,
                                                         Object... args) {
    final ServiceException serviceException = (ServiceException) cause;
    final int statusCode = serviceException.getStatusCode();
    // May be null when the binder has no usable StatusMessageKey and no failed task. In that case
    // ErrorDetails keeps a null errorKey, every equals-based predicate is false, and the chain
    // ends in the status-code fallback.
    final String statusMessageKey = getStatusMessageKey(serviceException);
    final String statusMessage = serviceException.getStatusMessage();
    // Default message, for example "Upload failed : errorCode=-16, messageKey=!csFldDoesNotExist".
    // It shows the raw key with its whole chain, not the single errorKey picked by ErrorDetails.
    String message = prefix + " : errorCode=" + statusCode + ", messageKey=" + statusMessageKey;
    final Class<? extends SyncException> exceptionClass;
    // Parsed once and queried by every branch below; the status message text is kept as well
    // because a few predicates search it instead of the key.
    final ErrorDetails details = new ErrorDetails(statusMessageKey, statusMessage);

    // Order matters where predicates overlap. isFileInfected also matches on the status message
    // text, so a message containing both "infected" and "unable to scan" gives
    // InfectedFileException, because that branch comes before isScanFailed.
    if (details.isServiceUndefined()) {
      exceptionClass = oracle.webcenter.sync.exception.ConfigurationException.class;
    }
    else if (details.isItemNotExists()) {
      exceptionClass = ResourceNotFoundException.class;
    }
    else if (details.isInvalidObjectIdentifier()) {
      exceptionClass = InvalidIdException.class;
    }
    else if (details.isThumbnailNotExist()){
      exceptionClass = ThumbnailNotFoundException.class;
    }
    else if (details.isItemInTrash()) {
      exceptionClass = ResourceIsInTrashException.class;
    }
    else if (details.isItemAlreadyExists()) {
      exceptionClass = ResourceAlreadyExistsException.class;
    }
    else if (details.isNotLatestRevision()) {
      exceptionClass = NotLatestRevisionException.class;
    }
    else if (details.isInvalidName()) {
      exceptionClass = InvalidNameException.class;
      // Replaces the prefix and error-code text entirely, so the caller's context and the server
      // key do not reach this exception's message.
      message = "The name is invalid";
    }
    else if (details.isQuotaExceeded()) {
      exceptionClass = QuotaExceededException.class;
    }
    else if (details.isInvalidDeviceType()) {
      exceptionClass = InvalidRequestException.class;
    }
    else if (details.isBlackListedItemException()) {
      exceptionClass = BlackListedItemException.class;
    }
    else if (details.isMaxFileSizeExceededException()) {
      exceptionClass = MaxFileSizeExceededException.class;
      // The {0} and {1} placeholders are filled from the key's own parameters, not from the
      // caller's args.
      message = "File size {0} is greater than maximum allowed file size of {1}";
      // For a key segment "csMaxFileSizeExceeded,2048,1024", args becomes ["2048","1024"], giving
      // file size 2048 and maximum 1024. The caller's args are discarded, and args is null when
      // the segment carried no parameters.
      args = details.getErrorKeyParams();
    }
    else if (details.isFileInfected()) {
      exceptionClass = InfectedFileException.class;
    }
    else if (details.isFileUnscanned()) {
      exceptionClass = FileUnscannedException.class;
    }
    else if (details.isScanFailed()) {
      exceptionClass = ScanFailedException.class;
    }
    else if (details.isCannotChangeExtensionsWhenRenaming()) {
      exceptionClass = CannotChangeExtensionWhenRenamingException.class;
    }
    else if (details.isSecurityValidationFailed()) {
      exceptionClass = UnauthorizedException.class;
    }
    else if (details.isInvalidUploadConfig()) {
      exceptionClass = UploadInvalidConfigurationException.class;
    }
    else if (details.isServerTooBusy()) {
      exceptionClass = ServerTooBusyException.class;
      // Swaps the caller's args for the binder's retry-after value, so that value becomes the
      // exception's first message argument.
      args = getServerTooBusyMessageArgs(serviceException);
    }
    else if (details.isFolderDepthLimitExceeded()) {
      exceptionClass = FolderDepthLimitExceededException.class;
    }
    else if (details.isErrorAccessingForDownload()) {
      exceptionClass = ErrorAccessingForDownloadException.class;
    }
    else if (details.isUnableToRestoreWhenParentInTrashException()){
      exceptionClass = RestoreParentInTrashException.class;
    }
    else if (details.isUnableToRestoreWhenParentMovedException()){
      exceptionClass = RestoreParentMovedException.class;
    }
    else if (details.isNotificationServerPostMsgException()) {
      exceptionClass = NotificationServerPostMsgException.class;
    }
    else if (details.isNotificationUnknownDeviceIdException()) {
      // Matches only a csNotificationInvalidParam key whose first parameter is dDeviceGUID; it is
      // reported as a missing resource, not as a bad request.
      exceptionClass = ResourceNotFoundException.class;
    }
    else if (details.isUserAlreadyHasPermission()) {
      exceptionClass = UserAlreadyHasPermissionException.class;
    }
    else if (details.isNonexistentMember()){
      exceptionClass = MemberNotFoundException.class;
    }
    else if (details.isCannotUpdatePermissions()) {
      exceptionClass = CannotUpdateUserPermissionException.class;
    }
    else if (details.isFormatNotPreviewed() || details.isTooLargeToPreview()){
      exceptionClass = FormatNotPreviewedException.class;
    }
    else if (details.isPreviewGenerationFailed()) {
      exceptionClass = PreviewGenerationFailedException.class;
    }
    else if (details.isReservedUserNotMatched()) {
      exceptionClass = ReservedUserNotMatchedException.class;
      // This branch and the next two reservation branches replace args with reservation details
      // read from the binder: full name, date and user.
      args = getReservationMessageArgs(serviceException);
    }
    else if (details.isItemNotReserved()) {
      exceptionClass = ItemNotReservedException.class;
      args = getReservationMessageArgs(serviceException);
    }
    else if (details.isItemAlreadyReserved()) {
      exceptionClass = ItemAlreadyReservedException.class;
      args = getReservationMessageArgs(serviceException);
    }
    else if (details.isCannotReserveItemBeingEdited()){
      exceptionClass = CannotReserveItemBeingEditedException.class;
    }
    else if (details.isSourceInDestination()) {
      exceptionClass = SourceInDestinationException.class;
    }
    else if (details.isUnableToMoveItems()||details.isUnableToMoveItemIntoItself()) {
      exceptionClass = UnableToMoveItemsException.class;
    }
    else if (details.isUnableToCopyItemIntoItself()) {
      exceptionClass = UnableToCopyIntoSelfException.class;
    }
    else if (details.isPublicLinkExpiryInThePast()) {
      exceptionClass = PublicLinkExpiryInPastException.class;
    }
    else if (details.isPublicLinkExpiryBeyondMax()) {
      exceptionClass = PublicLinkExpiryBeyondMaxException.class;
    }
    else if (details.isPublicLinkInvalidPasswordTooShort() ||
              details.isPublicLinkInvalidPasswordTooLong()) {
      exceptionClass = PublicLinkInvalidPasswordException.class;
    }
    else if (details.isInvalidPasswordForPublicLinkAccess() ||
              details.isPasswordRequiredForPublicLinkAccess()) {
      exceptionClass = InvalidPasswordForLinkAccessException.class;
    }
    else if (details.isInvalidPublicLinkScope()) {
      exceptionClass = PublicLinkInvalidScope.class;
    }
    else if (details.isInvalidPublicLinkRole()) {
      exceptionClass = PublicLinkInvalidRole.class;
    }
    else if (details.isOAuth()) {
      exceptionClass = OAuthException.class;
    }
    else if (details.isSites()) {
      exceptionClass = SitesException.class;
    }
    else if (details.isSyncSequenceTooOldException()) {
      exceptionClass = SyncSequenceTooOldException.class;
    }
    else if (details.isSyncDeviceNotExist()) {
      exceptionClass = DeviceNotFoundException.class;
    }
    else if (details.isSyncDeviceIdAlreadyExists()) {
      exceptionClass = DeviceIdAlreadyExistsException.class;
    }
    else if (details.isSubscriptionNotExist()) {
      exceptionClass = ResourceNotFoundException.class;
    }
    else if (details.isDigest()) {
      exceptionClass = DigestException.class;
    }
    else if (details.isUnableToAddMember()){
      exceptionClass = UnableToAddMemberException.class;
    }
    else if (details.isMaxUserLimitReached()){
      exceptionClass = MaxUserLimitReachedException.class;
    }
    else if (details.isTenantNotActive()){
      exceptionClass = TenantNotActiveException.class;
    }
    else if (details.isNoDocServiceRegisteredForDomain()) {
      exceptionClass = NoDocServiceRegisteredForDomainException.class;
    }
    else if (details.isChunkUploadSequenceError()) {
      exceptionClass = ChunkAlreadyUploadedException.class;
    }
    else if (details.isZeroSizeChunk()) {
      exceptionClass = ZeroSizeChunkException.class;
    }
    else if (details.isInvalidChunkIdentifier() ||
            details.isChunkIdentifierTooLong() ||
            details.isChunkIdentifierMissing() ) {
      exceptionClass = InvalidChunkIdentifierException.class;
    }
    else if (details.isChunkObjectRetrievalException()) {
      exceptionClass = ChunkObjectRetrievalException.class;
    }
    else if (details.isUnknownChunk()) {
      exceptionClass = UnknownChunkException.class;
    }
    else if (details.isChunkQuotaExceeded()) {
      exceptionClass = ChunkQuotaExceededException.class;
    }
    else if (details.isResultSetMissing()) {
      exceptionClass = ResultSetMissingException.class;
    }
    else if (details.isStorageServiceProcessError()) {
      // Tests the whole key chain, so it matches even though ErrorDetails moves errorKey past
      // csUnprivilegedSystemError when an earlier segment exists.
      exceptionClass = StorageServiceProcessException.class;
    }
    else if (details.isExpirationExtensionLimitExceeded()) {
      exceptionClass = ChunkExpiryExtensionLimitExceededException.class;
    }
    else if (details.isItemNotADigitalAsset()){
      exceptionClass = ItemNotADigitalAsset.class;
    }
    else if (details.isRepositoryAlreadyExists()) {
      // This test and the asset, billing, user and job tests after it use the literal as the
      // haystack. They are true when errorKey occurs inside that literal, including an exact
      // match, and false when errorKey is null.
      exceptionClass = ResourceAlreadyExistsException.class;
    }
    else if (details.isContentTypeNotFound()) {
      exceptionClass = ContentTypeNotFoundException.class;
    }
    else if (details.isChannelNotFound()) {
      exceptionClass = ChannelNotFoundException.class;
    }
    else if (details.isChannelNotAssociatedWithRepository()) {
      exceptionClass = ChannelNotAssociatedWithRepositoryException.class;
    }
    else if (details.isCollectionNotInRepository()) {
      exceptionClass = CollectionNotInRepositoryException.class;
    }
     else if (details.isAssetNotInRepository()) {
      exceptionClass = AssetNotInRepositoryException.class;
    }
    else if (details.isAssetsInvalidCollection()) {
      exceptionClass = ResourceNotFoundException.class;
    }
    else if (details.isAssetsCollectionDoesNotExist()) {
      exceptionClass = ResourceNotFoundException.class;
    }
    else if (details.isNoChannelAccess()) {
      exceptionClass = AccessDeniedException.class;
    }
    else if (details.isBillingFilesCountOverLimit()) {
      exceptionClass = BillingFilesCountOverLimitException.class;
    }
    else if (details.isBillingStorageOverLimit()) {
      exceptionClass = BillingStorageOverLimitException.class;
    }
    else if (details.isBillingOutboundOverLimit()) {
      exceptionClass = BillingOutboundOverLimitException.class;
    }
    else if (details.userNotFound()) {
     exceptionClass = UserNotFoundException.class;
    }
    else if (details.isFolderJobNonExistant()) {
      exceptionClass = ResourceNotFoundException.class;
    }
    else {
      // Reached when no predicate matches, including when the status message key is null; the
      // numeric status code alone then decides the class.
      exceptionClass = getExceptionTypeFromErrorCode(statusCode);
    }

    // Uses the message and args, which may have been replaced by the branch that matched above.
    return exceptionFactory.createException(exceptionClass, cause, message, args);
  }

  /**
   * Fixed code-to-class table: -96, -97 and -27 give InvalidRequestException; -18 and -20 give
   * AccessDeniedException; -16 gives ResourceNotFoundException; -17 gives
   * ResourceAlreadyExistsException. Every other code gives SyncContentSpiException.
   */
  private Class<? extends SyncException> getExceptionTypeFromErrorCode(final int errorCode) {
    final Class<? extends SyncException> exceptionClass;
    switch (errorCode) {
      case -97:
      case -96:
        exceptionClass = InvalidRequestException.class;
        break;
      case -18:
      case -20:
         exceptionClass = AccessDeniedException.class;
         break;
      case -16:
         exceptionClass =  ResourceNotFoundException.class;
         break;
      case -17:
        exceptionClass = ResourceAlreadyExistsException.class;
        break;
      case -27:
          exceptionClass = InvalidRequestException.class;
          break;
      // -21 is listed explicitly but shares the default branch, so it maps the same way as any
      // unlisted code.
      case -21:
      default:
        exceptionClass = SyncContentSpiException.class;
    }
    return exceptionClass;
  }

  /**
   * Create exception from {@link ProtocolException}.
   *
   * @param prefix The message prefix
   * @param cause  The cause
   * @param args   The message arguments
   * @return The SyncException
   */
  private SyncException getExceptionTypeFromProtocolException(final String prefix,
                                                             final IdcClientException cause,
                                                             final Object... args) {
    Class<? extends SyncException> clazz;
    // The HTTP status is read by a helper on SyncProtocolException, not from the cause directly;
    // the branches below compare it with standard HTTP codes.
    int status = SyncProtocolException.getHttpStatus(cause);
    // 401 and 403 are both treated as unauthorized, and so is the temporary redirect (302) checked
    // further down.
    if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
      clazz = UnauthorizedException.class;
    }
    else if (status == HttpURLConnection.HTTP_PRECON_FAILED) {
      clazz = NotLatestRevisionException.class;
    }
    else if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
      clazz = NotModifiedException.class;
    }
    else if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
      clazz = UnauthorizedException.class;
    }
    else if (status == 416) {
      clazz = RangeNotSatisfiableException.class;
    }
    else {
      // For every other status the result depends on whether an IOException is found in the cause
      // chain by the helper: if so, SyncIOException; otherwise the generic SyncProtocolException.
      if (SyncIOException.getIOExceptionCause(cause) != null) {
        clazz = SyncIOException.class;
      }
      else {
        clazz = SyncProtocolException.class;
      }
    }
    return exceptionFactory.createException(clazz, cause, prefix, args);
  }

  /**
   * <p>Gets status message key from the service exception.</p>
   * <p>
   * If not found, assume the error is a task failure.
   * If so, go find the task error message, then use that message key
   * </p>
   *
   * @param e A service exception
   */
  public static String getStatusMessageKey(final ServiceException e) {
    // trimToNull turns a blank or whitespace-only key into null, so the task-list fallback also
    // covers keys that are present but empty.
    String msgKey = StringUtils.trimToNull(e.getBinder().getLocal("StatusMessageKey"));
    // Fallback when there is no key: the TaskList result set, if present, is searched for the
    // error of a failed task.
    if (msgKey == null && e.getBinder() != null && e.getBinder().getResultSet("TaskList") != null) {
      DataResultSet taskRs = e.getBinder().getResultSet("TaskList");
      if (taskRs.getRows() != null) {
        for (DataObject taskObj : taskRs.getRows()) {
          // The flag is compared as the string "0", and the loop stops at the first failed row, so
          // any later failed tasks do not affect the key.
          if (StringUtils.equals(taskObj.get("taskWasSuccessful"), "0")) {
            msgKey = taskObj.get("taskMessage");
            break;
          }
        }
      }
    }
    // Null when the binder key is blank and there is no TaskList, no rows, or no failed task.
    return msgKey;
  }

  /**
   * Needs both the -17 status code and the parsed errorKey. It reads errorKey directly, which the
   * enclosing class may do even though the field is private to the nested class.
   */
  public boolean isDuplicateDeviceName(final ServiceException e) {
    ErrorDetails details = new ErrorDetails(e);
    return (e.getStatusCode() == -17 &&
        StringUtils.equals("csSyncDeviceNameAlreadyExists", details.errorKey));
  }

  /**
   * Positional order is full name, reservation date, user id, matching the indices that the
   * reservation exception messages expect; each slot may be null if the binder lacks that local.
   */
  public Object[] getReservationMessageArgs(final ServiceException e) {
    return new Object[]{e.getBinder().getLocal("fReservedByFullName"),
                        e.getBinder().getLocal("fReservationDate"),
                        e.getBinder().getLocal("fReservedBy")};
  }

  /**
   * Three slots to keep the argument count; only the first holds the retry-after header value, and
   * the other two stay null.
   */
  public Object[] getServerTooBusyMessageArgs(final ServiceException e) {
    return new Object[]{e.getBinder().getLocal("header#retry-after"), null, null};
  }

  /**
   * Parses a status message key such as "!outer!inner,p1,p2" into the whole chain (smKey), the
   * most specific meaningful key (errorKey) and that key's comma-separated parameters. It then
   * answers predicate questions about them, mostly by exact match on errorKey.
   */
  public static class ErrorDetails {

    /**
     * Splits the chain of keys. A backslash-escaped separator is removed before splitting, so it
     * never creates a segment.
     */
    private static final String ERROR_SEPARATOR = "!";
    private static final String PARAM_SEPARATOR = ",";
    /**
     * Wrapper keys that carry no specific meaning. When one of them ends the chain, the
     * constructor steps back to an earlier segment.
     */
    private static final Set<String> UNSPECIFIC_ERROR_KEYS = new HashSet<String>(Arrays.asList(
        "csUnprivilegedSystemError",
        "syJavaExceptionWrapper",
        "syExceptionType",
        "$"));

    /**
     * Whole key chain after the leading separator and escaped separators are removed; stays null
     * when the input key is null or empty.
     */
    private String smKey = null;
    /**
     * Key chosen from the chain; null when no key was given, in which case every equals-based
     * predicate returns false.
     */
    private String errorKey = null;
    /**
     * Parameters of the chosen segment. It is overwritten only when a segment has parameters, so a
     * step back to a segment without them keeps the later segment's parameters.
     */
    private String[] errorKeyParams = null;
    /**
     * Raw status message text, searched by the virus-scan predicates in addition to the key.
     */
    private String statusMessage;

    /**
     * Works right to left. Take the last segment, and while it is an unspecific wrapper step one
     * segment to the left, never going past the first. For example
     * "!csUnableToCheckIn!csMaxFileSizeExceeded,2048,1024" ends with errorKey
     * csMaxFileSizeExceeded and params ["2048","1024"].
     */
    public ErrorDetails(final String smKey, final String statusMessage) {
      this.statusMessage = statusMessage;
      if (StringUtils.isNotEmpty(smKey)) {
        // A leading separator would make the first split element empty, so it is dropped first.
        this.smKey = smKey.startsWith(ERROR_SEPARATOR) ? smKey.substring(1) : smKey;
        this.smKey = StringUtils.replace(this.smKey, "\\" + ERROR_SEPARATOR, "");
        final String[] splits = this.smKey.split(ERROR_SEPARATOR);
        setErrorKeyAndParams(splits[splits.length - 1]);
        // The loop condition re-reads errorKey after each step. With
        // "csA!csB!syJavaExceptionWrapper" it first sets the wrapper, then steps back to csB,
        // which is not in the set, so csB is used.
        for (int i = splits.length - 1; i > 0 && UNSPECIFIC_ERROR_KEYS.contains(errorKey); --i) {
          setErrorKeyAndParams(splits[i - 1]);
        }
      }
    }

    /**
     * Convenience form that uses the same key lookup as the mapper, including the TaskList
     * fallback.
     */
    public ErrorDetails(final ServiceException e) {
      this(getStatusMessageKey(e), e.getStatusMessage());
    }

    /**
     * Splits one segment at its first comma into key and parameters.
     * "csCheckinFieldTooLong,apTitleDocTitle" gives key csCheckinFieldTooLong and params
     * ["apTitleDocTitle"].
     */
    private void setErrorKeyAndParams(final String key) {
      final int paramsOffset = key.indexOf(PARAM_SEPARATOR);
      // A comma at index 0 is not treated as a separator, so such a segment becomes the key as a
      // whole and the params stay unchanged.
      if (paramsOffset > 0) {
        errorKey = key.substring(0, paramsOffset);
        errorKeyParams = key.substring(paramsOffset + 1).split(PARAM_SEPARATOR);
      }
      else {
        errorKey = key;
      }
    }

    /**
     * Returns the internal array itself, or null if no segment had parameters.
     */
    public String[] getErrorKeyParams() {
      return errorKeyParams;
    }

    public boolean isServiceUndefined() {
      return StringUtils.equals("csNoServiceDefined", errorKey);
    }

    /**
     * Two server keys, a missing folder item and an item no longer in the system, both count as
     * not existing.
     */
    public boolean isItemNotExists() {
      return (StringUtils.equals("csFldDoesNotExist", errorKey) || StringUtils.equals("csItemNoLongerInSystem", errorKey));
    }

    public boolean isInvalidObjectIdentifier() {
      return StringUtils.equals("csCloudInvalidObjectIdentifier", errorKey);
    }

    public boolean isThumbnailNotExist(){
      return StringUtils.equals("csItemNoThumbnail", errorKey);
    }

    /**
     * Covers a plain item in trash plus create, reserve and clear-reservation attempts on trashed
     * items; all map to ResourceIsInTrashException.
     */
    public boolean isItemInTrash() {
      return (StringUtils.equals("csFldItemInTrash", errorKey) ||
              StringUtils.equals("csFldCantCreateItemInTrash", errorKey) ||
              StringUtils.equals("csFldCannotReserveItemInTrash", errorKey) ||
              StringUtils.equals("csFldCannotClearReservationItemInTrash", errorKey) ||
              StringUtils.equals("csItemInTrash", errorKey));
    }

    public boolean isItemAlreadyExists() {
      return StringUtils.equals("csFldPathAlreadyExists", errorKey);
    }

    public boolean isNotLatestRevision() {
      return StringUtils.equals("csRevIsNotLatest", errorKey);
    }

    /**
     * Missing names, over-long names and names with illegal characters, restricted words, spacing
     * or dots all count. csCheckinFieldTooLong counts only when its first parameter is
     * apTitleDocTitle, so other over-long check-in fields are not treated as name errors.
     */
    public boolean isInvalidName() {
      return (StringUtils.equals("csFldMustSpecifyItemName", errorKey) ||
              StringUtils.equals("csFldMustSpecifyFolderName", errorKey) ||
              StringUtils.equals("csItemMustSpecifyName", errorKey) ||
              StringUtils.equals("csFldSpecifiedItemNameIsTooLong", errorKey) ||
              StringUtils.equals("csFldItemNameSpecifiedIsTooLong", errorKey) ||
              StringUtils.equals("csFldSpecifiedFolderNameIsTooLong", errorKey) ||
              StringUtils.equals("csItemSpecifiedNameIsTooLong", errorKey) ||
              StringUtils.equals("csPathSegmentContainsIllegalCharacter", errorKey) ||
              StringUtils.equals("csFldFolderRestrictedWithThatName", errorKey) ||
              StringUtils.equals("csFldItemRestrictedWithThatName", errorKey) ||
              StringUtils.equals("csFldNameNoQuestionAmpersandMarks", errorKey) ||
              StringUtils.equals("csFldNameNoQuestionAmpersandHash", errorKey) ||
              StringUtils.equals("csFldNameNoConsecutiveSpaces", errorKey) ||
              StringUtils.equals("csFldItemNameNoSpacePrefixSuffix", errorKey) ||
              StringUtils.equals("csFldNameNoSpacePrefixSuffix", errorKey) ||
              StringUtils.equals("csItemNameNoSpaceSuffix", errorKey) ||
              StringUtils.equals("csItemNameNoSpacePrefix", errorKey) ||
              StringUtils.equals("csItemNameNoDots", errorKey) ||
              (StringUtils.equals("csCheckinFieldTooLong", errorKey) && StringUtils.equals("apTitleDocTitle", errorKeyParams[0])) ||
              StringUtils.equals("csLinkNameWithInvalidChars", errorKey));
    }

    public boolean isQuotaExceeded() {
      return StringUtils.equals("csFldQuotaSizeExceeded", errorKey);
    }

    public boolean isInvalidDeviceType() {
      return StringUtils.equals("csSyncServiceUnknownDeviceType", errorKey);
    }

    public boolean isBlackListedItemException() {
      return StringUtils.equals("csBlackListedExtension", errorKey);
    }

    public boolean isMaxFileSizeExceededException() {
      return StringUtils.equals("csMaxFileSizeExceeded", errorKey);
    }

    /**
     * Also true when the status message contains "infected". That search is case-sensitive, so
     * "Infected" alone does not match.
     */
    public boolean isFileInfected() {
      return (StringUtils.equals("csFileInfected", errorKey) ||
              StringUtils.equals("csCheckInFileInfected", errorKey) ||
              StringUtils.contains(statusMessage, "infected"));
    }

    /**
     * Combines an exact key, two case-sensitive substring checks on the message, and the check-in
     * validation key.
     */
    public boolean isScanFailed() {
      return (StringUtils.equals("csScanFailed", errorKey) ||
              StringUtils.contains(statusMessage, "unable to scan") ||
              StringUtils.contains(statusMessage, "container violation") ||
              isUnableToValidateCheckInFile());
    }

    /**
     * The only predicate here that ignores case when comparing the key.
     */
    public boolean isUnableToValidateCheckInFile() {
      return (StringUtils.equalsIgnoreCase("csUnableToValidateCheckInFile", errorKey));
    }

    public boolean isFileUnscanned() {
      return StringUtils.equals("csFileUnscanned", errorKey);
    }

    public boolean isCannotChangeExtensionsWhenRenaming() {
      return StringUtils.equals("csFldCanNotChangeExtensionsWhenRenaming", errorKey);
    }

    public boolean isSecurityValidationFailed() {
      return StringUtils.equals("csSecurityValidationFailed", errorKey);
    }

    /**
     * Tests substrings of the whole chain, not errorKey, so it matches when a check-in failure
     * wraps a value-required error at any depth.
     */
    public boolean isInvalidUploadConfig() {
      return (StringUtils.contains(smKey, "csUnableToCheckIn") &&
          StringUtils.contains(smKey, "apValueRequired"));
    }

    /**
     * A general busy key and three throttle-limit keys all map to ServerTooBusyException with
     * retry-after arguments.
     */
    public boolean isServerTooBusy() {
      return (StringUtils.equals("csServerTooBusy", errorKey) ||
              StringUtils.equals("csUserThrottleLimitReached", errorKey) ||
              StringUtils.equals("csClientThrottleLimitReached", errorKey) ||
              StringUtils.equals("csClientUserThrottleLimitReached", errorKey));
    }
    
    public boolean isTenantNotActive(){
      return StringUtils.equals("csTenantNotActive", errorKey);
    }

    public boolean isNoDocServiceRegisteredForDomain() {
      return StringUtils.equals("csNoDocServiceRegisteredForDomain", errorKey);
    }

    public boolean isFolderDepthLimitExceeded() {
      return StringUtils.equals("csFldFolderDepthLimitExceeded", errorKey);
    }

    public boolean isErrorAccessingForDownload() {
      return StringUtils.equals("csErrorAccessingForDownload", errorKey);
    }

    public boolean isUnableToRestoreWhenParentInTrashException() {
      return StringUtils.equals("csFldUnableToRestoreItemWhenParentIsInTrash" ,errorKey);
    }

    public boolean isUnableToRestoreWhenParentMovedException() {
      return StringUtils.equals("csFldUnableToRestoreItemWhenParentHasMoved" ,errorKey);
    }

    public boolean isNotificationServerPostMsgException(){
      return StringUtils.equals("csNotificationServerPostMsgErr", errorKey);
    }

    /**
     * Guards against null or empty params before reading the first one, so a
     * csNotificationInvalidParam key without parameters returns false.
     */
    public boolean isNotificationUnknownDeviceIdException(){
      return StringUtils.equals("csNotificationInvalidParam", errorKey) && errorKeyParams != null && errorKeyParams.length > 0 && errorKeyParams[0].equals("dDeviceGUID");
    }

    /**
     * Any of three sharing conditions counts: direct access, an already shared folder, or a higher
     * inherited privilege.
     */
    public boolean isUserAlreadyHasPermission() {
      return (isUserAlreadyHasAccessToFolder() ||
              isFolderAlreadyShared() ||
              isUserHasHigherPrivilegeOnFolderByInheritance());
    }

    public boolean isNonexistentMember() {
      return StringUtils.equals("csUserHasNotBeenShared" ,errorKey);
    }

    public boolean isCannotUpdatePermissions() {
      return (StringUtils.equals("csUnableToEditRoleOnFolderOwner" ,errorKey) ||
              StringUtils.equals("csUnableToEditSharingRoleOnFolderOwner" ,errorKey));
    }

    public boolean isUserAlreadyHasAccessToFolder() {
      return StringUtils.equals("csUserAlreadyHasAccessToFolder" ,errorKey);
    }

    public boolean isFolderAlreadyShared() {
      return StringUtils.equals("csFolderAlreadyShared" ,errorKey);
    }

    /**
     * Accepts two spellings of the key, one without the second "e" in privilege, and treats both
     * as the same condition.
     */
    public boolean isUserHasHigherPrivilegeOnFolderByInheritance() {
      return (StringUtils.equals("csUserHasHigherPrivilgeOnFolderByInheritance" ,errorKey) ||
              StringUtils.equals("csUserHasHigherPrivilegeOnFolderByInheritance" ,errorKey));
    }

    public boolean isFormatNotPreviewed() {
      return StringUtils.equals("csGeneratePreviewErrorFormatNotPreviewed" ,errorKey);
    }

    public boolean isPreviewGenerationFailed() {
      return StringUtils.equals("csGeneratePreviewFailed" ,errorKey);
    }

    public boolean isTooLargeToPreview() {
      return StringUtils.equals("csDynConvFileTooLarge" ,errorKey);
    }

    public boolean isReservedUserNotMatched() {
      return StringUtils.equals("csFldReservedUserNotMatched" ,errorKey);
    }

    public boolean isItemNotReserved() {
      return StringUtils.equals("csFldThisItemIsNotReserved" ,errorKey);
    }

    public boolean isItemAlreadyReserved() {
      return StringUtils.equals("csFldThisItemIsAlreadyReserved" ,errorKey);
    }

    public boolean isCannotReserveItemBeingEdited() {
      return StringUtils.equals("csFldCannotReserveItemBeingEdit" ,errorKey);
    }

    public boolean isSourceInDestination() {
      return StringUtils.equals("csFldSourceInDestination" ,errorKey);
    }

    public boolean isUnableToMoveItems() {
      return StringUtils.equals("csFldUnableToMoveItems" ,errorKey);
    }

    public boolean isUnableToMoveItemIntoItself() {
      return StringUtils.equals("csFldCantMoveItemIntoItself" ,errorKey);
    }

    public boolean isUnableToCopyItemIntoItself() {
      return StringUtils.equals("csFldCantCopyItemIntoItself" ,errorKey);
    }

    public boolean isUnprivilegedSystemError() {
      return smKey.indexOf("csUnprivilegedSystemError") > 0;
    }

    public boolean isPublicLinkExpiryInThePast() {
      return StringUtils.equals("csSharedLinkExpirationDateIsInThePast", errorKey);
    }

    /**
     * Requires both the password key and a shared-link create or edit key somewhere in the chain;
     * the two conditions may come from different segments.
     */
    public boolean isPublicLinkInvalidPasswordTooShort() {
      return StringUtils.equals("csPasswordTooShort", errorKey) &&
          (StringUtils.contains(smKey, "csUnableToCreateSharedLink") ||
           StringUtils.contains(smKey, "csUnableToEditSharedLink"));
    }

    public boolean isPublicLinkInvalidPasswordTooLong() {
      return StringUtils.equals("csPasswordTooLong", errorKey) &&
          (StringUtils.contains(smKey, "csUnableToCreateSharedLink") ||
           StringUtils.contains(smKey, "csUnableToEditSharedLink"));
    }

    public boolean isInvalidPasswordForPublicLinkAccess() {
      return StringUtils.equals("csInvalidPasswordForLinkAccess", errorKey);
    }

    public boolean isPasswordRequiredForPublicLinkAccess() {
      return StringUtils.equals("csAccessCodeRequiredForLinkAccess", errorKey);
    }

    public boolean isInvalidPublicLinkScope() {
      return StringUtils.equals("csLinkScopeNotAllowed", errorKey);
    }

    /**
     * Like the password checks, a role that is too high counts only in a shared-link create or
     * edit context.
     */
    public boolean isInvalidPublicLinkRole() {
      return StringUtils.equals("csRoleIsTooHigh", errorKey) &&
          (StringUtils.contains(smKey, "csUnableToCreateSharedLink") ||
           StringUtils.contains(smKey, "csUnableToEditSharedLink"));
    }

    public boolean isPublicLinkExpiryBeyondMax() {
      return StringUtils.equals("csLinkExpirationBeyondMaxAllowed", errorKey);
    }

    public boolean isNoPermissionForOperation() {
      return StringUtils.equals("csFldNoPermissionToOperation", errorKey);
    }

    public boolean isSyncSequenceTooOldException() {
      return (StringUtils.equals("csSyncSequenceTooOld", errorKey));
    }

    public boolean isSyncDeviceNotExist() {
      return StringUtils.equals("csSyncDeviceDoesNotExist", errorKey);
    }

    public boolean isSyncDeviceIdAlreadyExists() {
      return StringUtils.equals("csSyncDeviceGUIDAlreadyExists", errorKey);
    }

    public boolean isCannotUpdateItemMetadata() {
      return StringUtils.equals("csCannotChangeEntityFields", errorKey);
    }

    public boolean isSubscriptionNotExist() {
      return StringUtils.equals("csSyncSubscriptionDoesntExist", errorKey);
    }

    public boolean isChangeOfOwnerNotAllowed() {
      return StringUtils.equals("csFldChangeOfOwnerNotAllowed", errorKey);
    }

    /**
     * Substring match, so every specific OAuth key tested below also satisfies this predicate.
     */
    public boolean isOAuth() {
      return StringUtils.contains(errorKey,"csOAuth");
    }

    public boolean isSites() {
      return StringUtils.contains(errorKey,"csSCS");
    }

    /**
     * Each OAuth predicate from here on matches one exact key, or two for the device-id case.
     */
    public boolean isOAuthMissingAuthId() {
      return StringUtils.equals("csOAuthMissingAuthID", errorKey);
    }

    public boolean isOAuthRevokedAuthId() {
      return StringUtils.equals("csOAuthRevokedAuthID", errorKey);
    }

    public boolean isOAuthInvalidDeviceID() {
      return (StringUtils.equals("csOAuthInvalidDeviceID", errorKey) ||
              StringUtils.equals("csOAuthInvalidDeviceIDAuthID", errorKey));
    }

    public boolean isOAuthMissingUser() {
      return StringUtils.equals("csOAuthMissingUser", errorKey);
    }

    public boolean isOAuthInactiveUser() {
      return StringUtils.equals("csOAuthInactiveUser", errorKey);
    }

    public boolean isOAuthNotDeviceOwner() {
      return StringUtils.equals("csOAuthNotDeviceOwner", errorKey);
    }

    public boolean isOAuthCannotGetClientID() {
      return StringUtils.equals("csOAuthCannotGetClientID", errorKey);
    }

    public boolean isOAuthCannotFindTokenURL() {
      return StringUtils.equals("csOAuthCannotFindTokenURL", errorKey);
    }

    public boolean isOAuthMissingDeviceID() {
      return StringUtils.equals("csOAuthMissingDeviceID", errorKey);
    }

    public boolean isOAuthInvalidToken(){
      return StringUtils.equals("csOAuthInvalidToken", errorKey);
    }

    /**
     * True for any of seven hash-related keys, which mix sy and cs prefixes; all map to
     * DigestException.
     */
    public boolean isDigest() {
      return isDigestRequiredHeaderForHashIsMissing() ||
             isDigestHashNotMatch() ||
             isDigestFailedToDecideHashCheck() ||
             isDigestFailedToRunDuplicationCheck() ||
             isDigestHashValidationFailure() ||
             isDigestHashSizeMismatch() ||
             isDigestHashDataIsMissing();
    }

    public boolean isDigestRequiredHeaderForHashIsMissing() {
      return StringUtils.equals("syRequiredHeaderForHashIsMissing", errorKey);
    }

    public boolean isDigestHashNotMatch() {
      return StringUtils.equals("syHashNotMatch", errorKey);
    }

    public boolean isDigestFailedToDecideHashCheck() {
      return StringUtils.equals("syFailedToDecideHashCheck", errorKey);
    }

    public boolean isDigestFailedToRunDuplicationCheck() {
      return StringUtils.equals("syFailedToRunDuplicationCheck", errorKey);
    }

    public boolean isDigestHashValidationFailure() {
      return StringUtils.equals("syHashValidationFailure", errorKey);
    }

    public boolean isDigestHashSizeMismatch() {
      return StringUtils.equals("csHashDataSizeMismatch", errorKey);
    }

    public boolean isDigestHashDataIsMissing() {
      return StringUtils.equals("csHashDataIsMissing", errorKey);
    }

    public boolean isUnableToAddMember(){
      return StringUtils.equals("csOSNUnableToAddUserToHierarchicalMembers", errorKey);
    }

    public boolean isMaxUserLimitReached(){
      return StringUtils.equals("csMaxUserLimitReached", errorKey);
    }

    /**
     * Cloud-storage and file-storage forms of the same key are both accepted here and in the chunk
     * predicates that follow.
     */
    public boolean isZeroSizeChunk() {
      return StringUtils.equals("csCloudStorageChunkSizeZero", errorKey) ||
              StringUtils.equals("csFileStorageChunkSizeZero", errorKey);
    }

    public boolean isChunkUploadSequenceError() {
      return StringUtils.equals("csCloudChunkedUploadSequenceError", errorKey);
    }

    public boolean isItemNotADigitalAsset(){
      return StringUtils.equals("csDAMItemIsNotDigitalAsset", errorKey);
    }

    public boolean isInvalidChunkIdentifier() {
      return StringUtils.equals("csCloudStorageObjectNameInvalidCharacters", errorKey) ||
              StringUtils.equals("csFileStorageObjectNameInvalidCharacters", errorKey);
    }

    /**
     * Here "too long" means the server's invalid-size key for an object name; the mapper folds it
     * into InvalidChunkIdentifierException together with the character and missing-parameter keys.
     */
    public boolean isChunkIdentifierTooLong() {
      return StringUtils.equals("csCloudStorageObjectNameInvalidSize", errorKey) ||
              StringUtils.equals("csFileStorageObjectNameInvalidSize", errorKey);
    }

    public boolean isChunkIdentifierMissing() {
      return StringUtils.equals("csCloudStorageAttributeOrParameterInvalid", errorKey) ||
              StringUtils.equals("csFileStorageAttributeOrParameterInvalid", errorKey);
    }

    public boolean isChunkObjectRetrievalException() {
      return StringUtils.equals("csCloudStorageTemporaryObjectRetrievalException", errorKey) ||
              StringUtils.equals("csFileStorageTemporaryObjectRetrievalException", errorKey);
    }

    /**
     * Not found and expired temporary objects both count as an unknown chunk; only file storage
     * has an expired key here.
     */
    public boolean isUnknownChunk() {
      return StringUtils.equals("csCloudStorageTemporaryObjectNotFound", errorKey) ||
              StringUtils.equals("csFileStorageTemporaryObjectNotFound", errorKey) ||
              StringUtils.equals("csFileStorageTemporaryObjectExpired", errorKey);
    }

    public boolean isChunkQuotaExceeded() {
      return StringUtils.equals("csFileStorageTemporaryObjectQuotaExceeded", errorKey);
    }

    public boolean isResultSetMissing() {
      return StringUtils.equals("csResultSetMissing", errorKey);
    }

    /**
     * Searches the whole chain, because the constructor skips this key whenever an earlier segment
     * exists.
     */
    public boolean isStorageServiceProcessError() {
      return StringUtils.contains(smKey, "csUnprivilegedSystemError");
    }

    public boolean isExpirationExtensionLimitExceeded() {
      return StringUtils.equals("csCloudStorageTemporaryObjectExpirationExtensionLimitExceeded", errorKey) ||
              StringUtils.equals("csFileStorageTemporaryObjectExpirationExtensionLimitExceeded", errorKey);
    }

    /**
     * The argument order makes errorKey the search term. It is true when errorKey equals the
     * literal or is a substring of it, and false for a null errorKey.
     */
    public boolean isRepositoryAlreadyExists(){
      return StringUtils.contains("csArRepositoryExists", errorKey);
    }

    public boolean isContentTypeNotFound() {
      return StringUtils.contains("csAssetsContentTypeDoesntExist", errorKey);
    }

    public boolean isChannelNotFound() {
      return StringUtils.contains("csAssetsChannelDoesntExist", errorKey);
    }

    public boolean isChannelNotAssociatedWithRepository() {
      return StringUtils.contains("csArChannelNotAssociatedWithRepository", errorKey);
    }

    public boolean isCollectionNotInRepository() {
      return StringUtils.contains("csAssetsCollectionNotInRepository", errorKey);
    }

    public boolean isAssetNotInRepository() {
      return StringUtils.contains("csAssetsNotInRepository", errorKey);
    }

    public boolean isAssetsInvalidCollection() {
      return StringUtils.contains("csAssetsInvalidCollection", errorKey);
    }

    public boolean isAssetsCollectionDoesNotExist() {
      return StringUtils.contains("csAssetsCollectionDoesntExist", errorKey);
    }

    public boolean isNoChannelAccess() {
      return StringUtils.contains("csAssetsUnableToGetAssetInfoNoChannelAccess", errorKey);
    }

    public boolean isBillingFilesCountOverLimit() {
      return StringUtils.contains("csBillingFilesCountOverLimit", errorKey);
    }

    public boolean isBillingStorageOverLimit() {
      return StringUtils.contains("csBillingStorageOverLimit", errorKey);
    }

    public boolean isBillingOutboundOverLimit() {
      return StringUtils.contains("csBillingOutboundOverLimit", errorKey);
    }

    public boolean userNotFound() {
      return StringUtils.contains("csUserNotFound", errorKey);
    }

    public boolean isFolderJobNonExistant() {
      return StringUtils.contains("csFldBackgroundJobNotExists", errorKey);
    }
  }
  
}

/*
 * Lists, creates, deletes and restores page annotations on content-server files, in a plain form
 * and an asset/advanced-rendition form. Each public method delegates to an Internal method with a
 * flag that chooses the plain or AR_-prefixed service name and which id prefixes are accepted. Ids
 * are checked through the shared IdMapper before any request is built. The revision goes in
 * dRevisionID or arCaaSVersion depending on the id's prefix. Listing reads the Annotations result
 * set and drops flagged rows. Every IdcClientException is turned into a SyncException through
 * exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.AnnotationsService;
import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of AnnotationsService
 *
 */

public class AnnotationsServiceImpl  extends BaseService implements AnnotationsService
{
  /**
   * The IdMapper is taken from the client at construction and shared with the other services built
   * from that client.
   */
  private final IdMapper idMapper;

  public AnnotationsServiceImpl(SyncClientImpl syncClient)
  {
    super(syncClient);
    this.idMapper = syncClient.idMapper;
  }

  /**
   * Asset renditions accept both fFileGUID: and arCaaSGUID: ids, while plain annotations accept
   * only fFileGUID:. The revision check runs only for fFileGUID: ids, so an arCaaSGUID: id with
   * any revision passes.
   */
  private void validateIds(String id, String revisionId, boolean isAssetAdvRendition)
  {
    if (isAssetAdvRendition)
    {
      idMapper.validateId(id, "fFileGUID:", "arCaaSGUID:");
    }
    else
    {
      idMapper.validateId(id, "fFileGUID:");
    }

    // validate revision if we have file guid
    if (StringUtils.startsWith(id, "fFileGUID:"))
    {
      idMapper.validateRevision(revisionId, false);
    }
  }


  /**
   * All three public getters pass includeFlagged as false, so flagged annotations are never
   * returned through them.
   */
  public List<Annotation> getAnnotations(String id, String revisionId)
    throws SyncException
  {
    return getAnnotationsInternal(id, revisionId, false, false, null, true);
  }

  public List<Annotation> getAssetAnnotations(String id, String revisionId, String languageValue)
    throws SyncException
  {
    return getAnnotationsInternal(id, revisionId, false, true, languageValue, true);
  }

  /**
   * Passing validateDocument as false skips the revision check and accepts either id prefix.
   */
  public List<Annotation> getAssetAnnotations(String id, String revisionId, String languageValue, boolean validateDocument)
          throws SyncException
  {
    return getAnnotationsInternal(id, revisionId, false, true, languageValue, validateDocument);
  }

  private List<Annotation> getAnnotationsInternal(String id, String revisionId, boolean includeFlagged, boolean isAssetAdvRendition, String languageValue, boolean validateDocument)
    throws SyncException
  {
    if (validateDocument)
    {
      validateIds(id, revisionId, isAssetAdvRendition);
    }
    else
    {
      // Without document validation, both prefixes are allowed even for plain annotations, and the
      // revision is not checked.
      idMapper.validateId(id, "fFileGUID:", "arCaaSGUID:");
    }

    try
    {
      IdcRequestBuilder request = idcGET(
     (isAssetAdvRendition) ? "AR_GET_ANNOTATIONS" : "GET_ANNOTATIONS");

      // The revision parameter below is added whether or not revisionId is null, unlike in
      // createAnnotationInternal.
      request.param("item", id);

      // for fFileGUID, send revision id using dRevisionId
      // for arCaaSGUID, send revision id using arCaaSVersion
      if (StringUtils.startsWith(id, "arCaaSGUID:"))
      {
       request.param("arCaaSVersion", revisionId);
      }
      else
      {
        request.param("dRevisionID", revisionId);
      }

      // send language value for Asset/AR
      if (isAssetAdvRendition && StringUtils.stripToNull(languageValue) != null)
      {
        request.param("dLanguageValue", languageValue);
      }

      DataBinder binder = request.executeSimple();
      List<DataObject> rows = IdcUtils.getResultSetRows(binder, "Annotations");
      return buildAnnotationsList(rows, includeFlagged);
    }
    catch (IdcClientException ex)
    {
      throw exceptionMapper.createSyncException(
        "Error getting annotations for file, {0}, revision {1}, pageNumber {2}", ex, id,
        revisionId);
    }
  }

  /**
   * Rows are keyed by dAnnotationID, so a repeated id keeps the last row read. The result comes
   * from HashMap.values(), so it does not follow the server's row order.
   */
  private List<Annotation> buildAnnotationsList(List<DataObject> rows, boolean includeFlagged)
  {
    //only reason for using map is that if we get the duplicate entry, we only
    //return one entry
    Map<String, Annotation> annoMap = new HashMap<String, Annotation>();
    for (DataObject row : rows)
    {
      String annoInfo = row.get("dAnnotationInfo");
      AnnotationInfo annotationInfo = AnnotationInfo.createAnnotationInfo(annoInfo);
      long annoFlags =
        DataObjectEncodingUtils.getLong(row, "dAnnotationFlags", 0L);
      // Any positive flag value counts as flagged. For example, flags 0 keeps the row and flags 2
      // skips it.
      boolean isFlagged = annoFlags > 0 ? true : false;
      //skip flagged annotations if includeFlagged is false
      if (isFlagged && !includeFlagged)
      {
        continue;
      }
      String annoId = row.get("dAnnotationID");
      // The resource id is always built with the fFileGUID: prefix from the row, even when the
      // request used an arCaaSGUID: id.
      ResourceId id =
        new ResourceId(syncClient.getServerAccountId(), "fFileGUID:"
          + row.get("fFileGUID"));
      Annotation annotation = new Annotation(id, annoId);
      annotation.setObjectId(row.get("dObjectID"));
      annotation.setRevisionId(row.get("dRevisionID"));
      // A missing or non-numeric dPageNumber makes Integer.parseInt throw NumberFormatException,
      // which the IdcClientException handler does not catch.
      annotation.setPageNumber(Integer.parseInt(row.get("dPageNumber")));
      annotation.setAnnotationCreator(IdcUtils.getUserInfo(row, "dAnnotationCreator", syncClient));
      annotation.setAnnotationCreateDate(DataObjectEncodingUtils.getCalendar(row,
        "dAnnotationCreateDate"));
      annotation.setAnnotationFlags(annoFlags);
      annotation.setMessageID(row.get("dMessageID"));
      annotation.setConversationId(row.get("dConversationID"));
      annotation.setAnnotationCreatorLoginName(row.get("dAnnotationCreatorLoginName"));
      annotation.setAnnotationCreatorFullName(row.get("dAnnotationCreatorFullName"));
      annotation.setAnnotationInfo(annotationInfo);
      annotation.setLanguageVariationSetID(row.get("dLanguageVariationSetID"));
      annotation.setLanguageValue(row.get("dLanguageValue"));
      annotation.setRenditionName(row.get("dRenditionName"));
      annoMap.put(annoId, annotation);
    }
    return new ArrayList<Annotation>(annoMap.values());
  }

  public String createAnnotation(String id, String revisionId, int pageNumber,
    AnnotationInfo annotationInfo, long conversationId, long messageId)
  {
    return createAnnotationInternal(
      id, revisionId, pageNumber, annotationInfo, conversationId, messageId, false, null, null);
  }

  public String createAssetAnnotation(String id, String revisionId, int pageNumber,
                                 AnnotationInfo annotationInfo, long conversationId, long messageId, String languageValue, String languageVariationSetID)
  {
    return createAnnotationInternal(
      id, revisionId, pageNumber, annotationInfo, conversationId, messageId, true, languageValue, languageVariationSetID);
  }


  /**
   * The new annotation's id is returned from the response's local dAnnotationID value.
   */
  private String createAnnotationInternal(String id, String revisionId, int pageNumber,
    AnnotationInfo annotationInfo, long conversationId, long messageId, boolean isAssetAdvRendition, String languageValue, String languageVariationSetID)
    throws SyncException
  {
    validateIds(id, revisionId, isAssetAdvRendition);

    String apiName = isAssetAdvRendition ? "AR_CREATE_ANNOTATION" : "CREATE_ANNOTATION";

    try
    {
      IdcRequestBuilder request = idcPOST(apiName);
      request.param("item", id);
      // A null revision sends no revision parameter at all, leaving the revision choice to the
      // server.
      if (revisionId != null)
      {
        // for fFileGUID, send revision id using dRevisionId
        // for arCaaSGUID, send revision id using arCaaSVersion
        if (StringUtils.startsWith(id, "arCaaSGUID:"))
        {
         request.param("arCaaSVersion", revisionId);
        }
        else
        {
          request.param("dRevisionID", revisionId);
        }
      }
      request.param("dPageNumber", pageNumber);
      // The annotation info is sent in its toString form, so a null annotationInfo throws
      // NullPointerException after the ids have been validated.
      request.param("dAnnotationInfo", annotationInfo.toString());
      request.param("dConversationID", conversationId);
      request.param("dMessageID", messageId);
      // Language value and variation set id are only sent for asset renditions and only when they
      // are non-blank.
      if (isAssetAdvRendition)
      {
        if (StringUtils.stripToNull(languageValue) != null)
        {
          request.param("dLanguageValue", languageValue);
        }
        if (StringUtils.stripToNull(languageVariationSetID) != null)
        {
          request.param("dLanguageVariationSetID", languageVariationSetID);
        }
      }
      return request.executeSimple().getLocal("dAnnotationID");
    }
    catch (IdcClientException ex)
    {
      throw exceptionMapper.createSyncException(
        "Error creating annotation, file {0}, revisionId {1}, pageNumber {2}, conversationId {3}, messageId {4}",
        ex, id, revisionId, pageNumber, conversationId, messageId);
    }
  }

  public void deleteAnnotation(String id, String revisionId, String annotationId)
    throws SyncException
  {
    deleteAnnotationInternal(id, revisionId, annotationId, false);
  }

  public void deleteAssetAnnotation(String id, String revisionId, String annotationId)
    throws SyncException
  {
    deleteAnnotationInternal(id, revisionId, annotationId, true);
  }

  /**
   * Deletes one annotation by its id. The id checks run first, so a bad file id is reported before
   * a blank annotation id.
   */
  private void deleteAnnotationInternal(String id, String revisionId, String annotationId, boolean isAssetAdvRendition)
    throws SyncException
  {
    validateIds(id, revisionId, isAssetAdvRendition);

    if (StringUtils.stripToNull(annotationId) == null)
    {
      // invalidRequest only builds the exception, so it must be thrown here. Blank ids are
      // rejected before any server call.
      throw invalidRequest("Invalid annotation Id, {0}", annotationId);
    }

    try
    {
      IdcRequestBuilder request = idcPOST(
      (isAssetAdvRendition) ? "AR_DELETE_ANNOTATIONS" : "DELETE_ANNOTATIONS");

      request.param("item", id);
      request.param("dAnnotationID", annotationId);
      request.executeSimple();
    }
    catch (IdcClientException ex)
    {
      throw exceptionMapper.createSyncException(
        "Error deleting annotation for annotation id {0}", ex, annotationId);
    }
  }

  public void deleteAnnotation(String id, String revisionId, String conversationId, String messageId)
    throws SyncException
  {
    deleteAnnotationInternal(id, revisionId, conversationId, messageId, false);
  }

  public void deleteAssetAnnotation(String id, String revisionId, String conversationId, String messageId)
    throws SyncException
  {
    deleteAnnotationInternal(id, revisionId, conversationId, messageId, true);
  }

  /**
   * Deletes by conversation and message id instead of by annotation id. Both ids are validated
   * after the file id and revision.
   */
  private void deleteAnnotationInternal(String id, String revisionId, String conversationId, String messageId, boolean isAssetAdvRendition)
    throws SyncException
  {
    validateIds(id, revisionId, isAssetAdvRendition);
    idMapper.validateConversationId(conversationId);
    idMapper.validateConversationMessageId(messageId);

    String apiName = isAssetAdvRendition ? "AR_DELETE_ANNOTATIONS" : "DELETE_ANNOTATIONS";
    try
    {
      IdcRequestBuilder request = idcPOST(apiName);
      request.param("item", id);
      request.param("dConversationID", conversationId);
      request.param("dMessageID", messageId);
      request.executeSimple();
    }
    catch (IdcClientException ex)
    {
      throw exceptionMapper.createSyncException(
        "Error deleting annotation for conversation id {0} and chat id {1}", ex,
          conversationId, messageId);
    }
  }

  public void restoreAnnotation(String id, String annotationId)
    throws SyncException
  {
    restoreAnnotationInternal(id, annotationId, false);
  }

  public void restoreAssetAnnotation(String id, String annotationId)
    throws SyncException
  {
    restoreAnnotationInternal(id, annotationId, true);
  }

  /**
   * Restore checks only the file id. The revision is not checked, and neither is the annotation
   * id, which is passed to the server as given.
   */
  private void restoreAnnotationInternal(String id, String annotationId, boolean isAssetAdvRendition)
    throws SyncException
  {
    // validate given id first
    if (isAssetAdvRendition)
    {
      idMapper.validateId(id, "fFileGUID:", "arCaaSGUID:");
    }
    else
    {
      idMapper.validateId(id, "fFileGUID:");
    }

    try
    {
      IdcRequestBuilder request = idcPOST(
      (isAssetAdvRendition) ? "AR_RESTORE_ANNOTATIONS" : "RESTORE_ANNOTATIONS");
      request.param("item", id);
      request.param("dAnnotationID", annotationId);
      request.executeSimple();
    }
    catch (IdcClientException ex)
    {
      throw exceptionMapper.createSyncException("Error restoring annotation, {0}", ex,
        annotationId);
    }
  }
}

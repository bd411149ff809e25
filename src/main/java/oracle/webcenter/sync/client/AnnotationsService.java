/*
 * Declares annotation operations that may throw SyncException, in two families: one addressed by
 * repository and file ID, the other by repository and asset ID, with an asset version ID for
 * listing and creating. Each family lists, creates, deletes and restores annotations; creation
 * returns a String, and each delete comes in a pair whose second form also takes an asset token.
 * Restores need only the repository and annotation IDs.
 */
package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.exception.SyncException;

public interface AnnotationsService
{
   List<Annotation> getAnnotations(String repositoryId, String fileId) throws SyncException;

   String createAnnotation(String repositoryId, String fileId, int page, AnnotationInfo annotationInfo, long x, long y) throws SyncException;

   void deleteAnnotation(String repositoryId, String annotationId, String annotationVid) throws SyncException;

   void deleteAnnotation(String repositoryId, String annotationId, String annotationVid, String assetToken) throws SyncException;

   // AR/Asset Collaboration APIs
   List<Annotation> getAssetAnnotations(String repositoryId, String assetId, String assetVersionId) throws SyncException;

   /**
    * Adds a flag to include annotations from every version rather than just the given one.
    */
   List<Annotation> getAssetAnnotations(String repositoryId, String assetId, String assetVersionId, boolean includeAllVersions) throws SyncException;

   /**
    * Besides page and x, y position, takes a target annotation ID and the asset version ID, which
    * the file variant lacks.
    */
   String createAssetAnnotation(String repositoryId, String assetId, int page, AnnotationInfo annotationInfo, long x, long y,
                                         String targetAnnotationId, String assetVersionId)  throws SyncException;

   void deleteAssetAnnotation(String repositoryId, String assetId, String annotationId) throws SyncException;

   void deleteAssetAnnotation(String repositoryId, String assetId, String annotationId, String assetToken) throws SyncException;

   void restoreAnnotation(String repositoryId, String annotationId) throws SyncException;

   void restoreAssetAnnotation(String repositoryId, String annotationId) throws SyncException;
}

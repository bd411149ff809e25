package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.client.AnnotationsService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfoBitmap;
import oracle.webcenter.sync.data.AnnotationInfoContentItem;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.AnnotationInfoOIT;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the annotations for a preview object and keeps those in the required format, converting
 * some that are not. Returns them with page size info and, for content items, a map from chat ids
 * to annotation ids.
 */
final public class GetAnnotationsTask extends SyncClientAsyncTask<RetrievedAnnotations>
{
    private final static void log(String message)
    {
        AnnotationsRendererDelegate.log(message);
    }

    public static void createAndExecute(final PreviewObject previewObject, final boolean renderAnnotationsImmediately,
                                        final AnnotationInfoFormat annotationInfoFormatRequired, final boolean sortImmediately,
                                        final Comparator annotationsSort, final boolean itemHasPages)
    {
        final GetAnnotationsTask getAnnotationsTask = new GetAnnotationsTask(previewObject, renderAnnotationsImmediately, annotationInfoFormatRequired, sortImmediately,
                 annotationsSort, itemHasPages);
        getAnnotationsTask.executeConcurrent();
    }

    private final PreviewObject previewObject;
    private final boolean renderAnnotationsImmediately;
    private final AnnotationInfoFormat annotationInfoFormatRequired;
    private final boolean sortImmediately;
    private final Comparator annotationsSort;
    private final boolean itemHasPages;

    public GetAnnotationsTask(final PreviewObject previewObject, final boolean renderAnnotationsImmediately,
                              final AnnotationInfoFormat annotationInfoFormatRequired, final boolean sortImmediately,
                              final Comparator annotationsSort, final boolean itemHasPages)
    {
        super(R.string.get_annotations_error);
        this.previewObject = previewObject;
        this.renderAnnotationsImmediately = renderAnnotationsImmediately;
        this.annotationInfoFormatRequired = annotationInfoFormatRequired;
        this.sortImmediately = sortImmediately;
        this.annotationsSort = annotationsSort;
        this.itemHasPages = itemHasPages;
    }

    // get the annotations in a synchronous way
    public static List<Annotation> getAllAnnotationsSynchronously(SyncClient syncClient, PreviewObject previewObject)
    {
        List<Annotation> allAnnotations = null;

        final AnnotationsService annotationsService = syncClient.getAnnotationsService();

        if (previewObject.isDocsItemTypeFile())
        {
            // Get annotations for the file
            allAnnotations = annotationsService.getAnnotations(previewObject.getPrefixedId(), previewObject.getRevisionId());
        }
        else
        {
            // Pass the language variant value in the annotation request for this asset
            String strVariantArgumentValue = previewObject.getARLanguageValue();
            boolean bVariantarchiveApplies = previewObject.isDocsItem();

            // Get annotations for the asset
            allAnnotations = annotationsService.getAssetAnnotations(previewObject.getPrefixedId(), previewObject.getRevisionId(), strVariantArgumentValue, bVariantarchiveApplies);
        }
        log("getAllAnnotationsSynchronously : Num annotations = " + allAnnotations.size());

        return allAnnotations;
    }

    @Override
    protected RetrievedAnnotations performOperation() throws SyncException
    {
        final SyncClient client = getClient();

        // Get annotations
        List<Annotation> allAnnotations = getAllAnnotationsSynchronously(client, previewObject);

        // Retrieve stored annotations and filter out those with the wrong MIME type for the document being previewed
        final List<Annotation> annotationsForMimeType = new ArrayList<Annotation>();

        final String mimeType = previewObject.getMimeType();

        // Only docs files count as images here. The conversion below checks the MIME type alone.
        final boolean isImage = previewObject.isDocsItemTypeFile() && StringUtils.startsWith(mimeType, "image");

        final boolean isWebpFile = previewObject.isWebpFile();

        // If we have an image we may need the page size info to convert OIT annotations into Bitmap annotations
        final Map<Integer, Integer[]> imagePageSizeInfo =
            (!(isWebpFile || previewObject.isSVGFile()) && (annotationInfoFormatRequired == AnnotationInfoFormat.OIT || isImage))
                ? getPageInfo(client)
                : null;

        // Counts annotations dropped for format, so the result can tell "none because of format"
        // apart from "none at all".
        int removedAnnotations = 0;
        Map<String,String> chatIdToAnnotationIdMap = null;

        // Content items keep only one annotation per field name. Each chat id whose annotation was
        // dropped is mapped to the annotation id kept for its field.
        if (previewObject.isContentItem())
        {
            Map<String,Integer> caasAnnotationMap = new HashMap<String, Integer>();
            chatIdToAnnotationIdMap = new HashMap<String, String>();

            //
            // Filter annotations to just those in the required format that happen to be CAAS annotations,
            // that is, they contain a fieldname. We may have more than one CAAS field annotation for the same field so we just want the most recent
            // since its the annotation that is currently attached to the field
            //
            int itemIndex = 0;
            for (final Annotation annotation : allAnnotations)
            {
                if (annotation.getAnnotationInfo().getFormat() == annotationInfoFormatRequired)
                {
                    // The cast relies on content item annotations in the required format carrying
                    // AnnotationInfoContentItem.
                    AnnotationInfoContentItem caasAnnotationInfo = (AnnotationInfoContentItem)annotation.getAnnotationInfo();
                    String fieldName = caasAnnotationInfo.getFieldName();

                    final boolean alreadyAnnotatedField = caasAnnotationMap.containsKey(fieldName);

                    if (alreadyAnnotatedField)
                    {
                        // Just retain the latest annotation for this field
                        int existingIndex = caasAnnotationMap.get(fieldName);
                        Annotation existingAnnotation = annotationsForMimeType.get(existingIndex);

                        boolean annotationIsNewer = annotation.isNewerThan(existingAnnotation);
                        if (annotationIsNewer)
                        {
                            // Existing annotation out of date so replace with latest annotation
                            annotationsForMimeType.set(existingIndex, annotation);
                        }
                    }
                    else
                    {
                        // Add annotation to list of annotations to render and update map
                        annotationsForMimeType.add(annotation);
                        // itemIndex advances only on add, so it always equals this annotation's
                        // position in annotationsForMimeType. The set() above keeps those
                        // positions stable.
                        caasAnnotationMap.put(fieldName, itemIndex++);
                    }
                }
                else
                {
                    // Ignore annotations not in the current format
                    removedAnnotations++;
                }
            }

            //
            // Create map of removed chatIds to retained annotation ids
            //
            for (final Annotation annotation : allAnnotations)
            {
                if (annotation.getAnnotationInfo().getFormat() == annotationInfoFormatRequired)
                {
                    // contains uses Annotation.equals. A replaced annotation is no longer in the
                    // list and falls through to the branch below.
                    if (annotationsForMimeType.contains(annotation))
                    {
                        // A kept annotation maps to its own annotation id
                        chatIdToAnnotationIdMap.put(annotation.getMessageID(), annotation.getAnnotationId());
                    }
                    else
                    {
                        AnnotationInfoContentItem caasAnnotationInfo = (AnnotationInfoContentItem)annotation.getAnnotationInfo();
                        String fieldName = caasAnnotationInfo.getFieldName();

                        final boolean alreadyAnnotatedField = caasAnnotationMap.containsKey(fieldName);

                        if (alreadyAnnotatedField)
                        {
                            int retainedAnnotationIndex = caasAnnotationMap.get(fieldName);
                            Annotation retainedAnnotation = annotationsForMimeType.get(retainedAnnotationIndex);

                            chatIdToAnnotationIdMap.put(annotation.getMessageID(), retainedAnnotation.getAnnotationId());
                        }
                    }
                }
            }
        }
        else
        {
            for (final Annotation annotation : allAnnotations)
            {
                // Does it contain the correct type of annotation for the mime type of the document we are annotating?
                if (annotation.getAnnotationInfo().getFormat() == annotationInfoFormatRequired)
                {
                    if (previewObject.isAsset())
                    {
                        // For assets keep annotations not linked to a rendition or linked to a preview rendition, ignore the rest
                        if ((StringUtils.stripToNull(annotation.getRenditionName()) == null)
                            || (StringUtils.equalsIgnoreCase(annotation.getRenditionName(), "system_preview") || StringUtils.equalsIgnoreCase(annotation.getRenditionName(), "preview_preview")))
                        {
                            // Add the HTML format annotation or JSON format annotation as required
                            annotationsForMimeType.add(annotation);
                        }
                    }
                    else
                    {
                        // Add the HTML format annotation or JSON format annotation as required
                        annotationsForMimeType.add(annotation);
                    }
                }
                else
                {
                    // If we have a SVG we need to convert the BITMAP annotations into OIT format
                    if (previewObject.isSVGFile())
                    {
                        log("Need to convert BITMAP annotation to HTML format: Before = " + annotation.getAnnotationInfo().toString());
                        // Converted with fixed 100 by 100 dimensions rather than page sizes, since
                        // no page info is fetched for SVG files.
                        final AnnotationInfoOIT annotationInfoSVG = AnnotationUtils.convertToOITAnnotationInfo(annotation.getAnnotationInfo(), 100, 100);
                        log("Converted BITMAP annotation to HTML format: After = " + annotation.getAnnotationInfo().toString());

                        annotation.setAnnotationInfo(annotationInfoSVG);
                        annotationsForMimeType.add(annotation);
                    }
                    // If we have an image we need to convert the OIT annotations into Bitmap format since that is what the renderer will try to render
                    else if (StringUtils.startsWith(mimeType, "image"))
                    {
                        log("Need to convert OIT annotation to BITMAP format: Before = " + annotation.getAnnotationInfo().toString());

                        final int pageNumber = annotation.getPageNumber();
                        // Page numbers start at 1, but the page size map starts at 0: page 1 reads
                        // key 0. Each array holds the width, then the height.
                        final Integer[] pageSize = (imagePageSizeInfo == null) ? new Integer[0] : imagePageSizeInfo.get(pageNumber - 1);
                        if (pageSize == null || pageSize.length < 2)
                        {
                            // No page size to convert with, so ignore this annotation
                            removedAnnotations++;
                            continue;
                        }
                        final int pageWidth = pageSize[0];
                        final int pageHeight = pageSize[1];

                        final AnnotationInfoBitmap annotationInfoBitmap = AnnotationUtils.convertToBitmapAnnotationInfo(
                            annotation.getAnnotationInfo(), pageWidth, pageHeight);

                        log("Converted OIT annotation to BITMAP format: After = " + annotation.getAnnotationInfo().toString());
                        annotation.setAnnotationInfo(annotationInfoBitmap);
                        annotationsForMimeType.add(annotation);
                    }
                    else
                    {
                        // Ignore annotations not in the current format
                        removedAnnotations++;
                    }
                }
            }
        }

        // True only when something was dropped and nothing is left. For example, three annotations
        // all in another format give true, but an empty server list gives false.
        final boolean noAnnotationsDueToFormat = removedAnnotations > 0 && annotationsForMimeType.size() == 0;

        RetrievedAnnotations retrievedAnnotations =
            new RetrievedAnnotations(previewObject.getResourceId(), previewObject.getRevisionId(), annotationsForMimeType,
                                     chatIdToAnnotationIdMap, renderAnnotationsImmediately, imagePageSizeInfo, noAnnotationsDueToFormat, sortImmediately, annotationsSort, itemHasPages);

        return retrievedAnnotations;
    }

    /**
     * Triggers the HTML5 preview first so the server renditions, and with them the page sizes,
     * exist. Returns null on any failure so the annotations still load.
     */
    private Map<Integer, Integer[]> getPageInfo(final SyncClient client)
    {
        // We need to create the preview first since the preview may not yet exist

        // Just call this, we just want our renditions created on the server
        getClient().getPreviewService().getHTML5PreviewURL(previewObject.getPrefixedId(), previewObject.getRevisionId(), null, true, previewObject.isDocsItem());

        try
        {
            return client.getPreviewService().getFilePreviewPageSizeInfo(previewObject.getPrefixedId(), previewObject.getRevisionId(), previewObject.isDocsItem());
        }
        catch (final Exception e)
        {
            PreviewFragmentHTML5.log("ERROR getting preview info for annotations - ignore"  + e);
            return null;
        }
    }
}

package oracle.webcenter.sync.data;

/**
 * Coordinate system of an annotation: bitmap fractions, office-viewer twips, or a content-item
 * field.
 */
public enum AnnotationInfoFormat {
    BITMAP,
    OIT,
    CONTENT_ITEM
}

/*
 * Annotation shape, the second part of the annotation text, matched by its upper-cased name.
 */
package oracle.webcenter.sync.data;

public enum AnnotationType {
    PUSHPIN,
    RECTANGLE,
    CELL_RANGE,
    CONTENT_ITEM_FIELD
}

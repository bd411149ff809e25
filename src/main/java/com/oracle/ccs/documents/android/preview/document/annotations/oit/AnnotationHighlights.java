/*
 * Records, for one annotation ID, the highlight IDs of its selection highlight and its pointer
 * highlight. A value of -1 in either field means no highlight of that kind has been set yet.
 * Callers store IDs through setHighlightId, keyed by HighlightType, and read them back through the
 * getters.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.oit;

/**
 * Object to keep track of which highlight belongs to which annotation
 */
public class AnnotationHighlights {
    private String annotationID;
    private int selectionHighlightID = -1;
    private int pointerHighlightID = -1;
    public AnnotationHighlights(String annotationID) {
        this.annotationID = annotationID;
    }

    public String getAnnotationID() {
        return annotationID;
    }

    public int getSelectionHighlightID() {
        return selectionHighlightID;
    }

    public int getPointerHighlightID() {
        return pointerHighlightID;
    }

    /**
     * Any type other than POINTER falls through to the selection slot. A null type makes the enum
     * switch throw NullPointerException.
     */
    public void setHighlightId(HighlightType type, int highlightId) {
        switch (type) {
            case POINTER:
                this.pointerHighlightID = highlightId;
                break;
            case SELECTION:
            default:
                this.selectionHighlightID = highlightId;
                break;
        }
    }
}

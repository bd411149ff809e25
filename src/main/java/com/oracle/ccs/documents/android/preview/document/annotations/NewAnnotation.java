/*
 * Holds one newly drawn annotation as fixed values: a local drawing id, its page number and its
 * annotation info.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import java.io.Serializable;

import oracle.webcenter.sync.data.AnnotationInfo;

/**
 * Java serialization also needs the run-time AnnotationInfo object to be serializable, or writing
 * this object throws NotSerializableException.
 */
public class NewAnnotation implements Serializable {
    private int drawnAnnotationId;
    private int pageNumber;
    private AnnotationInfo annotationsInfo;

    public NewAnnotation(int drawnAnnotationId, int pageNumber, AnnotationInfo annotationsInfo) {
        this.drawnAnnotationId = drawnAnnotationId;
        this.pageNumber = pageNumber;
        this.annotationsInfo = annotationsInfo;
    }

    public int getDrawnAnnotationId() {
        return drawnAnnotationId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public AnnotationInfo getAnnotationInfo() {
        return annotationsInfo;
    }
}

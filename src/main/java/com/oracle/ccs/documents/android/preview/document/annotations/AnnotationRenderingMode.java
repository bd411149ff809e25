/*
 * Rendering states for annotations: normal, one being created, one selected.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

public enum AnnotationRenderingMode
{
    NORMAL,
    ANNOTATION_BEING_CREATED,
    ONE_SELECTED
}

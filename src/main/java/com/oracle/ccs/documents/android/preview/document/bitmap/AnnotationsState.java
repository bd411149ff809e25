/*
 * Holds a serializable snapshot of the annotation UI, passed in the fragment arguments under the
 * annotations-state key. onCreateView reads it back to restore whether annotations are shown, the
 * rendering mode, the selection and its users, the push-pin flag and the pager page, and it
 * replays retrievedAnnotations as if they had just been fetched.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.annotations.RetrievedAnnotations;

import java.io.Serializable;
import java.util.ArrayList;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.User;

/**
 * Java serialization also writes every referenced field object, so each field type must itself be
 * serializable; otherwise writing the bundle fails.
 */
public class AnnotationsState implements Serializable{

    public RetrievedAnnotations retrievedAnnotations;
    public AnnotationRenderingMode annotationRenderingMode;
    public ArrayList<User> selectedAnnotationUsers;
    public Annotation currentlySelectedAnnotation;
    /**
     * Copied into pagersCurrentPageIndex when the state is restored.
     */
    public int currentPageIndex;
    public boolean inAnnotationCreationMode;
    public boolean pushPinButtonClicked;
    public boolean annotationsDisplayed;

    public AnnotationsState(RetrievedAnnotations retrievedAnnotations,
                            AnnotationRenderingMode annotationRenderingMode,
                            ArrayList<User> selectedAnnotationUsers,
                            Annotation currentlySelectedAnnotation,
                            int currentPageIndex,
                            boolean inAnnotationCreationMode,
                            boolean pushPinButtonClicked,
                            boolean annotationsDisplayed) {
        this.retrievedAnnotations = retrievedAnnotations;
        this.annotationRenderingMode = annotationRenderingMode;
        this.selectedAnnotationUsers = selectedAnnotationUsers;
        this.currentlySelectedAnnotation = currentlySelectedAnnotation;
        this.currentPageIndex = currentPageIndex;
        this.inAnnotationCreationMode = inAnnotationCreationMode;
        this.pushPinButtonClicked = pushPinButtonClicked;
        this.annotationsDisplayed = annotationsDisplayed;
    }
}

/*
 * Requests a redraw of one preview's annotations with the given rendering mode, selected
 * annotation, selected users and loading dialog. The delegate posts it with
 * currentlySelectedAnnotation from renderAllAnnotationsChild and with the annotation to render
 * from selectOrUnselectAnnotationChild. The constructor stores the list and dialog references as
 * given, so later changes to that list are seen through the event.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

import java.util.ArrayList;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.User;

public class RefreshDisplayedAnnotationsEvent
{
	public DownloadingFileKey downloadingFileKey;

	public AnnotationRenderingMode annotationRenderingMode;

	public Annotation currentlySelectedAnnotation;

	public ArrayList<User> selectedAnnotationUsers;

	public AlertDialog loadingAnnotationAlertDialog;

	public RefreshDisplayedAnnotationsEvent(DownloadingFileKey downloadingFileKey,
											AnnotationRenderingMode annotationRenderingMode,
											Annotation currentlySelectedAnnotation,
											ArrayList<User> selectedAnnotationUsers,
											AlertDialog loadingAnnotationAlertDialog)
	{
		this.downloadingFileKey = downloadingFileKey;
		this.annotationRenderingMode = annotationRenderingMode;
		this.currentlySelectedAnnotation = currentlySelectedAnnotation;
		this.selectedAnnotationUsers = selectedAnnotationUsers;
		this.loadingAnnotationAlertDialog = loadingAnnotationAlertDialog;
	}
}

/*
 * Push pin annotation view whose measured size is the mapped annotation rectangle grown to include
 * the pointer frame.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.content.Context;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;

import oracle.webcenter.sync.data.Annotation;

public class PushPinAnnotationView extends AnnotationView
{
	public PushPinAnnotationView(Context context, Annotation annotation, AnnotationRenderingMode annotationRenderingMode, boolean annotationSelected)
	{
		super(context, annotation, annotationRenderingMode, annotationSelected);
	}

	@Override
	protected void updateViewRect()
	{
		// The annotation rectangle is mapped from server to image view coordinates into
		// containerRectImageViewCoords.
		getAnnotationViewsContainer().mapAnnotationRectToImageViewRect(containerRectImageViewCoords, annotationRectSvrCoords);
		int[] pointerTopLeftItems = getNewLeftTopAndOffsets(null, false);
		int pointerXWithinContainer = pointerTopLeftItems[0];
		int pointerYWithinContainer = pointerTopLeftItems[1];
		pointerFrameRectImageViewCoords.offsetTo(pointerXWithinContainer, pointerYWithinContainer);
		// The union grows the container so the pointer frame fits inside the measured size.
		containerRectImageViewCoords.union(pointerFrameRectImageViewCoords);
		setMeasuredDimension(containerRectImageViewCoords.width(), containerRectImageViewCoords.height());
		// Afterwards the pointer frame sits at the view's own origin and keeps its size.
		pointerFrameRectImageViewCoords.offsetTo(0, 0);
	}
}

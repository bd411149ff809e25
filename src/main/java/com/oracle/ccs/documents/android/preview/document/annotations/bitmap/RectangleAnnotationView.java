/*
 * Rectangle annotation view that measures itself like the push pin view but also keeps the
 * annotated rectangle. It draws a rectangle drawable over that rectangle after the base drawing.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Annotation;

public class RectangleAnnotationView extends AnnotationView
{
	/**
	 * Holds the annotated rectangle, first in image view coordinates, then moved to view-local
	 * coordinates for onDraw.
	 */
	private final Rect annotatedRectImageViewCoords = new Rect();

	/**
	 * Chosen once in the constructor, so a change of rendering mode or selection needs a new view
	 * before the look changes.
	 */
	private final Drawable rectangleDrawable;

	public RectangleAnnotationView(Context context, Annotation annotation, AnnotationRenderingMode annotationRenderingMode, boolean annotationSelected)
	{
		super(context, annotation, annotationRenderingMode, annotationSelected);

		rectangleDrawable = ContextCompat.getDrawable(context, getRectangleDrawable(annotationRenderingMode, annotationSelected));
	}

	/**
	 * ONE_SELECTED gives the selected drawable only to the selected annotation and the unselected
	 * one to the rest; ANNOTATION_BEING_CREATED always gives unselected; every other mode gives
	 * normal.
	 */
	private int getRectangleDrawable(AnnotationRenderingMode annotationRenderingMode, boolean annotationSelected)
	{
		int drawableResId;
		switch (annotationRenderingMode){
			case ONE_SELECTED:
				if (annotationSelected){
					drawableResId = R.drawable.annotation_overlay_rectangle_selected;
				}
				else {
					drawableResId = R.drawable.annotation_overlay_rectangle_unselected;
				}
				break;
			case ANNOTATION_BEING_CREATED:
				drawableResId = R.drawable.annotation_overlay_rectangle_unselected;
				break;
			default:
				drawableResId = R.drawable.annotation_overlay_rectangle_normal;
				break;
		}
		return drawableResId;
	}

	@Override
	protected void updateViewRect()
	{
		getAnnotationViewsContainer().mapAnnotationRectToImageViewRect(annotatedRectImageViewCoords, annotationRectSvrCoords);
		// The container starts as the annotated rectangle and is then grown by the pointer frame.
		containerRectImageViewCoords.set(annotatedRectImageViewCoords);

		int[] pointerTopLeftItems = getNewLeftTopAndOffsets(annotatedRectImageViewCoords, true);

		int pointerXWithinContainer = pointerTopLeftItems[0];
		int pointerYWithinContainer = pointerTopLeftItems[1];
		int annotatedRectangleXWithinContainer = pointerTopLeftItems[2];
		int annotatedRectangleYWithinContainer = pointerTopLeftItems[3];

		pointerFrameRectImageViewCoords.offsetTo(pointerXWithinContainer, pointerYWithinContainer);
		containerRectImageViewCoords.union(pointerFrameRectImageViewCoords);

		setMeasuredDimension(containerRectImageViewCoords.width(), containerRectImageViewCoords.height());
		// Both rects end in view coordinates: the pointer frame at the origin, and the annotated
		// rectangle at the offsets from indices 2 and 3, which onDraw uses as the drawable's
		// bounds.
		pointerFrameRectImageViewCoords.offsetTo(0, 0);
		annotatedRectImageViewCoords.offsetTo(annotatedRectangleXWithinContainer, annotatedRectangleYWithinContainer);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The base class draws first, so the rectangle is painted on top.
		super.onDraw(canvas);

		rectangleDrawable.setBounds(annotatedRectImageViewCoords);
		rectangleDrawable.draw(canvas);
	}
}

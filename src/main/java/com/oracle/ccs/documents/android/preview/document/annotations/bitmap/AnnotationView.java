/*
 * Base class for one annotation marker drawn over the page image inside AnnotationViewsContainer.
 * The constructor reads the annotation's bitmap-format geometry into a rect in annotation space.
 * It also picks the pointer-frame drawable, size and opacity from the rendering mode and the
 * selection flag. Subclasses implement updateViewRect to compute containerRectImageViewCoords,
 * which is recomputed on measure and used by layout() to place the view, and onDraw paints the
 * pointer frame into pointerFrameRectImageViewCoords. getNewLeftTopAndOffsets maps a candidate
 * frame through the container's matrices to keep it near the visible bitmap's edges.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoBitmap;
import oracle.webcenter.sync.data.AnnotationInfoFormat;

public abstract class AnnotationView extends View {
    private final Annotation annotation;
    /**
     * Where this view is placed within its parent, in image-view pixels; filled by updateViewRect
     * and read by layout().
     */
    protected final Rect containerRectImageViewCoords = new Rect();
    /**
     * Annotation rect in the 0..1 annotation space; it stays null for formats other than BITMAP,
     * as do the pointer-frame fields.
     */
    protected RectF annotationRectSvrCoords;
    protected Rect pointerFrameRectImageViewCoords;
    protected RectF pointerFrameRectImageViewCoordsRectF;
    protected Drawable pointerFrameDrawable;
    protected int pointerFrameThickness;
    protected int pointerWidth;
    protected int pointerHeight;

    public AnnotationView(Context context, Annotation annotation, AnnotationRenderingMode renderingMode, boolean annotationSelected) {
        super(context);
        this.annotation = annotation;
        Resources resources = this.getResources();
        this.initPointerSizes(resources, renderingMode, annotationSelected);
        AnnotationInfo annoInfo = annotation.getAnnotationInfo();
        // Only bitmap-format annotations get geometry and a pointer frame here.
        if (annoInfo.getFormat() == AnnotationInfoFormat.BITMAP) {
            AnnotationInfoBitmap annoInfoBitmapFormat = (AnnotationInfoBitmap)annoInfo;
            this.annotationRectSvrCoords = new RectF(0.0F, 0.0F, (float)annoInfoBitmapFormat.getWidth(), (float)annoInfoBitmapFormat.getHeight());
            // Bitmap-format x and y give the centre, so the rect is shifted to centre on them: x
            // 0.5, y 0.5, width 0.2 and height 0.1 give (0.4, 0.45, 0.6, 0.55).
            this.annotationRectSvrCoords.offsetTo((float)annoInfoBitmapFormat.getX() - this.annotationRectSvrCoords.centerX(), (float)annoInfoBitmapFormat.getY() - this.annotationRectSvrCoords.centerY());
            if (renderingMode == AnnotationRenderingMode.ONE_SELECTED && annotationSelected) {
                this.pointerFrameDrawable = resources.getDrawable(R.drawable.annotations_pointer_selected);
            } else {
                this.pointerFrameDrawable = resources.getDrawable(R.drawable.annotations_pointer_unselected);
            }

            this.pointerFrameRectImageViewCoords = new Rect(0, 0, this.pointerWidth, this.pointerHeight);
            this.pointerFrameRectImageViewCoordsRectF = new RectF(0.0F, 0.0F, (float)this.pointerWidth, (float)this.pointerHeight);
            // The frame is fully opaque unless the annotation is being created or another
            // annotation is the selected one; those cases get alpha 84 out of 255, which dims it.
            if (renderingMode != AnnotationRenderingMode.ANNOTATION_BEING_CREATED && (renderingMode != AnnotationRenderingMode.ONE_SELECTED || annotationSelected)) {
                this.pointerFrameDrawable.setAlpha(255);
            } else {
                this.pointerFrameDrawable.setAlpha(84);
            }

        }
    }

    private void initPointerSizes(Resources res, AnnotationRenderingMode renderingMode, boolean annotationSelected) {
        // Each dimension resource is halved before use, so a 48px resource yields a 24px size.
        int pointerFrameThicknessSelected = res.getDimensionPixelSize(R.dimen.annotations_pointer_frame_thickness_selected) / 2;
        int pointerFrameThicknessUnselected = res.getDimensionPixelSize(R.dimen.annotations_pointer_frame_thickness_unselected) / 2;
        int pointerWidthSelected = res.getDimensionPixelSize(R.dimen.annotations_selected_pointer_width) / 2;
        int pointerHeightSelected = res.getDimensionPixelSize(R.dimen.annotations_selected_pointer_height) / 2;
        int pointerWidthUnselected = res.getDimensionPixelSize(R.dimen.annotations_unselected_pointer_width) / 2;
        int pointerHeightUnselected = res.getDimensionPixelSize(R.dimen.annotations_unselected_pointer_height) / 2;
        // The selected sizes apply only in ONE_SELECTED mode to the selected annotation; every
        // other mode uses the unselected sizes, even when the flag is set.
        this.pointerFrameThickness = renderingMode == AnnotationRenderingMode.ONE_SELECTED && annotationSelected ? pointerFrameThicknessSelected : pointerFrameThicknessUnselected;
        this.pointerWidth = renderingMode == AnnotationRenderingMode.ONE_SELECTED && annotationSelected ? pointerWidthSelected : pointerWidthUnselected;
        this.pointerHeight = renderingMode == AnnotationRenderingMode.ONE_SELECTED && annotationSelected ? pointerHeightSelected : pointerHeightUnselected;
    }

    public final Annotation getAnnotation() {
        return this.annotation;
    }

    public final AnnotationViewsContainer getAnnotationViewsContainer() {
        // Assumes the parent is an AnnotationViewsContainer; the cast fails for any other parent.
        return (AnnotationViewsContainer)this.getParent();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes containerRectImageViewCoords from the parent's current matrices rather than
        // from the measure specs.
        this.updateViewRect();
    }

    protected abstract void updateViewRect();

    void layout() {
        // The rect is recomputed first, so any change to the parent's matrices since the last
        // measure is reflected in the position.
        this.updateViewRect();
        this.layout(this.containerRectImageViewCoords.left, this.containerRectImageViewCoords.top, this.containerRectImageViewCoords.right, this.containerRectImageViewCoords.bottom);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are reapplied on every draw, so the drawable follows whatever
        // pointerFrameRectImageViewCoords holds at that moment.
        this.pointerFrameDrawable.setBounds(this.pointerFrameRectImageViewCoords);
        this.pointerFrameDrawable.draw(canvas);
    }

    // Keeps the pointer frame inside the bitmap/screen; returns {left, top} or {left, top, xOffset, yOffset}.
    protected int[] getNewLeftTopAndOffsets(Rect offsetRect, boolean calculateOffsets) {
        Resources r = this.getContext().getResources();
        int screenSizeX = r.getDisplayMetrics().widthPixels;
        // The candidate frame is centred horizontally on the container's left edge and sits
        // directly above its top; for example, left 100 with a frame width of 80 spans 60..140.
        int newLeft = this.containerRectImageViewCoords.left - this.pointerFrameRectImageViewCoords.width() / 2;
        int newRight = this.containerRectImageViewCoords.left + this.pointerFrameRectImageViewCoords.width() / 2;
        int len = this.containerRectImageViewCoords.top - this.pointerFrameRectImageViewCoords.height();
        RectF possibleNewRect = new RectF((float)newLeft, (float)len, (float)newRight, 0.0F);
        RectF mappedRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        // Mapping the candidate into bitmap coordinates shows whether it would stick out past the
        // bitmap's left, top or right edge.
        this.getAnnotationViewsContainer().mapImageViewRectToBitmapRect(mappedRect, possibleNewRect);
        float bitmapWidth = this.getAnnotationViewsContainer().getBitmapWidth();
        RectF tmpBitmapRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        Rect bitmapRect = new Rect(0, 0, 0, 0);
        // Mapping the empty rect at the origin gives the bitmap's top-left corner in image-view
        // pixels, which serves as the clamp position.
        this.getAnnotationViewsContainer().mapBitmapRectToImageViewRect(bitmapRect, tmpBitmapRect);
        int xOffset = 0;
        int yOffset = 0;
        // Clamping on the left needs the candidate to lie left of both the bitmap and the view.
        // xOffset is then the gap between the clamped left and offsetRect.left; for example, -40
        // and -10 give |40 - 10| = 30.
        if (mappedRect.left < 0.0F && newLeft < 0) {
            newLeft = bitmapRect.left;
            if (calculateOffsets) {
                xOffset = Math.abs(Math.abs(newLeft) - Math.abs(offsetRect.left));
            }
        } else if (mappedRect.right > bitmapWidth && newRight > screenSizeX) {
            newLeft = this.containerRectImageViewCoords.right - this.pointerFrameRectImageViewCoords.width();
            if (calculateOffsets) {
                xOffset = newRight - this.containerRectImageViewCoords.right + this.pointerFrameRectImageViewCoords.width() / 2;
            }
        } else if (calculateOffsets) {
            // When no clamping happens, the x offset is half the frame width, which is the
            // pointer's centre.
            xOffset = this.pointerFrameRectImageViewCoords.width() / 2;
        }

        // Vertically, only the top edge is tested. When the frame is clamped, yOffset is the gap
        // between the bitmap top and offsetRect.top; otherwise it is the full frame height.
        if (mappedRect.top < 0.0F && len < 0) {
            len = bitmapRect.top;
            if (calculateOffsets) {
                yOffset = Math.abs(Math.abs(len) - Math.abs(offsetRect.top));
            }
        } else if (calculateOffsets) {
            yOffset = this.pointerFrameRectImageViewCoords.height();
        }

        // Callers may read indexes 2 and 3 only when they asked for offsets, because the short
        // array has just two entries.
        return calculateOffsets ? new int[]{newLeft, len, xOffset, yOffset} : new int[]{newLeft, len};
    }
}

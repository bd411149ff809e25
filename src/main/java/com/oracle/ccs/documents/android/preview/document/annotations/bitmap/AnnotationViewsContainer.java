/*
 * Holds one child AnnotationView per shown annotation over a preview image and keeps their
 * positions in step with that image. As a PreviewImageView watcher, it receives the bitmap size,
 * which sets a matrix from the 0..1 annotation square to bitmap pixels. It also receives the
 * image's matrix, which sets the bitmap-to-view matrix and its inverse. Either change forces a
 * layout in which each child recomputes its rect through the map methods. populateAnnotationViews
 * rebuilds the children from the stored list, and getImageViewToAnnotationMatrix gives the reverse
 * mapping from view pixels to annotation space.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationRenderingMode;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageView;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

public class AnnotationViewsContainer extends ViewGroup implements PreviewImageView.PreviewImageWatcher {
    /**
     * Source square of annotation space; for example, a point (0.5, 0.25) on an 800x600 bitmap
     * maps to (400, 150).
     */
    private static final RectF annotationRectSvrCoords = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    /**
     * Starts as 1x1, so the annotation matrix is identity until a size arrives; only right and
     * bottom are ever changed.
     */
    private RectF bitmapRectBitmapCoords = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    /**
     * Child layout is skipped until the first size report, so children are never placed using the
     * placeholder bitmap size.
     */
    private boolean bitmapSizeSet = false;
    private List<Annotation> annotations;
    private OnClickListener annotationClickListener;
    private Matrix annotation2bitmapMatrix;
    private Matrix bitmap2viewMatrix;
    private Matrix view2bitmapMatrix;
    /**
     * Scratch rects reused on every mapAnnotationRectToImageViewRect call instead of allocating
     * new ones.
     */
    private RectF tmpRectF1;
    private RectF tmpRectF2;

    public AnnotationViewsContainer(Context context) {
        super(context);
        this.annotation2bitmapMatrix = new Matrix();
        this.bitmap2viewMatrix = new Matrix();
        this.view2bitmapMatrix = new Matrix();
        this.tmpRectF1 = new RectF();
        this.tmpRectF2 = new RectF();
    }

    public AnnotationViewsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.annotation2bitmapMatrix = new Matrix();
        this.bitmap2viewMatrix = new Matrix();
        this.view2bitmapMatrix = new Matrix();
        this.tmpRectF1 = new RectF();
        this.tmpRectF2 = new RectF();
    }

    public List<Annotation> getAnnotations() {
        return this.annotations;
    }

    public void setAnnotations(List<Annotation> annotations) {
        // Only the reference is stored; existing children stay unchanged until
        // populateAnnotationViews runs again.
        if (this.annotations != annotations) {
            this.annotations = annotations;
        }
    }

    public void setAnnotationClickListener(OnClickListener listener) {
        this.annotationClickListener = listener;
    }

    public AnnotationView populateAnnotationViews(AnnotationRenderingMode renderingMode, Annotation selectedAnnotation, ArrayList<User> usersID) {
        // Every old child is dropped first, so a null list leaves the container empty and returns
        // null.
        this.removeAllViews();
        if (this.annotations == null) {
            return null;
        } else {
            Context context = this.getContext();
            AnnotationView selectedView = null;

            for (Annotation annotation : this.annotations) {
                // A null creator list shows all annotations; otherwise only annotations whose
                // creator is in the list are kept.
                if (usersID != null && !usersID.contains(annotation.getAnnotationCreator())) {
                    continue;
                }

                boolean annotationSelected = false;
                if (selectedAnnotation != null) {
                    // StringUtils.equals handles null, and two null IDs count as equal.
                    annotationSelected = StringUtils.equals(selectedAnnotation.getAnnotationId(), annotation.getAnnotationId());
                }

                AnnotationInfo annoInfo = annotation.getAnnotationInfo();
                AnnotationView annoView = null;
                // Types other than PUSHPIN and RECTANGLE get no view and are skipped.
                switch(annoInfo.getType()) {
                    case PUSHPIN:
                        annoView = new PushPinAnnotationView(context, annotation, renderingMode, annotationSelected);
                        break;
                    case RECTANGLE:
                        annoView = new RectangleAnnotationView(context, annotation, renderingMode, annotationSelected);
                }

                if (annoView != null) {
                    OnClickListener listener = this.annotationClickListener;
                    if (listener != null) {
                        ((View)annoView).setOnClickListener(listener);
                    }

                    this.addView(annoView);
                    // If several views match the selected ID, the last one added is returned.
                    if (annotationSelected) {
                        selectedView = annoView;
                    }
                }
            }

            return selectedView;
        }
    }

    public void mapAnnotationRectToImageViewRect(Rect out, RectF in) {
        // Maps from annotation space to bitmap pixels, then to view pixels, then rounds to whole
        // pixels.
        this.annotation2bitmapMatrix.mapRect(this.tmpRectF1, in);
        this.bitmap2viewMatrix.mapRect(this.tmpRectF2, this.tmpRectF1);
        this.tmpRectF2.round(out);
    }

    public void mapImageViewRectToBitmapRect(RectF out, RectF in) {
        this.view2bitmapMatrix.mapRect(out, in);
    }

    public void mapBitmapRectToImageViewRect(Rect out, RectF in) {
        // Allocates its own temporary rect and leaves the shared scratch rects untouched.
        RectF tmpRectTransformed = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        this.bitmap2viewMatrix.mapRect(tmpRectTransformed, in);
        tmpRectTransformed.round(out);
    }

    public Matrix getImageViewToAnnotationMatrix() {
        // Builds annotation-to-view by applying annotation-to-bitmap and then bitmap-to-view, and
        // returns its inverse. If the product cannot be inverted, Matrix.invert returns false and
        // the returned matrix stays identity.
        Matrix ivt = new Matrix(this.annotation2bitmapMatrix);
        ivt.postConcat(this.bitmap2viewMatrix);
        Matrix annotationToIvt = new Matrix();
        ivt.invert(annotationToIvt);
        return annotationToIvt;
    }

    public float getBitmapWidth() {
        // Width in bitmap pixels, or 1 before any size has been reported.
        return this.bitmapRectBitmapCoords.width();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measureChildren runs each child's onMeasure, which recomputes that child's container
        // rect.
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!this.bitmapSizeSet) {
            return;
        } else {
            for(int i = 0; i < this.getChildCount(); ++i) {
                AnnotationView annoView = (AnnotationView)this.getChildAt(i);
                // Uses AnnotationView's no-argument layout(), which computes the child's own
                // bounds, rather than the l/t/r/b passed in here.
                annoView.layout();
            }

        }
    }

    public void onMatrixChange(Matrix matrix) {
        // Identity is folded into null so that both forms compare the same way below.
        if (matrix != null && matrix.isIdentity()) {
            matrix = null;
        }

        // Updates only on a real change; Matrix.set(null) resets to identity, and the inverse is
        // refreshed so view-to-bitmap stays in step.
        if (matrix == null && !this.bitmap2viewMatrix.isIdentity() || matrix != null && !this.bitmap2viewMatrix.equals(matrix)) {
            this.bitmap2viewMatrix.set(matrix);
            this.bitmap2viewMatrix.invert(this.view2bitmapMatrix);
            this.reLayoutChildren();
        }
    }

    public void onPreviewSizeChange(float width, float height) {
        // Marked as set even when the size is unchanged, which unblocks child layout.
        this.bitmapSizeSet = true;
        if (this.bitmapRectBitmapCoords.right != width || this.bitmapRectBitmapCoords.bottom != height) {
            this.bitmapRectBitmapCoords.right = width;
            this.bitmapRectBitmapCoords.bottom = height;
            // FILL scales each axis independently; for example, an 800x600 bitmap gives a scale of
            // 800 on x and 600 on y.
            this.annotation2bitmapMatrix.setRectToRect(annotationRectSvrCoords, this.bitmapRectBitmapCoords, Matrix.ScaleToFit.FILL);
            this.reLayoutChildren();
        }
    }

    private void reLayoutChildren() {
        if (this.bitmapSizeSet) {
            // forceLayout marks this container dirty, so the next layout pass runs onLayout even
            // if the container's own bounds did not change.
            this.forceLayout();
            this.requestLayout();
        }
    }
}

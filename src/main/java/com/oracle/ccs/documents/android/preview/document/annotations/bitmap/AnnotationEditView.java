/*
 * Lets the user draw a new push-pin or rectangle annotation over a page image and reports it in
 * annotation coordinates. startAnnotating picks one of two private editors, installs it as the
 * touch listener, and stores the view-to-annotation matrix and the callback; endAnnotating clears
 * all three. Each editor follows the finger, sets its overlay drawable's bounds and invalidates,
 * and onDraw hands painting to the current editor. When the finger lifts, the editor maps its
 * shape through the matrix and keeps it only if it lies in, or overlaps, the unit square. It
 * converts the shape to the OIT format when that format and a page size are set, then passes it to
 * the listener.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationUtils;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoBitmap;
import oracle.webcenter.sync.data.AnnotationInfoFormat;
import oracle.webcenter.sync.data.AnnotationType;

public class AnnotationEditView extends View {
    /**
     * Decides whether committed annotations go through AnnotationUtils.convertToOITAnnotationInfo;
     * any value other than OIT leaves the bitmap-format result as it is.
     */
    private AnnotationInfoFormat annotationInfoFormatForCreatingAnns;
    private boolean inAnnotatingMode = false;
    /**
     * Maps view pixels into annotation space, where the page spans 0..1 on both axes; it is set
     * only between startAnnotating and endAnnotating.
     */
    private Matrix view2annotation;
    private EditorListener listener;
    private Editor editor;
    /**
     * Only entries 0 and 1 are read, and only when the OIT format is selected; null skips the
     * conversion.
     */
    private Integer[] pageSize = null;
    /**
     * Unit square of annotation space; a pin outside it, or a rectangle with no overlap, is
     * dropped at commit.
     */
    private static final RectF annotationBounds = new RectF(0.0F, 0.0F, 1.0F, 1.0F);

    public AnnotationEditView(Context context) {
        this(context, (AttributeSet)null);
    }

    public AnnotationEditView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AnnotationEditView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public boolean isInAnnotatingMode() {
        return this.inAnnotatingMode;
    }

    public void setAnnotationInfoFormatForCreatingAnns(AnnotationInfoFormat annotationInfoFormat) {
        this.annotationInfoFormatForCreatingAnns = annotationInfoFormat;
    }

    /**
     * Replaces any editor from an earlier call, so a second call discards an unfinished shape. The
     * matrix and listener must stay set until endAnnotating, because both editors' commit methods
     * dereference them.
     */
    public void startAnnotating(boolean startPushPin, Matrix view2annotation, EditorListener listener) {
        this.view2annotation = view2annotation;
        this.listener = listener;
        this.editor = null;
        if (startPushPin) {
            this.editor = new PushPinEditor();
        } else {
            this.editor = new RectangleEditor();
        }

        this.setOnTouchListener(this.editor);
        this.inAnnotatingMode = true;
    }

    public void endAnnotating() {
        // Detaching the touch listener first stops further events from reaching the editor being
        // dropped.
        this.setOnTouchListener((OnTouchListener)null);
        this.editor = null;
        this.view2annotation = null;
        this.listener = null;
        // Redraws so the dropped editor's overlay disappears, since onDraw now finds no editor.
        this.invalidate();
        this.inAnnotatingMode = false;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.editor != null) {
            this.editor.onDraw(canvas);
        }

    }

    public void setPageSize(Integer[] pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * A touch listener that also paints its own overlay; the outer view forwards onDraw to
     * whichever editor is current.
     */
    private interface Editor extends OnTouchListener {
        void onDraw(Canvas canvas);
    }

    public interface EditorListener {
        void onEditingComplete(AnnotationInfo info);
    }

    private final class PushPinEditor implements Editor {
        private final Drawable drawable;
        private final RectF drawnPoint;
        private final Rect bounds;
        private final Point tip;
        private boolean active;

        private PushPinEditor() {
            this.active = false;
            this.drawable = ContextCompat.getDrawable(AnnotationEditView.this.getContext(), R.drawable.annotation_overlay_rectangle_creating);
            this.drawnPoint = new RectF();
            this.bounds = new Rect(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            // The pin's tip is the bottom-centre of the drawable; for example, a 40x60 drawable
            // has its tip at (20, 60).
            this.tip = new Point(this.bounds.width() / 2, this.bounds.height());
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch(motionEvent.getAction()) {
                // ACTION_DOWN (0) falls through to the ACTION_MOVE (2) handling, so the pin is
                // placed at the first touch point as soon as it becomes visible.
                case 0:
                    this.active = true;
                case 2:
                    this.update(motionEvent.getX(), motionEvent.getY());
                    return true;
                // ACTION_UP (1) commits the final position and then falls through to return true;
                // every other action is consumed with no effect.
                case 1:
                    this.update(motionEvent.getX(), motionEvent.getY());
                    this.commit();
                default:
                    return true;
            }
        }

        private void update(float currentX, float currentY) {
            // Kept as a zero-size rect so commit can map it with Matrix.mapRect like any other
            // rect.
            this.drawnPoint.set(currentX, currentY, currentX, currentY);
            // Moves the drawable so its tip sits under the finger: with tip (20, 60), a touch at
            // (100, 200) gives bounds with left 80 and top 140.
            this.bounds.offsetTo(Math.round(currentX) - this.tip.x, Math.round(currentY) - this.tip.y);
            this.drawable.setBounds(this.bounds);
            AnnotationEditView.this.invalidate();
        }

        public void onDraw(Canvas canvas) {
            if (this.active) {
                this.drawable.draw(canvas);
            }

        }

        private void commit() {
            RectF annotationPoint = new RectF();
            AnnotationEditView.this.view2annotation.mapRect(annotationPoint, this.drawnPoint);
            // RectF.contains includes the edges, so a pin exactly on the page border is kept; a
            // point off the page produces no callback.
            if (AnnotationEditView.annotationBounds.contains(annotationPoint)) {
                AnnotationInfo annoInfo = new AnnotationInfoBitmap(AnnotationType.PUSHPIN, annotationPoint.left, annotationPoint.top);
                // Conversion happens only when OIT is requested and a page size has been supplied;
                // otherwise the bitmap-format info is sent unchanged.
                if (AnnotationEditView.this.annotationInfoFormatForCreatingAnns == AnnotationInfoFormat.OIT && AnnotationEditView.this.pageSize != null) {
                    annoInfo = AnnotationUtils.convertToOITAnnotationInfo(annoInfo, AnnotationEditView.this.pageSize[0].intValue(), AnnotationEditView.this.pageSize[1].intValue());
                }

                AnnotationEditView.this.listener.onEditingComplete(annoInfo);
            }

        }
    }

    private final class RectangleEditor implements Editor {
        private final Drawable drawable;
        private final Rect bounds;
        private float startX;
        private float startY;
        private RectF drawnRect;
        private boolean active;

        private RectangleEditor() {
            this.active = false;
            this.drawnRect = new RectF();
            this.bounds = new Rect();
            this.drawable = ContextCompat.getDrawable(AnnotationEditView.this.getContext(), R.drawable.annotation_overlay_rectangle_creating);
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            float currentX;
            float currentY;
            switch(motionEvent.getAction()) {
                case 0:
                    this.active = true;
                    // Only ACTION_DOWN records the anchor corner, and MOVE and UP reuse it, so the
                    // anchor stays fixed for the whole gesture.
                    this.startX = motionEvent.getX();
                    this.startY = motionEvent.getY();
                    currentX = motionEvent.getX();
                    currentY = motionEvent.getY();
                    this.update(currentX, currentY);
                    break;
                case 1:
                    currentX = motionEvent.getX();
                    currentY = motionEvent.getY();
                    this.update(currentX, currentY);
                    this.commit();
                    break;
                case 2:
                    currentX = motionEvent.getX();
                    currentY = motionEvent.getY();
                    this.update(currentX, currentY);
            }

            return true;
        }

        private void update(float currentX, float currentY) {
            // Min and max normalise the rect whatever the drag direction; for example, start (100,
            // 100) with the finger at (40, 150) gives (40, 100, 100, 150).
            this.drawnRect.set(Math.min(this.startX, currentX), Math.min(this.startY, currentY), Math.max(this.startX, currentX), Math.max(this.startY, currentY));
            // The drawable needs integer bounds, so the float rect is rounded into the reused
            // Rect.
            this.drawnRect.round(this.bounds);
            this.drawable.setBounds(this.bounds);
            AnnotationEditView.this.invalidate();
        }

        public void onDraw(Canvas canvas) {
            if (this.active) {
                this.drawable.draw(canvas);
            }

        }

        private void commit() {
            RectF annotationRectF = new RectF();
            AnnotationEditView.this.view2annotation.mapRect(annotationRectF, this.drawnRect);
            // intersect clips the mapped rect to the unit square in place and returns false when
            // they do not overlap, in which case nothing is reported; for example, (-0.2, 0.1,
            // 0.4, 0.5) becomes (0, 0.1, 0.4, 0.5).
            if (annotationRectF.intersect(AnnotationEditView.annotationBounds)) {
                // Rectangles are stored by centre and size, so the clipped example gives centre
                // (0.2, 0.3), width 0.4 and height 0.4.
                AnnotationInfo annoInfo = new AnnotationInfoBitmap(AnnotationType.RECTANGLE, annotationRectF.centerX(), annotationRectF.centerY(), annotationRectF.width(), annotationRectF.height());
                if (AnnotationEditView.this.annotationInfoFormatForCreatingAnns == AnnotationInfoFormat.OIT && AnnotationEditView.this.pageSize != null) {
                    annoInfo = AnnotationUtils.convertToOITAnnotationInfo(annoInfo, AnnotationEditView.this.pageSize[0].intValue(), AnnotationEditView.this.pageSize[1].intValue());
                }

                AnnotationEditView.this.listener.onEditingComplete(annoInfo);
            }

        }
    }
}

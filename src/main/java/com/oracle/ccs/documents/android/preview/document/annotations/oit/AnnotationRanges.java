/*
 * Builds two ranges for one annotation on a rendered page: the annotation's own area (the
 * selection range) and a pointer box placed above it. calculateRanges reads the coordinates from
 * the annotation's AnnotationInfoOIT. It converts the selected or unselected pointer size to twips
 * at the current zoom with AnnotationUtils.convertToTwips, then keeps the box inside the chart
 * bounds. Both ranges come back in one AnnotationRanges object that the caller reads through the
 * getters. Log output is written only while the renderer delegate's verbose flag is on.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.oit;

import android.content.Context;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationUtils;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;

import java.util.logging.Logger;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfoOIT;
import oracle.webcenter.sync.data.AnnotationType;

/**
 * Calculate ranges for the pointer annotations
 */
public class AnnotationRanges
{
    private static final String LOG_PREFIX = "[Annotations] ";
    private static final Logger LOGGER = LogUtil.getLogger(AnnotationRanges.class);
    private Range selectionRange;
    private Range pointerRange;

    /**
     * Adds the prefix and writes the message only when AnnotationsRendererDelegate reports verbose
     * logging.
     */
    private static void log(String msg) {
        if (AnnotationsRendererDelegate.isVerboseLog()) {
            LOGGER.info(LOG_PREFIX + msg);
        }
    }

    /**
     * @param annotation Annotation
     * @param zoomFactor Zoom factor
     * @param chartWidth Chart width
     * @param chartHeight chart height
     * @return Selection range and pointer range
     */
    public static AnnotationRanges calculateRanges(Context context, Annotation annotation, boolean excel, boolean selected, int selectedPointerWidth, int selectedPointerHeight, int unselectedPointerWidth, int unselectedPointerHeight, float zoomFactor, int chartWidth, int chartHeight) {
        log("calculateRanges  : zoomFactor = " + zoomFactor + " selectedPointerWidth = " + selectedPointerWidth + " unselectedPointerWidth = " +
                unselectedPointerWidth);

        // Subtracting one shifts the annotation's page number down for the ranges, so page 3
        // becomes 2.
        int page = annotation.getPageNumber() - 1;

        // The cast requires the annotation to carry AnnotationInfoOIT; any other info type throws
        // ClassCastException.
        AnnotationInfoOIT annotationInfo = (AnnotationInfoOIT) annotation.getAnnotationInfo();
        int top = annotationInfo.getTop();
        int left = annotationInfo.getLeft();
        // A pushpin is a single point, so its selection range collapses to its top-left corner:
        // bottom equals top and right equals left.
        int bottom = annotationInfo.getType() == AnnotationType.PUSHPIN ? top : annotationInfo.getBottom();
        int right = annotationInfo.getType() == AnnotationType.PUSHPIN ? left : annotationInfo.getRight();
        Range selectionRange = new Range(excel, annotationInfo.getSection(), page, top, left, bottom, right);

        // Pointer box sits above the annotation point, horizontally centered, kept inside the chart

        int pointerWidth = AnnotationUtils.convertToTwips(context, zoomFactor, selected ? selectedPointerWidth : unselectedPointerWidth);
        int pointerHeight = AnnotationUtils.convertToTwips(context, zoomFactor, selected ? selectedPointerHeight : unselectedPointerHeight);

        // Integer division truncates before Math.round sees the value, so a width of 301 gives a
        // half width of 150.
        int halfWidth = Math.round(pointerWidth / 2);

        // The box ends at the annotation's top edge; if that would place its top above zero, the
        // top is pinned to 0.
        int pointerTop = annotationInfo.getTop()  - pointerHeight;
        if (pointerTop < 0) {
            pointerTop = 0;
        }
        // Centering subtracts half the width from the point: a left of 100 with a width of 301
        // gives 100 - 150 = -50, which is clamped to 0.
        int pointerLeft = annotationInfo.getLeft() - halfWidth;
        if (pointerLeft < 0) {
            pointerLeft = 0;
        }
        int pointerBottom = pointerTop + pointerHeight;
        // If the box overruns the chart height, it is moved up by the overflow and keeps its
        // height. For example, an annotation top of 600 and a height of 200 give top 400 and
        // bottom 600; with a chartHeight of 500 the diff is 100, so the result is top 300 and
        // bottom 500.
        if (pointerBottom > chartHeight) {
            int diff = pointerBottom - chartHeight;
            pointerTop = pointerTop - diff;
            pointerBottom = pointerTop + pointerHeight;
        }
        int pointerRight = pointerLeft + pointerWidth;
        // The same shift applies horizontally: left 900, width 300 and chartWidth 1000 give right
        // 1200, which moves to left 700 and right 1000.
        if (pointerRight > chartWidth) {
            int diff = pointerRight - chartWidth;
            pointerLeft = pointerLeft - diff;
            pointerRight = pointerLeft + pointerWidth;
        }

        // The pointer range reuses the annotation's section, page and excel flag, so both ranges
        // serialize in the same format.
        Range pointerRange = new Range(excel, annotationInfo.getSection(), page, pointerTop, pointerLeft, pointerBottom, pointerRight);
        return new AnnotationRanges(selectionRange, pointerRange);

    }

    public AnnotationRanges(Range selectionRange, Range pointerRange) {
        this.selectionRange = selectionRange;
        this.pointerRange = pointerRange;
    }

    public Range getSelectionRange() {
        return selectionRange;
    }

    public Range getPointerRange() {
        return pointerRange;
    }
}

/*
 * A LinearLayout that can be dragged around its parent and switches between a horizontal and a
 * vertical row of children depending on where a drag ends. initDraggable creates and attaches the
 * drag listener, so it must run before drags or repositioning.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oracle.ccs.documents.android.preview.OnDragTouchListener;

/**
 * Utility class to add horizontal/vertical orientation to android menu toolbar/action bar
 */
public class DraggableFloatingMenuToolbar extends LinearLayout implements OnDragTouchListener.OnDragActionListener
{
    private OnDragTouchListener onDragTouchListener;

    public DraggableFloatingMenuToolbar(Context context)
    {
        super(context);
    }

    public DraggableFloatingMenuToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DraggableFloatingMenuToolbar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void initDraggable()
    {
        // The toolbar starts at the bottom center position.
        onDragTouchListener = new OnDragTouchListener(this, false, false, OnDragTouchListener.ViewPosition.BOTTOM_CENTER);
        setOnTouchListener(onDragTouchListener);
        onDragTouchListener.setOnDragActionListener(this);
    }

    public void reset()
    {
        if (onDragTouchListener != null)
        {
            onDragTouchListener.reset();
        }
    }

    public void updateFloatingToolBarPositioning()
    {
        // Requires initDraggable to have run first; unlike reset, there is no null check here.
        onDragTouchListener.onConfigurationChanges();
    }

    @Override
    public void onDragEnd(View view)
    {
        PointF finalPoint = onDragTouchListener.finalPoint;
        // Reference comparison: finalPoint must be the same object as one of the listener's center
        // points, not just an equal point. Top or bottom center gives a horizontal row, and any
        // other resting point gives a vertical column.
        if (finalPoint == onDragTouchListener.point_topcenter || finalPoint == onDragTouchListener.point_bottomcenter)
        {
            setOrientation(HORIZONTAL);
        }
        else
        {
            setOrientation(VERTICAL);
        }
    }
}

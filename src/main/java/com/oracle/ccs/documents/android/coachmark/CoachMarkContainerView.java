package com.oracle.ccs.documents.android.coachmark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Coach Mark container view that hosts text and an optional image to communicate how something works to the user.
 *
 * Implements click listeners for the close button and ignores all other clicks so that the user can
 * click elsewhere without worrying about triggering something on the screen.
 */
public final class CoachMarkContainerView extends RelativeLayout implements View.OnClickListener
{
    /**
     * Called after the close button has hidden the container.
     */
    public interface ContainerClosedCallback
    {
        void onCoachMarkContainerClosed();
    }

    private DisplayMetrics displayMetrics;
    private int deviceOrientation;
    private LayoutInflater inflater;
    private Resources resources;
    private ContainerClosedCallback callback;

    // State
    private List<AbstractCoachMarkView> coachMarkViews = new ArrayList<AbstractCoachMarkView>();
    private Button closeButton;

    /**
     * @param context used for resource access and similar purposes
     * @param showClose Show a close instead of the next button.
     * @param targets What views to target for coach marks
     * @param callback Callback to of container close
     * @param addNavBarMargin Whether to place the button at the bottom, above the navigation bar in devices that have it.
     */
    public CoachMarkContainerView(final Context context,
                                  final boolean showClose,
                                  final List<Target> targets,
                                  final ContainerClosedCallback callback,
                                  final boolean addNavBarMargin)
    {
        super(context);
        this.callback = callback;
        // Orientation is read once here and never updated afterwards.
        this.deviceOrientation = context.getResources().getConfiguration().orientation;
        displayMetrics = getResources().getDisplayMetrics();

        inflater = LayoutInflater.from(context);
        this.resources = context.getResources();

        // Create close/next button and add it to the container
        closeButton = (Button)inflater.inflate(R.layout.docs_coach_marks_layout_close_button, null);
        int closeButtonTextId;
        if (showClose == true)
        {
            closeButtonTextId = R.string.coach_marks_button_text_close;
        }
        else
        {
            closeButtonTextId = R.string.coach_marks_button_text_next;
        }
        closeButton.setText(context.getResources().getString(closeButtonTextId));
        // RelativeLayout's default params are RelativeLayout.LayoutParams, so this cast holds.
        RelativeLayout.LayoutParams closeButtonLayout = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
        closeButtonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (addNavBarMargin)
        {
            // Lifts the button by the navigation bar height so it stays above the bar.
            final int bottomMargin = calculateNavBarHeight (GlobalContext.getContext());
            closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A 12 px margin on every side, with the bar height added at the bottom.
            final int defaultMargin = Float.valueOf(12L).intValue();
            closeButtonLayout.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin + bottomMargin);
        }
        else
        {
            // Without the bar margin, the button sits at the vertical center.
            closeButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        closeButton.setLayoutParams(closeButtonLayout);
        closeButton.setOnClickListener(this);
        this.addView(closeButton);

        // The main reason for setting this listener here is to avoid having to set it in the XML file
        this.setOnClickListener(this);

        // Setup coach marks
        createAndAddAdditionalCoachMarkViews(targets, false);

        // A software layer is needed for the clearing canvas operations.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     *
     * @param context Must be Activity or Service because it will be used to access resources
     *                and maybe fonts, for example.
     */
    public CoachMarkContainerView (final Context context, final AttributeSet attributeSet)
    {
        // Leaves the inflater, resources, callback and metrics unset, so coach marks can't be
        // added and the close action has no callback.
        super(context, attributeSet);
    }

    /**
     * Creates a single coach mark view, inflates it and adds it to the queue of drawn coachmarks.
     *
     * @param target The target that is being coached.
     */
    private void createAndAddCoachMarkView (final Target target)
    {
        if (target instanceof CenterTarget)
        {
            CoachMarkCenterView cmcvTemp = new CoachMarkCenterView(inflater, resources, (CenterTarget)target);
            coachMarkViews.add(cmcvTemp);
        }
        else
        {
            // Create a new coach mark view to coach a new target
            CoachMarkBubbleView cmbvTemp = new CoachMarkBubbleView(inflater, resources, target);
            coachMarkViews.add(cmbvTemp);
        }
    }

    /**
     * Pass true when adding after the container is shown; otherwise the new marks wait for the
     * next redraw.
     */
    public void createAndAddAdditionalCoachMarkViews (final List<Target> targets, final boolean invalidateWhenComplete)
    {
        for (Target target : targets)
        {
            createAndAddCoachMarkView(target);
        }

        if (invalidateWhenComplete)
        {
            this.invalidate();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.coach_marks_close_button:
                // Hides the container before notifying, so the callback sees it already gone.
                this.setVisibility(View.GONE);
                callback.onCoachMarkContainerClosed();
                break;
            default:
                // No other views are permitted to be clicked on so we just stop here
        }
    }

    /**
     *
     * @param widthMeasureSpec horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec vertical space requirements as imposed by the parent
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Supports any current or future number of coach marks
        for (AbstractCoachMarkView coachMarkView : coachMarkViews)
        {
            // Each mark sizes its text from the parent's specs, not from this view's measured
            // size.
            coachMarkView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {
        // Make sure that we have coach marks and only continue if this is the case
        if (coachMarkViews != null && coachMarkViews.size() >= 1)
        {
            // Dim the entire screen behind the coach marks.
            canvas.drawColor(getResources().getColor(R.color.coach_marks_dim_background));

            // Calculate windowLocation that will always be used whenever a view target is used.
            final int[] windowLocation = new int[2];
            // Target points are in window coordinates, and the draws subtract this offset to map
            // them into the container.
            this.getLocationInWindow(windowLocation);

            // Supports any current or future number of views
            for (AbstractCoachMarkView coachMarkView : coachMarkViews)
            {
                coachMarkView.draw(canvas, windowLocation, deviceOrientation, displayMetrics);
            }
        }
        else
        {
            // Hide ourselves when there is nothing to draw
            this.setVisibility(View.INVISIBLE);
        }

        // Called last so the close button paints above the dim color and the holes.
        super.dispatchDraw(canvas);
    }

    /**
     * Determine the difference between the visible screen and the real screen
     * dimensions to find the height of the navigation bar if it exists. Works
     * fine also when there is no navigation bar.
     */
    private static int calculateNavBarHeight (final Context context)
    {
        int usableHeight = getAppUsableScreenSize(context).y;
        int realHeight = getRealScreenSize(context).y;

        if (usableHeight < realHeight) {
            return realHeight - usableHeight;
        }

        return 0;
    }

    private static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }
}

package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A single floating action button in the bottom end corner of a list screen, put in place of the
 * given stub. A click goes to {@link #handleFABonClick(View)}; the button is shown while
 * {@link #isFABVisible()} says so. The sibling of {@link CheckableFloatingActionButtonHandler}.
 */
public abstract class FloatingActionButtonHandler implements IFloatingActionButtonHandler {

    private final FloatingActionButton fab;

    /** The action's icon and label make the button. */
    protected FloatingActionButtonHandler(ViewStub stub, ActionButton action, int fabColor) {
        this(stub, action.getDrawableResourceId(), stub.getContext().getString(action.getContentResourceId()), fabColor);
    }

    protected FloatingActionButtonHandler(ViewStub stub, int iconResId, String label, int fabColor) {
        Context context = stub.getContext();
        fab = new FloatingActionButton(context);
        fab.setId(R.id.athena_id_action_add);
        fab.setImageResource(iconResId);
        fab.setContentDescription(label);
        ((GradientDrawable) fab.getBackground()).setColor(fabColor);
        fab.setOnClickListener(this);

        int size = context.getResources().getDimensionPixelSize(R.dimen.md_fab_size);
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.md_fab_margin);
        fabParams.setMargins(margin, margin, margin, margin);

        // The overlay takes the stub's place and size; it is not clickable, so touches outside the
        // button reach the list.
        FrameLayout overlay = new FrameLayout(context);
        overlay.setId(stub.getInflatedId() != View.NO_ID ? stub.getInflatedId() : stub.getId());
        overlay.addView(fab, fabParams);
        ViewGroup parent = (ViewGroup) stub.getParent();
        int index = parent.indexOfChild(stub);
        ViewGroup.LayoutParams stubParams = stub.getLayoutParams();
        parent.removeViewInLayout(stub);
        parent.addView(overlay, index, stubParams);
    }

    @Override
    public FloatingActionButton getFAB() {
        return fab;
    }

    @Override
    public void updateActionsVisibility() {
        fab.setVisibility(isFABVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        handleFABonClick(view);
    }
}

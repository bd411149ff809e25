/*
 * Runs a main checkable floating action button that, when checked, fans out a set of secondary
 * buttons above it and, when unchecked, pulls them back onto it. The constructor inflates the
 * layout from a ViewStub, colours every button, and gets the secondary buttons from the subclass.
 * onCheckedChanged builds one AnimatorSet for the translations. This class is also that set's
 * listener, so onAnimationEnd puts every secondary button into its final position and visibility.
 * Every click, on the main button, a secondary button or the backdrop, goes through onClick.
 */
package com.oracle.ccs.documents.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Iterator;
import java.util.List;

/**
 * This is a Material Design "checkable" floating action button system that
 * morphs into related actions when the action button is checked.
 */
public abstract class CheckableFloatingActionButtonHandler extends AnimatorListenerAdapter
        implements CheckableFloatingActionButton.OnCheckedChangeListener, IFloatingActionButtonHandler {

    /**
     * Pairs a secondary button with whether it should currently be offered. Only buttons marked
     * visible are shown, animated or used as focus targets.
     */
    public class FABDetail {
        public FloatingActionButton fab;
        public boolean visible;
        
        public FABDetail(FloatingActionButton fab, boolean visible) {
            this.fab = fab;
            this.visible = visible;
        }
    }
    
    private final CheckableFloatingActionButton mainCheckableFAB;
    private Resources res;
    /**
     * The animation running now, or null. It is shared by onCheckedChanged,
     * expandCollapseSecondaryFABs and the end callbacks.
     */
    private AnimatorSet animator = null;

    private final View view;
    private final int spacing, fabSize, miniFabSize, duration;
    private List<FABDetail> secondaryFABs;
    
    /**
     * View id that receives upward focus from the main button while it is collapsed. A value of 0
     * or less turns off all focus-order changes.
     */
    private int relatedListId = 0;
    
    @Override
    public abstract boolean handleFABonClick(View fab);
    /**
     * Called from the base constructor, so it runs before any field initializers of the subclass.
     */
    protected abstract List<FABDetail> initSecondaryFABs(View view);
    protected abstract List<FABDetail> getSecondaryFABsAvailability();
    
    public CheckableFloatingActionButtonHandler(ViewStub stub, int viewResId, int fabColor, int relatedListId) {
        stub.setLayoutResource(viewResId);
        view = stub.inflate();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // The inflated layout fills its parent with no margins, so it can also act as a
        // full-screen backdrop that takes taps while expanded.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        mainCheckableFAB = view.findViewById(R.id.athena_id_action_add);
        mainCheckableFAB.setOnClickListener(this);
        mainCheckableFAB.setOnCheckedChangeListener(this);
        
        // The main button's background must be a GradientDrawable, or the cast fails. The same
        // holds for each secondary button below.
        GradientDrawable fabDrawable = (GradientDrawable) mainCheckableFAB.getBackground();
        fabDrawable.setColor(fabColor);

        res = GlobalContext.getContext().getResources();
        spacing = res.getDimensionPixelSize(R.dimen.md_fab_spacing);
        fabSize = res.getDimensionPixelSize(R.dimen.md_fab_size);
        miniFabSize = res.getDimensionPixelSize(R.dimen.md_mini_fab_size);
        duration = res.getInteger(android.R.integer.config_shortAnimTime);

        secondaryFABs = initSecondaryFABs(view);
        
        for (FABDetail detail : secondaryFABs) {
            GradientDrawable backdatedEntryFABDrawable = (GradientDrawable) detail.fab.getBackground();
            backdatedEntryFABDrawable.setColor(fabColor);

            detail.fab.setOnClickListener(this);
        }
        
        this.relatedListId = relatedListId;
    }

    @Override
    public FloatingActionButton getFAB() {
        return mainCheckableFAB;
    }
    
    @Override
    public boolean isFABVisible() {
        return true;
    }

    @Override
    public void updateActionsVisibility() {
        if (!isFABVisible()) {
            mainCheckableFAB.setVisibility(View.GONE);
            // Ending the animation runs onAnimationEnd, which settles every secondary button
            // before the list is replaced.
            endCurrentAnimator();
        } else {
            mainCheckableFAB.setChecked(false);
            endCurrentAnimator();

            // Takes in the current availability, then hides every secondary button. The main
            // button is shown only if at least one secondary button is available.
            secondaryFABs = getSecondaryFABsAvailability();
            setSecondaryFABsVisibility(false);
        }
    }

    private void setSecondaryFABsVisibility(boolean forceHide) {
        boolean allHidden = true;

        for(FABDetail detail : secondaryFABs) {
            boolean visibility = detail.visible;

            // A button is shown only when the argument is true and the button is marked visible,
            // so passing false hides them all.
            ViewUtil.setVisible(detail.fab, forceHide && visibility);
            if (visibility) {
                allHidden = false;
            }
        }

        // The main button is hidden when no secondary button is marked visible, since there would
        // be nothing to expand.
        ViewUtil.setVisible(mainCheckableFAB, !allHidden);
    }
    
    @Override
    public void onCheckedChanged(CheckableFloatingActionButton fab, boolean isChecked) {
        int iconRes = isChecked ? R.drawable.ic_ico_multiply_white : R.drawable.ic_ico_plus_white;
        fab.setImageResource(iconRes);

        int contentDescriptionRes = isChecked ? R.string.button_close : R.string.button_add;
        fab.setContentDescription(res.getString(contentDescriptionRes));

        // The old animation must be ended before a new set is made, because
        // expandCollapseSecondaryFABs adds its animators to whatever the animator field holds.
        endCurrentAnimator();
        animator = new AnimatorSet();
        animator.addListener(this);
        animator.setDuration(duration);
        expandCollapseSecondaryFABs(isChecked);
        animator.start();

        // While expanded, tapping the backdrop goes through onClick and collapses the menu.
        view.setOnClickListener(isChecked ? this : null);
        view.setClickable(isChecked);
    }
    
    protected void expandCollapseSecondaryFABs(boolean expand) {
        setSecondaryFABsVisibility(expand);
        AnimatorSet.Builder builder = null;

        if (expand) {
            // The first button starts half a large plus half a mini button plus one gap below its
            // resting place. For example, spacing 16, fabSize 56 and miniFabSize 40 give 64, and
            // the next button starts at 64 + 16 + 40 = 120.
            float startTransform = spacing + (fabSize + miniFabSize) * 0.5f;

            for(FABDetail detail : secondaryFABs) {
                if (detail.visible) {
                    if (builder == null) {
                        // Each button animates from its start offset back to translation 0, its
                        // laid-out position, so they slide out from the main button.
                        builder = animator.play(ObjectAnimator.ofFloat(detail.fab, "translationY",
                                0));
                    } else {
                        builder.with(ObjectAnimator.ofFloat(detail.fab, "translationY", 0));
                    }

                    detail.fab.setTranslationY(startTransform);

                    startTransform += spacing + miniFabSize;
                }
            }

            if (relatedListId > 0 && secondaryFABs.size() > 0) {
                for(FABDetail detail : secondaryFABs) {
                    if (detail.visible) {
                        // Upward focus from the main button goes to the first available secondary
                        // button in list order.
                        mainCheckableFAB.setNextFocusUpId(detail.fab.getId());

                        break;
                    }
                }
            }
        } else {
            for (FABDetail detail : secondaryFABs) {
                if (detail.visible) {
                    if (builder == null) {
                        // Each button moves by the gap between its centre and the main button's
                        // centre, so they all collapse onto the main button.
                        builder = animator.play(ObjectAnimator.ofFloat(detail.fab, "translationY",
                                centerY(mainCheckableFAB) - centerY(detail.fab)));
                    } else {
                        builder.with(ObjectAnimator.ofFloat(detail.fab, "translationY",
                                centerY(mainCheckableFAB) - centerY(detail.fab)));
                    }
                }
            }

            if (relatedListId > 0 && secondaryFABs.size() > 0) {
                mainCheckableFAB.setNextFocusUpId(relatedListId);
            }
        }

    }
    
    private float centerY(View view) {
        return (view.getTop() + view.getBottom()) * 0.5f;
    }

    private void endCurrentAnimator() {
        if (animator != null) {
            // end jumps to the final values and runs onAnimationEnd, rather than leaving buttons
            // partly moved.
            animator.end();
        }

        animator = null;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        boolean visible = mainCheckableFAB.isChecked();
        for (FABDetail detail : secondaryFABs) {
            // Clears the translation so buttons rest at their laid-out positions. They stay
            // visible only if the main button is checked and the button is available.
            detail.fab.setTranslationY(0);
            ViewUtil.setVisible(detail.fab, visible && detail.visible);
        }

        animator = null;
    }

    @Override
    public void onClick(View view) {
        // Each path toggles the main button exactly once: directly for the main button, or after
        // handleFABonClick whatever it returns. So picking an action or tapping the backdrop
        // collapses the menu.
        boolean handled = view == mainCheckableFAB;

        if (handled) {
            mainCheckableFAB.toggle();
        } else {
            handled = handleFABonClick(view);
            if (handled) {
                mainCheckableFAB.toggle();
            }
        }

        if (!handled) {
            mainCheckableFAB.toggle();
        }
    }
}

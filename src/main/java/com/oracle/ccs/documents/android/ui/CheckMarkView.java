/*
 * Flips between two children with a card-flip animation: the first child shows when unchecked, the
 * second (the tick) when checked. setChecked starts a flip only when the state really changes. The
 * flip first makes both children visible, and when it ends updateChildVisibility leaves only the
 * active one showing and sends a focus event. Screen-reader text for this view is always the
 * checked or unchecked string, whatever the children contain.
 */
package com.oracle.ccs.documents.android.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Implementation of view that can show a check mark on selected child (in Java code).
 */
public final class CheckMarkView extends FrameLayout implements Checkable {
    
    /**
     * The flip that is running now, so a quick second toggle can cancel it before starting
     * another.
     */
    private Animator currentAnimation = null;
    private boolean checked;
    
    public CheckMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Exactly two children are required, because index 0 and index 1 are the only children
        // used from here on.
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("CheckMarkView must have 2 child");
        }
        
        // Sets the starting visibility with no animation, which is unchecked by default.
        updateChildVisibility();
    }
    
    private View getChild() {
        return getChildAt(0);
    }
    
    private View getTick() {
        return getChildAt(1);
    }

    @Override public void toggle() {
        setChecked(!checked);
    }

    @Override public boolean isChecked() {
        return checked;
    }

    @Override public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            animateChildVisibility();
        }
    }

    private void animateChildVisibility() {
        
        final View child = getChildAt(0);
        final View tick = getChildAt(1);
        
        if (currentAnimation != null) {
            // Cancelling also runs the old set's end listener, which sets visibility for the new
            // checked value before the next flip begins.
            currentAnimation.cancel();
        }

        Context context = getContext();
    
        Animator childIn = AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_in);
        // The "in" half targets the view being revealed (the tick when checking) and the "out"
        // half targets the one being hidden.
        childIn.setTarget(checked ? tick : child);
        Animator childOut = AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_out);
        childOut.setTarget(checked ? child : tick);
        
        AnimatorSet set = new AnimatorSet();
        set.playTogether(childIn, childOut);
        set.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                // Both faces must be visible while the flip plays, even the one that was GONE
                // before.
                child.setVisibility(View.VISIBLE);
                tick.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animator animation) {
                updateChildVisibility();
            }
        });
        set.start();
        
        currentAnimation = set;
    }

    private void updateChildVisibility() {
        // Display only the active child
        getChild().setVisibility(checked ? View.GONE : View.VISIBLE);
        getTick().setVisibility(checked ? View.VISIBLE : View.GONE);
        // The focus event makes accessibility services read the text from
        // dispatchPopulateAccessibilityEvent again, so the new state is spoken.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
    
    @Override public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);
        
        int contentDescriptionId = checked ? R.string.screen_reader_listings_item_checked :
            R.string.screen_reader_listings_item_unchecked;
        // Clears the text the children added, so only the checked or unchecked string is read.
        event.getText().clear();
        event.getText().add(getContext().getString(contentDescriptionId));
        
        return true;
    }
}

/*
 * Lets a ViewPager ignore swipes while setCurrentItem still changes pages. One flag, set through
 * setSwipePagingEnabled, gates both the touch intercept and the touch handling, so a disabled
 * pager neither takes gestures from its child views nor scrolls itself.
 */
package com.oracle.ccs.documents.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off; setCurrentItem still works.
 */
public class ViewPagerOptionalPaging extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerOptionalPaging(Context context) {
        super(context);
    }

    public ViewPagerOptionalPaging(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipePagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely while paging is disabled, so the pager
        // never starts tracking a drag.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}

/*
 * Creates an AsynchronousDrawable bound to a TextView for one image source.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.widget.TextView;

public interface IAsynchronousDrawableFactory {
    AsynchronousDrawable instantiate (TextView container, String sSource);
}

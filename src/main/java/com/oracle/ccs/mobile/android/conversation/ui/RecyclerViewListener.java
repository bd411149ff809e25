/*
 * Callbacks that receive a clicked item view and its adapter position.
 */
package com.oracle.ccs.mobile.android.conversation.ui;

import android.view.View;

public interface RecyclerViewListener {
    void onItemClicked(View view, int position);
    boolean onItemLongClicked(View view, int position);
}

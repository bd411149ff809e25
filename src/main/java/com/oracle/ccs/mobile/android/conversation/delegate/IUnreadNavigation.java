/*
 * Contract for unread navigation controls: visibility, scroll and count updates, clicks, button
 * reset.
 */
package com.oracle.ccs.mobile.android.conversation.delegate;

import android.view.View;

/**
 *
 * Interface for managing unread navigation
 */
public interface IUnreadNavigation {

    boolean isVisible();

    void onScroll();

    void onUnreadCountChanged();

    void onClick(final View view);

    void resetNavigationButtons();

}

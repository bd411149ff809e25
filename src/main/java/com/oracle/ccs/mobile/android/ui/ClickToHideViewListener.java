package com.oracle.ccs.mobile.android.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Provides a generic OnClickListener that will hide the targeted view when
 * clicked.
 * 
 * If there is no target view, then the clicked view itself is hidden.
 */
public class ClickToHideViewListener implements View.OnClickListener
{
  /**
   * Weak, so the listener does not keep the target view alive. Once that view is collected, a
   * click hides nothing.
   */
  protected WeakReference<View> m_viewToHide = null;

  /**
   * When there is no targeted view, hide the clicked view
   */
  public ClickToHideViewListener()
  {
  }

  /**
   * When there is a targeted view, hide the targeted view when clicked
   * 
   * @param v
   *          the view to hide when this listener is clicked
   */
  public ClickToHideViewListener(final View v)
  {
    // Passing null here still sets m_viewToHide, so clicks hide nothing rather than the clicked
    // view.
    m_viewToHide = new WeakReference<View>(v);
  }

  @Override
  public void onClick(View v)
  {
    if (null != m_viewToHide) {
      final View viewToHide = m_viewToHide.get();
      if (null != viewToHide) {
        viewToHide.setVisibility(View.GONE);
      }
    }
    else {
      v.setVisibility(View.GONE);
    }
  }
}

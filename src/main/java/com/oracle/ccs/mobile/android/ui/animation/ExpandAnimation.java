package com.oracle.ccs.mobile.android.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Class that expands a view over a timer.
 * 
 */
public class ExpandAnimation extends Animation
{

  private final int m_iTargetHeight;
  private final View m_view;
  private final int m_iOriginalHeight;

  
  /**
   * C'tor. 
   *
   * @param v - View that will expand
   * @param iOriginalHeight - Original height
   * @param iTargetHeight - Target Height
   */
  public ExpandAnimation(View v, int iOriginalHeight, int iTargetHeight) {
    this.m_view = v;
    this.m_iOriginalHeight = iOriginalHeight;
    this.m_iTargetHeight = iTargetHeight;
  }
   
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Linear step from the original to the target height, truncated to int. For example, 100 to
    // 300 at time 0.5 gives 200. It also shrinks when the target is smaller.
    int newHeight = (int) ((m_iTargetHeight - m_iOriginalHeight) * interpolatedTime + m_iOriginalHeight);
      m_view.getLayoutParams().height = newHeight;
      // Changing the params height alone does not re-measure the view.
      m_view.requestLayout();
  }
 
  @Override
  public boolean willChangeBounds() {
      // Tells the framework the view's bounds change on every frame.
      return true;
  }

}

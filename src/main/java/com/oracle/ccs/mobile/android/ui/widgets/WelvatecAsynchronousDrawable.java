/*
 * Supplies a concrete AsynchronousDrawable and a singleton factory that creates it, so code that
 * takes an IAsynchronousDrawableFactory can produce these drawables.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.widget.TextView;

public final class WelvatecAsynchronousDrawable extends AsynchronousDrawable
{
  public WelvatecAsynchronousDrawable(TextView textView, String sImageURLString)
  {
    super(textView, sImageURLString);
  }

  /**
   * The private constructor makes s_instance, built when the class initializes, the only instance;
   * instantiate returns a new drawable on each call.
   */
  public static final class WelvatecAsynchronousDrawableFactory implements IAsynchronousDrawableFactory
  {
    private WelvatecAsynchronousDrawableFactory ()
    {
    }

    public static WelvatecAsynchronousDrawableFactory getInstance()
    {
      return s_instance;
    }

    @Override
    public AsynchronousDrawable instantiate(TextView textView, String sImageURLString)
    {
      return new WelvatecAsynchronousDrawable(textView, sImageURLString);
    }

    private static final WelvatecAsynchronousDrawableFactory s_instance = new WelvatecAsynchronousDrawableFactory();
  }
}

/*
 * Shows a relative-time label for a timestamp and keeps it current by posting refresh tasks on a
 * shared static Handler. The setTime overloads store the time, an optional format text and an
 * optional image getter in the view. They then post a WeakRunnable holding copies of these values,
 * and only the newest task is remembered, so each setTime cancels the previous one. Each task
 * renders the label, picks a delay from the timestamp's age and calendar day, then posts its
 * successor and records it on the view.
 */
package com.oracle.ccs.mobile.android.ui.widgets.scaling;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class TimedTextView extends TextView
{
  /**
   * Created with the no-argument Handler() during class initialization, so it is bound to the
   * looper of the thread that first loads this class and is shared by all views.
   */
  private static Handler m_handler = new Handler();

  private long m_lTime;
  private String m_sTextString;
  private ResourceImageGetter m_resourceImageGetter;
  private WeakRunnable m_pendingRunnable;

  public TimedTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public TimedTextView(Context context)
  {
    super(context);
  }

  public TimedTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Text and image getter from earlier calls stay in the fields, so calling this overload alone
   * reuses them.
   */
  public void setTime(long lTimeInMilliSeconds)
  {
    this.m_lTime = lTimeInMilliSeconds;

    // The earlier posted refresh is removed, and the new one keeps the time and text it captured.
    if (m_pendingRunnable != null)
    {
      m_handler.removeCallbacks(m_pendingRunnable);
    }
    WeakRunnable wr = new WeakRunnable(this, m_lTime, m_sTextString, m_resourceImageGetter);
    m_pendingRunnable = wr;
    m_handler.post(wr);
  }

  public void setTime(long lTimeInMilliSeconds, String sTextString)
  {
    this.m_sTextString = sTextString;
    setTime(lTimeInMilliSeconds);
  }

  /**
   * Each overload sets one more field and delegates down, ending in setTime(long), which does the
   * posting.
   */
  public void setTime(long lTimeInMilliSeconds, String sTextString, ResourceImageGetter resourceImageGetter)
  {
    this.m_resourceImageGetter = resourceImageGetter;
    setTime(lTimeInMilliSeconds, sTextString);
  }

  /**
   * The view is held weakly, so a pending task does not keep a discarded view alive. The task's
   * own copies mean later field changes reach the screen only through a new setTime.
   */
  private static final class WeakRunnable implements Runnable
  {
    private final WeakReference<TextView> m_textview;
    private long m_lTime;
    private String m_sTextString;
    private ResourceImageGetter m_resourceImageGetter;

    protected WeakRunnable(TextView textView, long lTimeInMilliSeconds, String sTextString, ResourceImageGetter resourceImageGetter)
    {
      this.m_textview = new WeakReference<>(textView);
      this.m_lTime = lTimeInMilliSeconds;
      this.m_sTextString = sTextString;
      this.m_resourceImageGetter = resourceImageGetter;
    }

    /**
     * The age-based delay is computed first and then overridden by the calendar day of m_lTime.
     * Today gives 60,000 ms, yesterday gives 24 * 60 * 1000 = 1,440,000 ms, and older times keep
     * the age-based value, which is 0 once the age reaches two hours. For example, a 23:00 time
     * seen at 00:30 is 1.5 hours old and first gets 3,600,000, then 1,440,000 as a yesterday time.
     */
    private long getDelayMillis(final long lAgoInMillis)
    {
      /* Less than one hour: Update once every minute. */
      long lAgoInTwoHoursMillis = 2 * 60 * 60 * 1000;
      long lAgoInOneHourMillis = 1 * 60 * 60 * 1000;
      long lAgoInOneMinuteMillis = 1 * 60 * 1000;
      long lOneMinuteOneDayTwentyFourHoursMillis = 24 * 60 * 1000;

      long lDelayMillis = 0;

      if (lAgoInMillis < lAgoInOneHourMillis)
      {
        lDelayMillis = lAgoInOneMinuteMillis;
      }

      /* Less than two hours: Update once ever hour for next 2 hours. */
      else if (lAgoInMillis >= lAgoInOneHourMillis && lAgoInMillis < lAgoInTwoHoursMillis)
      {
        lDelayMillis = lAgoInOneHourMillis;
      }

      // Midnight at the start of today in the default time zone, used as the boundary between
      // today and earlier.
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      long lStartOfDayMillis = cal.getTimeInMillis();

      if (m_lTime <= lStartOfDayMillis)
      {
        // Get start of yesterday:-
        cal.add(Calendar.DATE, -1);
        long lStartofDayMillisOfYesterday = cal.getTimeInMillis();

        if (m_lTime > lStartofDayMillisOfYesterday)
        {
          lDelayMillis = lOneMinuteOneDayTwentyFourHoursMillis;
        }
      }
      else
      {
        // Times within today are refreshed every minute.
        lDelayMillis = lAgoInOneMinuteMillis;
      }
      // Zero means no further refresh is scheduled.
      return lDelayMillis;
    }

    @Override
    public void run()
    {
      TextView textView = m_textview.get();

      if (textView != null)
      {
        // Prepare text:-
        long curMillis = System.currentTimeMillis();
        // Index 0 holds the visible label and index 1 the content description.
        String[] sDisplayTimeText = DateUtil.getTimeAgoStringWithContentDesc(
            GlobalContext.getContext().getResources(), m_lTime);

        if (m_sTextString == null)
        {
          textView.setText(sDisplayTimeText[0]);
          textView.setContentDescription(sDisplayTimeText[1]);
        }
        else
        {
          // m_sTextString acts as a format pattern with the label placed into its specifier, and
          // the same pattern is applied to the content description.
          String sFormatedString = String.format(m_sTextString, sDisplayTimeText[0]);
          String sFormatedContentDescString = String.format(m_sTextString, sDisplayTimeText[1]);

          if (m_resourceImageGetter != null)
          {
            // With an image getter the formatted string is parsed as HTML, so image tags in the
            // pattern resolve through it; the content description stays plain.
            textView.setText(Html.fromHtml(sFormatedString, m_resourceImageGetter, null));
          }
          else
          {
            textView.setText(sFormatedString);
          }

          textView.setContentDescription(sFormatedContentDescString);
        }

        // curMillis was read before rendering, so the age is measured from when this refresh
        // began.
        final long lAgoMillis = curMillis - (m_lTime);

        // Times in the future are not rescheduled.
        if (lAgoMillis < 0)
          return;

        final long lDelayMillis = getDelayMillis(lAgoMillis);

        if (lDelayMillis > 0)
        {
          // The successor is stored on the view so the next setTime can cancel it; the instanceof
          // check means a plain TextView holder gets no such tracking.
          WeakRunnable wr = new WeakRunnable(textView, m_lTime, m_sTextString, m_resourceImageGetter);
          if (textView instanceof TimedTextView)
          {
            ((TimedTextView) textView).m_pendingRunnable = wr;
          }
          m_handler.postDelayed(wr, lDelayMillis);
        }
      }
    }
  }
}

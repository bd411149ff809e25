/*
 * Turns taps on clickable spans in the view's text into span clicks, while slow or moving gestures
 * go to normal TextView handling. onTouchEvent maps each down or up event to a character offset.
 * Between down and up it times and measures the gesture in the shared start-time and position
 * fields, and it fires only the first span at that offset. A URL set through
 * setLinkURLNotClickable is swallowed on tap instead of clicked. Touches with no span under them
 * go to Touch for scrolling, or raise a plain view click when the text is selectable.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinkifyTextView extends AppCompatTextView
{

  private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

  private long startClickTime;
  private float x1;
  private float x2;
  private float y1;
  private float y2;
  private float dx;
  private float dy;

  /**
   * A tap must end less than 400 ms after its down event; for example, down at 1000 ms and up at
   * 1300 ms gives 300 and qualifies.
   */
  private static final int MAX_CLICK_DURATION = 400;
  /**
   * Movement limit in pixels, checked strictly on each axis, so a drift of exactly 5 px in x or y
   * already disqualifies the tap.
   */
  private static final int MAX_CLICK_DISTANCE = 5;

  /**
   * Compared case-insensitively with the first span's URL; null turns the check off.
   */
  private String m_sLinkURLNotClickable = null;

  public LinkifyTextView(Context context)
  {
    super(context);
  }

  public LinkifyTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public LinkifyTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Reports no focusable content to parent views even when the text holds links, so containers
   * that ask hasFocusable do not treat this view as a focus target.
   */
  @Override
  public boolean hasFocusable()
  {
    return false;
  }

  public void setLinkURLNotClickable(String sLinkURLNotClickable)
  {
    m_sLinkURLNotClickable = sLinkURLNotClickable;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    CharSequence text = getText();

    int action = event.getAction();

    if (text instanceof Spanned)
    {
      Spanned buffer = (Spanned) text;

      if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN))
      {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch point from view coordinates into layout coordinates by dropping
        // padding and adding scroll, so the line and offset lookups match the character under the
        // finger.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // An empty range at the offset returns every clickable span covering that character; only
        // links[0] is used below.
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

        if (links.length != 0)
        {
          try
          {
            if (action == MotionEvent.ACTION_UP)
            {
              long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
              x2 = event.getX();
              y2 = event.getY();
              dx = x2 - x1;
              dy = y2 - y1;

              // A gesture that fails this test leaves the try block and reaches super.onTouchEvent
              // at the end of the method.
              if ((clickDuration < MAX_CLICK_DURATION) && (Math.abs(dx) < MAX_CLICK_DISTANCE) && (Math.abs(dy) < MAX_CLICK_DISTANCE))
              {
                if (m_sLinkURLNotClickable != null)
                {
                  // A matching URL span consumes the tap without calling onClick.
                  if ((links[0] instanceof URLSpan) && ((URLSpan) links[0]).getURL().equalsIgnoreCase(m_sLinkURLNotClickable))
                  {
                    return true;
                  }
                }

                links[0].onClick(this);
                return true;

              }
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
              // Records when and where the press started for the up-event test, then lets the
              // superclass handle the down so press state still works.
              startClickTime = Calendar.getInstance().getTimeInMillis();
              x1 = event.getX();
              y1 = event.getY();

              return super.onTouchEvent(event);

            }
          }
          catch (ActivityNotFoundException e)
          {
            // Clicking a link that no activity can handle is logged as a warning; after either
            // catch the event still goes to super.onTouchEvent.
            s_logger.log(Level.WARNING, e.getMessage());
          }
          catch (Exception e)
          {
            s_logger.log(Level.SEVERE, "Unable to handle Linkified link click", e);
          }
        }
        else
        {
          // For non-selectable text, any selection is cleared and the event goes to Touch for
          // scrolling; returning false leaves the gesture unclaimed for parent views.
          if (!isTextSelectable())
          {
            if (buffer instanceof Spannable)
            {
              Spannable buffer1 = (Spannable) buffer;
              Selection.removeSelection(buffer1);
              Touch.onTouchEvent(this, buffer1, event);
            }
            return false;
          }
          // Selectable text reuses the same timing fields to raise a plain view click on a short,
          // still tap, and the event then still reaches the superclass.
          int act = event.getAction();
          if (act == MotionEvent.ACTION_DOWN)
          {
            startClickTime = Calendar.getInstance().getTimeInMillis();
            x1 = event.getX();
            y1 = event.getY();
          }
          else if (act == MotionEvent.ACTION_UP)
          {
            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
            x2 = event.getX();
            y2 = event.getY();
            dx = x2 - x1;
            dy = y2 - y1;

            if ((clickDuration < MAX_CLICK_DURATION) && (Math.abs(dx) < MAX_CLICK_DISTANCE) && (Math.abs(dy) < MAX_CLICK_DISTANCE))
            {
              performClick();
            }
          }
        }
      }
    }
    return super.onTouchEvent(event);
  }

}

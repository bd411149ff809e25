/*
 * Multi-token autocomplete view that debounces filtering, running the adapter's filter only after
 * 800 ms with no newer request. performFiltering stores the text and token bounds in one reusable
 * runnable, cancels any queued run and posts it again on the view's Handler. When the runnable
 * fires, doPerformFiltering checks the bounds again and filters the token substring. The
 * setTokenizer and setTypeface overrides only pass their calls to the superclass.
 */
package com.oracle.ccs.mobile.android.hashtag;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

public class FontScalingAutoCompleteTextView extends MultiAutoCompleteTextView
{
  protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  protected static final int AUTOCOMPLETE_QUERY_DELAY_MS = 800;
  /**
   * Created without a Looper, so it posts to the looper of the thread that builds the view.
   */
  protected final Handler m_handler = new Handler();
  /**
   * One shared instance lets removeCallbacks cancel the previous pending request before reposting.
   */
  private final ExecuteFilterRunnable m_executeFilterRunnable = new ExecuteFilterRunnable();
  
  private float m_fCurrentScaleFactor = 1.0f;
  
  public FontScalingAutoCompleteTextView(Context context)
  {
    super(context);
  }
  
  public FontScalingAutoCompleteTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public FontScalingAutoCompleteTextView(Context context, AttributeSet attrs, int nDefaultStyle)
  {
    super(context, attrs, nDefaultStyle);
  }
  
  /* (non-Javadoc)
   * @see android.widget.MultiAutoCompleteTextView#setTokenizer(android.widget.MultiAutoCompleteTextView.Tokenizer)
   */
  @Override
  public void setTokenizer(Tokenizer tokenizer)
  {
    super.setTokenizer(tokenizer);

  }
  
  @Override
  public void setTypeface(Typeface tf)
  {
    super.setTypeface(tf);
  }

  @Override
  protected void performFiltering(CharSequence text, int start, int end,
      int keyCode)
  {  
    // Requests whose end lies past the text are dropped without scheduling.
    if (end > text.length())
    {
      return;
    }
    
    m_executeFilterRunnable.setText(text);
    m_executeFilterRunnable.setStart(start);
    m_executeFilterRunnable.setEnd(end);
    m_handler.removeCallbacks(m_executeFilterRunnable);
    // Each new request restarts the 800 ms wait, so typing fast fires only the last request.
    m_handler.postDelayed(m_executeFilterRunnable, AUTOCOMPLETE_QUERY_DELAY_MS);
  }

  private void doPerformFiltering(CharSequence text, int start, int end)
  {
    // Checked again because the stored sequence may have changed during the delay.
    if (end > text.length())
    {
      s_logger.info("text indices wrong " + text + ", " + end);
      return;
    }
    
    // The view itself is the listener that receives the filter results.
    getFilter().filter(text.subSequence(start, end), this);
  }

  private final class ExecuteFilterRunnable implements Runnable
  {
    private CharSequence m_text;
    private int m_start;
    private int m_end;
    
    @Override
    public void run()
    {
      doPerformFiltering(m_text, m_start, m_end);
    }

    public void setEnd(int end)
    {
      m_end = end;
    }

    public void setStart(int start)
    {
      m_start = start;
    }

    public void setText(CharSequence text)
    {
      m_text = text;
    }
  }
}

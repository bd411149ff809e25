package com.oracle.ccs.mobile.android.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

/**
 * The purpose of this subclass of AutoCompleteTextView is to introduce a
 * timing delay when filtering with search parts.
 */
public class FontScalingAutoCompleteTextView extends MultiAutoCompleteTextView {

   /**
    * Access to Logger for debugging
    */
   protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
   /**
    * Delay time for querying once a user has typed. This limits the number of queries that are being submitted while
    * the user is typing in the text field.
    */
   protected static final int AUTOCOMPLETE_QUERY_DELAY_MS = 800;
   /**
    * Handler used to post the delayed filtering.
    */
   protected final Handler m_handler = new Handler();
   /**
    * Holds onto the current scale factor for fonts.
    */
   private float m_fCurrentScaleFactor = 1.0f;

   /**
    * Delayes looking up search results until enough is entered. The purpose
    * is to limit searching the server too frequently while the user is
    * typing.
    */
   private final ExecuteFilterRunnable m_executeFilterRunnable = new ExecuteFilterRunnable();

   /**
    * Creates an instance of FontScalingAutoCompleteTextView
    * 
    * @param context
    *           for the current UI.
    */
   public FontScalingAutoCompleteTextView(Context context) {
      super(context);
   }

   /**
    * Creates an instance of FontScalingAutoCompleteTextView
    * 
    * @param context
    *           for the stuff.
    * @param attrs
    *           for the configuration.
    */
   public FontScalingAutoCompleteTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Creates an instance of FontScalingAutoCompleteTextView
    * 
    * @param context
    *           for the stuff.
    * @param attrs
    *           for the configuration.
    * @param defStyle
    *           for font style.
    */
   public FontScalingAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   public void setTokenizer(Tokenizer tokenizer) {
      super.setTokenizer(tokenizer);
   }

   /*
    * Sets the typeface through the superclass.
    */
   @Override
   public void setTypeface(Typeface tf) {
      super.setTypeface(tf);
   }

   /*
    * Delays calling performFilterring for the text that was entered. (non-Javadoc)
    * 
    * @see android.widget.AutoCompleteTextView#performFiltering(java.lang.CharSequence, int, int, int)
    */
   @Override
   protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
      // A range that runs past the text is dropped without scheduling a filter.
      if(end > text.length())
         return;
      // One runnable is shared by all calls. Each call overwrites its text and range and cancels
      // the pending post, so only the last edit within 800 ms is filtered. Keys typed at 0, 300
      // and 600 ms give one filter at 1400 ms using the text from the last key.
      m_executeFilterRunnable.setText(text);
      m_executeFilterRunnable.setStart(start);
      m_executeFilterRunnable.setEnd(end);
      // The pending post is removed before a new one is posted; otherwise earlier edits would
      // still fire.
      m_handler.removeCallbacks(m_executeFilterRunnable);
      // new Handler() binds to the looper of the thread that built the view, so the filter runs on
      // that thread.
      m_handler.postDelayed(m_executeFilterRunnable, AUTOCOMPLETE_QUERY_DELAY_MS);
   }

   /**
    * Actually calls performFiltering after a delay from when the user has entered text.
    * 
    * @param text
    *           that we are searching for.
    * @param start
    *           of the search part.
    * @param end
    *           of the search part.
    */
   private void doPerformFiltering(CharSequence text, int start, int end) {
      // Checked again because the range was captured up to 800 ms earlier.
      if(end > text.length()) {
         s_logger.info("text indices wrong " + text + ", " + end);
         return;
      }
      // Filters only the current token, not the whole text. Passing this as the listener lets the
      // view react when filtering completes.
      getFilter().filter(text.subSequence(start, end), this);
   }

   /**
    * Runs the filtering after the query delay.
    */
   private final class ExecuteFilterRunnable implements Runnable {

      /**
       * These hold only the latest request; each performFiltering call overwrites them.
       */
      private int m_start;
      private int m_end;
      private CharSequence m_text;

      /**
       * Set the text.
       * 
       * @param text
       *           to look-up.
       */
      public void setText(CharSequence text) {
         m_text = text;
      }

      /**
       * Set the start index of the search part.
       * 
       * @param start
       *           is the start index.
       */
      public void setStart(int start) {
         m_start = start;
      }

      /**
       * Set the end index of the search part.
       * 
       * @param end
       *           is the end index.
       */
      public void setEnd(int end) {
         m_end = end;
      }

      /*
       * Runs after the search delay.
       * 
       * @see java.lang.Runnable#run()
       */
      public void run() {
         doPerformFiltering(m_text, m_start, m_end);
      }
   };
}

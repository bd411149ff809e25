/*
 * Turns hashtag tokens typed into the comment box into clickable URL spans, and keeps the
 * suggestion dropdown near the cursor line. initializeAutoCompleteCommentText must run first,
 * because it installs the suggestion adapter and the HashTokenizer and registers this activity as
 * the text watcher. For each edit, onTextChanged records whether the typed character is a
 * terminator placed before the end of the text. afterTextChanged then either shortens the span
 * that straddles that terminator or rebuilds the span for the token at the cursor. onClick opens
 * the insert-reference screen for its button and goes back for any other view.
 */
package com.oracle.ccs.mobile.android.hashtag;

import android.content.Intent;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.webcenter.cloud.documents.android.R;

public abstract class AutoCompleteTextActivity extends BaseActivity implements TextWatcher, View.OnClickListener
{
  public MultiAutoCompleteTextView m_commentText = null;
  protected HashTokenizer m_tokenizer; 
  /**
   * Offset of a terminator typed inside the text, set by onTextChanged and read by the following
   * afterTextChanged; -1 means none.
   */
  int m_middleTermPosition = -1;
  protected long m_lConversationId;

  @Override
  public void afterTextChanged(Editable s)
  {
    if (m_middleTermPosition != -1)
    {
      handleTerminatorAddedInMiddle();
    }
    else
    {
      int selectionEnd = m_commentText.getSelectionEnd();
      int currentTokenEndIndex = m_tokenizer.findTokenEnd(m_commentText.getText(), selectionEnd);
      int currentTokenStartIndex = m_tokenizer.findTokenStart(m_commentText.getText(), currentTokenEndIndex);
      // Only tokens of three or more characters get a span; for example, start 10 and end 13 for
      // "#ab" qualifies.
      if (currentTokenEndIndex > currentTokenStartIndex + 2)
      {
        // HS max length is set to 25, 
        int endIndex = currentTokenEndIndex - currentTokenStartIndex > 25 ? currentTokenStartIndex + 25 : currentTokenEndIndex;
        // The tag is capped at 25 characters: start 10 and end 40 give endIndex 35.
        CharSequence tag = m_commentText.getText().subSequence(currentTokenStartIndex,  endIndex);
        boolean tagContainsAtleastOneLetter = false;
        for (int i = 0; i < tag.length(); i ++)
        {
          if (Character.isLetter(tag.charAt(i)))
          {
            tagContainsAtleastOneLetter = true;
            break;
          }
        }

        if (tagContainsAtleastOneLetter)
        {
          Spannable spanText = m_commentText.getText();
          // Drops the first clickable span over the token, so the rebuilt span does not stack on
          // an old one.
          clearSpans(currentTokenEndIndex, currentTokenStartIndex, spanText);

          // The link target drops the token's first character and spans only up to the capped
          // endIndex.
          spanText.setSpan(new URLSpan(String.format("wag:hashtag=%s", tag.subSequence(1, tag.length()))), currentTokenStartIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // Puts the cursor back where it was before the span was set.
          m_commentText.setSelection(selectionEnd);
        }
        else
        {
          clearSpans(currentTokenEndIndex, currentTokenStartIndex, m_commentText.getText());
        }
      }
      else if (currentTokenEndIndex == (currentTokenStartIndex + 1) &&
        m_commentText.getText().charAt(currentTokenStartIndex) == '#')
      {
        // got a hashtag, but no more characters, clear any spans if they exist
        clearSpans(currentTokenEndIndex, currentTokenStartIndex, m_commentText.getText());  
      }
    }
  }

  /**
   * Removes only the first ClickableSpan found in the range; any others stay.
   */
  private void clearSpans(int endIndex, int currentTokenStartIndex,
    Spannable spanText)
  {
    ClickableSpan[] existingSpans = spanText.getSpans(currentTokenStartIndex, endIndex, ClickableSpan.class);
    if (existingSpans != null && existingSpans.length > 0)
    {
      spanText.removeSpan(existingSpans[0]);
    }
  }
  
  private void handleTerminatorAddedInMiddle()
  {
    Spannable spans = m_commentText.getText();
    ClickableSpan[] existingSpans = spans.getSpans(0, m_commentText.getText().length(), ClickableSpan.class);
    if (existingSpans != null && existingSpans.length > 0)
    {
      for (ClickableSpan span : existingSpans)
      {
        int startIndex = spans.getSpanStart(span);
        int endIndex = spans.getSpanEnd(span);
        // Only a span that strictly straddles the terminator is cut.
        if (startIndex < m_middleTermPosition && endIndex > m_middleTermPosition)
        {
          spans.removeSpan(span);
          // A span of 5..12 with a terminator at 9 becomes 5..9, but a terminator at 6 would leave
          // one character, so no span is rebuilt.
          if (m_middleTermPosition > startIndex + 1)
          {
          CharSequence tag = m_commentText.getText().subSequence(startIndex,  m_middleTermPosition);
            spans.setSpan(new URLSpan(String.format("wag:hashtag=%s", tag.subSequence(1, tag.length()))), startIndex, m_middleTermPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          // Stops after the first straddling span.
          break;
        }
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    // nothing to do
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    setMiddleTermPosition(s, start);
    Layout layout = m_commentText.getLayout();
    if (layout != null)
    {
      int pos = m_commentText.getSelectionStart();
      int line = layout.getLineForOffset(pos);
      int baseline = layout.getLineBaseline(line);
      // This holds the view's full height, not a font ascent.
      int ascent = m_commentText.getHeight();
      // Moves the dropdown up from the bottom of the view to just below the cursor line: baseline
      // 60 and height 200 give an offset of -130.
      m_commentText.setDropDownVerticalOffset(baseline - ascent + 10);
    }
  }

  private void setMiddleTermPosition(CharSequence charSequence, int start)
  {
    // An edit at the last character never counts, so terminators typed at the end reset the
    // position to -1.
    if (start < charSequence.length() - 1 && 
        !HashTokenizer.isInAllowedCharSet(charSequence.charAt(start)) 
        && charSequence.charAt(start) != '#')
    {
      s_logger.info("setting middle term position " + m_middleTermPosition);
      m_middleTermPosition = start;
    }
    else
    {
      m_middleTermPosition = -1;
    }
  }

  protected void initializeAutoCompleteCommentText()
  {
    AutoCompleteHashAdapter autoCompleteHashAdapter = new AutoCompleteHashAdapter(this, android.R.layout.simple_dropdown_item_1line);
    m_commentText.setAdapter(autoCompleteHashAdapter);
    m_tokenizer = new HashTokenizer(); 
    m_commentText.setTokenizer(m_tokenizer);
    m_commentText.addTextChangedListener(this);
  }

  @Override
  public void onClick(View v)
  {
    // Any view other than the insert-reference button acts as back navigation.
    if (v.getId() != R.id.osn_actionbar_id_insert_reference)
    {
      onBackPressed();
    }
    else
    {
      startInsertReference();
    }
  }

  /**
   * Starts the activity for insert reference
   */
  protected void startInsertReference()
  {
    // Request code 896 tags the result that comes back from this screen.
    Intent intent = OSNIntentGenerator.buildIntentForInsertReference(m_lConversationId);
    // start the insert reference activity for a result
    startActivityForResult(intent, 896);
  }  
}

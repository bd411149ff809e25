/*
 * Tells MultiAutoCompleteTextView where a mention token starts and ends. findTokenStart walks left
 * over letters, digits and dots until it reaches the mention character, and findTokenEnd walks
 * right over the same characters. terminateToken returns the chosen text with its spans kept and
 * no trailing separator added. includeLogging switches on per-character trace logging.
 */
package com.oracle.ccs.mobile.android.mentions.chat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;

public class MentionsAutoCompleteTokenizer implements MultiAutoCompleteTextView.Tokenizer
{
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	boolean includeLogging = false;

	@Override
	public int findTokenStart(CharSequence text, int cursor)
	{
		// Example: for "hi @jo.s" with the cursor at 8, the walk passes s, ., o and j, then meets
		// '@' at index 3 and returns 3. For "hi jo" it stops at the space, finds no '@' and
		// returns the cursor unchanged, giving an empty token.
		int i = cursor;
		boolean mentionStartChFound = false;

		while (i > 0 && !mentionStartChFound)
		{
			if (includeLogging)
			{
				s_logger.fine("findTokenStart | i = " + i);
			}
			// The mention character is tested first because it is not in the allowed
			// alphanumeric-or-dot set.
			if (text.charAt(i - 1) == MentionsConstants.MENTIONS_CHAR)// starting '@' char
			{
				mentionStartChFound = true;
				i--;
				if (includeLogging)
				{
					s_logger.fine("findTokenStart | found Starting Char");
				}
			}
			else if (MentionsConstants.MENTIONS_VALID_CHARACTERS_PATTERN.matcher(String.valueOf(text.charAt(i - 1))).matches())
			{
				// ok it seems we're still in a mentions string, keep iterating
				if (includeLogging)
				{
					s_logger.fine("findTokenStart | Character is in the allowed set of characters");
				}
				i--;
			}
			else
			{
				// outside of a mentions string
				break;
			}
		}

		// found mentions string
		if (mentionStartChFound)
		{
			cursor = i;
		}

		if (includeLogging)
		{
			s_logger.fine("findTokenStart | returning " + cursor);
		}
		return cursor;
	}

	@Override
	public int findTokenEnd(CharSequence text, int cursor)
	{
		// Example: for "@jo hi" with the cursor at 1, it advances to the space and returns 3.
		int i = cursor;
		int len = text.length();
		while (i < len)
		{
			if (includeLogging)
			{
				s_logger.fine("Character{" + i + ") = " + text.charAt(i));
			}

			if (MentionsConstants.MENTIONS_VALID_CHARACTERS_PATTERN.matcher(String.valueOf(text.charAt(i))).matches())
			{
				// ok it seems we're still in a mentions string, keep iterating
				if (includeLogging)
				{
					s_logger.fine("Character is in the allowed set of characters");
				}
				i++;
			}
			else
			{
				if (includeLogging)
				{
					s_logger.fine("Character is in NOT the allowed set of characters so its the END , i = ");
				}
				break;
			}
		}
		return i;
	}

	@Override
	public CharSequence terminateToken(CharSequence text)
	{
		int i = text.length();

		while (i > 0 && text.charAt(i - 1) == ' ')
		{
			i--;
		}

		if (i > 0 && text.charAt(i - 1) == ' ')
		{
			return text;
		}
		else
		{
			// Spanned text is copied along with all its spans, so the URLSpan set by
			// convertResultToString survives the replacement.
			if (text instanceof Spanned)
			{
				SpannableString sp = new SpannableString(text);
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
				return sp;
			}
			else
			{
				return text;
			}
		}
	}
}

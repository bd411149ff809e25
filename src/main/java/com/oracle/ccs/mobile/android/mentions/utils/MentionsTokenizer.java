package com.oracle.ccs.mobile.android.mentions.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokenizer for MultiAutoCompleteTextView. A token is the mention marker followed by ASCII
 * letters, digits or underscores.
 */
public class MentionsTokenizer 
	implements MultiAutoCompleteTextView.Tokenizer 
{
	protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	public MentionsTokenizer() {
	}

	// Returns the index of the end of the token that is positioned at cursor.
	@Override
	public int findTokenEnd(CharSequence text, int cursor) 
	{
		int len = text.length();
		while( cursor < len )
		{
			Pattern p = MentionsConstants.MENTIONS_END_TOKEN_PATTERN;
			// Returns the index of the first character matching the end-token pattern, or the text
			// length if none matches.
			Matcher m = p.matcher(String.valueOf(text.charAt(cursor)));
			
			if( m.matches())
			{
				return cursor;
			}
			else
			{
				cursor++;
			}
		}
		
		return len;
	}

	// Returns the index of the start of the token that ends at cursor.
	@Override
	public int findTokenStart(CharSequence text, int cursor) 
	{
		int i = cursor;

		boolean foundMentions = false;
		for (; i > 0; i--) 
		{
			char curr = text.charAt(i - 1);
			
			if (curr == MentionsConstants.MENTIONS_CHAR) 
			{
				// The returned start points at the marker itself, so the filter receives "@..."
				// and strips the marker.
				i--;
				foundMentions = true;
				break;
			}
			if (!isInAllowedCharSet(curr)) 
			{
				foundMentions = false;
				break;
			}
		}

		if ( foundMentions ) 
		{
			// Check the character before the mentions start to figure out if we are really working on mentions or not.

			// Don't offer suggestions for tokens that are in the middle of other tokens
			if (i < text.length() ) 
			{
				if( (i > 0) && !isValidStartChar(text.charAt(i-1)))
				{
					// Returning the cursor gives an empty token, so no suggestions are offered.
					return cursor;
				}
				// Past max number of allowed characters...auto-complete doesn't match
				if((cursor - i) > MentionsConstants.MAX_MENTIONS_LENGTH)
				{
					return cursor;
				}
			}

			return i;
		} 
		else 
		{
			return cursor;
		}
	}
	
	private boolean isValidStartChar (char c)
	{
		if ( Character.isWhitespace(c) 
			|| (c == '(')
			|| (c == '"')
			|| (c == '\u00A0'))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// Called when a candidate is selected.
	@Override
	public CharSequence terminateToken(CharSequence text) 
	{
		s_logger.severe("MentionsTokenizer:terminateToken text= " + text);
		
		int i = text.length();
		// Trailing spaces are ignored when checking for a bare marker; text ending in the marker
		// is returned unchanged.
		while (i > 0 && text.charAt(i - 1) == ' ')
		{
			i--;
		}

		// If the candidate string is not valid tell user by leaving the token
		// in place
		if (i > 0) 
		{
			if (text.charAt(i - 1) == MentionsConstants.MENTIONS_CHAR) 
			{
				return text;
			}
		}

		// No separator is appended. Spanned input gets its spans copied onto a new
		// SpannableString.
		if (text instanceof Spanned) 
		{
			SpannableString sp = new SpannableString(text);
			TextUtils.copySpansFrom((Spanned) text, 0, text.length(),	Object.class, sp, 0);
			return sp;
		} 
		else 
		{
			return text;
		}
	}

	/**
	 * ASCII only; any other letter ends a token.
	 */
	public static boolean isInAllowedCharSet(char c) 
	{
		return ((c >= '0' && c <= '9') || // ASCII numbers 0-9
		(c >= 'A' && c <= 'Z') || // ASCII uppercase A-Z
		(c >= 'a' && c <= 'z') || // ASCII lowercase a-z
		(c == '_'));
	}

}

/*
 * Finds the bounds of the hashtag being typed in a MultiAutoCompleteTextView, so the hashtag
 * adapter's suggestions replace only that tag. A token starts at a '#' preceded by the text start,
 * whitespace, a non-breaking space, '(' or '"'. It continues over ASCII letters, digits and '_',
 * and ends at the first other character. isInAllowedCharSet is shared with HashtagSpanFinder.
 */
package com.oracle.ccs.mobile.android.hashtag;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Logger;
import java.util.regex.Matcher;

public class HashTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    
    private final static char HASH = '#';

    @Override
    public int findTokenEnd(final CharSequence text, final int cursor) {
        // Returns the index of the first character at or after cursor that is not a letter, digit
        // or underscore, or the text length if there is none. For example, "#ab c" with cursor 1
        // gives 3.
        int length = text.length();
        for (int i = cursor; i < length; i++) {
            final char currentChar = text.charAt(i);
            final Matcher matcher = HashtagConstants.HASHTAG_END_TOKEN_PATTERN.matcher(String.valueOf(currentChar));
            if (matcher.matches()) {
                return i;
            }
        }
        return length;
    }

    @Override
    public int findTokenStart(final CharSequence text, final int cursor) {

        // Stays true unless the backward scan reaches a '#'.
        boolean reachedHashStart = true;
        int maxEditLength = HashtagConstants.HASHTAG_LENGTH_MAX;
        int offset = cursor;
        while (offset > 0) {
            final char currentChar = text.charAt(offset - 1);
            if (currentChar == HASH) {
                offset--;
                reachedHashStart = false;
                break;
            } else if (isInAllowedCharSet(currentChar)) {
                offset--;
            } else {
                break;
            }
        }
        // Worked example: in "hi #ab" with cursor 6, the scan passes 'b' and 'a' and stops on '#'
        // at offset 3. The preceding ' ' is a valid start, so 3 is returned. For "x#ab", the
        // preceding 'x' makes the result the cursor, meaning no token.
        if (!reachedHashStart) { // Only happens when we hit a '#'

            if (offset < text.length()) {
                // Reads as (char before '#' is not a valid start) OR (token including '#' is
                // longer than HASHTAG_LENGTH_MAX). Either case yields the cursor.
                if (offset > 0 && !isValidStartChar(text.charAt(offset - 1)) || (cursor - offset) > maxEditLength) {
                    return cursor;
                }
            }

            return offset;
        }

        return cursor;
    }

    private boolean isValidStartChar(char c) {
        // The non-breaking space is listed separately because Character.isWhitespace returns false
        // for it. The set matches group 1 of HASHTAG_PATTERN.
        return (Character.isWhitespace(c) // Whitespace
                || c == '(' // Open brace
                || c == '"' // Quote
                || c == '\u00A0'); // non breaking space=nbsp
    }

    @Override
    public CharSequence terminateToken(final CharSequence text) {

        s_logger.severe("HashTokenizer:terminateToken text= " + text);
        int i = text.length();
        // Trailing spaces are skipped only to inspect the last real character; the returned text
        // still contains them.
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        // See if this token was a tag
        if (i > 0 && text.charAt(i - 1) == '#') {
            return text;
        } else {
            // For styled text, a new SpannableString with the spans copied is returned, so
            // formatting survives the replacement.
            if (text instanceof Spanned) {
                final SpannableString span = new SpannableString(text);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, span, 0);
                return span;
            } else {
                return text;
            }
        }
    }

    /**
     * Limited to ASCII letters, digits and underscore. Accented letters therefore end a tag.
     */
    public static boolean isInAllowedCharSet(final char currentChar) {

        if (currentChar >= '0' && currentChar <= '9') {
            return true;
        } else if ((currentChar >= 'A' && currentChar <= 'Z')) {
            return true;
        } else if (currentChar == '_') {
            return true;
        } else if ((currentChar >= 'a' && currentChar <= 'z')) {
            return true;
        } else {
            return false;
        }
    }

}

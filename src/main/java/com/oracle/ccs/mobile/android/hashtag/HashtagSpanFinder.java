/*
 * Scans comment text for hashtags and records each one as a start index mapped to an exclusive end
 * index. A candidate starts at a '#' at index 0, after a space character, or optionally after
 * "<b>". The candidate grows while characters are allowed and is kept only if it contains a
 * letter. Scan state lives in fields shared by the helpers, and results go into one sorted map
 * that repeated calls add to.
 */
package com.oracle.ccs.mobile.android.hashtag;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class HashtagSpanFinder {

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    static char HASH = '#';
    static int MAX_HASH_LENGTH = 25;
    /**
     * TreeMap keeps keys ascending, which lets HashtagUtil.linkifyHashes walk the text left to
     * right.
     */
    Map<Integer, Integer> m_spanLengths;
    private String m_commentText;
    private int m_candidateStart = -1;
    private int m_counter = 0;
    private boolean m_hasLetter = false;

    public HashtagSpanFinder(String commentText) {
        this.m_commentText = commentText;
        m_spanLengths = new TreeMap<Integer, Integer>();
    }

    public Map<Integer, Integer> getSpanLengthsMap() {
        return getSpanLengthsMap(false);
    }

    public Map<Integer, Integer> getSpanLengthsMap(boolean dealWithBoldSpans) {

        int length = m_commentText.length();

        for (int i = 0; i < length; i++) {
            char currentChar = m_commentText.charAt(i);

            // At index 0 there is no preceding character, so a '#' there always opens a candidate.
            if (i == 0) {
                if (currentChar == HASH) {
                    setCandidateStart(i);
                    continue;
                }
            } else if (isValidHashStart(i, currentChar, dealWithBoldSpans)) { // Hash preceded by a space (or a bold tag)
                setCandidateStart(i);
                continue;
            }

            if (m_candidateStart != -1) {

                // m_counter counts the characters after '#', including the one that ends the tag.
                // For "#ab c", the space makes it 3, so the span is (0, 3), that is "#ab".
                m_counter++;
                if (Character.isLetter(currentChar)) {
                    m_hasLetter = true;
                }

                if (HashTokenizer.isInAllowedCharSet(currentChar)) {
                    // With the hash at 0 and an allowed 25th character at index 25, the map gets
                    // (0, 25); that character falls outside the span. A run of 25 with no letter
                    // is dropped.
                    if (m_counter == MAX_HASH_LENGTH) {
                        if (m_hasLetter == true) {
                            addSpan();
                            continue;
                        } else {
                            m_candidateStart = -1;
                            reset();
                            continue;
                        }
                    }

                    // At the last character there is no terminator to count, so one is added:
                    // "#ab" yields (0, 3).
                    if (i == length - 1 && m_hasLetter) { // need to check after allowing the hash length to be reached
                        m_counter++;
                        addSpan();
                    }
                    // Allowed continue until end of string
                } else {
                    // A terminator needs at least one character before it, and a letter among
                    // them; "#12 " is discarded.
                    if (m_hasLetter && m_counter > 1) {
                        addSpan();
                    } else {
                        m_candidateStart = -1;
                        reset();
                    }
                }
            }
        }

        return m_spanLengths;
    }

    private boolean isValidHashStart(int index, char currentChar, boolean dealWithBoldSpans) {

        if (currentChar == HASH) {
            char precedingChar = m_commentText.charAt(index - 1);
            if (Character.isSpaceChar(precedingChar)) {
                return true;
            } else if (dealWithBoldSpans && precedingChar == '>' && index > 2
                    && m_commentText.charAt(index - 2) == 'b') {
                return true;
            }
        }

        return false;
    }

    private void addSpan() {
        // Stores the end as an index, not a length: start plus the counted characters.
        m_spanLengths.put(m_candidateStart, m_candidateStart + m_counter);
        m_candidateStart = -1;
        reset();
    }

    private void reset() {
        m_counter = 0;
        m_hasLetter = false;
    }

    private void setCandidateStart(int candidateStart) {
        this.m_candidateStart = candidateStart;
        reset();
    }
}

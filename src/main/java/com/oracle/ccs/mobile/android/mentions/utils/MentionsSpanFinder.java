package com.oracle.ccs.mobile.android.mentions.utils;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/*
 *  Find spans starting with "@" in a commentText string.
 * 
 *  Member variables:
 *  - m_candidateStart:  The start of the candidate "@" string.
 *  - m_counter: The number of characters counted since the candidate start.
 *  - m_hasLetter: Does the span include at least one letter?
 *  - m_spanLengths: Map< Integer, Integer> of span starts and spans.  Key into the Integer is the start location of the span,
 *  	and the value is the end.
 * 
 */
public class MentionsSpanFinder 
{
	protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	/**
	 * -1 means no candidate is open; otherwise it holds the index of the marker.
	 */
	private int m_candidateStart = -1;
	private int m_counter = 0;
	private boolean m_hasLetter = false;
	private String m_commentText;
	/**
	 * A TreeMap, so spans come back ordered by start index.
	 */
	Map<Integer, Integer> m_spanLengths;
	
	public MentionsSpanFinder(String commentText)
	{
		m_commentText = commentText;
		m_spanLengths = new TreeMap<Integer, Integer>();
	}
	
	public Map<Integer, Integer> getSpanLengthsMap()
	{
		return getSpanLengthsMap(false);
	}
	
	/**
	 * Return a map for which the key is a span start and the value is the span end.
	 * A span starts with "@" at the beginning of the text or after a space character,
	 * or, if acceptBoldTagString is set, right after a bold tag.
	 * If the maximum length is hit, the span is closed and a new one may be found after it.
	 */
	public Map<Integer, Integer> getSpanLengthsMap(boolean acceptBoldTagString)
	{
		// The same map is returned on every call and is never cleared, so repeated calls add to
		// it.
		int len = m_commentText.length();
		for (int i = 0; i < len; i++) 
		{
			char curr = m_commentText.charAt(i);

			/* If current character is the valid start character and isValidMentionsStart,
			 * note the start of candidate
			 */
			if ( (i == 0 && curr == MentionsConstants.MENTIONS_CHAR)
					|| (isValidMentionsStart(i, curr, acceptBoldTagString)))
			{
				setCandidateStart(i);
				continue;
			}

			// If we started a mentions, continue the counting.
			if(m_candidateStart != -1)
			{
				// The counter includes the character that closes the span. For "@ab x", the space
				// makes counter 3 and stores (0, 3), whose end is exclusive and covers "@ab".
				m_counter++;
				if (Character.isLetter(curr)) 
				{
					m_hasLetter = true;
				}
				
				// With the flag off, characters are still counted but no span is ever added.
				if( FeatureFlag.MENTIONS_SUPPORT.Enabled )
				{
					// If allowed char, evaluate for validity
					if(MentionsTokenizer.isInAllowedCharSet(curr))
					{
						// If MAX_MENTIONS_LENGTH is hit
						if (m_counter == MentionsConstants.MAX_MENTIONS_LENGTH)
						{
							if(m_hasLetter)
							{
								addSpan();
								continue;
							}
							// Must have a letter...none was found within the maximum length
							m_candidateStart = -1;
							reset();
						}
						
						// If end of string is reached, go on and add it
						if ( i == len-1 && m_hasLetter)
						{
							// The extra increment gives the same exclusive end as a closing
							// character would: "@ab" at end of text gives (0, 3).
							m_counter++;
							addSpan();
							continue;
						}

					}
					/* this character is in the non-allowed set.  So, add the span
					 * if mentions is valid
					 */
					else
					{
						if( (m_hasLetter) && (m_counter > 1) )
						{
							addSpan();
							continue;
						}
						// There was an incorrect character or start of mentions value...start over.
						m_candidateStart = -1;
						reset();
					}
				}
			}
		}
		
		return m_spanLengths;
	}
	
	private boolean isValidMentionsStart(int index, char curr, boolean acceptBoldTagString)
	{
		if (curr == MentionsConstants.MENTIONS_CHAR) 
		{
			// index is at least 1 here, because a marker at index 0 is already accepted by the
			// caller.
			char prev = m_commentText.charAt(index-1);
			if (Character.isSpaceChar(prev)) 
			{
				return true;
			}
			else if(acceptBoldTagString)
			{	
				// We also want to accept the start string that is in a bold tag
				// <b>@a_name</b>.
				if( (prev == '>') && (index > 2))
				{
					if ( m_commentText.charAt(index-2) =='b')
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	private void addSpan()
	{
		// Stores the exclusive end, start plus counter.
		m_spanLengths.put(m_candidateStart, m_candidateStart+m_counter);
		m_candidateStart = -1;
		reset();
	}
	
	private void reset()
	{
		m_counter = 0;
		m_hasLetter = false;
	}
	
	private void setCandidateStart(int candidateStart)
	{
		this.m_candidateStart = candidateStart;
		reset();
	}
}

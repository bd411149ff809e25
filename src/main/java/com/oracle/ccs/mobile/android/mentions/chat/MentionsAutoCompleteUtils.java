package com.oracle.ccs.mobile.android.mentions.chat;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.documents.android.log.LogUtil;

import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class MentionsAutoCompleteUtils {

	protected static final Logger s_logger = LogUtil.getLogger(MentionsAutoCompleteUtils.class);

	/**
	 * Takes the TextWatcher.onTextChanged arguments: before is the count of replaced characters
	 * and count the count of inserted ones. Drops the link from mentions whose text is edited, so
	 * an altered name no longer points at the original user. The text itself stays.
	 */
	public static void onTextChanged(CharSequence s, int start, int before, int count, MultiAutoCompleteTextView autocompletView) {

		// 1. FIND ALL EXISTING MENTIONS SPANS and their span range
		// 2. foreach MentionSpan in the list, check whether the change position falls within the span range (ex 6..10)

		Spannable spannable = autocompletView.getText();
		int spanStart = 0;
		while(spanStart < spannable.length()){
			int spanEnd = spannable.nextSpanTransition(spanStart, spannable.length(), URLSpan.class );

			URLSpan[] spans = spannable.getSpans(spanStart, spanEnd, URLSpan.class);
			for(URLSpan spanItem : spans)
			{
				String hrefString = spanItem.getURL();
				int urlSpanStart = spannable.getSpanStart(spanItem);
				int urlSpanEnd = spannable.getSpanEnd(spanItem);

				// Only spans carrying the mention tags are touched; other links are left alone.
				if (StringUtils.contains(hrefString,MentionsConstants.MENTIONS_MEMBERS_WAG_TAG) || StringUtils.contains(hrefString,MentionsConstants.MENTIONS_USERS_WAG_TAG_PREFIX) )
				{
					// expected welvatec mentions span tag
					if (start < urlSpanStart || start > urlSpanEnd)
					{
						// we are outside of the span, probably a character in front of it
						// so there is nothing to do
					}
					else
					{
						// mentions span intercepts the range of characters affected
						// either adding a char before or after the span start/end, resulting in a different mentions string
						// or deleting a character inside the span range resulting in a different mentions string
						// or deleting a whole span range (start/end and everything in between)

						boolean contentAllInsideSelection = (start > urlSpanStart && start < urlSpanEnd);
						// An edit strictly inside a span removes it. At either edge, only a
						// deletion removes it. For a span over 6..10, typing at 6 or 10 keeps it,
						// while any change at 7–9, or a deletion at 6 or 10, removes it.
						boolean deleteStartPosition = (start == urlSpanStart && count < before);
						boolean deleteEndPosition = (start == urlSpanEnd && count < before);


						if (contentAllInsideSelection || deleteStartPosition || deleteEndPosition)
						{
							// remove span
							spannable.removeSpan(spanItem);
						}
					}
				}

			}
			spanStart = spanEnd;
		}
	}

}

package com.oracle.ccs.mobile.android.mentions.utils;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a utility class for mentions.
 */
public class MentionsUtil {

	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	private MentionsUtil() {
		// This class is not meant to be instantiated.
	}

	/**
	 * Delegates with no highlight text, so no `<b>` tags are stripped or added.
	 */
	public static String linkifyMentions(String message, List<String> usernames) {
		return linkifyMentions(message, usernames, null);
	}

	/**
	 * Names are compared case-insensitively. A null username list throws, and an empty one returns
	 * the message unchanged, with any `<b>` tags left in place. highlightText is treated as a
	 * regular expression, not as literal text.
	 */
	public static String linkifyMentions(String message, List<String> usernames, String highlightText) {

		if (usernames.size() == 0) {
			return message;
		}

		int startIndex;
		// The names are lowercased once here so that each match needs only one lowercase lookup.
		List<String> usernamesLowercase = new ArrayList<String>(usernames.size());
		for (String s : usernames) {
			usernamesLowercase.add(s.toLowerCase());
		}

		// If previous text has been highlighted and has highlight (<b>) tags from previous processing, their position is
		// now wrong, and they are removed here.
		if (highlightText != null) {
			// Matches `<b>` + highlight + any text up to the next '<' + `</b>`, ignoring case.
			// Group 1 is the inner text, so the tags are dropped and the text is kept.
			Matcher unhighlightedTagMatcher =
					Pattern.compile("<b>(" + highlightText + "[^<]*)</b>", Pattern.CASE_INSENSITIVE).matcher(message);
			StringBuffer removedHighlightTagsMessage = new StringBuffer();
			while (unhighlightedTagMatcher.find()) {
				unhighlightedTagMatcher
						.appendReplacement(removedHighlightTagsMessage, Matcher.quoteReplacement(unhighlightedTagMatcher.group(1)));

			}
			unhighlightedTagMatcher.appendTail(removedHighlightTagsMessage);
			message = removedHighlightTagsMessage.toString();
		}

		// Detect any substring starting with @
		Matcher usernameFinder = MentionsConstants.MENTIONS_PATTERN.matcher(message);

		StringBuffer sb = new StringBuffer();
		while (usernameFinder.find()) {
			// The code assumes a match at index 0 begins with '@', while any later match begins
			// with the one character before the '@'.
			startIndex = usernameFinder.start();
			// find could start right at the beginning of the message, so in this case no index correction necessary
			String mention =
					message.substring(startIndex == 0 ? startIndex : (startIndex + 1), usernameFinder.end());
			// This is the character before the '@' (the ' ' in the example). It is written back
			// ahead of the link so that it is not lost.
			char beforeMention = message.charAt(usernameFinder.start());

			// Further checks on the match.
			if (usernamesLowercase.contains(mention.trim().substring(1).toLowerCase())) {
				// Mention is found in the list of users.
				usernameFinder.appendReplacement(sb, Matcher.quoteReplacement(new StringBuilder().append(startIndex == 0 ? "" : beforeMention)
						.append(createMentionsLink(mention, highlightText)).toString()));
			} else {
				// Mention not found in the list of users.
				usernameFinder.appendReplacement(sb, new StringBuilder().append(startIndex == 0 ? "" : beforeMention)
						.append(mention).toString());
			}
		}
		// Copies the text after the last match, or the whole message when nothing matched.
		usernameFinder.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Attempt to insert html string marking open and closing mention spans but only for users that exist.
	 * 
	 * @param message
	 *            -- unspanned string that may contain @mentions
	 * @param mentionsPositionsMap
	 *            -- map of the start,end range for each individual @mention
	 * @param officialUsersList
	 *            -- list of user logins that exist in welvatec
	 * @return string with all found mentions that match users in officialUsersList
	 */
	public static String linkifyMentions(String message, Map<Integer, Integer> mentionsPositionsMap,
			List<String> officialUsersList) {

		// An empty list returns the message as is, even though unknown mentions would otherwise
		// lose their '@' below.
		if (officialUsersList.size() == 0) {
			return message;
		}

		StringBuilder mentionMarked = new StringBuilder();
		int position = 0;
		// Each key is the index of an '@' and each value is the exclusive end of the name. Entries
		// must iterate in ascending, non-overlapping order. Otherwise text between ranges is
		// skipped or repeated.
		for (Entry<Integer, Integer> entry : mentionsPositionsMap.entrySet()) {
			int start = entry.getKey();
			int end = entry.getValue();
			if (position < start) {
				mentionMarked.append(message.substring(position, start));
			}
			int light = start + 1; // skip the @
			String name = message.substring(light, end);
			// This is an exact, case-sensitive match, unlike the list overload above.
			if (officialUsersList.contains(name)) {
				mentionMarked
						.append("<a href=\"" + getUsersMentionsUrl(message.substring(light, end)) + "\">")
						.append(message.substring(start, end))
						.append("</a>");
			} else { // omit 'magic' markup
				// An unknown name is written without its '@', so "@zed" becomes "zed".
				mentionMarked.append(name);
			}
			position = end;
		}

		// Add the trailing part of the timeline segment.
		if (position < message.length()) {
			mentionMarked.append(message.substring(position));
		}

		return mentionMarked.toString();
	}

	/**
	 * All names in string get tagged.
	 * 
	 * @param message
	 *            unspanned string
	 * @param mentionsIndicesMap
	 *            map of the start,end range for each individual @mention
	 * @return string with mentions names marked with <a></a> tags
	 */
	public static String linkifyMentions(String message, Map<Integer, Integer> mentionsIndicesMap) {

		// Every range becomes a link, whether or not the user exists. The map has the same
		// ordering rule as the overload above.
		StringBuilder mentionMarked = new StringBuilder();
		int position = 0;
		int start;
		int end;
		for (Entry<Integer, Integer> entry : mentionsIndicesMap.entrySet()) {
			start = entry.getKey();
			end = entry.getValue();
			if (position < start) {
				mentionMarked.append(message.substring(position, start));
			}
			mentionMarked
					.append("<a href=\"" + getUsersMentionsUrl(message.substring(start + 1, end)) + "\">")
					.append(message.substring(start, end))
					.append("</a>");
			position = end;
		}

		// Add the trailing part of the timeline segment.
		if (position < message.length()) {
			mentionMarked.append(message.substring(position));
		}

		return mentionMarked.toString();
	}

	/**
	 * username still includes the leading '@'. The highlight is matched case-sensitively as a
	 * regex, and every hit is replaced by highlightText itself, not by the matched text.
	 */
	private static String createMentionsLink(String username, String highlightText) {
		StringBuilder link = new StringBuilder();
		link.append("<a href=\"").append(getUsersMentionsUrl(username.substring(1))).append("\">"); // Remove @ char.
		if (highlightText != null) {
			link.append(username.replaceAll(highlightText, Matcher.quoteReplacement("<b>" + highlightText + "</b>")));
		} else {
			link.append(username);
		}
		link.append("</a>");

		return link.toString();
	}

	public static String getUsersMentionsUrl(String username) {
		// Example: "bob" gives "wag:mentions:user=bob". The name is inserted without any encoding.
		return String.format("wag:mentions:user=%s", username);
	}

	public static String getMembersMentionsUrl(String id) {
		return String.format("wag:mentions:members=%s", id);
	}

}

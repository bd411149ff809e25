/*
 * Converts hashtags in text into HTML links of the form <a href="wag:hashtag=name">#name</a>. One
 * overload finds tags with HASHTAG_PATTERN and links only known names, optionally removing and
 * re-adding bold highlighting of a search match. The others use a start-to-end map from
 * HashtagSpanFinder. getHashNamesFromHashInfos prepares the known-name list.
 */
package com.oracle.ccs.mobile.android.hashtag;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welvatec.common.modules.hashtag.infos.XHashTagInfo;

public class HashtagUtil {

	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/**
	 * Static helpers only; no instances.
	 */
	private HashtagUtil() {

	}

	/**
	 * Returns an empty list for null input. Blacklisted tags are dropped and the rest are
	 * lowercased.
	 */
	public static List<String> getHashNamesFromHashInfos(List<XHashTagInfo> hashInfos) {
		List<String> hashNames = new ArrayList<>();

		if (hashInfos != null) {
			for (XHashTagInfo hashInfo : hashInfos) {

				// blacklisted hashes should not show in the app
				if (!hashInfo.IsBlackListed) {
					hashNames.add(hashInfo.Name.toLowerCase());
				}
			}
		}

		return hashNames;
	}

	public static String linkifyHashes(String content, List<String> hashNames) {
		return linkifyHashes(content, hashNames, null);
	}

	public static String linkifyHashes(String content, List<String> hashNames, String match) {

		if (hashNames.size() == 0) {
			return content;
		}

		// Strip bold html to get at hash string
		if (match != null) {
			// Removes <b>...</b> around text starting with match so HASHTAG_PATTERN can see the
			// tag. createHashLink adds the bold back inside the link.
			Pattern boldPattern = Pattern.compile("<b>(" + match + "[^<]*)</b>", Pattern.CASE_INSENSITIVE);
			Matcher m = boldPattern.matcher(content);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String withoutBold = m.group(1);
				m.appendReplacement(sb, Matcher.quoteReplacement(withoutBold));
			}
			m.appendTail(sb);

			content = sb.toString();
		}

		// Lowercase for checking hash exists
		List<String> lcHashes = new ArrayList<>(hashNames.size());
		for (String hash : hashNames) {
			lcHashes.add(hash.toLowerCase());
		}

		Pattern hashPattern = HashtagConstants.HASHTAG_PATTERN;
		Matcher matcher = hashPattern.matcher(content);

		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Group 1 is part of the match. Unless the match is at the text start, where group 1
			// is empty, skip one boundary character to reach the '#'.
			int start = matcher.start() == 0 ? matcher.start() : matcher.start() + 1;
			String hash = content.substring(start, matcher.end());

			char firstChar = content.charAt(matcher.start());
			// The comparison ignores case. For "hi #Foo" with names ["foo"], the output is " <a
			// href=\"wag:hashtag=Foo\">#Foo</a>".
			if (lcHashes.contains(hash.trim().substring(1).toLowerCase())) {

				matcher.appendReplacement(sb, Matcher.quoteReplacement((matcher.start() == 0 ? "" : firstChar) + createHashLink(hash, match)));

			} else {
				// We will replace the orig string with what it was, but as we have done trimming etc then replace ourselves here and
				// let it continue with no span/link
				matcher.appendReplacement(sb, (matcher.start() == 0 ? "" : firstChar) + hash);
			}

		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	public static String linkifyHashes(String content, Map<Integer, Integer> spanMap, List<String> hashNames) {
		if (hashNames.size() == 0) {
			return content;
		}

		StringBuilder sb = new StringBuilder();
		int previous = 0;
		for (Map.Entry<Integer, Integer> entry : spanMap.entrySet()) {
			int start = entry.getKey();
			int end = entry.getValue();

			// capture unlinked content
			if (previous < start) {
				sb.append(content.substring(previous, start));
			}

			// Compared without the '#', case included. For "a #foo b" with {2=6} and ["foo"], the
			// output is "a <a href=\"wag:hashtag=foo\">#foo</a> b".
			if (hashNames.contains(content.substring(start + 1, end))) {
				sb.append("<a href=\"" + HashtagConstants.HASHTAG_LINK_VAR + "="
				        + content.substring(start + 1, end)
				        + "\">" + content.substring(start, end) + "</a>");
			} else {
				// A span not in hashNames is emitted without its '#', so "a #bar b" becomes "a bar
				// b". An empty hashNames list returns the content untouched.
				sb.append(content.substring(start + 1, end));
			}

			previous = end;
		}
		if (previous < content.length()) {
			sb.append(content.substring(previous));
		}

		return sb.toString();
	}

	public static String linkifyHashes(String content, Map<Integer, Integer> spanMap) {
		StringBuilder sb = new StringBuilder();
		int previous = 0;
		for (Map.Entry<Integer, Integer> entry : spanMap.entrySet()) {
			int start = entry.getKey();
			int end = entry.getValue();

			// capture unlinked content
			if (previous < start) {
				sb.append(content.substring(previous, start));
			}

			// Unlike the overload above, every span is linked, with no name check.
			sb.append("<a href=\"" + HashtagConstants.HASHTAG_LINK_VAR + "="
			        + content.substring(start + 1, end)
			        + "\">" + content.substring(start, end) + "</a>");

			previous = end;
		}
		if (previous < content.length()) {
			sb.append(content.substring(previous));
		}

		return sb.toString();
	}

	private static String createHashLink(String hash, String match) {

		StringBuilder sb = new StringBuilder("<a href=\"" + HashtagConstants.HASHTAG_LINK_VAR + "=") //$NON-NLS-1$ //$NON-NLS-2$
		        .append(hash.substring(1)).append("\">"); //$NON-NLS-1$

		if (match != null) {
			// Each occurrence of match in the link text is wrapped in <b></b>; the href keeps the
			// plain name.
			sb.append(hash.replaceAll(match, Matcher.quoteReplacement("<b>" + match + "</b>"))); //$NON-NLS-1$
		} else {
			sb.append(hash);
		}

		return sb.append("</a>").toString();  //$NON-NLS-1$
	}

	/**
	 * Builds "wag:hashtag=" followed by the name, with no '#'.
	 */
	public static String getHashTagUrl(String hashName) {
		return String.format(HashtagConstants.HASHTAG_LINK, hashName);
	}

}

package com.oracle.ccs.mobile.android;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Helper class used to support device compatibility.
 */
public class CompatHelper
{

	/**
	 * Parses HTML into a Spanned object.
	 * 
	 * @param source  The source to parse.
	 * @param imageGetter  The image getter to use.
	 * @param tagHandler  The tag handler to use.
	 * 
	 * @return The new source Spanned object.
	 */
	public static Spanned fromHtml(final String source,
	                               final Html.ImageGetter imageGetter,
	                               final Html.TagHandler tagHandler)
	{
		Spanned returnValue;
		
		// FROM_HTML_MODE_LEGACY separates block elements with two newlines. This overload requires
		// API 24.
		returnValue = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
		
		return returnValue;
	}

	public static Spanned fromHtml(final String source)
	{
		Spanned returnValue;

		// With a null image getter, img tags render as a generic placeholder. With a null tag
		// handler, unknown tags are skipped.
		returnValue = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, null, null);

		return returnValue;
	}

	/**
	 * Enables auto-size text for the specified text view.
	 *
	 * @param textView The text view to apply auto-size text.
	 */
	public static void autoSizeTextView(final TextView textView)
	{
		// Requires API 26. Text scales uniformly within the platform's default minimum, maximum
		// and step sizes.
		textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
	}
}

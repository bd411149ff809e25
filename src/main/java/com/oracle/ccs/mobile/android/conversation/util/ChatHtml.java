package com.oracle.ccs.mobile.android.conversation.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;

import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 *  A tag handler has to be provided if Html.toHtml or Html.fromHtml is
 *  used. This class represents the Html.TagHandler as well as a simple
 *  Html.ImageGetter.
 */
public final class ChatHtml implements Html.TagHandler, Html.ImageGetter {

    // ==================================== Methods =================================== //

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        final String normalizedTag = tag.toLowerCase(Locale.getDefault());

        // TODO: Add tag handling for transformation of Html tags like 'ul', 'ol' and 'li' to plain text
    }

    @Override
    public Drawable getDrawable(final String sId) {
        return null;
    }

    /**
     * Returns true if the text contains a tag other than br, html or body.
     */
    public static boolean hasHtmlMarkup(String htmlText) {
        int nextTagStart = htmlText.indexOf('<');
        boolean validHtml = false;
        while (nextTagStart != -1 && !validHtml) {
            final int nextTagEnd = htmlText.indexOf('>', nextTagStart + 1);
            if (nextTagEnd == -1) {
                break;
            }
            final int nameStart = htmlText.charAt(nextTagStart+1) == '/' ? nextTagStart+2 : nextTagStart+1;
            final String tagName = htmlText.substring(nameStart, nextTagEnd);
            if (tagName.startsWith("br") ||
                tagName.startsWith("html") ||
                tagName.startsWith("body")) {
                nextTagStart = htmlText.indexOf('<', nextTagEnd + 1);
            } else {
                validHtml = true;
            }
        }
        return validHtml;
    }
}

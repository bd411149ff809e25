package com.oracle.ccs.mobile.android.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import com.oracle.ccs.mobile.android.application.GlobalContext;

/**
 * A utility class to build a styled text.
 */
public final class StylingUtil
{
    // Public Methods
    // -----------------------------------------------------------------------------------------------------------------
    
    /**
     * Builds a text with the given style.
     * @param sString  - The string to style (can be <code>null</code>).
     * @param iStyleId - The style ID to apply to all of the characters in the string.
     * @return The styled string or <code>null</code> if the given string was <code>null</code>.
     */
    public static SpannableString buildStyledString(final String sString, final int iStyleId)
    {
        /* If the string is null, return directly here */
        if(sString == null) return null;
        
        /* Define the returned value */
        final SpannableString sizedText = new SpannableString(sString);
        
        /* Set the style of the text */
        sizedText.setSpan
        (
            new TextAppearanceSpan(GlobalContext.getContext(), iStyleId), 0, sString.length(), 
            SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
        );
        
        /* Return the styled string */
        return sizedText;
    }
    
    /**
     * Builds a text with the given simple style.
     * @param sString    - The string to style.
     * @param iTypeFace  - The style to apply on the string (Must be one of {@link android.graphics.Typeface}'s constants).
     * @return The styled string, <code>null</code> will be returned if the given string was <code>null</code>.
     */
    public static Spannable buildSimpleStyledString(final String sString, final int iTypeFace)
    {
        /* If the string is null, return directly here */
        if(sString == null) return null;
        
        /* Define the returned value */
        final Spannable sizedText = new SpannableString(sString);
        
        /* Set the style of the text */
        sizedText.setSpan(new StyleSpan(iTypeFace), 0, sString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        
        /* Return the styled string */
        return sizedText;
    }
}

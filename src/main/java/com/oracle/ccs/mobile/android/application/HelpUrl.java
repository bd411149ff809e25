/*
 * Builds the help page URI for a logged-in user. It takes the client help URL from the login info,
 * drops that URL's query, and appends a fixed target page and the device's default locale. It
 * returns null when no user is logged in, when the login info or its help URL is missing, or when
 * parsing throws; a parse failure is logged.
 */
package com.oracle.ccs.mobile.android.application;

import android.net.Uri;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.connect.infos.XLoginInfo;

public final class HelpUrl
{
    private static final String TARGET_KEY = "target";
    private static final String LOCALE_KEY = "locale";
    private static final String LEGACY_TARGET_KEY = "target";
    private static final String LEGACY_LOCALE_KEY = "locale";

    private static final String TARGET_VALUE = "android.htm";

    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private HelpUrl()
    {
    }

    public static Uri get()
    {
        if (!Welvatec.isLoggedIn())
        {
            return null;
        }

        return getHelpUri();
    }

    private static Uri getHelpUri()
    {
        // Start with the help URL from login.
        XLoginInfo loginInfo = Welvatec.getLoginInfo();
        if ((loginInfo == null) || (loginInfo.ClientHelpURL == null))
        {
            return null;
        }

        String helpUrlString = loginInfo.ClientHelpURL;
        Uri helpUri;
        try
        {
            helpUri = Uri.parse(helpUrlString);
        }
        catch (Exception ex)
        {
            // MessageFormat turns the doubled apostrophes into single quotes, so the logged URL
            // appears between quotes.
            String msg = "[Login] Unable to parse Help URL ''{0}''";
            msg = MessageFormat.format(msg, helpUrlString);
            s_logger.log(Level.SEVERE, msg, ex);
            return null;
        }

        // Start with the original help URL, but remove the query.
        Uri.Builder uriBuilder = helpUri.buildUpon();
        // Any query already on the login URL, such as x=1, is discarded so only the two parameters
        // below remain, giving a query like target=android.htm&locale=en_US.
        uriBuilder.query(null); // Clear the query content.

        // Reset the query with the parms we want.
        uriBuilder.appendQueryParameter(TARGET_KEY, TARGET_VALUE);
        uriBuilder.appendQueryParameter(LOCALE_KEY, buildLocale());

        // Construct the final URL.
        return uriBuilder.build();
    }

    private static String buildLocale()
    {
        // Retrieve the system's current locale.
        Locale locale = Locale.getDefault();

        // Language "en" with country "US" gives "en_US", and language alone gives "en". A blank
        // language with country "US" gives "_US", and if both are blank the result is empty.
        String localeString = "";
        if (StringUtil.isNotBlank(locale.getLanguage()))
        {
            localeString += locale.getLanguage();
        }

        if (StringUtil.isNotBlank(locale.getCountry()))
        {
            localeString += "_" + locale.getCountry();
        }

        return localeString;
    }
}

/*
 * Holds a message id and its arguments until a language is known, then formats them with the
 * bundle of that locale, giving the "untranslated" text for an unknown id.
 */
package welvatec.core.bundles;

import java.util.Locale;

import welvatec.core.utils.XILocaleBundle;

/**
 * A message id with arguments, formatted only once the target language is known.
 */
public class XBundlePack {

    private final String fResourceId;

    private final Object[] fArguments;

    public XBundlePack(final String resourceId, final Object... arguments) {
        fResourceId = resourceId;
        fArguments = arguments;
    }

    public String formatForLocale(final Locale locale) {
        // A locale with no bundle still throws here, because getNoEx only catches failures inside
        // an already loaded bundle.
        return XBundleManager.getBundle(locale).getNoEx(fResourceId, fArguments);
    }

    public String formatForLocaleBundle(final XILocaleBundle bundle) {
        return formatForLocale(bundle.getLanguageLocale());
    }
}

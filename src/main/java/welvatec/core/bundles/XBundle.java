package welvatec.core.bundles;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import welvatec.core.exceptions.XRuntimeException;
import welvatec.core.utils.XILocaleBundle;

/**
 * Localized SDK messages of one language, read from the resource bundle {@value #BASE_NAME}.
 */
public class XBundle implements XILocaleBundle {

    static final String BASE_NAME = "welvatec.core.bundles.messages";

    private final Locale fLocale;

    private final ResourceBundle fBundle;

    XBundle(final Locale locale, final ResourceBundle bundle) {
        fLocale = locale;
        fBundle = bundle;
    }

    @Override
    public Locale getLanguageLocale() {
        return fLocale;
    }

    /**
     * @throws XRuntimeException when the message is unknown
     */
    public String get(final String resourceId, final Object... arguments) {
        final String pattern;
        try {
            pattern = fBundle.getString(resourceId);
        } catch (MissingResourceException e) {
            throw new XRuntimeException("Unknown resource id " + resourceId, e);
        }
        return new MessageFormat(pattern, fLocale).format(arguments == null ? new Object[0] : arguments);
    }

    /**
     * Like {@link #get(String, Object...)}, but names the id when it is unknown.
     */
    public String getNoEx(final String resourceId, final Object... arguments) {
        try {
            return get(resourceId, arguments);
        } catch (RuntimeException e) {
            return "untranslated resourceID: " + resourceId;
        }
    }
}

package welvatec.core.bundles;

import java.util.Locale;
import java.util.ResourceBundle;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.utils.XLocale;

/**
 * Finds the SDK message bundle of a locale.
 */
@XDisallowInstantiation
public final class XBundleManager {

    private XBundleManager() {
    }

    /**
     * @throws java.util.MissingResourceException when no bundle exists
     */
    public static XBundle getBundle(final Locale locale) {
        return new XBundle(locale, ResourceBundle.getBundle(XBundle.BASE_NAME, locale));
    }

    public static XBundle getSystem() {
        return getBundle(XLocale.getSystem());
    }

    public static XBundle getThread() {
        return getBundle(XLocale.getThread());
    }
}

package welvatec.core.utils;

import java.util.Locale;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.thread.XThreadLocal;

/**
 * Locale helpers: the system locale (fixed, for machine formats) and a per-thread locale.
 */
@XDisallowInstantiation
public final class XLocale {

    public static final Locale sSystemLocale = Locale.US;

    private static final XThreadLocal<Locale> sThreadLocale = new XThreadLocal<Locale>();

    private XLocale() {
    }

    /**
     * @param name e.g. "en_US" or "ja"
     */
    public static Locale valueOf(final String name) {
        final String[] parts = name.split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    public static Locale getSystem() {
        return sSystemLocale;
    }

    public static Locale getDefault() {
        return Locale.getDefault();
    }

    /**
     * @return the locale set for this thread, else the default one
     */
    public static Locale getThread() {
        final Locale locale = sThreadLocale.get();
        return locale != null ? locale : getDefault();
    }

    public static void setThread(final Locale locale) {
        sThreadLocale.set(locale);
    }
}

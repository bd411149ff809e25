package welvatec.core.utils;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * String helpers.
 */
@XDisallowInstantiation
public final class XString {

    private XString() {
    }

    public static boolean isBlank(final String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * @return text with every match of the regular expression replaced, or null for null text
     */
    public static String replaceAll(final String text, final String regex, final String replacement) {
        return text == null ? null : text.replaceAll(regex, replacement);
    }
}

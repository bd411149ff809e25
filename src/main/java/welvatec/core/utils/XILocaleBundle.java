package welvatec.core.utils;

import java.util.Locale;

/**
 * Something that formats for a language.
 */
public interface XILocaleBundle {

    Locale getLanguageLocale();
}

package oracle.webcenter.sync.client.help;

import java.util.Locale;

/**
 * Builds the URL of the quick-help page for a topic in the user's language:
 * {@code <base><language tag>/<topic>.html}, e.g. "file:///android_asset/help/en-US/android.html".
 */
public class HelpUrlBuilder {
    public static final String DEFAULT_BASE_URL = "file:///android_asset/help/";

    private final String m_baseUrl = DEFAULT_BASE_URL;
    private Locale m_locale = Locale.US;
    private HelpType m_id = HelpType.Android;

    public void setLocale(Locale locale) {
        m_locale = locale != null ? locale : Locale.US;
    }

    public void setId(HelpType id) {
        m_id = id;
    }

    public String getUrl() {
        return m_baseUrl + m_locale.toLanguageTag() + "/" + m_id.name().toLowerCase(Locale.US) + ".html";
    }
}

package oracle.webcenter.sync.data;

/**
 * A language configured for an asset repository; its id is the language tag (e.g. "en-US").
 */
public class ARLanguage extends Resource {
    private static final long serialVersionUID = 1L;

    private final String language;
    private final String country;

    public ARLanguage(String serverAccountId, String id, String language, String country) {
        super(serverAccountId, id);
        setName(id);
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}

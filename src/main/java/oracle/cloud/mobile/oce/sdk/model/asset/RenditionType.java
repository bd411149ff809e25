package oracle.cloud.mobile.oce.sdk.model.asset;

/**
 * Rendition names, as used in rendition URLs and in an asset's rendition list.
 */
public enum RenditionType {
    Native("native"),
    Thumbnail("thumbnail"),
    Small("small"),
    Medium("medium"),
    Large("large");

    private final String name;

    RenditionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

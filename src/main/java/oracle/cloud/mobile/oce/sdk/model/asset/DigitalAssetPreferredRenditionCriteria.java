package oracle.cloud.mobile.oce.sdk.model.asset;

/**
 * What a preferred rendition must offer: a rendition name and, optionally, a format
 * (e.g. "jpg"); null format accepts any.
 */
public class DigitalAssetPreferredRenditionCriteria {
    private final RenditionType renditionType;
    private final String format;

    public DigitalAssetPreferredRenditionCriteria(RenditionType renditionType, String format) {
        this.renditionType = renditionType;
        this.format = format;
    }

    public RenditionType getRenditionType() {
        return renditionType;
    }

    public String getFormat() {
        return format;
    }
}

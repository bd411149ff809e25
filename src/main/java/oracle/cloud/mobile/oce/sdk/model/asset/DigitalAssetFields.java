package oracle.cloud.mobile.oce.sdk.model.asset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The "fields" object of a digital asset: size, mimeType, renditions and advancedVideoInfo.
 */
public class DigitalAssetFields implements Serializable {
    @Expose @SerializedName("size") private Long size;
    @Expose @SerializedName("mimeType") private String mimeType;
    @Expose @SerializedName("renditions") private List<DigitalAssetRendition> renditions;
    @Expose @SerializedName("advancedVideoInfo") private AdvancedVideoInfo advancedVideoInfo;

    public Long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<DigitalAssetRendition> getRenditions() {
        return renditions;
    }

    public AdvancedVideoInfo getAdvancedVideoInfo() {
        return advancedVideoInfo;
    }

    public String getNativeDownloadUrl() {
        return getRenditionUrl(RenditionType.Native);
    }

    public String getRenditionUrl(RenditionType renditionType) {
        return getRenditionUrl(renditionType.getName());
    }

    /**
     * @return URL of the rendition's first format with a URL, or null if the asset has no such rendition
     */
    public String getRenditionUrl(String renditionName) {
        DigitalAssetRendition rendition = getRendition(renditionName);
        DigitalAssetRendition.RenditionFormat format = (rendition != null) ? rendition.getDefaultFormat() : null;
        return (format != null) ? format.getUrl() : null;
    }

    /**
     * @return the rendition of that name (case ignored), or null
     */
    public DigitalAssetRendition getRendition(String renditionName) {
        if (renditions != null && renditionName != null) {
            for (DigitalAssetRendition rendition : renditions) {
                if (renditionName.equalsIgnoreCase(rendition.getName())) {
                    return rendition;
                }
            }
        }
        return null;
    }

    /**
     * @return the first format of the wanted rendition that has the wanted format, or null
     */
    public DigitalAssetRendition.RenditionFormat getPreferredRendition(DigitalAssetPreferredRenditionCriteria criteria) {
        DigitalAssetRendition rendition = getRendition(criteria.getRenditionType().getName());
        if (rendition != null && rendition.getFormats() != null) {
            for (DigitalAssetRendition.RenditionFormat format : rendition.getFormats()) {
                if (criteria.getFormat() == null || criteria.getFormat().equalsIgnoreCase(format.getFormat())) {
                    return format;
                }
            }
        }
        return null;
    }
}

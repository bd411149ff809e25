/*
 * Gson model of one named rendition and its list of formats. getDefaultFormat picks the first
 * format that can be fetched, and DigitalAssetFields relies on it to turn a rendition name into a
 * URL.
 */
package oracle.cloud.mobile.oce.sdk.model.asset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One rendition of an asset and its formats:
 * {"name":"thumbnail","formats":[{"format":"jpg","mimeType":"image/jpeg","width":100,"height":80,"size":1234,"url":"..."}]}.
 */
public class DigitalAssetRendition implements Serializable {
    /**
     * One entry of a rendition's format list. Its numeric fields are boxed, so a key missing from
     * the JSON reads as null, not zero.
     */
    public static class RenditionFormat implements Serializable {
        @Expose @SerializedName("format") private String format;
        @Expose @SerializedName("mimeType") private String mimeType;
        @Expose @SerializedName("width") private Integer width;
        @Expose @SerializedName("height") private Integer height;
        @Expose @SerializedName("size") private Long size;
        @Expose @SerializedName("url") private String url;

        public String getFormat() {
            return format;
        }

        public String getMimeType() {
            return mimeType;
        }

        public Integer getWidth() {
            return width;
        }

        public Integer getHeight() {
            return height;
        }

        public Long getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    @Expose @SerializedName("name") private String name;
    /**
     * Null when the JSON has no "formats" key, so callers must check it before iterating.
     */
    @Expose @SerializedName("formats") private List<RenditionFormat> formats;

    public String getName() {
        return name;
    }

    public List<RenditionFormat> getFormats() {
        return formats;
    }

    /**
     * @return the first format with a URL, or null
     */
    public RenditionFormat getDefaultFormat() {
        // List order decides the result: for formats [jpg without url, webp with url, png with
        // url] the webp entry is returned. A null list, an empty list or a list with no URLs gives
        // null.
        if (formats != null) {
            for (RenditionFormat format : formats) {
                if (format.getUrl() != null) {
                    return format;
                }
            }
        }
        return null;
    }
}

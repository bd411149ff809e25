/*
 * Decides whether an item's type is a digital asset. A category, when present, decides alone;
 * otherwise the type name is matched against the legacy asset name and the built-in asset type
 * names.
 */
package oracle.cloud.mobile.oce.sdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * Type of an item: its type name and its category.
 */
public class ContentType {
    static final String CATEGORY_DIGITAL_ASSET = "DigitalAssetType";
    static final String LEGACY_DIGITAL_ASSET = "DigitalAsset";
    /** Built-in asset types, which may come without a category. */
    static final List<String> STANDARD_ASSET_TYPES = Arrays.asList("File", "Image", "Video", "Video-Plus");

    private final String type;
    private final String typeCategory;

    public ContentType(String type, String typeCategory) {
        this.type = type;
        this.typeCategory = typeCategory;
    }

    public String getType() {
        return type;
    }

    public String getTypeCategory() {
        return typeCategory;
    }

    /**
     * All matching is case-sensitive. With a non-null category, type "Image" gives false unless
     * the category is DigitalAssetType, while "Image" with a null category gives true.
     */
    public boolean isDigitalAsset() {
        if (typeCategory != null) {
            return CATEGORY_DIGITAL_ASSET.equals(typeCategory);
        }
        return LEGACY_DIGITAL_ASSET.equals(type) || STANDARD_ASSET_TYPES.contains(type);
    }
}

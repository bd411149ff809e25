/*
 * Tile view layouts numbered 1 to 16 in declaration order, with TILE_DEFAULT in position zero so
 * each constant's ordinal equals its number.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

/**
 * The layout to use for the tile view.
 */

public enum TileLayout {
    TILE_DEFAULT,

    // Mixed
    TILE_1_MIXED_IMAGE_TOP_RHS_TEXT_FLOW,
    TILE_2_MIXED_IMAGE_TOP_LHS_TEXT_FLOW,
    TILE_3_MIXED_IMAGE_TOP_RHS_TITLE_TOP_LEFT_TEXT_FLOW,
    TILE_4_MIXED_IMAGE_TOP_LHS_TITLE_TOP_RIGHT_TEXT_FLOW,
    TILE_5_MIXED_TEXT_TOP_LANDSCAPE_IMAGE_BOTTOM,
    TILE_6_MIXED_LANDSCAPE_IMAGE_TOP_TEXT_BOTTOM,
    TILE_7_MIXED_PORTRAIT_IMAGE_LEFT_TITLE_TOP_RIGHT_TEXT_BOTTOM_RIGHT,
    TILE_8_MIXED_TITLE_TOP_LANDSCAPE_IMAGE_MIDDLE_TEXT_BOTTOM,

    // Text
    TILE_9_TEXT_TEXT_ONLY,
    TILE_10_TEXT_TWO_COLUMNS,
    TILE_11_TEXT_TITLE_TOP_TEXT_BOTTOM,
    TILE_12_TEXT_TITLE_LEFT_TEXT_RIGHT,

    // Media
    TILE_13_MEDIA_FULL_SCREEN_IMAGE,
    TILE_14_MEDIA_PORTRAIT_CENTERED,
    TILE_15_MEDIA_LANDSCAPE_CENTERED,
    TILE_16_MEDIA_THREE_SQUARE_IMAGES;

    /**
     * Indexes values() directly because ordinals match the numbers, so 3 gives TILE_3; null, 0,
     * negatives and anything above 16 fall back to TILE_DEFAULT.
     */
    public static TileLayout fromInteger(Integer v) {
        if (v == null || v < 1 || v > 16) {
            return TILE_DEFAULT;
        } else {
            return TileLayout.values()[v];
        }
    }

    /**
     * Inverse of fromInteger; TILE_DEFAULT yields 0, which fromInteger maps back to TILE_DEFAULT.
     */
    public int intValue() {
        return this.ordinal();
    }
}

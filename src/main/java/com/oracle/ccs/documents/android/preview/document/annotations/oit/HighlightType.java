/*
 * Names the two kinds of highlight an annotation can own, each with a fixed integer code, and maps
 * codes back to constants.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.oit;

public enum HighlightType {
    SELECTION(1),
    POINTER(2);

    private Integer intValue;

    /**
     * Only 2 maps to POINTER; 1 and every other value, such as 0 or 7, yield SELECTION.
     */
    public static HighlightType fromIntValue(int intValue) {
        switch (intValue) {
            case 2:
                return POINTER;
            case 1:
            default:
                return SELECTION;
        }
    }

    private HighlightType(int i) {
        this.intValue = i;
    }

    public int getIntValue() {
        return intValue;
    }
}

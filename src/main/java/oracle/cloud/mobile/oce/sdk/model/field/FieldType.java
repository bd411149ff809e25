package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Kinds of field values and the class that holds each. References are held by classes of the
 * management SDK, so their entry here is the plain ContentField.
 */
public enum FieldType {
    UNKNOWN(ContentField.class),
    TEXT(ContentFieldText.class),
    TEXT_LIST(ContentFieldTextList.class),
    LARGE_TEXT(ContentFieldLargeText.class),
    LARGE_TEXT_LIST(ContentFieldTextList.class),
    INTEGER(ContentFieldInteger.class),
    DECIMAL(ContentFieldDecimal.class),
    BOOLEAN(ContentFieldBoolean.class),
    DATE(ContentFieldDate.class),
    CONTENT_ITEM(ContentField.class),
    DIGITAL_ASSET(ContentField.class),
    REFERENCE_LIST(ContentField.class);

    public final Class<? extends ContentField> fieldClass;

    FieldType(Class<? extends ContentField> fieldClass) {
        this.fieldClass = fieldClass;
    }

    /**
     * @param datatype a type field's datatype: text, largetext, number, decimal, boolean, datetime, reference
     * @param isList whether the field holds a list of values
     * @param isAsset whether a reference points to a digital asset
     */
    public static FieldType getFieldType(String datatype, boolean isList, boolean isAsset) {
        if (datatype == null) {
            return UNKNOWN;
        }
        switch (datatype) {
            case "text":
                return isList ? TEXT_LIST : TEXT;
            case "largetext":
                return isList ? LARGE_TEXT_LIST : LARGE_TEXT;
            case "number":
            case "integer":
                return INTEGER;
            case "decimal":
                return DECIMAL;
            case "boolean":
                return BOOLEAN;
            case "datetime":
            case "date":
                return DATE;
            case "reference":
                if (isList) {
                    return REFERENCE_LIST;
                }
                return isAsset ? DIGITAL_ASSET : CONTENT_ITEM;
            default:
                return UNKNOWN;
        }
    }
}

/*
 * Double-valued field whose constructors always set the type to DECIMAL; the value itself may be
 * null.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Field holding a Double value.
 */
public class ContentFieldDecimal extends ContentField<Double> {
    public ContentFieldDecimal() {
        super(null, FieldType.DECIMAL);
    }

    public ContentFieldDecimal(Double value) {
        super(value, FieldType.DECIMAL);
    }
}

/*
 * Integer-valued field whose constructors always set the type to INTEGER; the value itself may be
 * null.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Field holding a Integer value.
 */
public class ContentFieldInteger extends ContentField<Integer> {
    public ContentFieldInteger() {
        super(null, FieldType.INTEGER);
    }

    public ContentFieldInteger(Integer value) {
        super(value, FieldType.INTEGER);
    }
}

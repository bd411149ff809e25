/*
 * Boolean field whose constructors always set the type to BOOLEAN; the value itself may be null.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Field holding a Boolean value.
 */
public class ContentFieldBoolean extends ContentField<Boolean> {
    public ContentFieldBoolean() {
        super(null, FieldType.BOOLEAN);
    }

    public ContentFieldBoolean(Boolean value) {
        super(value, FieldType.BOOLEAN);
    }
}

/*
 * Plain string field typed TEXT. Its text form is the string itself, or "null" when there is no
 * value.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

/**
 * Field holding a String value.
 */
public class ContentFieldText extends ContentField<String> {
    public ContentFieldText() {
        super(null, FieldType.TEXT);
    }

    public ContentFieldText(String value) {
        super(value, FieldType.TEXT);
    }
}

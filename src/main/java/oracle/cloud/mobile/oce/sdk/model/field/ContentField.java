package oracle.cloud.mobile.oce.sdk.model.field;

import java.io.Serializable;

/**
 * Typed value of one field of a content item. A field whose kind is not known (e.g. a null
 * value) is a plain ContentField of type UNKNOWN.
 */
public class ContentField<T> implements Serializable {
    protected T value;
    protected FieldType type;

    public ContentField() {
        this(null, FieldType.UNKNOWN);
    }

    public ContentField(T value, FieldType type) {
        this.value = value;
        this.type = type;
    }

    public T getValue() {
        return value;
    }

    public FieldType getType() {
        return type;
    }

    /**
     * @return the value as text; "null" when there is no value
     */
    public String getValueAsString() {
        return String.valueOf(value);
    }
}

/*
 * Date field whose text form comes from the date's parser in date-and-time style, not from the raw
 * server string.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDateDisplayType;

/**
 * Field holding a date.
 */
public class ContentFieldDate extends ContentField<ContentDate> {
    public ContentFieldDate() {
        super(null, FieldType.DATE);
    }

    public ContentFieldDate(ContentDate value) {
        super(value, FieldType.DATE);
    }

    @Override
    public String getValueAsString() {
        // A null value gives the text "null", the same as the base class.
        return (value != null) ? value.getDateParser().getDisplayString(ContentDateDisplayType.DATE_TIME) : String.valueOf((Object) null);
    }
}

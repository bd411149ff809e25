/*
 * Text list field that counts as rich text as soon as any one of its entries contains an HTML tag.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

import java.util.List;

/**
 * Field holding a list of texts.
 */
public class ContentFieldTextList extends ContentField<List<String>> implements CheckForRichText {
    public ContentFieldTextList() {
        super(null, FieldType.TEXT_LIST);
    }

    public ContentFieldTextList(List<String> value) {
        super(value, FieldType.TEXT_LIST);
    }

    @Override
    public boolean isRichText() {
        // A null list, an empty list and null entries all give false, because hasHtml rejects
        // null.
        if (value != null) {
            for (String text : value) {
                if (ContentFieldLargeText.hasHtml(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

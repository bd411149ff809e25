/*
 * Large text field that counts as rich text once its text contains one tag-like match. The same
 * check also serves text lists.
 */
package oracle.cloud.mobile.oce.sdk.model.field;

import java.util.regex.Pattern;

/**
 * Field holding a long text, which may be HTML.
 */
public class ContentFieldLargeText extends ContentField<String> implements CheckForRichText {
    /**
     * Matches "<p>", "</div>", "<br/>" and "<a href=x>", but not "a < b", because a letter must
     * follow the "<" or "</".
     */
    static final Pattern HTML_TAG = Pattern.compile("<(/?[a-zA-Z][a-zA-Z0-9]*)(\\s[^>]*)?/?>");

    public ContentFieldLargeText() {
        super(null, FieldType.LARGE_TEXT);
    }

    public ContentFieldLargeText(String value) {
        super(value, FieldType.LARGE_TEXT);
    }

    static boolean hasHtml(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    @Override
    public boolean isRichText() {
        return hasHtml(value);
    }
}

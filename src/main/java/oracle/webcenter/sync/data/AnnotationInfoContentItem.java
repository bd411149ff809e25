/*
 * Content-item form of a position. The whole text after the second separator becomes the field
 * name, untrimmed, and it may itself contain separators. Positions order by field name as plain
 * strings.
 */
package oracle.webcenter.sync.data;

/**
 * Annotation on a field of a content item, named by the field.
 */
public class AnnotationInfoContentItem extends AnnotationInfo {
    private static final long serialVersionUID = 1L;

    private final String fieldName;

    public AnnotationInfoContentItem(AnnotationType type, String fieldName) {
        super(type);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public AnnotationInfoFormat getFormat() {
        return AnnotationInfoFormat.CONTENT_ITEM;
    }

    @Override
    protected String values() {
        return fieldName;
    }

    @Override
    protected int comparePosition(AnnotationInfo other) {
        // String.valueOf turns a null field name into "null", so it sorts as that text instead of
        // throwing.
        return String.valueOf(fieldName).compareTo(String.valueOf(((AnnotationInfoContentItem) other).fieldName));
    }
}

package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.Locale;

import oracle.webcenter.sync.exception.InvalidAnnotationInfoStringException;

/**
 * Where an annotation sits on a page. It travels as dAnnotationInfo text
 * {@code <FORMAT>;<TYPE>;<values>}, e.g. "BITMAP;PUSHPIN;0.5,0.25", "OIT;RECTANGLE;0,10,20,30,40" or
 * "CONTENT_ITEM;CONTENT_ITEM_FIELD;title"; toString() writes that text and createAnnotationInfo reads it.
 */
public abstract class AnnotationInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String SEPARATOR = ";";

    private final AnnotationType type;

    protected AnnotationInfo(AnnotationType type) {
        this.type = type;
    }

    public AnnotationType getType() {
        return type;
    }

    public abstract AnnotationInfoFormat getFormat();

    /** The values part of the text form. */
    protected abstract String values();

    /**
     * Orders annotations on one page: by format, then by the format's own position order.
     */
    public int compareWith(AnnotationInfo other) {
        int byFormat = getFormat().compareTo(other.getFormat());
        return byFormat != 0 ? byFormat : comparePosition(other);
    }

    /** Compares with another annotation of the same format. */
    protected abstract int comparePosition(AnnotationInfo other);

    @Override
    public String toString() {
        return getFormat().name() + SEPARATOR + type.name() + SEPARATOR + values();
    }

    /**
     * Reads the text form; text that is not of it throws InvalidAnnotationInfoStringException.
     */
    public static AnnotationInfo createAnnotationInfo(String text) {
        String[] parts = text == null ? new String[0] : text.split(SEPARATOR, 3);
        AnnotationInfoFormat format = null;
        try {
            if (parts.length == 3) {
                format = AnnotationInfoFormat.valueOf(parts[0].trim().toUpperCase(Locale.US));
                AnnotationType type = AnnotationType.valueOf(parts[1].trim().toUpperCase(Locale.US));
                switch (format) {
                    case BITMAP:
                        return AnnotationInfoBitmap.parse(type, numbers(parts[2]));
                    case OIT:
                        return AnnotationInfoOIT.parse(type, numbers(parts[2]));
                    default:
                        return new AnnotationInfoContentItem(type, parts[2]);
                }
            }
        } catch (IllegalArgumentException e) {
            // reported below
        }
        throw new InvalidAnnotationInfoStringException(text, format);
    }

    private static double[] numbers(String values) {
        String[] items = values.split(",");
        double[] numbers = new double[items.length];
        for (int i = 0; i < items.length; i++) {
            numbers[i] = Double.parseDouble(items[i].trim());
        }
        return numbers;
    }
}

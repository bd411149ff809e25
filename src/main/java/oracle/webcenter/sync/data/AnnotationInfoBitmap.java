/*
 * Bitmap form of an annotation position, built either directly or by createAnnotationInfo through
 * parse from the comma-separated numbers. values() writes those numbers back for toString, and
 * comparePosition orders two bitmap annotations for compareWith.
 */
package oracle.webcenter.sync.data;

/**
 * Position on a bitmap preview as fractions of the image: the centre (x, y) and, for a
 * rectangle, its width and height.
 */
public class AnnotationInfoBitmap extends AnnotationInfo {
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public AnnotationInfoBitmap(AnnotationType type, double x, double y) {
        // The two-value form leaves width and height at 0.
        this(type, x, y, 0, 0);
    }

    public AnnotationInfoBitmap(AnnotationType type, double x, double y, double width, double height) {
        super(type);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The number of values picks the form: "0.5,0.25" gives a point, and four values give x, y,
     * width and height. Any other count throws IllegalArgumentException, which
     * createAnnotationInfo turns into InvalidAnnotationInfoStringException.
     */
    static AnnotationInfoBitmap parse(AnnotationType type, double[] v) {
        if (v.length == 2) {
            return new AnnotationInfoBitmap(type, v[0], v[1]);
        }
        if (v.length == 4) {
            return new AnnotationInfoBitmap(type, v[0], v[1], v[2], v[3]);
        }
        throw new IllegalArgumentException("Bitmap annotation needs 2 or 4 values");
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public AnnotationInfoFormat getFormat() {
        return AnnotationInfoFormat.BITMAP;
    }

    @Override
    protected String values() {
        // Only PUSHPIN drops the size, so a RECTANGLE built with the three-argument constructor
        // writes "0.5,0.25,0.0,0.0".
        return getType() == AnnotationType.PUSHPIN ? x + "," + y : x + "," + y + "," + width + "," + height;
    }

    /** Top to bottom, then left to right. */
    @Override
    protected int comparePosition(AnnotationInfo other) {
        // The cast needs a bitmap peer, which compareWith guarantees by comparing formats first. y
        // 0.2 sorts before y 0.3, and equal y falls back to x.
        AnnotationInfoBitmap o = (AnnotationInfoBitmap) other;
        int byY = Double.compare(y, o.y);
        return byY != 0 ? byY : Double.compare(x, o.x);
    }
}

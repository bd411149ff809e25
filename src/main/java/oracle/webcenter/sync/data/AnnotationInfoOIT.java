package oracle.webcenter.sync.data;

/**
 * Position in the office-document viewer: a section (sheet) and a box in twips
 * (left, top, right, bottom). A pushpin is a box of one point.
 */
public class AnnotationInfoOIT extends AnnotationInfo {
    private static final long serialVersionUID = 1L;

    private final int section;
    private int left;
    private int top;
    private int right;
    private int bottom;

    /** A pushpin at (x, y). */
    public AnnotationInfoOIT(int section, int x, int y) {
        this(AnnotationType.PUSHPIN, section, x, y, x, y);
    }

    public AnnotationInfoOIT(AnnotationType type, int section, int left, int top, int right, int bottom) {
        super(type);
        this.section = section;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    static AnnotationInfoOIT parse(AnnotationType type, double[] v) {
        if (v.length != 5) {
            throw new IllegalArgumentException("OIT annotation needs 5 values");
        }
        return new AnnotationInfoOIT(type, (int) v[0], (int) v[1], (int) v[2], (int) v[3], (int) v[4]);
    }

    public int getSection() {
        return section;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public AnnotationInfoFormat getFormat() {
        return AnnotationInfoFormat.OIT;
    }

    @Override
    protected String values() {
        return section + "," + left + "," + top + "," + right + "," + bottom;
    }

    /** By section, then top to bottom, then left to right. */
    @Override
    protected int comparePosition(AnnotationInfo other) {
        AnnotationInfoOIT o = (AnnotationInfoOIT) other;
        if (section != o.section) {
            return Integer.compare(section, o.section);
        }
        return top != o.top ? Integer.compare(top, o.top) : Integer.compare(left, o.left);
    }
}

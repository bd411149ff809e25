/*
 * Holds a section, a page and four bounds, and turns them into a JSON object string whose shape
 * depends on whether the range belongs to a spreadsheet. Spreadsheet bounds are written as cell
 * rows and columns, and all other bounds as a rectangle. The units are always tagged as twips.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.oit;

/**
 * Range type depending on file format
 */
public class Range {

    public static final String RANGE_TYPE_RECT = "rect";
    public static final String RANGE_TYPE_CELL = "cell";

    /**
     * Selects both the type tag and the key names that toString writes.
     */
    private boolean excelFile;
    private int section;
    private int page;
    private int top;
    private int left;
    private int bottom;
    private int right;

    public Range(boolean excel, int section, int page, int top, int left, int bottom, int right) {
        this.section = section;
        this.page = page;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.excelFile = excel;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    /**
     * @return range as string by file type
     */
    @Override
    public String toString() {

        // The string is built by hand, and each appended value is either an int or one of the two
        // type constants, so only the type needs quotes.
        StringBuffer strb = new StringBuffer("{\"units\":\"tw\",\"section\":");
        strb.append(section);
        strb.append(",\"type\":\"").append(excelFile ? RANGE_TYPE_CELL : RANGE_TYPE_RECT);
        strb.append("\",\"page\":").append(page);

        // Spreadsheet ranges map top, left, bottom and right to r1, c1, r2 and c2, for example
        // {"units":"tw","section":0,"type":"cell","page":0,"r1":2,"c1":1,"r2":4,"c2":3}.
        if (excelFile) {
            strb.append(",\"r1\":").append(top);
            strb.append(",\"c1\":").append(left);
            strb.append(",\"r2\":").append(bottom);
            strb.append(",\"c2\":").append(right);
        } else {
            strb.append(",\"top\":").append(top);
            strb.append(",\"left\":").append(left);
            strb.append(",\"bottom\":").append(bottom);
            strb.append(",\"right\":").append(right);
        }
        strb.append("}");

        return strb.toString();
    }
}

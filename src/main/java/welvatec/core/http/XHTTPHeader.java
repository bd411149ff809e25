/*
 * Immutable name and value pair for one request header; the int constructor stores the number's
 * decimal text.
 */
package welvatec.core.http;

/**
 * One HTTP request header.
 */
public class XHTTPHeader {

    private final String fName;

    private final String fValue;

    public XHTTPHeader(final String name, final String value) {
        fName = name;
        fValue = value;
    }

    public XHTTPHeader(final String name, final int value) {
        this(name, Integer.toString(value));
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    @Override
    public String toString() {
        // Rendered in the form of a header line, e.g. "Accept: text/html".
        return fName + ": " + fValue;
    }
}

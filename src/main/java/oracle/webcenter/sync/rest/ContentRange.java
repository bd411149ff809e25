/*
 * Parses a Content-Range header value of the form "bytes first-last/length" into three longs. A
 * "*" range or a "*" length is stored as -1, and any value whose positions or length break the
 * ordering rules is rejected with ParseException.
 */
package oracle.webcenter.sync.rest;

import java.text.ParseException;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Model the HTTP Content-Range header.
 */
public final class ContentRange {
    
    private final long firstBytePos;
    private final long lastBytePos;
    private final long length;
    
    private static final String BYTES_UNIT = "bytes ";
    public static final String HEADER_NAME = "Content-Range";
    
    public ContentRange(String headerValue) throws ParseException {

        if (!headerValue.startsWith(BYTES_UNIT))
            throw new ParseException(headerValue, 0);

        // The -1 limit keeps trailing empty pieces, so "bytes 0-499/" yields an empty length part
        // that the next check rejects.
        String[] parts = headerValue.substring(BYTES_UNIT.length()).split("/", -1);

        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw new ParseException(headerValue, BYTES_UNIT.length());
        }

        if (parts[0].equals("*")) {
            firstBytePos = -1;
            lastBytePos = -1;
        }
        else {
            String[] rangeParts = parts[0].split("-", -1); 
            if (rangeParts.length != 2 || rangeParts[0].isEmpty() || rangeParts[1].isEmpty()) {
                throw new ParseException(headerValue, BYTES_UNIT.length());
            } 
            
            firstBytePos = NumberUtils.toLong(rangeParts[0]);
            // A non-numeric last position becomes -1, which is below any parsed first position, so
            // the ordering check rejects it.
            lastBytePos = NumberUtils.toLong(rangeParts[1], -1);
        }
        
        // A "*" length becomes -1 and skips the length test below. Otherwise "bytes 0-499/500"
        // passes, while "bytes 0-499/499" fails because the length must exceed the last position.
        length = parts[1].equals("*") ? -1 : NumberUtils.toLong(parts[1]);
        
        // Check for invalid rules
        if (lastBytePos < firstBytePos || (length != -1 && length <= lastBytePos))
            throw new ParseException(headerValue, BYTES_UNIT.length());
    }

    public long getFirstBytePos() { return firstBytePos; }
    
    public long getLastBytePos() { return lastBytePos; }
    
    public long getLength() { return length; }
}

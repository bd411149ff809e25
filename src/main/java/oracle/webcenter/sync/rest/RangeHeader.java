/*
 * Holds a byte range for an HTTP Range request, built from explicit positions or parsed from a
 * "bytes=" header value, and writes it back in header form through toString. A last position of -1
 * means open-ended, and a negative first position with last -1 means a suffix of that many final
 * bytes.
 */
package oracle.webcenter.sync.rest;

import java.text.ParseException;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Model the HTTP Range header.
 */
public final class RangeHeader {
    
    private final long firstBytePos;
    private final long lastBytePos;
    
    private static final String PREFIX = "bytes=";
    public static final String RANGE   = "Range";
    
    /**
     * Builds an open-ended range from startPos without checking it, so a negative start is kept
     * and later written as a suffix.
     */
    public RangeHeader(long startPos) {
        firstBytePos = startPos;
        lastBytePos = -1;
    }
    
    public RangeHeader(long startPos, long endPos) {
        if (startPos < 0 || endPos < -1)
            throw new IllegalArgumentException();
        
        // An end of -1 is allowed with any non-negative start; otherwise the end must not precede
        // the start, so (10, 5) is rejected.
        if (endPos != -1 && endPos < startPos )
            throw new IllegalArgumentException();
        
        firstBytePos = startPos;
        lastBytePos  = endPos;
    }
    
    public RangeHeader(String headerValue) throws ParseException {

        if (!headerValue.startsWith(PREFIX))
            throw new ParseException(headerValue, 0);

        String[] parts = headerValue.substring(PREFIX.length()).split("-", -1);

        if (parts.length != 2 || (parts[0].isEmpty() && parts[1].isEmpty())) {
            throw new ParseException(headerValue, PREFIX.length());
        }
        
        // An empty start makes a suffix range, so "bytes=-500" parses as a start of -500 with an
        // end of -1. An unparsable start or suffix length is rejected. An empty end becomes -1.
        if (parts[0].isEmpty()) {
            long suffixLength = NumberUtils.toLong(parts[1], -1);
            if (suffixLength < 0)
                throw new ParseException(headerValue, PREFIX.length() + 1);
            firstBytePos = -suffixLength;
            lastBytePos = -1;
        } else {
            long startPos = NumberUtils.toLong(parts[0], -1);
            if (startPos < 0)
                throw new ParseException(headerValue, PREFIX.length());
            firstBytePos = startPos;
            // A non-numeric end also becomes -1, so "bytes=100-x" reads as open-ended from 100.
            lastBytePos = NumberUtils.toLong(parts[1], -1);
        }
    }

    public long getFirstBytePos() { return firstBytePos; }
    
    public long getLastBytePos() { return lastBytePos; }
    
    @Override
    public String toString() {
        StringBuilder headerStr = new StringBuilder(PREFIX);
        
        headerStr.append(firstBytePos);
        
        // (0, 499) gives "bytes=0-499" and (500, -1) gives "bytes=500-". (-500, -1) gives
        // "bytes=-500" because the minus sign of the stored start serves as the dash.
        if (lastBytePos != -1) {
            headerStr.append("-");
            headerStr.append(lastBytePos);
        }
        else if (firstBytePos >= 0){
            headerStr.append("-");
        }
        
        return headerStr.toString();
    }
}

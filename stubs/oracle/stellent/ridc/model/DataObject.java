/* Stand-in for the content-server client library (not available here): one row of string values with typed getters. */
package oracle.stellent.ridc.model;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public interface DataObject extends Map<String, String> {
    /** "1", "true" (any case) read as true, other text as false; absent or empty gives the default. */
    boolean getBoolean(String name, boolean defaultValue);

    /** The value as int; absent or unparsable gives 0. */
    int getInteger(String name);

    int getInteger(String name, int defaultValue);

    /** The value decoded by DataObjectEncodingUtils; absent or unparsable gives null. */
    Date getDate(String name);

    Calendar getCalendar(String name);
}

/* Stand-in for the content-server client library (not available here): value codec of binder values. Dates travel as ISO 8601 UTC with millis
 * (yyyy-MM-dd'T'HH:mm:ss.SSS'Z'); reading also takes no millis, an offset, or epoch milliseconds. */
package oracle.stellent.ridc.model.impl;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oracle.stellent.ridc.model.DataObject;

public final class DataObjectEncodingUtils {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private DataObjectEncodingUtils() {
    }

    public static String encodeDate(Date date) {
        return date == null ? null : FORMAT.format(date.toInstant());
    }

    /** Null for null, blank or unreadable text. */
    public static Date decodeDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        try {
            if (value.matches("-?\\d+")) {
                return new Date(Long.parseLong(value));
            }
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (DateTimeParseException | NumberFormatException e) {
            return null;
        }
    }

    public static Calendar getCalendar(DataObject data, String name) {
        Date date = data == null ? null : decodeDate(data.get(name));
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return calendar;
    }

    public static long getLong(DataObject data, String name, long defaultValue) {
        String value = data == null ? null : data.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

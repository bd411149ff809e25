/*
 * Converts between Calendar and RFC 1123 HTTP header dates; a null input gives null in either
 * direction.
 */
package oracle.webcenter.sync.rest;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * HTTP header dates (RFC 1123, e.g. "Tue, 15 Dec 2026 04:00:00 GMT") to and from Calendar.
 */
public final class HttpDateConverter {

    private HttpDateConverter() {
    }

    public static String convertCalendarToString(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // The instant is formatted at UTC, so the calendar's own time zone does not change the
        // text.
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(calendar.toInstant().atZone(java.time.ZoneOffset.UTC));
    }

    /**
     * Null for null or unreadable text.
     */
    public static Calendar convertStringToCalendar(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first; text that fails to parse returns null
            // instead of throwing.
            return GregorianCalendar.from(ZonedDateTime.parse(text.trim(), DateTimeFormatter.RFC_1123_DATE_TIME));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}

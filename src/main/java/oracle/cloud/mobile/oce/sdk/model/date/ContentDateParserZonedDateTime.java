/*
 * Parses the wrapped date's value at most once, trying three java.time forms in turn, and caches
 * the result or null. getTimeInMilliseconds and getDisplayString both read that cache, so the
 * value and zone are only consulted on the first call. A blank or unknown zone name falls back to
 * UTC.
 */
package oracle.cloud.mobile.oce.sdk.model.date;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;

/**
 * java.time reading of a date. A value with an offset ("...Z", "+02:00") is that instant; a value
 * without one is read in the date's timezone (UTC if none). The result is shown in the date's
 * timezone.
 */
public class ContentDateParserZonedDateTime extends ContentDateParser {
    /**
     * The parsed flag tells "not tried yet" apart from "tried and failed", so an unreadable value
     * is not parsed again on every call.
     */
    private ZonedDateTime zonedDateTime = null;
    private boolean parsed = false;

    public ContentDateParserZonedDateTime(ContentDate contentDate) {
        super(contentDate);
    }

    /**
     * ZoneRulesException is a DateTimeException, so an unknown region id lands in the catch and
     * falls to UTC, the same as a null or empty name.
     */
    private ZoneId getZone() {
        try {
            if (contentDate.getTimezone() != null && !contentDate.getTimezone().isEmpty()) {
                return ZoneId.of(contentDate.getTimezone());
            }
        } catch (DateTimeException ex) {
            // unknown zone name: UTC
        }
        return ZoneId.of("UTC");
    }

    /**
     * @return the date in its timezone, or null if the value cannot be read
     */
    public ZonedDateTime getAsZonedDateTime() {
        if (!parsed) {
            parsed = true;
            String value = contentDate.getValue();
            if (value != null) {
                try {
                    // Example: "2020-09-30T02:21:47.260Z" with zone "Europe/Paris" keeps the same
                    // instant but reads as 04:21:47.260 at offset +02:00 in Paris.
                    zonedDateTime = ZonedDateTime.parse(value).withZoneSameInstant(getZone());
                } catch (DateTimeParseException ex) {
                    try {
                        // A value like "2020-09-30T02:21" has no offset, so the first parse throws
                        // and this one places that wall time in the date's zone.
                        zonedDateTime = LocalDateTime.parse(value).atZone(getZone());
                    } catch (DateTimeParseException ex2) {
                        try {
                            // A bare date like "2020-09-30" reaches this step and becomes the
                            // start of that day in the zone.
                            zonedDateTime = LocalDate.parse(value).atStartOfDay(getZone());
                        } catch (DateTimeParseException ex3) {
                            // When all three forms fail, null is cached: milliseconds then read 0
                            // and the display text is the raw value.
                            zonedDateTime = null;
                        }
                    }
                }
            }
        }
        return zonedDateTime;
    }

    @Override
    public long getTimeInMilliseconds() {
        ZonedDateTime zdt = getAsZonedDateTime();
        // An unreadable value yields 0, the same number as a date exactly at the epoch.
        return (zdt != null) ? zdt.toInstant().toEpochMilli() : 0;
    }

    @Override
    public String getDisplayString(ContentDateDisplayType displayType) {
        ZonedDateTime zdt = getAsZonedDateTime();
        if (zdt == null) {
            return contentDate.getValue();
        }
        // Localized formatters use the JVM default locale, so the same date reads differently on
        // devices with different locales.
        switch (displayType) {
            case DATE:
                return zdt.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
            case DATE_TIME_WITH_ZONE:
                // The zone id is appended as text, for example "Europe/Paris", or "UTC" after the
                // fallback.
                return zdt.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)) + " " + zdt.getZone().getId();
            case DATE_TIME:
            default:
                return zdt.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT));
        }
    }
}

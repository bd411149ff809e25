/*
 * Server date kept as its raw value text and zone text. Its parser is made on first request and
 * then reused, so all readings of one date share the same parse.
 */
package oracle.cloud.mobile.oce.sdk.model.date;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A server date: {"value":"2020-09-30T02:21:47.260Z","timezone":"UTC"}.
 */
public class ContentDate implements Serializable {
    @Expose @SerializedName("value") private String value;
    @Expose @SerializedName("timezone") private String timezone;
    /**
     * Transient, so neither Java serialisation nor Gson's defaults keep it. A deserialised date
     * gets a fresh default parser on first use.
     */
    private transient ContentDateParser dateParser;

    public ContentDate() {
    }

    /**
     * @param dateParser parser to use, or null for the default one
     */
    public ContentDate(String value, String timezone, ContentDateParser dateParser) {
        this.value = value;
        this.timezone = timezone;
        this.dateParser = dateParser;
    }

    public String getValue() {
        return value;
    }

    public String getTimezone() {
        return timezone;
    }

    public ContentDateParser getDateParser() {
        // Also covers a date built with a null parser, or one read by Gson, which leaves this
        // field null.
        if (dateParser == null) {
            dateParser = new ContentDateParserZonedDateTime(this);
        }
        return dateParser;
    }
}

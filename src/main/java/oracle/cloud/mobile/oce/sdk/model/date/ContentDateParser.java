package oracle.cloud.mobile.oce.sdk.model.date;

/**
 * Reads a {@link ContentDate} as a point in time and formats it for display.
 */
public abstract class ContentDateParser {
    protected final ContentDate contentDate;

    protected ContentDateParser(ContentDate contentDate) {
        this.contentDate = contentDate;
    }

    /**
     * @return milliseconds since the epoch, 0 if the value cannot be read
     */
    public abstract long getTimeInMilliseconds();

    /**
     * @return the date as text in the given form; the raw value if it cannot be read
     */
    public abstract String getDisplayString(ContentDateDisplayType displayType);
}

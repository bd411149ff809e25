package oracle.cloud.mobile.oce.sdk.model.date;

/**
 * How a date field is shown, from its editor: date only, date and time, or date, time and zone.
 */
public enum ContentDateDisplayType {
    DATE("datepicker"),
    DATE_TIME("datetimepicker"),
    DATE_TIME_WITH_ZONE("datetimepickertz");

    private final String editorName;

    ContentDateDisplayType(String editorName) {
        this.editorName = editorName;
    }

    /**
     * @return the display type of that editor; DATE_TIME for an unknown or missing editor
     */
    public static ContentDateDisplayType getDisplayType(String editorName) {
        for (ContentDateDisplayType type : values()) {
            if (type.editorName.equals(editorName)) {
                return type;
            }
        }
        return DATE_TIME;
    }
}

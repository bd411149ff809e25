/*
 * Maps each field editor kind to the name used for it in serialized settings, with toString
 * returning that name and getEditorType doing the reverse lookup.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

public enum EditorType {
    SINGLE_TEXTBOX("textbox"),
    TEXT_AREA("textarea"),
    RADIO_BUTTON_SET("radiobuttonset"),
    CHECK_BOX_SET("checkboxset"),
    SINGLE_SELECT_PULLDOWN("single-selectbox"),
    MULTI_SELECT_PULLDOWN("multi-selectbox"),
    TAG_CLOUD("tagcloud"),
    RICH_TEXT_EDITOR("rich-text-editor"),
    MEDIA_PICKER("mediapicker"),
    CONTENT_ITEM_PICKER("itempicker"),
    DATE_PICKER("datepicker"),
    DATE_TIME_PICKER("datetimepicker"),
    DATE_TIME_TIMEZONE_PICKER("datetimepickertz"),
    NUMBER_SPINNER("number-inc-dec"),
    BOOLEAN_SWITCH("boolean-switch"),
    BOOLEAN_CHECKBOX("boolean-checkbox"),
    MARKDOWN_EDITOR("markdown-editor"),
    MULTI_SELECTBOX_REST("multi-selectbox-rest");

    private String name;

    EditorType(String n) {
        name = n;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Scans all constants comparing names exactly and case-sensitively; an unknown or null value
     * such as "TextBox" returns null instead of throwing.
     */
    public static EditorType getEditorType(String editorValue) {
        EditorType[] values = EditorType.values();
        for (EditorType et : values) {
            if (et.toString().equals(editorValue)) {
                return et;
            }
        }
        return null;
    }
}

package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDecimal;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldInteger;

/**
 * A content field editor with its name and options.
 */
public class ContentTypeFieldEditor {

    /**
     * Media-picker multi-type node choice list
     */
    static String[] mediaTypes = new String[]{"documents", "images", "videos", "html", "other"};

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("options")
    private EditorOptions options;


    /**
     * Editor name as sent on the wire; EditorType.getEditorType maps it to a constant.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EditorOptions getOptions() {
        return options;
    }
    public void setOptions(EditorOptions options) {
        this.options = options;
    }

    /**
     * Enables all types in media-picker options choice list
     */
    public void setAllMediaTypes() {
        // Creates the options object when it is missing, so this can be called on a freshly built
        // editor.
        if (options == null) {
            options = new EditorOptions();
        }
        // Replaces any earlier selection rather than adding to it.
        options.mediaTypes = new ArrayList<>();
        // Copies into an ArrayList because Arrays.asList is a fixed-size view of the shared static
        // array. Adding to or removing from that view would fail, and setting an element would
        // change the array for every editor.
        options.mediaTypes.addAll(Arrays.asList(mediaTypes));
    }

    /**
     * One choice of an enum-style editor: the stored value and the label shown for it. This is a
     * non-static inner class, so an instance belongs to an enclosing editor.
     */
    public class ValueOption {
        @Expose
        @SerializedName("value")
        String value;

        @Expose
        @SerializedName("label")
        String label;

        /**
         * Returns the value to be stored when this option is selected.
         *
         * @return value
         */
        public String getValue() {
            return value;
        }

        /**
         * Returns the value to be displayed in the web UI.
         *
         * @return label
         */
        public String getLabel() {
            return label;
        }

        /**
         * Returns true if this value option has the same type and value as given ContentField <code>f</code>.
         *
         * @param f content field (instance)
         * @return true if this instance matches <code>f</code>
         */
        public boolean matchesField(ContentField f) {
            // Only decimal and integer fields can match. Any other field type returns false even
            // when the text is equal.
            boolean result = false;
            String vo = this.value;
            if (vo == null) {
                return false; // String values must be non-null
            }
            if (f instanceof ContentFieldDecimal) {
                ContentFieldDecimal fv = (ContentFieldDecimal) f;
                // A value that is not a valid number throws NumberFormatException here rather than
                // returning false.
                Double ftn = Double.parseDouble(vo); // fieldtype number
                result = ftn.equals(fv.getValue());
            } else if (f instanceof ContentFieldInteger) {
                ContentFieldInteger fv = (ContentFieldInteger) f;
                // Integer.parseInt accepts no fraction or surrounding spaces, so "3.0" or " 3"
                // throws NumberFormatException.
                Integer fti = Integer.parseInt(vo);
                result = fti.equals(fv.getValue());
            }
            return result;
        }
    }

    /**
     * Stores Switch Labels
     */
    public class SwitchLabels {

        @Expose
        @SerializedName("off")
        private String off;

        @Expose
        @SerializedName("on")
        private String on;


        /**
         * Returns the off label for this boolean switch
         */
        public String getOffLabel() {
            return off;
        }

        /**
         * Set the off label for this boolean switch
         */
        public void setOffLabel(String off) {
            this.off = off;
        }

        /**
         * Returns the on label for this boolean switch
         */
        public String getOnLabel() {
            return on;
        }

        /**
         * Set the on label for this boolean switch
         */
        public void setOnLabel(String on) {
            this.on = on;
        }

    }

    /**
     * Editor Options: Value options, defaults, checkbox label and switch labels
     */
    public class EditorOptions {

        // Check box
        @Expose
        @SerializedName("defaultValues")
        public Object defaultValues;  // default-values node

        @Expose
        @SerializedName("valueOptions")
        public List<ValueOption> valueOptions = null;

        // Checkbox / Boolean switch
        @Expose
        @SerializedName("label")
        private String label;  // checkbox label

        // Boolean switch
        @Expose
        @SerializedName("labels")
        private SwitchLabels labels;

        @Expose
        @SerializedName("configType")
        private String configType;

        @Expose
        @SerializedName("multiple")
        private Boolean multiple;

        @Expose
        @SerializedName("mediaTypes")
        private List<String> mediaTypes = null;

        /**
         * Config type value that marks the basic rich text editor.
         */
        final String BASIC_RTE = "caas-basic";


        /**
         * Returns editor config type
         * @return editor configuration name
         */
        public String getConfigType() {
            return configType;
        }

        /**
         * Returns true if the config-type is set to basic RTE
         * @return boolean
         */
        public boolean isConfigTypeBasicRTE() {
            // The comparison is exact and case-sensitive.
            return configType != null && BASIC_RTE.equals(this.configType);
        }

        /**
         * Returns field edit label for BOOLEAN_CHECKBOX editor
         * @return UI label for BOOLEAN_CHECKBOX editor
         */
        public String getCheckboxLabel() {
            return label;
        }

        /**
         * Sets field edit label for BOOLEAN_CHECKBOX editor
         * @param label params
         */
        public void setCheckboxLabel(String label) {
            this.label = label;
        }

        /**
         * Returns the object holding switch labels
         * @return SwitchLabels object
         */
        public SwitchLabels getSwitchLabels() {
            return labels;
        }

        /**
         * Returns a label by boolean state for the boolean (switchbox) slider
         *
         * @param state true (on) or false (off)
         * @return String: "on" or "off" label
         */
        public String getSwitchLabel(boolean state) {
            // Returns null when no switch labels are set. It also returns null when the requested
            // label itself is unset.
            if (labels == null) {
                return null;
            }
            return state ? labels.getOnLabel() : labels.getOffLabel();
        }


        /**
         * Sets the object holding switch labels
         */
        public void setSwitchLabels(SwitchLabels labels) {
            this.labels = labels;
        }

        /**
         * Returns a list of options for enum field editors.
         *
         * @return list of value options
         */
        public List<ValueOption> getValueOptions() {
            return valueOptions;
        }

        /**
         * Sets a list of options for enum field editors.
         *
         * @param options params
         */
        public void setValueOptions(List<ValueOption> options) {
            this.valueOptions = options;
        }


        /**
         * Returns a Boolean for Multiple select state
         * @return multiple select state
         */
        public Boolean getMultiple() { return multiple;
        }

        /**
         * Sets a Boolean for Multiple select state
         * @param multiple params
         */
        public void setMultiple(Boolean multiple) {
            this.multiple = multiple;
        }

        /**
         * Returns list of selected media types for the media picker
         * @return list of string names: [documents, html]
         */
        public List<String> getMediaTypes() {
            // Returns the stored list itself, so changes to it change this object.
            return mediaTypes;
        }

        /**
         * Sets list of selected media types for the media picker
         * @param mediaTypes params
         */
        public void setMediaTypes(List<String> mediaTypes) {
            this.mediaTypes = mediaTypes;
        }

    } // ends EditorOptions
}

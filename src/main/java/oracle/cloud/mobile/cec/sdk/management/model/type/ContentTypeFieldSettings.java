/*
 * Gson-mapped model of a content type field's settings: a top-level caas node holding a
 * description, a value-count range, a list of custom validators and an editor. Callers build the
 * tree top-down with createCaas and then createEditor. Each of those replaces any existing child
 * and returns the new one. Validator bounds are kept as strings and turned into integers only when
 * asked for.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentTypeFieldSettings {

    @Expose
    @SerializedName("caas")
    private Caas caas;

    public Caas getCaas() {
        return caas;
    }

    public void setCaas(Caas caas) {
        this.caas = caas;
    }

    /**
     * Assigns a new empty Caas, discarding any previous one, and returns it so the caller can keep
     * configuring it.
     */
    public Caas createCaas() {
        return this.caas = new Caas();
    }

    /**
     * Options of one custom validator; min and max are held as strings, and getMinAsInteger and
     * getMaxAsInteger give their integer form or null.
     */
    public class ValidatorOptions {
        @Expose
        @SerializedName("validateOnEachValue")
        private Boolean validateOnEachValue;

        @Expose
        @SerializedName("ignoreEmpty")
        private Boolean ignoreEmpty;

        @Expose
        @SerializedName("min")
        private String min;

        @Expose
        @SerializedName("max")
        private String max;

        public Boolean getValidateOnEachValue() {
            return validateOnEachValue;
        }

        public void setValidateOnEachValue(Boolean validateOnEachValue) {
            this.validateOnEachValue = validateOnEachValue;
        }

        public Boolean getIgnoreEmpty() {
            return ignoreEmpty;
        }

        public void setIgnoreEmpty(Boolean ignoreEmpty) {
            this.ignoreEmpty = ignoreEmpty;
        }

        public String getMin() {
            return min;
        }

        /**
         * Convert min to an integer
         *
         * @return null or integer
         */
        public Integer getMinAsInteger() {
            // Delegates to StringToInteger, so an absent, empty or non-numeric min such as "abc"
            // yields null rather than an exception.
            String s = getMin();
            return StringToInteger(s);
        }

        public void setMin(String min) {

            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        /**
         * Convert max to an integer
         *
         * @return null or integer
         */
        public Integer getMaxAsInteger() {
            String s = getMax();
            return StringToInteger(s);
        }

        /**
         * Shared parser for both bounds: null or empty input returns null without parsing, and any
         * parse failure, including a value beyond int range like "3000000000", is swallowed so the
         * result is also null; "12" gives 12.
         */
        Integer StringToInteger(String s) {
            Integer i = null;
            if (s != null && !s.isEmpty()) {
                try {
                    i = Integer.parseInt(s);
                } catch (Exception ignore) {
                }
            }
            return i;
        }
    }

    public class CustomValidator {
        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("options")
        private ValidatorOptions options;

        public String getType() {
            return type;
        }

        public void setType(String Type) {
            this.type = Type;
        }

        public ValidatorOptions getOptions() {
            return options;
        }

        public void setOptions(ValidatorOptions options) {
            this.options = options;
        }

        /**
         * Builds a debug string with no separator between its parts, e.g. type length with min 1
         * and max 10 gives validator:type=lengthrange:1-10; missing bounds print as null.
         */
        @Override
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("validator:type=" + type);
            if (options != null) {
                b.append("range:" + this.options.min + "-" + this.options.max);
            }
            return b.toString();
        }
    }

    /**
     * Node serialized under the caas key; valuecountRange is left untyped as Object and passed
     * through as-is by its getter and setter.
     */
    public class Caas {
        @Expose
        @SerializedName("description")
        private String description;

        @Expose
        @SerializedName("valuecountRange")
        private Object valuecountRange;

        @Expose
        @SerializedName("customValidators")
        private List<CustomValidator> customValidators = null;

        @Expose
        @SerializedName("editor")
        private ContentTypeFieldEditor editor;


        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Object getValuecountRange() {
            return valuecountRange;
        }

        public void setValuecountRange(Object valuecountRange) {
            this.valuecountRange = valuecountRange;
        }

        public List<CustomValidator> getCustomValidators() {
            return customValidators;
        }

        public void setCustomValidators(List<CustomValidator> customValidators) {

            this.customValidators = customValidators;
        }

        public ContentTypeFieldEditor getEditor() {
            return editor;
        }

        public void setEditor(ContentTypeFieldEditor editor) {
            this.editor = editor;
        }

        /**
         * Replaces any existing editor with a new empty ContentTypeFieldEditor and returns it for
         * further setup.
         */
        public ContentTypeFieldEditor createEditor() {
            return this.editor = new ContentTypeFieldEditor();
        }

    }
}

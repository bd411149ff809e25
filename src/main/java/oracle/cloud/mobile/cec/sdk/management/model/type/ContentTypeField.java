/*
 * Models one field of a content type as read from JSON: name, datatype, a single or list value
 * count, an optional reference target and nested editor settings. The derived checks isList and
 * isDigitalAsset feed getFieldType. The editor helpers walk from settings to caas to editor to
 * options, returning null or false as soon as a link is missing. Default values are stored untyped
 * in the options and are exposed as a map or a list, depending on the shape the JSON produced.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.oce.sdk.model.ContentType;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDateDisplayType;
import oracle.cloud.mobile.oce.sdk.model.field.FieldType;

public class ContentTypeField {

    /**
     * Describes what a reference field points to: a type name and its category. setCDAImage is the
     * only method here that changes typeCategory.
     */
    public class ReferenceType {

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("typeCategory")
        private String typeCategory;

        public String getType() {
            return type;
        }

        public String getTypeCategory() {
            return typeCategory;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isDigitalAsset() {
            // Delegates to a ContentType built from this type and category, so the decision rule
            // lives in ContentType.
            return new ContentType(type, typeCategory).isDigitalAsset();
        }

        public boolean isLegacyAsset() {
            // True only for the exact type name "DigitalAsset", whatever the category.
            return "DigitalAsset".equals(type);
        }

        public void setCDAImage() {
            // Sets both parts together: type becomes "Image" and typeCategory becomes
            // "DigitalAssetType".
            this.type = "Image";
            this.typeCategory = "DigitalAssetType";
        }

    }

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description = ContentTypeDefinition.DEFAULT_DESCRIPTION;

    @Expose
    @SerializedName("datatype")
    private String datatype;

    @Expose
    @SerializedName("referenceType")
    private ReferenceType referenceType;

    /**
     * Defaults to false, and valuecount defaults to "single", so a newly built field is optional
     * and single-valued until set otherwise.
     */
    @Expose
    @SerializedName("required")
    private Boolean required = false;

    @Expose
    @SerializedName("valuecount")
    private String valuecount = "single";

    @Expose
    @SerializedName("settings")
    private ContentTypeFieldSettings settings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataType() {
        return datatype;
    }

    public FieldType getFieldType() {
        // Passes three inputs to FieldType.getFieldType, which chooses the result: the raw
        // datatype, whether valuecount is "list", and whether the reference targets a digital
        // asset.
        return FieldType.getFieldType(datatype, isList(), isDigitalAsset());
    }

    public void setDataType(String datatype) {
        this.datatype = datatype;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(ReferenceType referenceType) {
        this.referenceType = referenceType;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getValuecount() {
        return valuecount;
    }

    public void setValuecount(String valuecount) {
        this.valuecount = valuecount;
    }

    public ContentTypeFieldSettings getSettings() {
        return settings;
    }

    public void setSettings(ContentTypeFieldSettings settings) {
        this.settings = settings;
    }

    public boolean isList() {
        // An exact, case-sensitive match; any other value, including null, counts as single.
        return "list".equals(valuecount);
    }

    public boolean isReference() {
        return "reference".equals(datatype);
    }

    public ContentTypeFieldSettings.Caas getSettingsCaas() {
        return (this.settings != null) ? this.settings.getCaas() : null;
    }

    public String getEditorTypeAsString() {
        ContentTypeFieldSettings.Caas caas = getSettingsCaas();
        // Follows settings, then caas, then editor; any missing step gives null.
        if (caas != null && caas.getEditor() != null) {
            return settings.getCaas().getEditor().getName();
        }
        return null;
    }

    public ContentDateDisplayType getDateDisplayType() {
        // The editor name is passed unchanged to ContentDateDisplayType.getDisplayType, even when
        // it is null.
        return ContentDateDisplayType.getDisplayType(getEditorTypeAsString());
    }

    public EditorType getEditorType() {
        String jsonEditorType = getEditorTypeAsString();

        if (jsonEditorType != null) {
            // Compares the editor name with each EditorType constant's toString, exactly and
            // case-sensitively, and returns the first match. Returns null when there is no editor
            // name or no constant matches.
            for (EditorType editorType : EditorType.values()) {
                if (editorType.toString().equals(jsonEditorType)) {
                    return editorType;
                }
            }
        }
        return null;
    }

    public List<ContentTypeFieldSettings.CustomValidator> getCustomValidators() {
        ContentTypeFieldSettings.Caas caas = getSettingsCaas();
        // Null when there are no caas settings; otherwise returns whatever caas holds, which may
        // itself be null.
        if (caas != null) {
            return caas.getCustomValidators();
        }
        return null;
    }

    /**
     * Returns the EditorOptions for this field if it has editor options specified; otherwise returns null.
     * @return the editor options or null
     */
    public ContentTypeFieldEditor.EditorOptions getEditorOptions() {
        ContentTypeFieldSettings.Caas caas = getSettingsCaas();
        if (caas != null && caas.getEditor() != null && caas.getEditor().getOptions() != null) {
            return caas.getEditor().getOptions();
        }
        return null;
    }

    /**
     * Returns a List with the 'value options' for this field if it has 'value options' specified;
     * otherwise returns null.
     * @return List of value options or null
     */
    public List<ContentTypeFieldEditor.ValueOption> getValueOptionList() {
        ContentTypeFieldEditor.EditorOptions options = getEditorOptions();
        if (options != null) {
            return options.getValueOptions();
        }
        return null;
    }

    public boolean isConfigTypeBasicRTE() {
        ContentTypeFieldEditor.EditorOptions options = getEditorOptions();
        if (options != null) {
            return options.isConfigTypeBasicRTE();
        }
        // False when the field has no editor options.
        return false;
    }

    /**
     * Returns the default values for this field as a String Map.
     * Returns null if no default values available etc.
     * @return default values of this field or null
     */
    public Map<String, String> getDefaultValuesAsStringMap() {
        ContentTypeFieldEditor.EditorOptions options = getEditorOptions();
        if (options == null) {
            return null;
        }
        // Gson's untyped reading gives a LinkedTreeMap for a JSON object and an ArrayList for a
        // JSON array, and this check keeps only the object form. For example, {"en":"a"} is
        // returned here as a map, while ["a","b"] gives null here and a list from
        // getDefaultValuesAsObjectList.
        return (options.defaultValues != null && (options.defaultValues instanceof LinkedTreeMap))
                ? (Map<String, String>) options.defaultValues
                : null;
    }

    /**
     * Returns the default values for this field as a List of Objects.
     * Returns null if no default values available etc.
     * @return default values of this field or null
     */
    public List<Object> getDefaultValuesAsObjectList() {
        ContentTypeFieldEditor.EditorOptions options = getEditorOptions();
        if (options == null) {
            return null;
        }
        // The list counterpart of the method above: only an ArrayList is returned, so defaults
        // given as a JSON object give null here.
        return (options.defaultValues != null && (options.defaultValues instanceof ArrayList))
                ? (List<Object>) options.defaultValues
                : null;
    }

    public boolean isDigitalAsset() {
        // False when the field has no referenceType; otherwise ReferenceType.isDigitalAsset
        // decides.
        return referenceType != null && referenceType.isDigitalAsset();
    }

}

/*
 * Describes a content type definition: names, category, description, properties, an ordered list
 * of field definitions, and creation and update dates. The field list can be read whole as a
 * read-only view, searched by name, or cut at the metadata field to get the custom attributes. The
 * custom tile is reached through the properties object. New definitions and new fields default
 * their description to DEFAULT_DESCRIPTION.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

public class ContentTypeDefinition extends ContentManagementObject {

    /**
     * Also used as ContentTypeField's default description.
     */
    public static final String DEFAULT_DESCRIPTION = "type field description";

    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Expose
    @SerializedName("apiName")
    private String apiName;

    @Expose
    @SerializedName("typeCategory")
    private String typeCategory;

    @Expose
    @SerializedName("description")
    private String description = DEFAULT_DESCRIPTION;

    @Expose
    @SerializedName("properties")
    private ContentTypeProperties properties;

    /**
     * Null when the JSON had no fields. Each reader below treats that as an empty field list
     * rather than failing.
     */
    @Expose
    @SerializedName("fields")
    private List<ContentTypeField> fields = null;

    @Expose
    @SerializedName("allowedActions")
    private List<String> allowedActions = null;

    @Expose
    @SerializedName("createddate")
    private ContentDate createddate;

    @Expose
    @SerializedName("updateddate")
    private ContentDate updateddate;

    @Override
    public TypeName getObjectType() {
        return TypeName.TYPE;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getApiName() {
        return apiName;
    }

    public String getTypeCategory() {
        return typeCategory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ContentDate getCreateddate() {
        return createddate;
    }

    public void setCreateddate(ContentDate createddate) {
        this.createddate = createddate;
    }

    public ContentDate getUpdateddate() {
        return updateddate;
    }

    public void setUpdateddate(ContentDate updateddate) {
        this.updateddate = updateddate;
    }

    public ContentTypeProperties getProperties() {
        return properties;
    }

    public void setProperties(ContentTypeProperties properties) {
        this.properties = properties;
    }

    public List<String> getAllowedActions() {
        return allowedActions;
    }

    /**
     * Builds a new list of the fields that come before the first one named metadata, in their
     * original order. For fields [title, body, metadata, tags] it returns [title, body]; with no
     * metadata field it returns every field. Each field scanned must have a non-null name.
     */
    public List<ContentTypeField> getCustomDigitalAttributes() {
        List<ContentTypeField> list = new ArrayList<ContentTypeField>();
        if (fields == null) return list;
        for (ContentTypeField field: fields) {
            // the metadata field marks the end of the
            // collected fields
            if (field.getName().equals("metadata")) {
                break;
            }
            list.add(field);
        }
        return list;
    }

    public void setAllowedActions(List<String> allowedActions) {
        this.allowedActions = allowedActions;
    }

    /**
     * Null when properties is absent or holds no custom tile.
     */
    public ContentTypeCustomTile getCustomTile() {
        if (properties != null) {
            return properties.getContentTypeCustomTile();
        }
        return null;
    }

    /**
     * The result cannot be modified, but it is a view, so later changes to a list passed to
     * setFields still show through.
     */
    public List<ContentTypeField> getFields() {
        if (fields == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(fields);
    }

    public void setFields(List<ContentTypeField> fields) {
        this.fields = fields;
    }

    /**
     * Searches in order and returns the first field whose name equals the argument, or null. The
     * name argument must be non-null; fields with a null name are skipped.
     */
    public ContentTypeField getField(String name) {
        if (fields == null) {
            return null;
        }
        for (ContentTypeField field : fields) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

}

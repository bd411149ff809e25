/*
 * A CaasItem with its typed fields, its language and whether that language is the master, all
 * filled by Gson. The fields object is parsed by CaasContentItemFields' own deserializer.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import oracle.cloud.mobile.oce.sdk.model.field.ContentField;

/**
 * A content item: an item whose "fields" are typed values, plus its language.
 */
public class CaasContentItem extends CaasItem {
    @Expose @SerializedName("fields") private CaasContentItemFields contentItemFields;
    @Expose @SerializedName("language") private String language;
    @Expose @SerializedName("languageIsMaster") private Boolean languageIsMaster;

    public CaasContentItem() {
    }

    public CaasContentItemFields getFields() {
        return contentItemFields;
    }

    /**
     * Looks up one field by name; null when the item has no fields object or no field of that
     * name.
     */
    public ContentField getField(String name) {
        return (contentItemFields != null) ? contentItemFields.getField(name) : null;
    }

    public String getLanguage() {
        return language;
    }

    public Boolean getLanguageIsMaster() {
        return languageIsMaster;
    }
}

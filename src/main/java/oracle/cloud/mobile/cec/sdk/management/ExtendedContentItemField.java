package oracle.cloud.mobile.cec.sdk.management;

import java.io.Serializable;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReference;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReferenceList;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeField;
import oracle.cloud.mobile.oce.sdk.model.field.CheckForRichText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;

/**
 * An ExtendedContentItemField is a wrapper for a ContentField that contains
 * additional information about its field type and descriptive type field
 * associated with a content item of a specific or known content type.
 */
public class ExtendedContentItemField implements Serializable {
    final ContentField contentField;
    final ContentTypeField typeField;

    public ExtendedContentItemField(ContentField contentField, ContentTypeField typeField) {
        this.contentField = contentField;
        this.typeField = typeField;
    }

    /**
     * Returns the content field that stores the value of the field type
     * @return a ContentField
     */
    public ContentField getContentField() {
        return contentField;
    }

    /**
     * Returns the content type field information associated with this field
     * @return a ContentTypeField
     */
    public ContentTypeField getTypeField() {
        return typeField;
    }

    /**
     * Requires a non-null content field.
     */
    public String getValueAsString() {
        String val = contentField.getValueAsString();
        // Other values, including an empty string, are returned unchanged.
        if (val != null && val.equals("null")) {
            // the literal string "null" is treated as no value
            return null;
        }
        return val;
    }

    /**
     * Check is the type is Rich Text or HTML data
     * @return true if the value is rich text
     */
    public boolean isHtml() {
        // False for any field that cannot carry rich text.
        return (contentField instanceof CheckForRichText && ((CheckForRichText)contentField).isRichText());
    }

    /**
     * Returns the DigitalAsset for this field
     *
     * If the associated field is a reference or list of references, the first referenced asset is returned.
     * Note that the value of null may be valid if the field is not a reference or the referenced
     * item is not an asset
     * @return the first digital asset referenced by this field
     */
    public CaasDigitalAsset getDigitalAsset() {
        ContentField f = getContentField();
        // A single reference that is not an asset gives null. A list skips non-asset references,
        // and an empty list also gives null.
        if (f instanceof CaasItemFieldReference) {
            CaasItemFieldReference itemField = (CaasItemFieldReference) f;
            if (itemField.isAsset()) {
                return itemField.getCaasDigitalAsset();
            }
        } else if (f instanceof CaasItemFieldReferenceList){
            CaasItemFieldReferenceList itemList = (CaasItemFieldReferenceList) f;
            for (CaasItemFieldReference i : itemList.getValue()) {
                if (i.isAsset()) {
                    // first asset found
                    return i.getCaasDigitalAsset();
                }
            }
        }
        return null;
    }
}

package oracle.cloud.mobile.cec.sdk.management;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItemFields;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReference;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReferenceList;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeField;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDecimal;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldInteger;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldLargeText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldTextList;
import oracle.cloud.mobile.oce.sdk.model.field.FieldType;

/**
 * Base for the item wrappers. It pairs each value field of an item with its content type field.
 * The type and the extended map are transient, so after deserialization both are null until
 * createExtendedItemFieldsFromTypes runs again.
 */
abstract class ExtendedCaasItem implements Serializable {
    static final String TAG = "ExtendedCaasContentItem";
    static void log(String msg) {
        ContentClient.log(Level.INFO, TAG, msg);
    }
    static void logWarning(String msg) {
        ContentClient.log(Level.WARNING, TAG, msg);
    }

    @Expose(serialize = false)
    transient ContentTypeDefinition contentType;

    /**
     * Returns the extended field with the specified name
     * @param fieldName the name of the field
     * @return a Content field if found
     */
    public ExtendedContentItemField getExtendedContentItemField(String fieldName) {
        // Null before the map is built or when the name is not one of the type's fields.
        return extendedContentItemFieldMap == null ? null : extendedContentItemFieldMap.get(fieldName);
    }

    @Expose(serialize = false)
    transient Map<String, ExtendedContentItemField> extendedContentItemFieldMap = null;

    /**
     * Returns the current map of extended content item fields.
     *
     * This map is transient and is not serialized.
     * This map is only available after
     * {@link #createExtendedItemFieldsFromTypes(ContentTypeDefinition)}
     * has been called with a valid {@link ContentTypeDefinition } and the item
     * has fields as well.
     * @return the map of fields.  This can be null.  null is returned if no type has
     * been set or the item has not been created.
     */
    public Map<String, ExtendedContentItemField> getExtendedContentItemFieldMap() {
        return extendedContentItemFieldMap;
    }

    /**
     * Replaces only the extended map. setFieldMap is the counterpart that changes the item's own
     * fields.
     */
    public void setExtednedFieldMap(Map<String, ExtendedContentItemField> extendedFieldMap) {
        extendedContentItemFieldMap = extendedFieldMap;
    }

    /**
     * Sets the current field map for the content item
     * @param fieldMap the fields by name
     */
    public abstract void setFieldMap(Map<String, ContentField> fieldMap);

    /**
     * Returns the associated type for this content item.
     * @return type
     */
    public ContentTypeDefinition getContentType() {
        return contentType;
    }

    void logTest(String msg) {
        ContentClient.log(TAG, "[test]" + msg);
    }

    public abstract CaasContentItemFields getItemFields();

    /**
     * Walks the extended fields looking for an asset to use as a thumbnail.
     * @return the asset, currently always null
     */
    public CaasDigitalAsset findFirstAssetForThumbnail() {
        Map<String, ExtendedContentItemField> allFieldsMap = getExtendedContentItemFieldMap();
        if (allFieldsMap == null) {
            return null;
        }

        for (Map.Entry<String, ExtendedContentItemField> e : allFieldsMap.entrySet()) {
            allFieldsMap.get(e.getKey()).getContentField();
        }

        return null;
    }

    /**
     * This method will attempt to associate types with fields and create a user friendly map
     * that associates type definitions with the current item.
     * It should be called directly after retrieving a usable item.  The resulting extended
     * content item field map can be obtained by calling
     * {@link #getExtendedContentItemFieldMap()}.
     * @param type the type associated with this content item.
     */
    public void createExtendedItemFieldsFromTypes(ContentTypeDefinition type) {
        logTest("createExtendedItemFieldsFromTypes...");
        // The type is stored before the null checks, so getContentType returns it even when no map
        // is built.
        this.contentType = type;
        CaasContentItemFields itemWithTypeNoValues = getItemFields();
        // With no type or no item fields, any earlier extended map is kept unchanged.
        if ((type == null) || (itemWithTypeNoValues == null)) {
            return;
        }

        // Both field maps are assumed to be non-null here.
        logTest("field count in item:" + itemWithTypeNoValues.getFieldsMap().size());
        logTest("field count in type:" + type.getFields().size());

        // Linked maps keep the type's field order, so callers see fields in type order, not item
        // order.
        Map<String, ContentField> converted = new LinkedHashMap<String, ContentField>();
        Map<String, ExtendedContentItemField> extendedItemFields = new LinkedHashMap<String, ExtendedContentItemField>();
        List<ContentTypeField> fieldsFromType = type.getFields();
        for (ContentTypeField typeField : fieldsFromType) {
            String typeFieldName = typeField.getName();
            ContentField itemField = itemWithTypeNoValues.getField(typeFieldName);
            // Type fields the item lacks are left out of both maps.
            if (itemField == null) {
                ContentManagementClient.log(TAG, ">>> type field not found in content item for::"+typeFieldName+" with type:"+typeField.getDataType()+"  <<< ");
                continue;
            }

            FieldType attrTypeClass = typeField.getFieldType();
            FieldType dataValueClass = itemField.getType();

            //Base logging
            logTest("check for "+typeFieldName+":"+dataValueClass+":"+attrTypeClass);

            // Only fields whose kinds differ are converted. Matching fields pass through as they
            // are.
            if (attrTypeClass != dataValueClass) {
                logTest(">> type mismatch! item type is " + dataValueClass + "...type field type is " + attrTypeClass);
                // Convert the item field to the kind of field the type expects where possible;
                // an unknown item field gets a new empty field of the expected kind
                switch (dataValueClass) {
                    // If creating the new field fails, the exception is logged and the original
                    // unknown field is kept.
                    case UNKNOWN: {
                        try {
                            if (attrTypeClass == FieldType.REFERENCE_LIST) {
                                CaasItemFieldReference[] arr = new CaasItemFieldReference[0];
                                itemField = new CaasItemFieldReferenceList(Arrays.asList(arr));
                            } else if (attrTypeClass == FieldType.CONTENT_ITEM || attrTypeClass == FieldType.DIGITAL_ASSET) {
                                itemField = new CaasItemFieldReference(null);
                            } else {
                                itemField = attrTypeClass.fieldClass.newInstance();
                            }
                        } catch (Exception ex) {
                            ContentManagementClient.log(TAG, "Exception trying to create a type:"+ex);
                        }
                        break;
                    }

                    case TEXT_LIST: {
                        // Values are copied into a new ContentFieldTextList. Every other target
                        // keeps the original field.
                        if (attrTypeClass == FieldType.LARGE_TEXT_LIST) {
                            List<String> stringsList = ((ContentFieldTextList) itemField).getValue();
                            itemField = new ContentFieldTextList(stringsList);
                        } else {
                            ContentManagementClient.log(TAG, "Unexpected TEXT_LIST to type:" + attrTypeClass);
                        }
                        break;
                    }

                    case TEXT: {
                        if (attrTypeClass == FieldType.LARGE_TEXT) {
                            // Only the target LARGE_TEXT is rewrapped; other targets keep the text
                            // field as it is.
                            itemField = new ContentFieldLargeText(((ContentFieldText) itemField).getValue());
                        } else {
                            ContentManagementClient.log(TAG, "Unexpected TEXT to type:" + attrTypeClass);
                        }
                        break;
                    }

                    case INTEGER: {
                        if (attrTypeClass == FieldType.DECIMAL) {
                            // A null integer value throws NullPointerException when unboxed. A
                            // value of 3 becomes 3.0. Other targets keep the field as it is.
                            Integer val = ((ContentFieldInteger) itemField).getValue();
                            itemField = new ContentFieldDecimal((double) val);
                        } else {
                            ContentManagementClient.log(TAG, "Unexpected INTEGER to type:" + attrTypeClass);
                        }
                        break;
                    }

                    // Any other mismatch keeps the field unchanged, so its kind differs from the
                    // kind its type field declares.
                    default: {
                        String message = "!!! Unhandled converstion from "+dataValueClass+" to "+attrTypeClass;
                        ContentManagementClient.log(TAG, message);
                        logTest(message);
                        break;
                    }
                }
            }

            // Unconverted mismatches are stored as well, so both maps hold one entry per type
            // field present in the item.
            converted.put(typeFieldName, itemField);
            ExtendedContentItemField c = new ExtendedContentItemField(itemField, typeField);
            extendedItemFields.put(typeFieldName, c);
        }

        // Item fields not named in the type, and type fields missing from the item, make the
        // counts differ. This is only logged.
        if (itemWithTypeNoValues.getFieldsMap().size() != converted.size()) {
            ContentManagementClient.log(TAG, "WARNING Item field order as field size count doesn't match! "+itemWithTypeNoValues.getFieldsMap().size() + "::"+converted.size());
        }

        // The item's field map is replaced by the converted fields, so item fields not named in
        // the type are dropped from the item.
        setFieldMap(converted);
        setExtednedFieldMap(extendedItemFields);
    }
}

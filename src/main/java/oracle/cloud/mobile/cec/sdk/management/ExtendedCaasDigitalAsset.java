package oracle.cloud.mobile.cec.sdk.management;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItemFields;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeField;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;

/**
 * An ExtendedCaasDigitalAsset is a wrapper for a CaasDigitalAsset which
 * associates content type definitions with the asset's custom attribute fields.
 */
public class ExtendedCaasDigitalAsset extends ExtendedCaasItem {
    static final String TAG = "ExtendedCaasDigitalAsset";
    private CaasDigitalAsset digitalAsset;

    /**
     * The asset must not be null for isCustomAssetType or createExtendedItemFieldsFromTypes. Only
     * getId copes with null and returns "".
     */
    public ExtendedCaasDigitalAsset(CaasDigitalAsset digitalAsset) {
        this.digitalAsset = digitalAsset;
    }

    /**
     * Returns true if the asset has a custom asset type
     * @return true for a custom asset type
     */
    public boolean isCustomAssetType() {
        return digitalAsset.isCustomAssetType();
    }

    @Override
    public void setFieldMap(Map<String, ContentField> fieldMap) {
        // Writes into the fields built by createExtendedItemFieldsFromTypes. Those fields are null
        // before that method finds an attribute value.
        caasContentItemFields.setFieldsMap(fieldMap);
    }

    public CaasDigitalAsset getDigitalAsset() {
        return digitalAsset;
    }

    public String getId() {
        return digitalAsset == null ? "" : digitalAsset.getId();
    }

    @Override
    void logTest(String msg) {
        ContentClient.log(TAG, "[test]" + msg);
    }

    /**
     * Built from the asset's custom attribute values rather than taken from the asset. It stays
     * null until at least one attribute has a non-null value.
     */
    private CaasContentItemFields caasContentItemFields;

    @Override
    public CaasContentItemFields getItemFields() {
        return caasContentItemFields;
    }

    @Override
    public void createExtendedItemFieldsFromTypes(ContentTypeDefinition contentType) {
        //create "like" content item fields and go up to base class method
        Map<String, Object> jsonData = digitalAsset.getFields();
        List<ContentTypeField> customDigitalAsset = contentType.getCustomDigitalAttributes();
        // The passed definition's fields are replaced with its custom digital attributes, so the
        // base method matches against those. Every other holder of the same definition sees the
        // change.
        contentType.setFields(contentType.getCustomDigitalAttributes());
        Map<String,Object> possibleTypeFields = new LinkedHashMap<String,Object>();
        for (ContentTypeField typeField : customDigitalAsset) {
            Object jsonField = jsonData.get(typeField.getName());
            // Attributes without a value are left out. The base method then logs them as not found
            // and skips them.
            if (jsonField != null) {
                //put and only deal with fields that are not null
                possibleTypeFields.put(typeField.getName(), jsonField);
            }
        }
        if (possibleTypeFields.size() > 0) {
            //create a map based on the types and turn it into gson then caas content item fields
            String gs = ContentClient.gson().toJson(possibleTypeFields);
            caasContentItemFields = ContentClient.gson().fromJson(gs, CaasContentItemFields.class);
        }
        super.createExtendedItemFieldsFromTypes(contentType);
    }
}

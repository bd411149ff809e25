package oracle.cloud.mobile.cec.sdk.management.model.item;

import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.FieldType;

/**
 * Content field that allows management API items to be retrieved and processed
 * as a content item reference.
 */
public class CaasItemFieldReference extends ContentField<CaasItem> {

    /**
     * The item must be non-null. The field type is fixed here from the item's type and category,
     * so later changes to the item do not update it.
     */
    public CaasItemFieldReference( CaasItem item ){
        super( item, item.isDigitalAsset() ? FieldType.DIGITAL_ASSET : FieldType.CONTENT_ITEM );
    }

    // Unwrapped getter - must ask for the right type first.
    public CaasItem getCaasItem(){
        // instanceof is false for null, so a missing value yields null.
        if( value instanceof CaasItem) {
            return value;
        }
        return null;
    }

    // Unwrapped getter - must ask for the right type first.
    public CaasDigitalAsset getCaasDigitalAsset(){
        if( value instanceof CaasDigitalAsset ) {
            return (CaasDigitalAsset) value;
        }
        return null;
    }

    public static CaasItemFieldReference getContentFieldContentItem( CaasItem value ){
        return new CaasItemFieldReference(value);
    }

    // Is the item a digital asset or not?
    public boolean isAsset(){
        // Requires both that the type marks a digital asset and that the value is a
        // CaasDigitalAsset instance.
        return getValue().isDigitalAsset() && getCaasDigitalAsset() != null;
    }

    @Override
    public String getValueAsString() {
        CaasItem value = getValue();
        return value != null ? value.getName() : "";
    }
}

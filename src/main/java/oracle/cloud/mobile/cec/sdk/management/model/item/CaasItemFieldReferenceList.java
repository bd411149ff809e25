/*
 * Wraps a list of item references as a reference-list content field and renders it as the
 * bracketed names of the referenced items.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import java.util.List;

import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.FieldType;

/**
 * Content field that allows management API items to be retrieved and processed
 * as a content item reference list.
 */
public class CaasItemFieldReferenceList extends ContentField<List<CaasItemFieldReference>> {

    public CaasItemFieldReferenceList(List<CaasItemFieldReference> value ){
        super( value, FieldType.REFERENCE_LIST );
    }

    @Override
    public String getValueAsString() {
        List<CaasItemFieldReference> value = getValue();
        String result = "";
        // Example: items named A and B plus one reference with no item give "[A, B]". If no entry
        // has an item, the result is "[]", and a null or empty list gives "".
        if( value != null && value.size() > 0 ){
            if( value.size() > 0 ) {
                result = result + "[";
                for (CaasItemFieldReference entry : value) {
                    if( entry.getCaasItem() != null ){
                        // Length above 1 means a name already follows the opening "[", so a
                        // separator is needed.
                        if( result.length() > 1 ) {
                            result = result + ", ";
                        }
                        result = result + entry.getCaasItem().getName();
                    }
                }
            }
            result = result + "]";
        }
        return result;
    }


}

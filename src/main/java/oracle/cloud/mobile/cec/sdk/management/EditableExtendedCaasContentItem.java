package oracle.cloud.mobile.cec.sdk.management;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldInteger;
import oracle.cloud.mobile.oce.sdk.model.field.FieldType;

/*
 * CaasContentItem with a full map of all the JSON. The item fields can be
 * updated through an UpdateFieldMap.
 *
 */
public class EditableExtendedCaasContentItem extends ExtendedCaasContentItem {
    static final String TAG = "EditableExtendedCaasContentItem";

    /**
     * Pending field replacements keyed by field name, applied to the outer map's "fields" entry by
     * updateFieldMapToSave.
     */
    public class UpdateFieldMap extends LinkedHashMap<String, ContentField>{
        final static String FIELDS_MAP = "fields";
        LinkedTreeMap <String,Object> fieldsMap = null;

        public UpdateFieldMap() {
            // get the fields!!!
            Object fieldsMapObj = map.get(FIELDS_MAP);
            if (fieldsMapObj != null && fieldsMapObj instanceof LinkedTreeMap) {
                fieldsMap = (LinkedTreeMap) fieldsMapObj;

                // special case for integers. The integer fields are being retrieved as doubles, make the ones we know of
                // actual integers.
                Set<String> keys = fieldsMap.keySet();
                // Only values of existing keys are replaced during this loop, so the set of keys
                // being iterated does not change.
                for (String key : keys) {
                    Object value = fieldsMap.get(key);
                    if (value != null && value instanceof Double) {
                        ContentField field = contentItem.getField(key);
                        if (field.getType() == FieldType.INTEGER) {
                            ExtendedCaasItem.log("fixup double field to Integer");
                            fieldsMap.put(key, ((ContentFieldInteger)field).getValue());
                        }
                    }
                }
            }
            else {
                ExtendedCaasItem.log("'fields' is null!");
            }
        }

        public boolean isReady() {
            // Ready only when a fields map exists and holds at least one field.
            return (fieldsMap !=null && fieldsMap.size() > 0);
        }

        /**
         * Add the fields to be updated. You can add EXISTING fields only, no new fields!
         *
         * @param fieldName
         * @param newField
         * @return true if the field was added
         */
        public boolean addField(String fieldName, ContentField newField) {
            if (fieldsMap == null) {
                ExtendedCaasItem.logWarning("There is no fieldMap, cannot add field!");
                return (false);
            }
            Object oldField = fieldsMap.get(fieldName);
            // Only names already in the item's fields may be replaced; unknown names are rejected.
            if (oldField == null) {
                ExtendedCaasItem.logWarning("Attempt to add field that doesn't exist:" + fieldName);
                return(false);
            }

            if (checkForTypeMatch(oldField, newField)) {
                // Only recorded here; fieldsMap itself is untouched until updateFieldMapToSave.
                put(fieldName, newField);
                ExtendedCaasItem.log("successfully added field to be updated:" + fieldName);
            }
            else
                return(false);

            return(true);
        }

        private boolean checkForTypeMatch(Object oldField, ContentField newField) {
            switch (newField.getType()) {
                case CONTENT_ITEM:
                case DIGITAL_ASSET:
                        // make sure the OLD field is LinkedTreeMap
                    if (oldField != null) {
                        if (!(oldField instanceof LinkedTreeMap)) {
                            ExtendedCaasItem.logWarning("existing ITEM REF does not match map:" + oldField.getClass().getName());
                            return (false);
                        }
                    }
                    // map check done; the list check does not apply
                    break;

                case REFERENCE_LIST:
                case TEXT_LIST:
                    if (oldField != null) {
                        if (!(oldField instanceof ArrayList)) {
                            ExtendedCaasItem.logWarning("existing LIST does not match list:" + oldField.getClass().getName());
                            return (false);
                        }
                    }
                    break;

                default:
                    break;
            }

            ExtendedCaasItem.logWarning("New field type not accounted for:" + newField.getType());
            // Acceptance requires the new value's runtime class to equal the stored value's class,
            // so a null new value is always rejected.
            Object comapareObject = newField.getValue();
            if (comapareObject != null && comapareObject.getClass() == oldField.getClass()) {
                return (true);
            }
            ExtendedCaasItem.logWarning("Attempt to add field that doesn't match object type");
            ExtendedCaasItem.logWarning("Existing object type:" + oldField.getClass().getName());
            ExtendedCaasItem.logWarning("New object type:" + (comapareObject == null ? "null" : comapareObject.getClass().getName()));
            return (false);
        }

        /**
         * Update the fields in the existing map.
         */
        public void updateFieldMapToSave() {
            // go through all the fields that hav ebeen added and replace the fields map with
            // the new field
            Set<String> keys = keySet();
            // Null entries are skipped. The rebuilt fields map is then stored back under "fields".
            for (String key : keys) {
                ContentField field = get(key);
                if (field != null) {
                    // we need to update this field in the map - this object should haev the values set.
                    ExtendedCaasItem.log("replacing " + key + " field with value:" + field.getValue());

                    fieldsMap.put(key, field.getValue());
                }
            }
            // put the newly built fields into the main map.
            map.put(FIELDS_MAP, fieldsMap);

        }
    }

    @Expose(serialize = false)
    transient Map<String, Object> map = null;

    @Expose(serialize = false)
    public UpdateFieldMap updateFieldMap=null;

    /**
     * Create an editable CaasContentItem with the full LinkedTreeMap
     * 
     * @param item
     */
    public EditableExtendedCaasContentItem(CaasContentItem item)  {
        super(item);

        try {
            // Round-trips the item through gson to obtain a generic map. Any failure is wrapped as
            // a generalError ContentException.
            JsonElement je = ContentClient.gson().toJsonTree(item, CaasContentItem.class);
            // Only the top level is a LinkedHashMap. Gson builds nested objects as LinkedTreeMap
            // and arrays as ArrayList, which is why those types are checked elsewhere.
            map = ContentClient.gson().fromJson(je, new LinkedHashMap().getClass());
            // Removed so these entries are not part of the map used for the update.
            map.remove("contentItemFields");
            map.remove("contentResponse");
        } catch (Exception ex) {
            ContentManagementClient.log(TAG, "Error making item editable:" + ex);
            throw new ContentException(ContentException.REASON.generalError, "Error making item editable", ex);
        }
    }

    /**
     * get the fieldsMap to add to to update
     * @return UpdateFieldMap to update fields
     */
    public UpdateFieldMap getNewUpdateFieldMap() {
        // Each call discards any pending changes by building a new map. Both the field and the
        // return value are null when "fields" is missing or empty.
        updateFieldMap = new UpdateFieldMap();
        if(updateFieldMap.fieldsMap == null) {
            logWarning("There is no fields map, so nothing can be updated!");
            updateFieldMap=null;
        }
        else {
            if (updateFieldMap.fieldsMap.size() == 0) {
                logWarning("There are 0 fields, so nothing can be updated!");
                updateFieldMap=null;
            }
        }

        return(updateFieldMap);
    }

    /**
     * the map used to update the JSON.
     * @return
     */
    public Map<String, Object> getMap() {
        return (map);
    }

}

/*
 * Turns the fields object of a content item into an ordered map from field name to a typed
 * ContentField. Gson reaches the nested Deserializer through the JsonAdapter annotation. It walks
 * the object's entries and passes each value to toField, which picks the field type from the shape
 * of the JSON. Objects holding an id are parsed as nested items through GetCaasItem, and arrays of
 * objects go back through toField one element at a time.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldBoolean;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDate;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDecimal;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldInteger;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldTextList;
import oracle.cloud.mobile.oce.sdk.model.field.FieldType;

/**
 * The "fields" object of a content item, each JSON value turned into a typed field, in order:
 * string - text; whole number - integer; other number - decimal; true/false - boolean;
 * {"value",...} without id - date; {"id",...} - reference; list of references - reference list;
 * list of other values - text list; null, empty list or other objects - UNKNOWN (no value).
 */
@JsonAdapter(CaasContentItemFields.Deserializer.class)
public class CaasContentItemFields implements Serializable {
    /**
     * LinkedHashMap keeps the fields in the order the server sent them; setFieldsMap swaps in the
     * caller's map as is.
     */
    private Map<String, ContentField> fieldsMap = new LinkedHashMap<>();

    /**
     * Returns a new instance of the same Deserializer that the annotation makes Gson use.
     */
    public static JsonDeserializer<CaasContentItemFields> getDeserializer() {
        return new Deserializer();
    }

    public Map<String, ContentField> getFieldsMap() {
        return fieldsMap;
    }

    public void setFieldsMap(Map<String, ContentField> fieldsMap) {
        this.fieldsMap = fieldsMap;
    }

    public ContentField getField(String name) {
        return fieldsMap.get(name);
    }

    /**
     * Tests are made in order, and the first match decides the type, so their order matters.
     */
    static ContentField toField(JsonElement json) {
        // A JSON null or a missing value becomes an UNKNOWN field with no value, never a Java
        // null.
        if (json == null || json.isJsonNull()) {
            return new ContentField<>(null, FieldType.UNKNOWN);
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            // Booleans are tested before numbers and text, so true and false never fall through to
            // text.
            if (primitive.isBoolean()) {
                return new ContentFieldBoolean(primitive.getAsBoolean());
            }
            if (primitive.isNumber()) {
                double d = primitive.getAsDouble();
                // A whole number within int range becomes an integer, so 5 or 5.0 gives integer 5.
                // A fractional value such as 2.5, or a whole value beyond int range such as
                // 3000000000, becomes a decimal.
                if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
                    return new ContentFieldInteger((int) d);
                }
                return new ContentFieldDecimal(d);
            }
            // Any other primitive is a string and is kept as text.
            return new ContentFieldText(primitive.getAsString());
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // id is tested before value, so an object with both becomes a reference, not a date.
            if (object.has("id")) {
                return new CaasItemFieldReference(GetCaasItem.deserializeContentItem(object));
            }
            if (object.has("value")) {
                // The object is read through the client's Gson as a ContentDate.
                return new ContentFieldDate(ContentClient.gson().fromJson(object, ContentDate.class));
            }
            return new ContentField<>(null, FieldType.UNKNOWN);
        }
        // Null, primitives and objects have all returned above, so only an array reaches this
        // point.
        JsonArray array = json.getAsJsonArray();
        if (array.size() == 0) {
            return new ContentField<>(null, FieldType.UNKNOWN);
        }
        // The list kind is judged from the first element only, so [{"id":"A"},...] gives a
        // reference list, while ["a",1] gives a text list.
        if (array.get(0).isJsonObject()) {
            List<CaasItemFieldReference> references = new ArrayList<>();
            for (JsonElement element : array) {
                ContentField field = toField(element);
                // Elements that do not come out as references, such as objects without an id, are
                // dropped, so the list can be shorter than the array.
                if (field instanceof CaasItemFieldReference) {
                    references.add((CaasItemFieldReference) field);
                }
            }
            return new CaasItemFieldReferenceList(references);
        }
        List<String> texts = new ArrayList<>();
        for (JsonElement element : array) {
            // JSON nulls stay as null entries. Numbers and booleans keep their text form, so 1
            // becomes "1".
            texts.add(element.isJsonNull() ? null : element.getAsString());
        }
        return new ContentFieldTextList(texts);
    }

    public static class Deserializer implements JsonDeserializer<CaasContentItemFields> {
        @Override
        public CaasContentItemFields deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            CaasContentItemFields fields = new CaasContentItemFields();
            // Anything that is not a JSON object yields an empty fields set rather than null.
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    fields.fieldsMap.put(entry.getKey(), toField(entry.getValue()));
                }
            }
            return fields;
        }
    }
}

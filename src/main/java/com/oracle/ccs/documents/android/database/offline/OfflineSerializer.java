/*
 * Converts a sync File into a flat JSON string and back, so file metadata can be kept for offline
 * use. serialize writes each attribute under the name of its FileAttr constant through overloads
 * of put. Those overloads skip null values and store calendars as epoch milliseconds, users as
 * nested ID/NAME objects and the virus-scan status as its enum name. deserialize reads the same
 * keys with matching getters, builds a File from the account id and id, then sets the rest. Both
 * sides rely only on the enum constant names, so those names are the stored format.
 */
package com.oracle.ccs.documents.android.database.offline;

import java.util.Calendar;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.VirusScanEnum;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfflineSerializer {
    private static final long serialVersionUID = 1L;
    private static final String SERIAL_VERSION_UID = "SERIAL_VERSION_UID";
    
    /**
     * Constant names are the JSON keys, so renaming or removing one makes data already stored
     * under the old name unreadable. Adding a constant does not break old data, because every
     * reader below tolerates a missing key.
     */
    private enum FileAttr 
    {
        ID, ACCOUNT_ID, NAME, CREATED_BY, CREATED_TIME, MODIFIED_BY, MODIFIED_TIME, 
        PARENT_ID, OWNED_BY, EXTENSION, FORMAT, VIRUS_SCAN_STATUS, 
        REVISION_ID, REVISION_LABEL,  SIZE, TYPE, DESCRIPTION, HAS_THUMBNAIL, REVISION_NUMBER
    }
    
    /**
     * Keys inside the nested object written for each user-valued attribute.
     */
    private enum UserAttr
    {
        ID, NAME
    }
    
    /**
     * Null string, calendar, user and status values leave their key out entirely, while long and
     * boolean values are always written. For example, a file with no description yields JSON with
     * no DESCRIPTION key but always a SIZE key.
     */
    public static String serialize(File osnObject) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // A fixed value of 1 is written under SERIAL_VERSION_UID; deserialize does not read this
        // key back.
        jsonObject.put(SERIAL_VERSION_UID, 1L);
        put(jsonObject, FileAttr.ID, osnObject.getResolvedId());
        put(jsonObject, FileAttr.ACCOUNT_ID, osnObject.getServerAccountId());
        put(jsonObject, FileAttr.NAME, osnObject.getName());
        put(jsonObject, FileAttr.CREATED_BY, osnObject.getCreatedBy());
        put(jsonObject, FileAttr.CREATED_TIME, osnObject.getCreatedTime());
        put(jsonObject, FileAttr.MODIFIED_BY, osnObject.getModifiedBy());
        put(jsonObject, FileAttr.MODIFIED_TIME, osnObject.getModifiedTime());
        put(jsonObject, FileAttr.PARENT_ID, osnObject.getParentId());
        put(jsonObject, FileAttr.OWNED_BY, osnObject.getOwnedBy());
        put(jsonObject, FileAttr.EXTENSION, osnObject.getExtension());
        put(jsonObject, FileAttr.FORMAT, osnObject.getFormat());
        put(jsonObject, FileAttr.VIRUS_SCAN_STATUS, osnObject.getVirusScanStatus());
        put(jsonObject, FileAttr.REVISION_ID, osnObject.getRevisionId());
        put(jsonObject, FileAttr.REVISION_LABEL, osnObject.getRevisionLabel());
        put(jsonObject, FileAttr.REVISION_NUMBER, osnObject.getRevisionNumber());
        put(jsonObject, FileAttr.SIZE, osnObject.getSize());
        put(jsonObject, FileAttr.TYPE, osnObject.getType());
        put(jsonObject, FileAttr.DESCRIPTION, osnObject.getDescription());
        put(jsonObject, FileAttr.HAS_THUMBNAIL, osnObject.hasThumbnail());
        return jsonObject.toString();
    }
    
    /**
     * Throws JSONException if the input is not a JSON object. Absent string keys come back from
     * optString as empty strings, so a null name that serialize omitted returns as an empty string
     * rather than null. Absent SIZE or REVISION_NUMBER become 0, and an absent HAS_THUMBNAIL
     * becomes false.
     */
    public static File deserialize(String objectInJSON) throws JSONException {
        final File result;
        final JSONObject jsonObject = new JSONObject(objectInJSON);
        final String accountId = getString(jsonObject, FileAttr.ACCOUNT_ID);
        final String id = getString(jsonObject, FileAttr.ID);
        result = new File(accountId, id);
        result.setName(getString(jsonObject, FileAttr.NAME));
        result.setCreatedBy(getUser(jsonObject, FileAttr.CREATED_BY));
        result.setCreatedTime(getCalendar(jsonObject, FileAttr.CREATED_TIME));
        result.setModifiedBy(getUser(jsonObject, FileAttr.MODIFIED_BY));
        result.setModifiedTime(getCalendar(jsonObject, FileAttr.MODIFIED_TIME));
        result.setParentId(getString(jsonObject, FileAttr.PARENT_ID));
        result.setOwnedBy(getUser(jsonObject, FileAttr.OWNED_BY));
        result.setExtension(getString(jsonObject, FileAttr.EXTENSION));
        result.setFormat(getString(jsonObject, FileAttr.FORMAT));
        result.setVirusScanStatus(getVirusScanStatus(jsonObject, FileAttr.VIRUS_SCAN_STATUS));
        result.setRevisionId(getString(jsonObject, FileAttr.REVISION_ID));
        result.setRevisionLabel(getString(jsonObject, FileAttr.REVISION_LABEL));
        // The stored long is narrowed to int here.
        result.setRevisionNumber((int) getLong(jsonObject, FileAttr.REVISION_NUMBER));
        result.setSize(getLong(jsonObject, FileAttr.SIZE));
        result.setType(getString(jsonObject, FileAttr.TYPE));
        result.setDescription(getString(jsonObject, FileAttr.DESCRIPTION));
        result.setHasThumbnail(getBoolean(jsonObject, FileAttr.HAS_THUMBNAIL));
        return result;
    }
    
    private static void put(JSONObject jsonObject, FileAttr key, String value) throws JSONException {
        if (value != null) {
            jsonObject.put(key.name(), value);
        }
    }
    
    private static void put(JSONObject jsonObject, FileAttr key, long value) throws JSONException {
        jsonObject.put(key.name(), value);
    }

    private static void put(JSONObject jsonObject, FileAttr key, boolean value) throws JSONException {
        jsonObject.put(key.name(), value);
    }

    /**
     * Only the instant survives: a calendar in any time zone is reduced to milliseconds since the
     * epoch.
     */
    private static void put(JSONObject jsonObject, FileAttr key, Calendar value) throws JSONException {
        if (value != null) {
            jsonObject.put(key.name(), value.getTimeInMillis());
        }
    }

    /**
     * Writes the user's id and name into a nested object; getUser later requires both keys to be
     * present.
     */
    private static void put(JSONObject jsonObject, FileAttr key, User value) throws JSONException {
        if (value != null) {
            final JSONObject o = new JSONObject();
            o.put(UserAttr.ID.name(), value.getId());
            o.put(UserAttr.NAME.name(), value.getName());
            jsonObject.put(key.name(), o);
        }
    }

    private static void put(JSONObject jsonObject, FileAttr key, VirusScanEnum value) throws JSONException {
        if (value != null) {
            jsonObject.put(key.name(), value.name());
        }
    }
    
    private static String getString(JSONObject jsonObject, FileAttr key) throws JSONException {
        return jsonObject.optString(key.name());
    }
    
    private static long getLong(JSONObject jsonObject, FileAttr key) throws JSONException {
        return jsonObject.optLong(key.name());
    }
    
    private static boolean getBoolean(JSONObject jsonObject, FileAttr key) throws JSONException {
        return jsonObject.optBoolean(key.name());
    }
    
    /**
     * A present key must hold an object with both ID and NAME strings, or getJSONObject or
     * getString throws JSONException. A missing key gives null, matching a null user that
     * serialize skipped.
     */
    private static User getUser(JSONObject jsonObject, FileAttr key) throws JSONException {
        if (jsonObject.has(key.name())) {
            final JSONObject o = jsonObject.getJSONObject(key.name());
            final String id = o.getString(UserAttr.ID.name());
            final String name = o.getString(UserAttr.NAME.name());
            return new User(id, name);
        }
        return null;
    }

    /**
     * Calendar.getInstance uses the device's default time zone and locale, so the restored instant
     * matches what was stored but the zone may differ from the original calendar's.
     */
    private static Calendar getCalendar(JSONObject jsonObject, FileAttr key) throws JSONException {
        if (jsonObject.has(key.name())) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(jsonObject.getLong(key.name()));
            return calendar;
        }
        return null;
    }
    
    /**
     * A missing key yields null through the null fallback of optString. A name that matches no
     * VirusScanEnum constant makes valueOf throw IllegalArgumentException, which is not a
     * JSONException.
     */
    private static VirusScanEnum getVirusScanStatus(JSONObject jsonObject, FileAttr key) throws JSONException {
        VirusScanEnum result = null;
        final String s = jsonObject.optString(key.name(), null);
        if (s != null) {
            result = VirusScanEnum.valueOf(s);
        }
        return result;
    }
}

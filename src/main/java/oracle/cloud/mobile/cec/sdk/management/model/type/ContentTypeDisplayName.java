package oracle.cloud.mobile.cec.sdk.management.model.type;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the displayName of a Type, keyed by type name.
 */
public class ContentTypeDisplayName {

    /**
     * Static, so it is shared by every caller in the process. Entries are never removed, and a
     * repeated put for a type replaces the earlier name.
     */
    static Map<String, String> typeDisplayNameMap = new HashMap<>();

    public static String getDisplayName(String typeName) {
        return typeDisplayNameMap.get(typeName);
    }

    public static void putDisplayName(String typeName,String displayName) {
        typeDisplayNameMap.put(typeName,displayName);
    }

}

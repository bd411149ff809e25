/*
 * Paginated list of configuration settings that also serves as a name-to-value lookup. The first
 * lookup builds a map from the loaded items, and the typed getters read named tenant settings from
 * that map with per-setting defaults.
 */
package oracle.cloud.mobile.cec.sdk.management.model.system;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class ConfigSettingList extends PaginatedListResponse<ConfigSetting>  {

    @Override
    protected ConfigSetting deserializeObj(JsonElement obj) {
        return gson().fromJson(obj, ConfigSetting.class);
    }

    /**
     * Built once, on the first lookup, and reused afterwards, so later changes to the items are
     * not seen. When two items share a name, the last one wins.
     */
    private Map<String, String> map = null;

    private void createMap() {
        if (map == null) {
            map = new HashMap<>();
            for (ConfigSetting cs : getItems()) {
                map.put(cs.getName(), cs.getValue());
            }
        }
    }

    public boolean getValueAsBoolean(String name, boolean def) {
        createMap();
        String s = map.get(name);
        if (s == null) {
            return def;
        }

        // Only a case-insensitive "true" gives true: "TRUE" gives true, while "yes" or "1" give
        // false. A missing name returns def.
        return s.equalsIgnoreCase("true");
    }

    public String getValueAsString(String name) {
        createMap();
        return map.get(name);
    }

    public String getCustomMembershipListMessage() {
        return this.getValueAsString("cec.tenant.service.membership.list.message");
    }

    public boolean getExternalUsersEnabled() {
        return this.getValueAsBoolean("cec.tenant.service.ext.users.enabled", false);
    }

    public boolean getTypeAheadSearchEnabled() {
        return this.getValueAsBoolean("cec.tenant.service.ext.users.type.ahead.search.enabled", false);
    }

    public boolean getExternalUserAccessWarningEnabled() {
        // Unlike the other boolean settings here, this one defaults to true when absent.
        return this.getValueAsBoolean("cec.tenant.service.ext.users.access.warning.enabled", true);
    }
}

/*
 * One name and value pair of a server setting, both as strings, read by Gson.
 */
package oracle.cloud.mobile.cec.sdk.management.model.system;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One server setting: {"name","value"}.
 */
public class ConfigSetting {
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("value") private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

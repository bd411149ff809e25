/*
 * Carries a category's id and name under the JSON keys id and name; it has only this constructor
 * and no getters.
 */
package oracle.cloud.mobile.cec.sdk.management.model.taxonomy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryId {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    public CategoryId(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

/*
 * Wraps a list sent under a data key, filled by Gson.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * {"data":[...]} wrapper of an item's related objects.
 */
public class ItemData<T> implements Serializable {
    @Expose @SerializedName("data") private List<T> data;

    public List<T> getData() {
        return data;
    }

    /**
     * Returns null both when data is missing and when it is empty, so the two cases look the same
     * to a caller.
     */
    public T getFirstItem() {
        return (data != null && !data.isEmpty()) ? data.get(0) : null;
    }
}

package oracle.cloud.mobile.cec.sdk.management.model.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.oce.sdk.ContentClient;

/**
 * One page of a list:
 * {"items":[...],"count":2,"offset":0,"limit":20,"hasMore":false,"totalResults":2}.
 * The raw items are turned into models on first use.
 */
public abstract class PaginatedListResponse<T> extends ContentManagementObject {
    @Expose @SerializedName("items") protected List<JsonElement> items;
    @Expose @SerializedName("count") private Integer count;
    @Expose @SerializedName("offset") private Integer offset;
    @Expose @SerializedName("limit") private Integer limit;
    @Expose @SerializedName("hasMore") private Boolean hasMore;
    @Expose @SerializedName("totalResults") private Integer totalResults;

    protected transient List<T> deserializedItems = null;

    protected abstract T deserializeObj(JsonElement object);

    protected void deserializeItems() {
        List<T> list = new ArrayList<>();
        if (items != null) {
            for (JsonElement item : items) {
                list.add(deserializeObj(item));
            }
        }
        deserializedItems = list;
    }

    public static Gson gson() {
        return ContentClient.gson();
    }

    /**
     * A list has no REST path of its own.
     */
    @Override
    public TypeName getObjectType() {
        return null;
    }

    public List<T> getItems() {
        if (deserializedItems == null) {
            deserializeItems();
        }
        return deserializedItems;
    }

    /**
     * @return the number of items in this page
     */
    public int getListCount() {
        return getItems().size();
    }

    /**
     * @return the server's item count of this page, or the number of items when it sent none
     */
    public int getCount() {
        return (count != null) ? count : getListCount();
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the offset of this page, 0 if the server sent none
     */
    public Integer getOffset() {
        return (offset != null) ? offset : 0;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @return the total the server reported (only when asked with totalResults=true), else null
     */
    public Integer getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    /**
     * @return the reported total, or this page's count when no total was reported
     */
    public int getTotalResultCount() {
        return (totalResults != null) ? totalResults : getCount();
    }

    public boolean hasMore() {
        return Boolean.TRUE.equals(hasMore);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Replaces this page's items, e.g. after filtering them.
     */
    public void setNewList(List<T> list) {
        deserializedItems = list;
        count = list.size();
    }
}

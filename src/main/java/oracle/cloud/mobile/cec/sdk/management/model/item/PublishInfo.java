/*
 * Records the channel an item was published to, as an id and name reference, and the date of
 * publishing, both filled by Gson.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import oracle.cloud.mobile.cec.sdk.management.model.common.NameIdFields;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

/**
 * Where and when an item was published: {"channel":{"id","name"},"publishedDate":{...}}.
 */
public class PublishInfo implements Serializable {
    @Expose @SerializedName("channel") private NameIdFields channel;
    /**
     * Null when the reply carries no publishedDate.
     */
    @Expose @SerializedName("publishedDate") private ContentDate publishedDate;

    public NameIdFields getChannel() {
        return channel;
    }

    public ContentDate getPublishedDate() {
        return publishedDate;
    }
}

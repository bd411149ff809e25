/*
 * Gson model of a server error reply; each field stays null when its key is absent.
 */
package oracle.cloud.mobile.oce.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error body the server sends with a failed reply, e.g. {"title":"Not Found","status":404,"detail":"..."}.
 */
public class ContentError implements Serializable {
    @Expose @SerializedName("title") private String title;
    /**
     * A boxed Integer, so a reply without a status reads as null rather than 0.
     */
    @Expose @SerializedName("status") private Integer status;
    @Expose @SerializedName("detail") private String detail;

    public String getTitle() {
        return title;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }
}

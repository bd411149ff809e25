/*
 * Gson model of the player parameters of an advanced video; the video token is the only field with
 * a setter.
 */
package oracle.cloud.mobile.oce.sdk.model.asset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Player parameters of an advanced video; the token is filled in by the app after a provider
 * token request.
 */
public class AdvancedVideoInfoProperties implements Serializable {
    @Expose @SerializedName("partnerId") private String partnerId;
    @Expose @SerializedName("playerId") private String playerId;
    @Expose @SerializedName("entryId") private String entryId;
    /**
     * Boxed, so a missing "ready" key stays null rather than false.
     */
    @Expose @SerializedName("ready") private Boolean ready;
    @Expose @SerializedName("videoToken") private String videoToken;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getEntryId() {
        return entryId;
    }

    /**
     * Null and false both read as not ready, so no null is ever unboxed here.
     */
    public boolean isReady() {
        return Boolean.TRUE.equals(ready);
    }

    public String getVideoToken() {
        return videoToken;
    }

    /**
     * Replaces whatever token Gson read; the field is not transient, so it is kept when the object
     * is Java-serialised.
     */
    public void setVideoToken(String videoToken) {
        this.videoToken = videoToken;
    }
}

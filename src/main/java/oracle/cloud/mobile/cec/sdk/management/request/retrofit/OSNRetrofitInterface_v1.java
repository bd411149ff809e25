/*
 * Declares two Retrofit calls to the social API's membership endpoints. Each is paged with offset
 * and count and returns raw JSON.
 */
package oracle.cloud.mobile.cec.sdk.management.request.retrofit;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for Retrofit implementation of OSN requests.
 *
 */
public interface OSNRetrofitInterface_v1 {
    /**
     * The fixed orderBy query written into the URL is kept, and Retrofit appends the artifactType,
     * offset and count values after it.
     */
    @GET("osn/social/api/v1/conversationartifacts/{artifactId}/memberships?orderBy=CONVERSATION_MEMBER_DISPLAY_NAME")
    Call<JsonElement> getConversationArtifacts(
            @Path("artifactId") String artifactId,
            @Query("artifactType") String artifactType,
            @Query("offset") Integer offset,
            @Query("count") Integer count);

    @GET("osn/social/api/v1/conversations/{id}/memberships")
    Call<JsonElement> getConversationMembership(
            @Path("id") Long conversationId,
            @Query("offset") Integer offset,
            @Query("count") Integer count);
}

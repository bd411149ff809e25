/*
 * Declares the Retrofit endpoints of the version 1.1 content management API. They cover generic
 * object create, read, update and delete, item creation and update, bulk item jobs, collections,
 * taxonomy categories, workflows and video tokens. The generic calls take a pathType segment, so
 * one method serves several object kinds. Each method returns an unexecuted Call. Apart from the
 * no-response bulk call, every response body is delivered as a Gson JsonElement for the caller to
 * parse.
 */
package oracle.cloud.mobile.cec.sdk.management.request.retrofit;

import com.google.gson.JsonElement;

import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.item.BulkItemsQuery;
import oracle.cloud.mobile.cec.sdk.management.model.item.ContentItemCreate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for Retrofit implementation of WCM generic rest request.
 *
 */

public interface ManagementRetrofitInterface_v1 {
    String DIGITAL_ASSET_PATH_V1_1 = "content/management/api/v1.1/assets";

    @GET("content/management/api/v1.1/token")
    Call<JsonElement> getAccessToken();

    /**
     * Posts the bulk query and returns the server's JSON reply.
     */
    @POST("content/management/api/v1.1/bulkItemsOperations")
    Call<JsonElement> bulkItemOperations(@Body BulkItemsQuery query);

    /**
     * Sends the same request as bulkItemOperations, but the Void type makes Retrofit discard the
     * response body.
     */
    @POST("content/management/api/v1.1/bulkItemsOperations")
    Call<Void> bulkItemOperationsNoResponse(@Body BulkItemsQuery query);

    /**
     * Reads the state of a bulk operation by its job id.
     */
    @GET("content/management/api/v1.1/bulkItemsOperations/{jobId}")
    Call<JsonElement> bulkItemOperationsStatus(@Path("jobId") String jobId);

    /**
     * Deletes a job by its guid under the jobs/deleteJobs path.
     */
    @DELETE("content/management/api/v1.1/jobs/deleteJobs/{guid}")
    Call<JsonElement> deleteItemJob(@Path("guid") String guid);

    @GET("content/management/api/v1.1/items/ids/{guid}")
    Call<JsonElement> getDocsInfo(@Path("guid") String guid);

    /**
     * Fetches one item. The fields argument is sent as the expand query, and Retrofit omits either
     * option when it is null.
     */
    @GET("content/management/api/v1.1/items/{guid}")
    Call<JsonElement> getContentItem(@Path("guid") String guid,
                                     @Query("expand") String fields,
                                     @Query("includeAdditionalData") Boolean includeAdditionalData);

    /**
     * The ContentItemCreate body is serialized by whatever converter the Retrofit instance is
     * built with.
     */
    @POST("content/management/api/v1.1/items")
    Call<JsonElement> createContentItem(@Body ContentItemCreate createContent);

    /**
     * The body is a plain map, so only the keys the caller puts into it are sent. The fields
     * argument is sent as expand, as in getContentItem.
     */
    @PUT("content/management/api/v1.1/items/{guid}")
    Call<JsonElement> updateContentItem(@Body Map<String, Object> items,
                                        @Path("guid") String guid,
                                        @Query("expand") String fields);

    /**
     * Generic lookup in which pathType names the collection and id names the object. The Boolean
     * argument named fields is sent as includeAdditionalData.
     */
    @GET("content/management/api/v1.1/{pathType}/{id}")
    Call<JsonElement> getObjectById(
            @Path("pathType") String pathType,
            @Path("id") String id,
            @Query("includeAdditionalData") Boolean fields);

    /**
     * The leading slash makes Retrofit resolve this path from the host root instead of appending
     * it to the base URL's path. The same holds for the two search calls below.
     */
    @GET("/content/management/api/v1.1/items/{itemId}/variations/{variationType}")
    Call<JsonElement> getItemVariations(
            @Path("itemId") String itemId,
            @Path("variationType") String variationType);

    /**
     * The userRole argument is sent as roleName. Retrofit drops any null query value, so unset
     * options never reach the URL.
     */
    @GET("content/management/api/v1.1/{pathType}")
    Call<JsonElement> getObjectList(
            @Path("pathType") String pathType,
            @Query("roleName") String userRole,
            @Query("fields") String fields,
            @Query("includeAdditionalData") Boolean includeAdditionalData,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy,
            @Query("totalResults") Boolean totalResults,
            @Query("q") String query,
            @Query("links") String links);

    @GET("content/management/api/v1.1/repositories/{repositoryId}/{pathType}")
    Call<JsonElement> getObjectListForRepository(
            @Path("repositoryId") String repositoryId,
            @Path("pathType") String pathType,
            @Query("roleName") String userRole,
            @Query("fields") String fields,
            @Query("includeAdditionalData") Boolean includeAdditionalData,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy,
            @Query("totalResults") Boolean totalResults);

    /**
     * Posts a raw JSON body to the collection named by pathType.
     */
    @POST("content/management/api/v1.1/{pathType}")
    Call<JsonElement> createObject(@Path("pathType") String pathType, @Body JsonElement param);

    /**
     * The URL has no id segment, unlike deleteObjectById. The call puts to the collection path
     * itself.
     */
    @PUT("content/management/api/v1.1/{pathType}")
    Call<JsonElement> updateObject(@Path("pathType") String pathType, @Body JsonElement param);

    /**
     * Creates a category under the taxonomy given by parentId.
     */
    @POST("content/management/api/v1.1/taxonomies/{parentId}/categories")
    Call<JsonElement> createTaxonomyCateogry(@Path("parentId") String parentId, @Body JsonElement param);

    @DELETE("content/management/api/v1.1/{pathType}/{id}")
    Call<JsonElement> deleteObjectById(
            @Path("pathType") String pathType,
            @Path("id") String id);

    /**
     * Adds a fixed X-Requested-With header to every call of this method.
     */
    @Headers("X-Requested-With:XMLHttpRequest")
    @POST("content/management/api/v1.1/items/{id}/versions/{version}/providerTokens")
    Call<JsonElement> getAdvancedVideoProviderToken(
            @Path("id") String id,
            @Path("version") String version,
            @Body JsonElement param);

    @GET("content/management/api/v1.1/items/{id}/versions/{version}/advancedVideoToken")
    Call<JsonElement> getAdvancedVideoToken(
            @Path("id") String id,
            @Path("version") String version);

    /**
     * Collections are addressed through their repository, so both ids are required.
     */
    @GET("content/management/api/v1.1/repositories/{repositoryId}/collections/{id}")
    Call<JsonElement> getCollectionById(
            @Path("repositoryId") String repositoryId,
            @Path("id") String id);

    @DELETE("content/management/api/v1.1/repositories/{repositoryId}/collections/{guid}")
    Call<JsonElement> deleteContentCollection(@Path("repositoryId") String repositoryId,
                                              @Path("guid") String itemId);

    /**
     * Search variant in which cacheControl fills the Cache-Control header. Retrofit leaves that
     * header out when the value is null.
     */
    @GET("/content/management/api/v1.1/{pathType}")
    Call<JsonElement> searchContentItems(
            @Path("pathType") String pathType,
            @Query("q") String searchText,
            @Query("fields") String fields,
            @Query("links") String links,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy,
            @Query("totalResults") Boolean totalResults,
            @Query("repositoryId") String repositoryId,
            @Query("channelToken") String channelToken,
            @Query("includeAdditionalData") Boolean includeAdditionalData,
            @Header("Cache-Control") String cacheControl);

    @GET("/content/management/api/v1.1/taxonomies/{taxonomyId}/{pathType}")
    Call<JsonElement> searchTaxonomyCategories(
            @Path("pathType") String pathType,
            @Path("taxonomyId") String taxonomyId,
            @Query("q") String searchText,
            @Query("fields") String fields,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy,
            @Query("totalResults") Boolean totalResults,
            @Query("repositoryId") String repositoryId,
            @Query("channelToken") String channelToken,
            @Query("includeAdditionalData") Boolean includeAdditionalData,
            @Header("Cache-Control") String cacheControl);

    /**
     * The declared order is workflowId, activityId, contentId, fields, taskId, which differs from
     * the order in the URL. The taskId argument is sent under the dotted key details.taskId.
     */
    @GET("content/management/api/v1.1/items/{id}/workflows/{workflowId}/activities/{activityId}")
    Call<JsonElement> getWorkflowActions(
            @Path("workflowId") String workflowId,
            @Path("activityId") String activityId,
            @Path("id") String contentId, @Query("fields") String fields,
            @Query("details.taskId") String taskId);

    /**
     * Takes the workflow id before the item id, the reverse of their order in the URL.
     */
    @GET("content/management/api/v1.1/items/{id}/workflows/{workflowId}")
    Call<JsonElement> getWorkflowById(@Path("workflowId") String workflowId, @Path("id") String contentId);
}

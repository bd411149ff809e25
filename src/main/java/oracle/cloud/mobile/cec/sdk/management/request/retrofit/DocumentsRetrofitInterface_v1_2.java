/*
 * Declares Retrofit calls for version 1.1 content management endpoints and a documents folder
 * search. Retrofit generates the implementation. Each method returns an unexecuted Call whose
 * response body arrives as a raw Gson JsonElement, and the caller does the parsing.
 */
package oracle.cloud.mobile.cec.sdk.management.request.retrofit;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for Retrofit implementation of WCM generic rest request.
 *
 */

public interface DocumentsRetrofitInterface_v1_2 {
    /**
     * Holds the documents API 1.2 base path. Its leading slash makes Retrofit resolve the search
     * URL from the host root, so any path in the base URL is dropped.
     */
    String DIGITAL_ASSET_PATH_V1_1 = "/documents/api/1.2";

    @GET("content/management/api/v1.1/token")
    Call<JsonElement> getAccessToken();

    /**
     * Retrofit leaves any null query argument out of the URL, so callers pass null for options
     * they do not set.
     */
    @GET("content/management/api/v1.1/{pathType}")
    Call<JsonElement> getObjectList(
            @Path("pathType") String pathType,
            @Query("roleName") String roleName,
            @Query("fields") String fields,
            @Query("includeAdditionalData") Boolean includeAdditionalData,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy,
            @Query("totalResults") Boolean totalResults,
            @Query("q") String query,
            @Query("links") String links);

    /**
     * Takes the same query options as getObjectList but is scoped to one repository, and it has no
     * q or links options.
     */
    @GET("content/management/api/v1.1/repositories/{repositoryId}/{pathType}")
    Call<JsonElement> getObjectListForRepository(
            @Path("repositoryId") String repositoryId,
            @Path("pathType") String pathType,
            @Query("roleName") String roleName,
            @Query("fields") String fields,
            @Query("includeAdditionalData") Boolean includeAdditionalData,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy,
            @Query("totalResults") Boolean totalResults);

    @GET("content/management/api/v1.1/items/ids/{guid}")
    Call<JsonElement> getDocsInfo(@Path("guid") String guid);

    /**
     * The fields argument is sent under the expand query key.
     */
    @GET("content/management/api/v1.1/items/{guid}")
    Call<JsonElement> getContentItem(@Path("guid") String guid,
                                     @Query("expand") String fields,
                                     @Query("includeAdditionalData") Boolean includeAdditionalData);

    /**
     * The search text goes under the querytext key, not under q as in the management list calls.
     */
    @GET(DIGITAL_ASSET_PATH_V1_1 + "/folders/search/items")
    Call<JsonElement> searchDocumentsItems(
            @Query("querytext") String searchText,
            @Query("fields") String fields,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("orderBy") String orderBy);
}

/*
 * Declares Retrofit calls to the system API that read configuration settings and invite users.
 */
package oracle.cloud.mobile.cec.sdk.management.request.retrofit;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Interface for Retrofit implementation of system requests.
 *
 */
public interface SystemRetrofitInterface_v1 {
    @GET("system/api/v1/configurations/settings")
    Call<JsonElement> getSystemConfigSettings();

    /**
     * The invitation payload is passed through as a raw JSON element.
     */
    @POST("system/api/v1/users")
    Call<JsonElement> inviteUsers(@Body JsonElement param);
}
